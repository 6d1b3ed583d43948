/*
 * Holds the details of one driver record as plain strings: name, phone, mobile, email, address,
 * two dates and a value named bgrpname. All eight fields are set together by the constructor and
 * can then be read or replaced one at a time through matching getters and setters. No value is
 * checked or converted, so null or empty strings pass through unchanged. Instances are the element
 * type of the array that JSONResponse returns.
 */
package com.fenreren.eagleyard.RetrofitProfile;

public class AndroidVersion {

    private String drvrname;
    private String drvrphone;
    private String drvrmobile;
    private String drvremail;
    private String drvraddress;
    private String drvrdob;
    private String drvrdoj;
    private String bgrpname;

    /**
     * The drvrdoa argument is stored in the drvrdoj field, and getDrvrdoa and setDrvrdoa also read
     * and write drvrdoj, so code using these accessors never sees the name drvrdoj.
     */
    public AndroidVersion(String drvrname,
                          String drvrphone,
                          String drvrmobile,
                          String drvremail,
                          String drvraddress,
                          String drvrdob,
                          String drvrdoa,
                          String bgrpname
    ) {
        this.drvrname = drvrname;
        this.drvrphone = drvrphone;
        this.drvrmobile = drvrmobile;
        this.drvremail = drvremail;
        this.drvraddress = drvraddress;
        this.drvrdob = drvrdob;
        this.drvrdoj = drvrdoa;
        this.bgrpname = bgrpname;

    }

    public String getDrvrname() {
        return drvrname;
    }

    public void setDrvrname(String drvrname) {
        this.drvrname = drvrname;
    }

    public String getDrvrphone() {
        return drvrphone;
    }

    public void setDrvrphone(String drvrphone) {
        this.drvrphone = drvrphone;
    }

    public String getDrvrmobile() {
        return drvrmobile;
    }

    public void setDrvrmobile(String drvrmobile) {
        this.drvrmobile = drvrmobile;
    }

    public String getDrvremail() {
        return drvremail;
    }

    public void setDrvremail(String drvremail) {
        this.drvremail = drvremail;
    }

    public String getDrvraddress() {
        return drvraddress;
    }

    public void setDrvraddress(String drvraddress) {
        this.drvraddress = drvraddress;
    }

    public String getDrvrdob() {
        return drvrdob;
    }

    public void setDrvrdob(String drvrdob) {
        this.drvrdob = drvrdob;
    }

    public String getDrvrdoa() {
        return drvrdoj;
    }

    public void setDrvrdoa(String drvrdoa) {
        this.drvrdoj = drvrdoa;
    }

    public String getBgrpname() {
        return bgrpname;
    }

    public void setBgrpname(String bgrpname) {
        this.bgrpname = bgrpname;
    }
}
