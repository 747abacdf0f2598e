/*
 * Writes each outgoing request to the error log and forwards it unchanged down the OkHttp chain;
 * it does no caching itself.
 */
package com.norroza.rest;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import okio.Buffer;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CacheInterceptor implements Interceptor {
    private Context context;

    public CacheInterceptor(Context context) {
        this.context = context;
    }
    /**
     * Returns the body as UTF-8 text. A null body gives an empty string, and a failed write gives
     * the literal "did not work".
     */
    private String bodyToString(final RequestBody request){

        try {
            final Buffer buffer = new Buffer();
            if(request != null)
                request.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        }
        catch (final IOException e) {
            return "did not work";
        }
    }
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.e("Request",request.toString());
        // newBuilder().build() yields a copy with the same URL, headers and body.
        request = request.newBuilder().build();

        return chain.proceed(request);
    }
}
