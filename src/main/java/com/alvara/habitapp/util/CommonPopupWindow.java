/*
 * Builder puts together one popup: its content view, size, outside touch and focus, and a dim
 * level kept in backGroundLevel. showAtLocation writes that level to the host window's alpha
 * before the popup appears, and dismiss puts the alpha back to 1. The dimming happens only when
 * the builder's context is an Activity; with any other context the popup still shows, just without
 * the dim.
 */
package com.alvara.habitapp.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow that dims the screen behind it by the level its Builder sets.
 */
public class CommonPopupWindow extends PopupWindow {
    private Context context;
    /**
     * The default of 1 means full opacity, so a popup whose builder never sets a level does not
     * dim.
     */
    private float backGroundLevel = 1f;

    private CommonPopupWindow(Context context) {
        this.context = context;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The alpha is set before the popup is shown, so the dim and the popup appear together.
        setAlpha(backGroundLevel);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The window returns to full opacity whatever level was used when showing.
        setAlpha(1f);
    }

    private void setAlpha(float alpha) {
        // A context that is not an Activity has no window to change, so dimming is skipped rather
        // than failing.
        if (!(context instanceof Activity)) return;
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(params);
    }

    public static class Builder {
        private CommonPopupWindow window;

        public Builder(Context context) {
            window = new CommonPopupWindow(context);
        }

        /**
         * The view shown; layoutResId names the layout it was inflated from.
         */
        public Builder setView(View view, int layoutResId) {
            window.setContentView(view);
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            window.setWidth(width);
            window.setHeight(height);
            return this;
        }

        public Builder setBackGroundLevel(float level) {
            window.backGroundLevel = level;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            window.setOutsideTouchable(touchable);
            // Focus follows the same flag as outside touch, so one call turns both on or both off.
            window.setFocusable(touchable);
            return this;
        }

        public CommonPopupWindow create() {
            // Each call returns the same instance the builder has been setting up all along.
            return window;
        }
    }
}
