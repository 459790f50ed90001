/*
 * Shows a web page whose URL and title arrive as the intent extras "url" and "title". JavaScript
 * and DOM storage are enabled, and zoom controls are off. All setup and loading happen in
 * setUpView; setUpData is empty.
 */
package com.alvara.habitapp.activity;

import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvara.habitapp.BaseActivity;
import com.alvara.habitapp.R;

public class WebviewActivity extends BaseActivity {
    private WebView webView;
    @Override
    protected void setUpView() {
        setNavigationTitle(getIntent().getStringExtra("title"));
        setNavigationBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.webView);
        String url = getIntent().getStringExtra("url");
        // Writes the incoming URL to standard output.
        System.out.println("bbb : " + url);
        //设置默认字符集
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        //设置是否要缩放显示
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        //是否显示缩放工具
        webView.getSettings().setBuiltInZoomControls(false);
        //禁止放大缩小按钮
        webView.getSettings().setDisplayZoomControls(false);
        //是否开启本地DOM存储
        webView.getSettings().setDomStorageEnabled(true);
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setNeedInitialFocus(true);
        webView.getSettings().setUseWideViewPort(false);
        // TEXT_AUTOSIZING exists from KitKat (API 19) on; older devices keep NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // Loads the page only after every setting is applied, so the first load already uses them.
        webView.loadUrl(url);
    }

    @Override
    protected void setUpData() {

    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_webview;
    }
}
