/*
 * Concrete client whose initApi turns the shared Retrofit instance into a RestService proxy,
 * reachable through mRestService or getRestService().
 */
package com.norroza.rest;

import android.content.Context;

import com.norroza.restservice.RestService;

public class RestClient extends AbstractRestClient {

    public RestService mRestService;
    public RestService getRestService() {
        return mRestService;
    }

    public RestClient(Context context, String baseUrl, boolean withLogging) {
        super(context, baseUrl, withLogging);
    }

    @Override
    public void initApi() {
        // The assignment holds because mRestService has no initializer to reset it after super()
        // returns.
        mRestService = client.create(RestService.class);
    }
}
