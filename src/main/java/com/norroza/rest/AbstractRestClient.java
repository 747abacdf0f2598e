package com.norroza.rest;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import unnamed.DiskCache;
import unnamed.HttpClient;
import unnamed.JsonConverterFactory;
import unnamed.LoggingInterceptor;
import unnamed.RestAdapter;

public abstract class AbstractRestClient {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of on-disk HTTP cache under the app's cache directory.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    RestAdapter client;

    public abstract void initApi();

    public AbstractRestClient(Context context, String baseUrl, boolean withLogging) {
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor();
        loggingInterceptor.setLevel(LoggingInterceptor.Level.NONE);

        DiskCache cache = new DiskCache(new File(context.getCacheDir(), "http"), CACHE_SIZE);

        HttpClient.Builder httpClient = new HttpClient.Builder();
        httpClient.cache(cache);
        // Both connect and read timeouts are 60 * 5 = 300 seconds.
        httpClient.connectTimeout(60 * 5, TimeUnit.SECONDS);
        httpClient.readTimeout(60 * 5, TimeUnit.SECONDS);

        CacheInterceptor cacheInterceptor = new CacheInterceptor(context);
        httpClient.interceptors().add(cacheInterceptor);

        httpClient.interceptors().add(loggingInterceptor);
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.baseUrl(baseUrl);
        builder.client(httpClient.build());
        builder.addConverterFactory(JsonConverterFactory.create());

        client = builder.build();
        // This runs inside the base constructor, before any subclass constructor body, so an
        // override may use only client.
        initApi();
    }
}
