package com.alvara.znhttputils.operators;

import android.app.Activity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppObservable {

    /**
     * Runs the request on the io scheduler and delivers on the main thread; neither a result nor
     * an error reaches the subscriber once the activity is finishing.
     */
    public static <T> Observable<T> bindActivity(Activity activity, Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(t -> !activity.isFinishing())
                .onErrorResumeNext(e -> activity.isFinishing() ? Observable.<T>empty() : Observable.<T>error(e));
    }
}
