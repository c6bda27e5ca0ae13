/*
 * Declares three Retrofit GET requests, each a path relative to the client's base URL, returning
 * the raw response body without parsing it.
 */
package com.galnolia.cantonlife.migu;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MiguApi {
    @GET("Guangdong-Life_309900040040003.jsp")
    Call<ResponseBody> getMiguInfoCall003();
    @GET("Guangdong-Life_309900040040004.jsp")
    Call<ResponseBody> getMiguInfoCall004();
    @GET("Guangdong-Life_309900040040005.jsp")
    Call<ResponseBody> getMiguInfoCall005();
}
