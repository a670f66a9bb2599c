package com.solvarix.app.services.api;

import com.solvarix.app.services.ResultModel;
import com.solvarix.app.services.object.SynContentResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/****
 * Retrofit endpoints of the web service
 *
 */
public interface WebServiceScheme {

    /**
     * Paths are relative and resolve against the base URL of the Retrofit instance returned by
     * APIClient.
     */
    @FormUrlEncoded
    @POST("getContentApplication")
    Call<ResultModel<ArrayList<SynContentResponse>>> getContentApplication(
            @Field("appId") String appId,
            @Field("deviceId") String deviceId,
            @Field("mobinauteId") String mobinauteId);

    /**
     * Returns the same response type as getContentApplication.
     */
    @FormUrlEncoded
    @POST("authentification")
    Call<ResultModel<ArrayList<SynContentResponse>>> authentification(
            @Field("appId") String appId,
            @Field("login") String login,
            @Field("password") String password,
            @Field("deviceId") String deviceId);

}
