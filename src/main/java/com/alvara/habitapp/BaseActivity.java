/*
 * Base for the app's screens: onCreate stores the context, sets the subclass's layout, then calls
 * setUpView before setUpData so that loading data can use views that are already found. Helpers
 * fill the shared title bar and hide the soft keyboard.
 */
package com.alvara.habitapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Sets the layout from setLayoutResourceID, then calls setUpView and setUpData. Screens with the
 * shared title bar set its title and back button here.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout has to be set before setUpView, or its findViewById calls return null.
        setContentView(setLayoutResourceID());
        setUpView();
        setUpData();
    }

    protected abstract int setLayoutResourceID();

    protected abstract void setUpView();

    protected abstract void setUpData();

    /**
     * Only for layouts that contain tv_navigation_title; otherwise findViewById returns null and
     * setText throws.
     */
    protected void setNavigationTitle(String title) {
        ((TextView) findViewById(R.id.tv_navigation_title)).setText(title);
    }

    protected void setNavigationBack(View.OnClickListener listener) {
        findViewById(R.id.btn_navigation_back).setOnClickListener(listener);
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    protected void hideInputKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
