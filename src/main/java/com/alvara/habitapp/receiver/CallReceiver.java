/*
 * Broadcast receiver that tracks phone call state in the static callStatus field, which other code
 * can read without holding a receiver instance. An outgoing-call broadcast reads the dialed
 * number, while a phone-state broadcast registers the shared static listener with
 * TelephonyManager. That listener maps each call-state change to one of the CALLIDLE, CALLOFFHOOK
 * or CALLRINGING codes. Because the field and the listener are both static, the value outlives
 * each receiver instance and lasts for the life of the process.
 */
package com.alvara.habitapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallReceiver extends BroadcastReceiver {
    private static final String TAG = "CallReceiver";
    /**
     * These are the receiver's own codes, not the TelephonyManager state constants, so callers
     * reading callStatus must compare against these values; it holds CALLIDLE until the first
     * state change arrives.
     */
    public static final int CALLIDLE = 100;
    public static final int CALLOFFHOOK = 200;
    public static final int CALLRINGING = 300;

    public static int callStatus = CALLIDLE;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        //监听去电
        if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            //获取拨出的号码
            String phoneNumber = intent
                    .getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            phoneNumber.replace("-", "").replace(" ", "");
        }
        //监听来电
        else if (action.equals("android.intent.action.PHONE_STATE")) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    // One listener for every receiver instance, so each broadcast registers the same one again.
    private static PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            incomingNumber.replace("-", "").replace(" ", "");
            // Any state other than the three handled below leaves callStatus at its previous
            // value.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.e(TAG, "onCallStateChanged: CALL_STATE_IDLE");
                    callStatus = CALLIDLE;
                    break;
//                呼出电话状态
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callStatus = CALLOFFHOOK;
                    Log.e(TAG, "onCallStateChanged: CALL_STATE_OFFHOOK");
                    break;
//                来电状态
                case TelephonyManager.CALL_STATE_RINGING:
                    callStatus = CALLRINGING;
                    Log.e(TAG, "onCallStateChanged: CALL_STATE_RINGING");
                    break;
            }
        }
    };
}
