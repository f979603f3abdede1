/*
 * Holds three lazily created Retrofit clients, one for each base URL constant. Each uses Gson for
 * conversion and is cached in a static field, so later calls return the same instance.
 */
package org.linphone.piper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClientInstance {
    private static Retrofit retrofit ;
    private static Retrofit retrofitBalance ;
    private static Retrofit retrofit2 ;
    private static final String BASE_URL = "";
    private static final String BASE_URL_BALANCE = "";
    private static final String  BASE_URL2 = "";

    /**
     * The first call builds and stores the client, and every later call returns that stored
     * object. The Balance and 2 getters follow the same pattern with their own field and base URL.
     */
    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static Retrofit getRetrofitInstanceBalance() {
        if (retrofitBalance == null) {
            retrofitBalance = new Retrofit.Builder()
                    .baseUrl(BASE_URL_BALANCE)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofitBalance;
    }

    public static Retrofit getRetrofitInstance2() {
        if (retrofit2 == null) {
            retrofit2 = new Retrofit.Builder()
                    .baseUrl(BASE_URL2)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit2;
    }

}
