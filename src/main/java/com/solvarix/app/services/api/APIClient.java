/*
 * Builds one Retrofit implementation of WebServiceScheme the first time it is asked for and
 * returns that same object for the rest of the process; getInstance is synchronized so that
 * simultaneous first calls build it only once.
 */
package com.solvarix.app.services.api;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.solvarix.BuildConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The Retrofit client of WebServiceScheme, on the web-service base URL; Gson reads only the @Expose fields. */
public class APIClient {
    private static WebServiceScheme _instance;

    public static synchronized WebServiceScheme getInstance(Context context) {
        if (_instance == null) {
            // Retrofit requires a base URL that ends in a slash, hence the one appended. With
            // excludeFieldsWithoutExposeAnnotation, Gson neither reads nor writes fields that lack
            // @Expose.
            _instance = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_WS_URL + "/")
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()))
                    .build()
                    .create(WebServiceScheme.class);
        }
        return _instance;
    }
}
