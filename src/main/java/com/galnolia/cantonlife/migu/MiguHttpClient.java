/*
 * Keeps one Retrofit client for the video platform, created lazily on first use, with 10-second
 * connect, read and write timeouts. The MiguApi proxy is created from it once, on its first
 * request.
 */
package com.galnolia.cantonlife.migu;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class MiguHttpClient {

    private static final String BASE_URL = "https://migu.videoapp.example/";

    private static MiguHttpClient miguHttpClient = null;

    private Retrofit retrofit;

    private MiguApi miguApi;

    /**
     * The first call builds the instance; every later call returns that same object.
     */
    public static MiguHttpClient getInstance() {
        if (miguHttpClient == null) {
            miguHttpClient = new MiguHttpClient();
        }
        return miguHttpClient;
    }

    private MiguHttpClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        // No converter factory is added, so MiguApi methods can only use types Retrofit handles by
        // default, such as ResponseBody.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("cantonlife.migu.url", BASE_URL))
                .client(client)
                .build();
    }

    public MiguApi getMiguApi() {
        if (miguApi == null) {
            miguApi = retrofit.create(MiguApi.class);
        }
        return miguApi;
    }
}
