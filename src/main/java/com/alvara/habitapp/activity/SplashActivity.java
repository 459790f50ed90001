/*
 * Shows a launch screen and, after a delay, sends the user to login, a parent-password check or
 * home, depending on whether a user token is stored and whether a password is set. setUpView
 * registers the sync account. setUpData then uses the "isFirst" preference to choose the delay and
 * posts a single message to the handler, which routes, clears "isFirst" and finishes. setUpData
 * needs setUpView to have run first, because it uses the view that method looks up. On EMUI
 * devices a background thread also requests a push token, which is only logged.
 */
package com.alvara.habitapp.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.alvara.habitapp.AccountSyncService.AccountHelper;
import com.alvara.habitapp.BaseActivity;
import com.alvara.habitapp.R;
import com.alvara.habitapp.util.Constants;
import com.alvara.habitapp.util.Rom;
import com.alvara.habitapp.util.ShareUtil;
import com.alvara.zncommonutils.UserDefaultUtils;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    private View activity_splash_view;
    /**
     * Built without a Looper argument, so it binds to the thread that constructs the activity (the
     * main thread); startActivity and finish therefore run there when the delayed message arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message triggers routing. setUpData posts exactly one, so routing runs once per
            // launch; onDestroy removes it when the screen goes before the delay ends.
            String userToken = UserDefaultUtils.getValue(mContext, Constants.DEFAULT_USER_TOKEN);
            if (TextUtils.isEmpty(userToken))
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            else {
                // A set parent password takes precedence over going straight home; the password
                // screen gets -1 as its "from" extra.
                if (Constants.isHavePwd())
                    startActivity(new Intent(SplashActivity.this, ParentPasswordActivity.class).putExtra("from",-1));
                else
                    startActivity(new Intent(SplashActivity.this,HomeActivity.class));
            }
            // Cleared on every route, so only the first launch after install gets the long,
            // visible splash.
            ShareUtil.setParam(SplashActivity.this,"isFirst",false);
            finish();
        }
    };

    @Override
    protected void setUpView() {
        activity_splash_view = findViewById(R.id.activity_splash_view);
        AccountHelper.addAccount(this);
        AccountHelper.autoSyncAccount();
    }

    @Override
    protected void setUpData() {
        // The token request runs in parallel with the delay and has no effect on routing.
        if (Rom.isEmui())
            getToken();
        // The default of true means an install that never saved the flag counts as a first launch.
        if ((boolean)ShareUtil.getParam(this,"isFirst",true)) {
            activity_splash_view.setVisibility(View.VISIBLE);
            // First launch: splash view shown and routing after 5000 ms; later launches: view
            // hidden and routing after 2000 ms.
            handler.sendEmptyMessageDelayed(1, 5000);
        } else {
            activity_splash_view.setVisibility(View.GONE);
            handler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Log.e(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Log.e(TAG, "onPause: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message, so leaving early does not start another
        // screen from a dead activity.
        handler.removeCallbacksAndMessages(null);
    }

    private void getToken() {
        // getToken is a synchronous call, so it runs on its own thread to keep the main thread
        // free.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Reads the app id from the AGConnect configuration and requests a token with
                    // the "HCM" scope.
                    String appId = AGConnectServicesConfig.fromContext(SplashActivity.this).getString("client/app_id");
                    String token = HmsInstanceId.getInstance(SplashActivity.this).getToken(appId, "HCM");
                    Log.i(TAG, "get token:" + token);

                    if (!TextUtils.isEmpty(token)) {
                        sendRegTokenToServer(token);
                    }
                } catch (ApiException e) {
                    Log.e(TAG, "get token failed, " + e);
                }
            }
        }.start();
    }

    /**
     * Only logs the token; nothing is sent anywhere.
     */
    private void sendRegTokenToServer(String token) {
        Log.i(TAG, "sending token to server. token:" + token);
    }

    /**
     * Logs the token in the same way as sendRegTokenToServer.
     */
    private void refreshedTokenToServer(String token) {
        Log.i(TAG, "sending token to server. token:" + token);
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_splash;
    }

}
