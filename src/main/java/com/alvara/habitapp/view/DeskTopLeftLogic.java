/*
 * Drives one page of a desktop ViewPager that lists subjects from DesktopService in a WebView. The
 * constructor binds the views, picks which prompt overlays to show, wires the buttons and loads
 * the generated page. A CountDownTimer and the canClick flag it shares with the bottom bar's
 * listener keep that bar inert until the countdown ends. startTimer must be called for the bar to
 * become active, and hint stops the countdown. The Handler moves each remaining-seconds value onto
 * the countdown label.
 */
package com.alvara.habitapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvara.habitapp.DesktopService;
import com.alvara.habitapp.R;
import com.alvara.habitapp.activity.ask.AskActivity;
import com.alvara.habitapp.realm.DBSubjects;

import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeskTopLeftLogic {
    private static final int TIMES = 3000;
    private static final int TIMER = 0;
    private static final String TAG = "DeskTopLeftLogic";
    private WebView activityXitiWeb;
    private LinearLayout activityXitiBottom;
    private TextView activityXitiText;
    private TextView activityXitiTimes;
    private LinearLayout activity_xiti_dialog_try;
    private TextView activity_xiti_btn_try;
    private LinearLayout activity_xiti_dialog;
    private TextView activity_xiti_btn;
    private boolean canClick = false;
    private int duration = 3000;
    private View view;
    private ViewPager viewPager;
    private Context context;
    private DeskTopViewLogic.OnDeskTopViewListener onDeskTopViewListener;

    public DeskTopLeftLogic(View leftView, ViewPager viewPager, Context context, DeskTopViewLogic.OnDeskTopViewListener onDeskTopViewListener) {
        view = leftView;
        this.viewPager = viewPager;
        this.context = context;
        this.onDeskTopViewListener = onDeskTopViewListener;
        // Field initializers such as simpleDateFormat and handler run before this body, so they
        // already exist when setupLeftView uses them.
        setupLeftView(view);
    }

    CountDownTimer countDownTimer;

    public void startTimer() {
        countDownTimer = new CountDownTimer(duration, 1000) { //参数依次为总时长,和计时的时间间隔
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick resets the flag, so a tap on the bottom bar during the countdown is
                // ignored.
                canClick = false;
                //计时过程显示
                Message msg = new Message();
                msg.what = TIMER;
                // Integer division truncates, so 2987 ms left shows as "(2s)". onFinish posts
                // nothing, so the last tick's value stays on the label.
                msg.arg1 = (int) (millisUntilFinished / 1000);
                handler.sendMessage(msg);

            }

            @Override
            public void onFinish() {
                // Once this runs, the bottom bar can open AskActivity until hint or a new
                // startTimer resets the state.
                canClick = true;
                countDownTimer.cancel();

            }
        }.start();
    }

    public void setupLeftView(View view) {
        activity_xiti_dialog_try = view.findViewById(R.id.activity_xiti_dialog_try);
        activity_xiti_btn_try = view.findViewById(R.id.activity_xiti_btn_try);
        activityXitiWeb = view.findViewById(R.id.activity_xiti_web);
        activityXitiBottom = view.findViewById(R.id.activity_xiti_bottom);
        activityXitiText = view.findViewById(R.id.activity_xiti_text);
        activityXitiTimes = view.findViewById(R.id.activity_xiti_times);
        activity_xiti_dialog = view.findViewById(R.id.activity_xiti_dialog);
        activity_xiti_btn = view.findViewById(R.id.activity_xiti_btn);
        DesktopService.DataBean questions = DesktopService.getQuestions(true);
        RealmResults<DBSubjects> subjects = questions.getSubjects();
        questions.getQuestions();
        // With no subjects the first overlay is shown, and the try overlay keeps whatever
        // visibility the layout gave it.
        if (subjects.size() == 0) {
            activity_xiti_dialog.setVisibility(View.VISIBLE);
        } else {
            activity_xiti_dialog.setVisibility(View.GONE);
            // Only the first subject's date is checked. A blank date hides the try overlay.
            if (TextUtils.isEmpty(subjects.get(0).getDate())) {
                activity_xiti_dialog_try.setVisibility(View.GONE);
            } else {
                String date = subjects.get(0).getDate();
                long time = 0;
                try {
                    // If parsing fails, time stays 0, the current time is later, and the try
                    // overlay is shown.
                    time = simpleDateFormat.parse(date).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long time1 = new Date().getTime();
                // The try overlay appears only once the stored date has passed; a date still in
                // the future hides it.
                if (time1 > time) {
                    activity_xiti_dialog_try.setVisibility(View.VISIBLE);
                } else {
                    activity_xiti_dialog_try.setVisibility(View.GONE);
                }
            }
        }
        // Both overlay buttons move the pager to page 1.
        activity_xiti_btn_try.setOnClickListener(v -> {
            viewPager.setCurrentItem(1);
        });
        activity_xiti_btn.setOnClickListener(v -> {
            viewPager.setCurrentItem(1);
        });

        activityXitiBottom.setOnClickListener(v -> {
            if (canClick) {
                // FLAG_ACTIVITY_NEW_TASK is needed for startActivity when the context is not an
                // Activity. The listener's hideView runs right after the launch.
                context.startActivity(new Intent(context, AskActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                onDeskTopViewListener.hideView();

            }
        });

        initWebView(initHtml());
    }

    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public String initHtml() {
        String html = "";
        // The subject list is fetched again for the loop bound and for each item rather than held
        // once.
        for (int i = 0; i < DesktopService.getQuestions(true).getSubjects().size(); i++) {
            DBSubjects subject = DesktopService.getQuestions(true).getSubjects().get(i);

            html += "    <div class=\"qa-wrap\"><section class=\"qa-section\">";
            // Numbering is 1-based: the subject at index 0 is titled "1. " plus its title.
            html += "<h5 class=\"qa-title\">" + (i + 1) + ". " + subject.getTitle() + "</h5>";
            // The subject's HTML is inserted as markup as it is, inside the styled list item.
            html += "<ul class=\"a-list\"><li class=\"a-item\"><span>" + subject.getHtml() + "</span></ul>";
            html += "</section></div>";
        }
        // The built sections are wrapped in a full page whose style block sets the card spacing
        // and colours. With no subjects the body is empty.
        html = "<html lang=\"en\"><head>\n" +
                "    <meta charset=\"UTF-8\">\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no, maximum-scale=1.0, minimum-scale=1.0\">\n" +
                "    <style>\n" +
                "        * {\n" +
                "            margin: 0;\n" +
                "            padding: 0;\n" +
                "            font-family: '微软雅黑';\n" +
                "        }\n" +
                "\n" +
                "        .qa-wrap {\n" +
                "            padding: 15px 10px;\n" +
                "        }\n" +
                "\n" +
                "        .qa-wrap section.qa-section {\n" +
                "            margin-bottom: 25px;\n" +
                "        }\n" +
                "\n" +
                "        .qa-wrap section.qa-section:last-of-type {\n" +
                "            margin-bottom: 0;\n" +
                "        }\n" +
                "\n" +
                "        .qa-wrap section.qa-section h5.qa-title {\n" +
                "            font-size: 18px;\n" +
                "        }\n" +
                "\n" +
                "        .qa-wrap section.qa-section ul.a-list {\n" +
                "            list-style: none;\n" +
                "        }\n" +
                "\n" +
                "        .qa-wrap section.qa-section ul.a-list li.a-item {\n" +
                "            margin: 15px 0;\n" +
                "            font-size: 14px;\n" +
                "            background: #F5F6FD;\n" +
                "            padding: 10px 15px;\n" +
                "            line-height: 22px;\n" +
                "            border-radius: 8px;\n" +
                "        }\n" +
                "\n" +
                "        .qa-wrap section.qa-section ul.a-list li.a-item span {\n" +
                "            color: #323232;\n" +
                "        }\n" +
                "    </style>\n" +
                "    <title>答题</title>\n" +
                "</head><body>" +
                html +
                "</body></html>";
        Log.e(TAG, "initHtml: " + html);
        return html;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(String html) {
        WebSettings webSettings = activityXitiWeb.getSettings();
        webSettings.setBuiltInZoomControls(false);  //不支持缩放
        webSettings.setSupportZoom(false);
        // Zoom is off and the viewport is not widened, so the page is laid out to the WebView's
        // own width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);   //解析js
        webSettings.setNeedInitialFocus(true);
        webSettings.setUseWideViewPort(false);
        // Both clients are set before loading so they take effect for this page.
        activityXitiWeb.setWebViewClient(new MyWebViewClient());
        activityXitiWeb.setWebChromeClient(new MyWebChromeClient());  //设置Chrome瀏覽器
        // loadDataWithBaseURL takes the page as it is, so its '#' colours need no escaping and its
        // text is read as UTF-8.
        activityXitiWeb.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so that
     * thread must have one. Label updates then run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only TIMER messages are handled; any other what value is ignored.
            if (msg.what == TIMER) {
                activityXitiTimes.setText("(" + msg.arg1 + "s)");
                Log.e(TAG, "handleMessage: " + activityXitiTimes.getText().toString());
            }
        }
    };

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The default result lets the WebView load followed links itself instead of handing
            // them to another app.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    // 继承自Chrome客户端
    private class MyWebChromeClient extends WebChromeClient {
    }

    //取消计时
    public void hint() {
        // The timer is nulled after cancelling, so a second call does nothing. canClick keeps its
        // last value: false if stopped mid-countdown, true if stopped after it finished.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
