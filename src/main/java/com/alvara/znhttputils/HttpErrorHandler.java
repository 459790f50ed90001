package com.alvara.znhttputils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

public class HttpErrorHandler {

    /**
     * Returns null for non-HTTP errors or when the error body cannot be read or is no JSON (a
     * gateway's error page); otherwise the body is parsed as JSON into HttpErrorBean.
     */
    public static HttpErrorBean handle(Throwable e) {
        if (e instanceof HttpException) {
            HttpException exception = (HttpException) e;
            try {
                return new Gson().fromJson(exception.response().errorBody().string(), HttpErrorBean.class);
            } catch (IOException | JsonSyntaxException e1) {
                e1.printStackTrace();
            }
            return null;
        } else {
            e.printStackTrace();
            return null;
        }
    }
}
