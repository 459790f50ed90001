/*
 * Collects a free-text feedback message and posts it, together with the app's version name,
 * through ApiHttp.http.feedback. setUpView finds the views, sets the title and wires the back
 * button. setUpData then reads the package version and registers the submit click, which rejects
 * an empty message before calling feedback. The request shows a loading dialog and dismisses it on
 * either outcome. On success it shows the server's message and closes the screen; on failure it
 * shows the handled error text or a generic one.
 */
package com.alvara.habitapp.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.habitapp.BaseActivity;
import com.alvara.habitapp.R;
import com.alvara.habitapp.util.ApiHttp;
import com.alvara.zncommonutils.ToastUtils;
import com.alvara.zncommonutils.view.LoadDialog;
import com.alvara.znhttputils.HttpErrorBean;
import com.alvara.znhttputils.HttpErrorHandler;
import com.alvara.znhttputils.operators.AppObservable;

public class FeedbackActivity extends BaseActivity {

    private LinearLayout layoutNavigation;
    private TextView tvNavigationTitle;
    private ImageButton btnNavigationBack;
    private EditText activityFeedbackEt;
    private TextView activityFeedbackBtn;

    private int versionCode;
    private String versionName;
    private PackageInfo packInfo;

    @Override
    protected void setUpView() {
        assignViews();
    }

    @Override
    protected void setUpData() {
        readVersion();
        // Registered after readVersion, so versionName is already read before any submission can send
        // it.
        activityFeedbackBtn.setOnClickListener(v -> {
            String body = activityFeedbackEt.getText().toString();
            // TextUtils.isEmpty is true for "", so an empty box shows a prompt and sends nothing.
            // A body of only spaces is not empty, so it is sent as typed.
            if(TextUtils.isEmpty(body)) {
                Toast.makeText(mContext, "请输入意见反馈", Toast.LENGTH_SHORT).show();
                return;
            }
            feedback(body,versionName);
        });
    }

    /**
     * Reads this app's own PackageInfo with flags 0 and keeps its versionCode and versionName in
     * fields; only versionName goes into the request.
     */
    private void readVersion() {
        try {
            packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionCode = packInfo.versionCode;
        versionName = packInfo.versionName;
    }

    private void assignViews() {
        layoutNavigation = findViewById(R.id.layout_navigation1);
        tvNavigationTitle = findViewById(R.id.tv_navigation_title);
        btnNavigationBack = findViewById(R.id.btn_navigation_back);
        activityFeedbackEt = findViewById(R.id.activity_feedback_et);
        activityFeedbackBtn = findViewById(R.id.activity_feedback_btn);

        tvNavigationTitle.setText("问题反馈");
        btnNavigationBack.setOnClickListener((v) -> {
            finish();
        });
    }


    private void feedback(String body,String versionName){
        // The dialog opens before subscribing and is closed first in both the success and error
        // callbacks, so it does not stay on screen after a response.
        LoadDialog.show(this);
        AppObservable.bindActivity(this, ApiHttp.http.feedback(ApiHttp.apiToken(this),body,versionName))
                .subscribe(baseBean -> {
                    LoadDialog.dismiss(this);
                    Toast.makeText(mContext, baseBean.getMessage(), Toast.LENGTH_SHORT).show();
                    finish();
                }, throwable -> {
                    LoadDialog.dismiss(this);
                    // HttpErrorHandler.handle can return null, and then the fixed "请求错误" text is
                    // shown instead of a server message.
                    HttpErrorBean httpErrorBean = HttpErrorHandler.handle(throwable);
                    if (httpErrorBean != null) {
                        ToastUtils.showShortToast(this, httpErrorBean.getMessage());
                    } else {
                        ToastUtils.showShortToast(this, "请求错误");
                    }
                });
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_feedback;
    }

}
