package com.alvara.habitapp.activity.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.alvara.habitapp.R;
import com.alvara.habitapp.util.DialogHelper;

/**
 *  隐藏虚拟按键 （全面屏手机）
 * */
public class NoNavigationActivity extends Activity {
    /**
     * Holds the most recent instance so the static methods can reach it. It is null before the
     * first onCreate and after that instance's onDestroy.
     */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must be assigned before hides(), because hides() reads the static field rather than
        // this.
        activity=this;

        // getWindow() already has a window before super.onCreate, so the flags can be applied this
        // early.
        hides();

        super.onCreate(savedInstanceState);
        DialogHelper.setWindows(this, 1.0, 1.0, Gravity.CENTER);
        setContentView(R.layout.activity_translate);


    }

    //隐藏虚拟按键，并且全屏
    public static void hides() {
        final View decorView = activity.getWindow().getDecorView();
        // 在开启Navigation Bar隐藏模式后，如果用户选择边缘滑动呼出按键状态栏，此模式会保持状态变化（临时显示）
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // When the system clears the fullscreen bit, for example after an edge swipe, the
                // hidden-navigation flags are applied again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                    );
                }

            }
        });
    }

    public static void finishThis() {
        // This does nothing when no instance is alive.
        if(activity==null){
            return;
        }
        activity.finish();
    }
    /**
     * 在窗口焦点改变时隐藏虚拟按键 * @param hasFocus
     * */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        // Unlike hides(), this also sets FULLSCREEN with the sticky immersive mode. Every focus
        // change resets the UI to these flags.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field lets finishThis() become a no-op once this instance is gone. An older
        // instance that ends leaves the newer one in place.
        if(activity==this){
            activity=null;
        }
    }
}
