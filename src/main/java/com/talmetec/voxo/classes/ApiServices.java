package com.talmetec.voxo.classes;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * REST client for ApiInterface. The base URL is read on every call (property voxo.api.url),
 * the OkHttp client is shared; timeouts are long because videos are uploaded as multipart bodies.
 */
public class ApiServices {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .readTimeout(10, TimeUnit.MINUTES)
            .writeTimeout(10, TimeUnit.MINUTES)
            .build();

    public static Retrofit apiService() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("voxo.api.url", "http://127.0.0.1:8080/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
