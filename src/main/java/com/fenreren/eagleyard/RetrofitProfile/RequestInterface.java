/*
 * Retrofit service whose one GET call takes the whole request URL when called.
 */
package com.fenreren.eagleyard.RetrofitProfile;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface RequestInterface {
    @GET
    Call<JSONResponse> getJSON(@Url String URL);
}
