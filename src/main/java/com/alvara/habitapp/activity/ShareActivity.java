/*
 * Share sheet that shows two targets. Tapping one sends the "url" extra as a web-page card, with a
 * fixed title, description and logo thumbnail, to the chosen scene through the opensdk IWXAPI,
 * then closes. Tapping the backdrop closes the screen without sending anything.
 */
package com.alvara.habitapp.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alvara.habitapp.BaseActivity;
import com.alvara.habitapp.R;
import com.alvara.habitapp.util.DialogHelper;

import java.io.ByteArrayOutputStream;

public class ShareActivity extends BaseActivity{


    private static final String TAG = "ShareActivity";
    private View backdrop;
    private LinearLayout activityShareWx;
    private LinearLayout activitySharePengyouquan;

    private IWXAPI api;
    /**
     * The two opensdk scene constants that sendToWX is called with: session for one chat, timeline
     * for the feed.
     */
    private int  haoyou=SendMessageToWX.Req.WXSceneSession;
    private int  pengyouquan=SendMessageToWX.Req.WXSceneTimeline;
    /**
     * setUpView replaces this with the intent extra, which is null if the caller did not supply
     * it.
     */
    private String url="";

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_share;
    }

    @Override
    protected void setUpData() {

    }

    @Override
    protected void setUpView() {
       DialogHelper.setWindows(this,1.0,1.0,Gravity.CENTER);
       url=getIntent().getStringExtra("url");
        assignViews();
    }
    /**
     * Makes a transaction id from the type followed by the current milliseconds, for example
     * "webpage" plus the clock digits; a null type gives the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    private void assignViews() {
        backdrop = findViewById(R.id.view);
        activityShareWx = findViewById(R.id.activity_share_wx);
        activitySharePengyouquan = findViewById(R.id.activity_share_pengyouquan);
        // The API object is created and registered before any click listener exists, so sendToWX
        // always finds it set.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        activityShareWx.setOnClickListener((view)->{
            sendToWX(haoyou);
        });
        activitySharePengyouquan.setOnClickListener((view)->{
            sendToWX(pengyouquan);
        });
        backdrop.setOnClickListener((view)-> finish());
    }
    private void sendToWX(int scene){
        Log.e(TAG, "sendToWX: "+url );
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl =url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "学习锁";
        msg.description ="锁住你的手机，也锁住你的学习时间。让一部分孩子先养成学习的习惯。";
        // The logo is decoded again on every send and then recycled inside bmpToByteArray, because
        // needRecycle is true.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        msg.thumbData = bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
        // Closes right after sendReq; this screen never waits for a result.
        finish();

    }
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 100 for this format.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, and the bytes were already copied
            // into result.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
