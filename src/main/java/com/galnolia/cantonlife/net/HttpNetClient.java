/*
 * Builds one OkHttp client with 10-second connect, read and write timeouts and puts a Retrofit
 * instance on top of it, handed out through a lazily created static instance. getUserApi creates
 * the UserApi proxy on first use and returns the cached one afterwards.
 */
package com.galnolia.cantonlife.net;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class HttpNetClient {

    private OkHttpClient client;

    private static final String BASE_URL="http://192.168.1.141:8080/";
    private static final String BASE_URL2="https://framework.sample.example/app/";
    private static final String BASE_URL3="https://api.videoapp.example:444/";

    private static HttpNetClient httpNetClient=null;

    private Retrofit retrofit;

    private UserApi userApi;


    /**
     * The first call constructs the instance; later calls return it and ignore their Context,
     * which the constructor does not use either.
     */
    public static HttpNetClient getInstance(Context c){
        if (httpNetClient==null){
            httpNetClient=new HttpNetClient(c);
        }
        return httpNetClient;
    }

    private HttpNetClient(Context c) {
        client = new OkHttpClient.Builder()
                .connectTimeout (10, TimeUnit.SECONDS)
                .readTimeout(10,TimeUnit.SECONDS)
                .writeTimeout(10,TimeUnit.SECONDS)
                .build();
        retrofit=new Retrofit.Builder()
                 .baseUrl(System.getProperty("cantonlife.api.url", BASE_URL3))
                 .client(client)
                 .build();
    }




    public UserApi getUserApi() {
        if (userApi==null){
            userApi=retrofit.create(UserApi.class);
        }
        return userApi;
    }
}
