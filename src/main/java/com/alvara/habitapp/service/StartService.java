/*
 * Service that, on each start command, opens one screen chosen by the integer "start" extra, and
 * that can also be bound to reach the service instance through StartBind. It launches activities
 * from a service context, so each launch adds FLAG_ACTIVITY_NEW_TASK.
 */
package com.alvara.habitapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.alvara.habitapp.activity.HomeActivity;
import com.alvara.habitapp.activity.ParentPasswordActivity;
import com.alvara.habitapp.activity.PermissionSettingsActivity;
import com.alvara.habitapp.activity.SplashActivity;
import com.alvara.habitapp.activity.guide.MultitaskActivity;

public class StartService extends Service {

    private StartBind mBinder = new StartBind();

    public static final int SPLASH = 1000;
    public static final int PASSWORD = 2000;
    public static final int HOME = 3000;
    public static final int MULTITASK = 4000;

    public StartService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent makes getIntExtra throw, which is caught so start stays PASSWORD; an
        // intent without the extra also gets PASSWORD. Any value other than the four codes starts
        // nothing.
        int start = PASSWORD;
        try {
            start = intent.getIntExtra("start", PASSWORD);
        } catch (Exception e) {

        }
        switch (start) {
            case SPLASH:
                startActivity(new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case PASSWORD:
                startActivity(new Intent(this, ParentPasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("from", -1));
                break;
            case HOME:
                startActivity(new Intent(this, HomeActivity.class).putExtra("hide", false).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case MULTITASK:
                // HomeActivity and PermissionSettingsActivity are told to finish through their
                // static finishThis calls before the multitask screen is started.
                HomeActivity.finishThis();
                PermissionSettingsActivity.finishThis();
                startActivity(new Intent(this, MultitaskActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            default:
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public class StartBind extends Binder {

        public StartService getService() {
            return StartService.this;
        }
    }
}
