/*
 * Wraps a response array; getAndroid returns its item field unchanged.
 */
package com.fenreren.eagleyard.RetrofitProfile;

public class JSONResponse {

    private AndroidVersion[] item;

    public AndroidVersion[] getAndroid() {
        return item;
    }
}
