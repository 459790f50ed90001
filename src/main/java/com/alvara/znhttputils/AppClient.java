package com.alvara.znhttputils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppClient {

    /**
     * Built on first use from ZNHttpUtils.url_base, which the application sets at start.
     */
    public static Retrofit BaseRetrofit = new Retrofit.Builder()
            .baseUrl(ZNHttpUtils.getUrl_base())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build();
}
