/*
 * Checks for a connected network through ConnectivityManager's active network. When there is none
 * it shows the user a short toast, so a caller only needs to stop on false.
 */
package com.alvara.habitapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvara.zncommonutils.ToastUtils;

public class NetCheckUtil {

    /**
     * False, with a toast, when there is no connected network.
     */
    public static boolean checkNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is null when none exists; both null and a network that is not
        // connected fall through to the toast.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        ToastUtils.showShortToast(context, "网络不可用，请检查网络");
        return false;
    }
}
