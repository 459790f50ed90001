/*
 * Wraps a full-screen popup that shows a download message and a ProgressWheel over a container
 * view. The popup is built once in the constructor and reused, with outside touch turned off. show
 * and hide act only when the popup is not already in the requested state, so repeated calls do
 * nothing.
 */
package com.alvara.habitapp.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvara.habitapp.R;
import com.alvara.habitapp.util.CommonPopupWindow;
import com.alvara.zncommonutils.view.ProgressWheel;

public class DownloadAlertViewLogic {
    private Context context;
    private View vPop;
    private View vContainer;
    private CommonPopupWindow popupWindow;
    private TextView tvMessage;
    private ProgressWheel progressWheel;

    public DownloadAlertViewLogic(Context context, View vContainer) {
        this.context = context;
        this.vContainer = vContainer;
        vPop = LayoutInflater.from(context).inflate(R.layout.layout_download_alert, null);
        tvMessage = vPop.findViewById(R.id.show_message);
        progressWheel = vPop.findViewById(R.id.progress_wheel);
        popupWindow = new CommonPopupWindow.Builder(context)
                .setView(vPop, R.layout.layout_download_alert)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setBackGroundLevel(0.5f)
                .setOutsideTouchable(false)
                .create();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void hide() {
        if (context == null) {
            return;
        }
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void show() {
        if (context == null) {
            return;
        }
        if (!isShowing()) {
            // Anchored to vContainer at Gravity.TOP with zero offsets.
            popupWindow.showAtLocation(vContainer, Gravity.TOP, 0, 0);
        }
    }

    public void setMessage(String msg) {
        // A null or empty message is ignored, and the previous text stays on screen.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        tvMessage.setText(msg);
    }

    public void setProgress(float progress) {
        progressWheel.setProgress(progress);
    }

    public void spin() {
        progressWheel.spin();
    }
}
