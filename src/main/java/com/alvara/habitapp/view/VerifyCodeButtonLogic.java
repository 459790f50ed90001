/*
 * Turns a TextView into a get-code button bound to a phone EditText. A click sends the phone
 * number through ApiHttp.http.code behind a loading dialog. On success, a one-second Timer counts
 * down from 60 and posts each tick to a Handler, which writes the remaining seconds and a disabled
 * background on the TextView; at zero, the text and background reset. isRunning blocks new clicks
 * from the start of the request until the countdown stops or the request fails, and onDestroy
 * cancels the timer.
 */
package com.alvara.habitapp.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvara.habitapp.R;
import com.alvara.habitapp.util.ApiHttp;
import com.alvara.zncommonutils.ToastUtils;
import com.alvara.zncommonutils.view.LoadDialog;
import com.alvara.znhttputils.HttpErrorBean;
import com.alvara.znhttputils.HttpErrorHandler;
import com.alvara.znhttputils.operators.AppObservable;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyCodeButtonLogic implements View.OnClickListener {
    private Activity activity;
    private EditText etPhone;
    private TextView textView;
    private boolean isRunning = false;
    /**
     * Seconds left; decremented on the timer thread and set back to 60 by the handler when it sees
     * 0.
     */
    private int times = 60;
    private Timer timer = null;
    private TimerTask timerTask = null;

    /**
     * Timer ticks run on a background thread, so UI changes are posted here; the Handler is bound
     * to the looper of the thread that builds this object.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Worked case: start shows "60 s", the ticks show 59 down to 1, and the tick that
            // reaches 0 calls stop, whose message lands here and restores "获取验证码" with times set
            // to 60.
            if (times==0){
                textView.setText("获取验证码");
                textView.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_code_normal));
                times=60;
            }else{
                textView.setText(times+" s");
                textView.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_code_disable));
            }
        }
    };


    public VerifyCodeButtonLogic(Activity activity, TextView textView, EditText etPhone) {
        this.activity = activity;
        this.textView = textView;
        this.etPhone = etPhone;
        this.textView.setOnClickListener(this);
    }

    public void onDestroy(){
        stop();
    }

    @Override
    public void onClick(View v) {
        if (isRunning) {
            return;
        }
        String phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(activity, "请输入手机号");
            return;
        }
        // Set before the request so a second tap while it is in flight is ignored; the error path
        // clears it again.
        isRunning = true;

        LoadDialog.show(activity);
        AppObservable.bindActivity(activity, ApiHttp.http.code(phone))
                .subscribe(s->{
                    LoadDialog.dismiss(activity);
                    start();
                }, e->{
                    isRunning = false;
                    LoadDialog.dismiss(activity);
                    // Falls back to a fixed "请求错误" toast when the error handler returns no bean.
                    HttpErrorBean httpErrorBean = HttpErrorHandler.handle(e);
                    if (httpErrorBean != null){
                        ToastUtils.showShortToast(activity, httpErrorBean.getMessage());
                    }else{
                        ToastUtils.showShortToast(activity, "请求错误");
                    }
                });
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void start() {
        // Cancels any earlier countdown first, so only one Timer runs at a time.
        if (timer != null) {
            stop();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                times--;
                if (times == 0) {
                    stop();
                } else {
                    handler.sendMessage(handler.obtainMessage());
                }
            }
        };
        // The first tick comes after one second, then one every second.
        timer.schedule(timerTask, 1000, 1000);
        isRunning= true;
        // Shows the starting value right away, before the first tick.
        handler.sendMessage(handler.obtainMessage());
    }

    public void stop() {
        if (timer == null) {
            return;
        }
        // Cancels the task and timer and drops both, so a later start builds fresh ones; the final
        // message refreshes the button.
        timerTask.cancel();
        timer.purge();
        timer.cancel();
        timer = null;
        timerTask = null;
        isRunning = false;
        handler.sendMessage(handler.obtainMessage());
    }
}
