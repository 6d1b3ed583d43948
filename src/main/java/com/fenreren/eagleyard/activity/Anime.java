/*
 * Plain data holder for one list entry with fourteen string fields covering a name, two locations,
 * a time, a status, codes, pending and done values, a company name and two flag-like values. It
 * does no work of its own: values go in through the constructor or setters and come back unchanged
 * through getters. The flags isSelected and isStar are strings, not booleans, so callers must
 * compare text rather than test truth.
 */
package com.fenreren.eagleyard.activity;

public class Anime {

    private String name;

    private String acvtcode;

    private String image_url;

    private String categoriecode;

    private String clocation1;

    private String plocation1;

    private String time1;

    private String status;

    private String tcode;

    private String pending;

    private String done;

    /**
     * Kept as text, so a selected state is whatever string the caller stores here, and null until
     * set.
     */
    private String isSelected;

    private String companyname;

    private String isStar;

    /**
     * Sets eleven of the fourteen fields; acvtcode, image_url and categoriecode stay null until
     * their setters are called.
     */
    public Anime(String name, String clocation1, String plocation1, String time1, String status, String tcode,
                 String pending, String done, String isSelected, String companyname, String isStar) {
        this.name = name;
        this.clocation1 = clocation1;
        this.plocation1 = plocation1;
        this.time1 = time1;
        this.status = status;
        this.tcode = tcode;
        this.pending = pending;
        this.done = done;
        this.isSelected = isSelected;
        this.companyname = companyname;
        this.isStar = isStar;
    }

    /**
     * Leaves every field null so an entry can be filled one setter at a time.
     */
    public Anime() {
    }

    public String getName() {
        return name;
    }

    public String getAcvtcode() {
        return acvtcode;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getCategoriecode() {
        return categoriecode;
    }

    public String getClocation1() {
        return clocation1;
    }

    public String getPlocation1() {
        return plocation1;
    }

    public String getTime1() {
        return time1;
    }

    public String getStatus() {
        return status;
    }

    public String getTcode() {
        return tcode;
    }

    public String getPending() {
        return pending;
    }

    public String getDone() {
        return done;
    }

    public String getIsSelected() {
        return isSelected;
    }

    public String getCompanyname() {
        return companyname;
    }

    public String getIsStar() {
        return isStar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAcvtcode(String acvtcode) {
        this.acvtcode = acvtcode;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setCategoriecode(String categoriecode) {
        this.categoriecode = categoriecode;
    }

    public void setClocation1(String clocation1) {
        this.clocation1 = clocation1;
    }

    public void setPlocation1(String plocation1) {
        this.plocation1 = plocation1;
    }

    public void setTime1(String time1) {
        this.time1 = time1;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTcode(String tcode) {
        this.tcode = tcode;
    }

    public void setPending(String pending) {
        this.pending = pending;
    }

    public void setDone(String done) {
        this.done = done;
    }

    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }


    public boolean setIsStar(String isStar) {
        this.isStar = isStar;
        return false;
    }

}
