/*
 * Declares the HTTP calls the app makes through Retrofit, each returning a Call that the caller
 * runs and decodes into ModelClass, ModelClassRecharge or String. Methods with an @Url parameter
 * take a full address per call, while those with a fixed path are resolved against the Retrofit
 * base URL.
 */
package org.linphone.piper;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface RetrofitInterface {
    /**
     * The mobile number and device id travel as a form-encoded body, and the Accept header value
     * is supplied by the caller on every call.
     */
    @FormUrlEncoded
    @POST("login?")
    Call<ModelClass> getloginDetailsOnserver(@Header("Accept") String accept, @Field("mobile") String mobilenumber, @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST
    Call<ModelClassRecharge> initTransaction(@Url String url, @Header("Accept") String accept, @Field("mobile") String mobilenumber, @Field("device_type") String deviceType,
                                             @Field("email") String email);

    @FormUrlEncoded
    @POST
    Call<ModelClassRecharge> recharge(@Url String url, @Header("Accept") String accept, @Field("mobile") String mobilenumber, @Field("stripeToken") String stripeToken,
                                      @Field("transaction_code") String transaction_code, @Field("device_type") String device_type);


    @GET
    Call<ModelClassRecharge> getRechargeCoupons(@Url String url, @Header("Accept") String accept);


    @FormUrlEncoded
    @POST("checkUser")
    Call<ModelClass> checkUser(@Field("username") String username);


    /**
     * Overloads recharge by parameter list: this variant takes a complete URL, so any other query
     * values must already be in it, posts the password as a form field and decodes into
     * ModelClass rather than ModelClassRecharge.
     */
    @FormUrlEncoded
    @POST
    Call<ModelClass> recharge(@Url String url, @Field("password") String password);


    @FormUrlEncoded
    @POST
    Call<ModelClass> transfer(@Url String url, @Field("password") String password);


    @FormUrlEncoded
    @POST
    Call<ModelClass> registerDetailsOnserver(@Url String url, @Header("Accept") String accept, @Field("username") String username, @Field("password") String password, @Field("mobile") String mobile, @Field("device_id") String deviceId);


    @GET
    Call<ModelClass> getOTP(@Url String url);


    @FormUrlEncoded
    @POST
    Call<ModelClass> getRates(@Url String url, @Field("password") String password);


    @GET
    Call<ModelClass> getCredentials(@Url String url);


    /**
     * The body is returned as a String, so the Retrofit instance needs a converter able to produce
     * String.
     */
    @GET
    Call<String> getBalance(@Url String url);
}
