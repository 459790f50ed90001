package com.alvara.zncommonutils.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog at a time: show replaces the open one, dismiss closes it.
 */
public class LoadDialog {
    private static ProgressDialog dialog;

    public static void show(Context context) {
        dismiss(context);
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss(Context context) {
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (RuntimeException e) {
            // the window of a destroyed activity is already gone
        }
        dialog = null;
    }
}
