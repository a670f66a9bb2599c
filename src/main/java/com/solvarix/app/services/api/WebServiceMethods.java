/*
 * Thin asynchronous wrappers over the Retrofit interface. Each method gets a WebServiceScheme from
 * APIClient for the given Context, builds the form-encoded POST call and enqueues it, then passes
 * both outcomes unchanged to the caller's callback. The methods return at once, so results arrive
 * only through that callback.
 */
package com.solvarix.app.services.api;

import android.content.Context;

import com.solvarix.app.services.ResultModel;
import com.solvarix.app.services.object.SynContentResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/***
 * Class WebServiceMethods pointing to the API client instances
 *
 */
public class WebServiceMethods {


    /***
     * Calls getContentApplication and forwards the result to the given callback
     *
     */
    public static void getContentApplication(Context ctx, String appId, String deviceId, String mobinauteId, final Callback<ResultModel<ArrayList<SynContentResponse>>> callback) {
        WebServiceScheme apiService = APIClient.getInstance(ctx);
        Call<ResultModel<ArrayList<SynContentResponse>>> call = apiService.getContentApplication(appId, deviceId, mobinauteId);
        // enqueue runs the request off the calling thread. Retrofit calls onResponse for any HTTP
        // reply, including error status codes, and onFailure for network or conversion errors.
        call.enqueue(new Callback<ResultModel<ArrayList<SynContentResponse>>>() {
            @Override
            public void onResponse(Call<ResultModel<ArrayList<SynContentResponse>>> call, Response<ResultModel<ArrayList<SynContentResponse>>> response) {
                // No handling is added here, so the caller must check response.isSuccessful() and
                // whether the body is null.
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ResultModel<ArrayList<SynContentResponse>>> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /***
     * Calls authentification and forwards the result to the given callback
     *
     */
    public static void authentification(Context ctx, String appId, String login, String password, String deviceId, final Callback<ResultModel<ArrayList<SynContentResponse>>> callback) {
        WebServiceScheme apiService = APIClient.getInstance(ctx);
        // login and password are sent as form fields in the POST body, as declared in
        // WebServiceScheme.
        Call<ResultModel<ArrayList<SynContentResponse>>> call = apiService.authentification(appId, login, password, deviceId);
        call.enqueue(new Callback<ResultModel<ArrayList<SynContentResponse>>>() {
            @Override
            public void onResponse(Call<ResultModel<ArrayList<SynContentResponse>>> call, Response<ResultModel<ArrayList<SynContentResponse>>> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ResultModel<ArrayList<SynContentResponse>>> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

}
