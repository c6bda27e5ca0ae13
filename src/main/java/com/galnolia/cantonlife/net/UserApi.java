/*
 * Declares one Retrofit call per account action: form-encoded POSTs for registering, logging in,
 * changing the profile and changing the password; GETs for user info and the update check; and a
 * multipart POST for the avatar. The paths are relative to the base URL of the Retrofit instance
 * that creates this interface.
 */
package com.galnolia.cantonlife.net;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * Retrofit endpoints of the account and update server, each returning the raw body that
 * UserManager parses itself.
 */
public interface UserApi {
    /**
     * Phone and password travel as form fields, exactly as the caller passes them.
     */
    @FormUrlEncoded
    @POST("user/regist")
    Call<ResponseBody> registCall(@Field("phone") String phone, @Field("password") String password);

    @FormUrlEncoded
    @POST("user/login")
    Call<ResponseBody> loginCall(@Field("phone") String phone, @Field("password") String password);

    /**
     * The id goes into the query string, as in user/info?id=42.
     */
    @GET("user/info")
    Call<ResponseBody> userInfoCall(@Query("id") long id);

    /**
     * The display name is sent under the key "nickname".
     */
    @FormUrlEncoded
    @POST("user/modify")
    Call<ResponseBody> modiflyCall(@Field("id") long id, @Field("nickname") String nickname, @Field("sex") int sex);

    /**
     * The account is selected by phone number, not by id.
     */
    @FormUrlEncoded
    @POST("user/password")
    Call<ResponseBody> modiflyPasswordCall(@Field("phone") String phone, @Field("password") String password);

    /**
     * The id goes into the query string, and the parts come from the map, where each key names a
     * part. Retrofit leaves out the id when it is null.
     */
    @Multipart
    @POST("user/avatar")
    Call<ResponseBody> upLoadCall(@Query("id") Long id, @PartMap Map<String, RequestBody> parts);

    /**
     * The update check sends no parameters.
     */
    @GET("client/update")
    Call<ResponseBody> updateCall();
}
