package org.linphone.piper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClientInstance {
    private static Retrofit retrofit1 ;
    private static Retrofit retrofit2_2 ;
    private static Retrofit retrofit3 ;
    private static final String BASE_URL = "";
    private static final String BASE_URL_BALANCE = "";
    private static final String  BASE_URL2 = "";

    public static Retrofit getRetrofitInstance() {
        if (retrofit1 == null) {
            retrofit1 = new retrofit2.Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit1;
    }

    public static Retrofit getRetrofitInstanceBalance() {
        if (retrofit2_2 == null) {
            retrofit2_2 = new Retrofit.Builder()
                    .baseUrl(BASE_URL_BALANCE)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit2_2;
    }

    public static Retrofit getRetrofitInstance2() {
        if (retrofit3 == null) {
            retrofit3 = new retrofit2.Retrofit.Builder()
                    .baseUrl(BASE_URL2)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit3;
    }

}
