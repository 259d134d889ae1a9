package com.fenlafen.apkstart.service;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services. Both base URLs are settings: the system properties
 * "apkstart.api.url" and "apkstart.php.url" point them elsewhere (a run or a test sets them to
 * this machine).
 */
public class ServiceGenerator {
    public static final String API_URL_KEY = "apkstart.api.url";
    public static final String PHP_URL_KEY = "apkstart.php.url";

    public static <S> S createService(Class<S> serviceClass) {
        return create(serviceClass, System.getProperty(API_URL_KEY, "http://api.example/"));
    }

    public static <S> S createPhpService(Class<S> serviceClass) {
        return create(serviceClass, System.getProperty(PHP_URL_KEY, "http://pay.example/"));
    }

    private static <S> S create(Class<S> serviceClass, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(serviceClass);
    }
}
