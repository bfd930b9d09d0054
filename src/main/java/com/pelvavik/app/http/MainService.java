/*
 * Declares the shop endpoints that Retrofit implements; every call but the upload sends a param
 * object as JSON, and every reply is a BaseRes1 envelope whose data type varies per call. Paths
 * have no leading slash, so they resolve beneath any path in the base URL.
 */
package com.pelvavik.app.http;

import com.google.gson.JsonObject;
import com.pelvavik.app.base.BaseRes1;
import com.pelvavik.app.model.params.CreateOrderParam;
import com.pelvavik.app.model.params.ForgetParam;
import com.pelvavik.app.model.params.LoginParam;
import com.pelvavik.app.model.params.RegisterParam;
import com.pelvavik.app.model.params.VerificationCodeParam;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The shop's API, relative to the base URL of {@link HttpClient}. Params go as JSON bodies.
 */
public interface MainService {

    /**
     * The tests read the user id from msg, not data, for both login and register.
     */
    @POST("api/login")
    Call<BaseRes1<String>> postLogin(@Body LoginParam param);

    /**
     * A failure envelope, such as a wrong code or a taken number, arrives as CustomException
     * rather than a body.
     */
    @POST("api/register")
    Call<BaseRes1<String>> postRegister(@Body RegisterParam param);

    @POST("api/forget")
    Call<BaseRes1<String>> postForget(@Body ForgetParam param);

    @POST("api/code")
    Call<BaseRes1<String>> postVerificationCode(@Body VerificationCodeParam param);

    /** data is the payment charge handed to Ping++. */
    @POST("api/order")
    Call<BaseRes1<JsonObject>> postCreateOrder(@Body CreateOrderParam param);

    /** Part named "image"; msg is the stored picture's path. */
    @Multipart
    @POST("api/upload")
    Call<BaseRes1<String>> postUploadPicture(@Part MultipartBody.Part image);
}
