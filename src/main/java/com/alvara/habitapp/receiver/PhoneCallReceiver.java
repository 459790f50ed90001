/*
 * Broadcast receiver that, on every broadcast, asks TelephonyManager for the current call state
 * and tells an optional listener whether that state is ringing.
 */
package com.alvara.habitapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneCallReceiver extends BroadcastReceiver {
    private static final String TAG = "PhoneCallReceiver ";

    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = tManager.getCallState();// 获取当前电话状态，也可以通过广播获取
        Log.e(TAG, "state = " + state);
        // With no listener set, the state is only logged; idle and offhook both report false.
        if (onPhoneCallListener != null) {
            onPhoneCallListener.hasNewCall(state == TelephonyManager.CALL_STATE_RINGING);
        }
    }

    /**
     * Held per instance, so it only takes effect on the receiver instance that is actually
     * registered.
     */
    private OnPhoneCallListener onPhoneCallListener;

    public void setOnPhoneCallListener(OnPhoneCallListener listener) {
        onPhoneCallListener = listener;
    }

    public interface OnPhoneCallListener {
        void hasNewCall(boolean hasNew);
    }
}
