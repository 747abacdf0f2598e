/*
 * Builds one Retrofit instance per client and hands it to the subclass through initApi. The
 * instance uses an OkHttp client with a 10 MiB disk cache in the app cache's http folder,
 * five-minute connect and read timeouts, and two interceptors.
 */
package com.norroza.rest;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.converter.gson.GsonConverterFactory;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;

public abstract class AbstractRestClient {

    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    Retrofit client;

    /**
     * Runs from the constructor once client is built, before any subclass field initializers. A
     * subclass field set here must therefore have no initializer of its own.
     */
    public abstract void initApi();

    public AbstractRestClient(Context context, String baseUrl, boolean withLogging) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        Cache cache = new Cache(new File(context.getCacheDir(), "http"), CACHE_SIZE);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.cache(cache);
        httpClient.connectTimeout(60 * 5, TimeUnit.SECONDS);
        httpClient.readTimeout(60 * 5, TimeUnit.SECONDS);

        CacheInterceptor cacheInterceptor = new CacheInterceptor(context);
        // Interceptors run in list order, so CacheInterceptor sees each request before the logging
        // interceptor does.
        httpClient.interceptors().add(cacheInterceptor);

        httpClient.interceptors().add(loggingInterceptor);
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.client(httpClient.build());
        builder.addConverterFactory(GsonConverterFactory.create());

        client = builder.build();
        initApi();
    }
}
