/*
 * Settings screen. Most rows open another activity, and the web rows open WebviewActivity with url
 * and title extras. Logout clears the stored user token after confirmation and returns to login.
 * The update row compares the installed versionCode with the latest build from the server and,
 * after confirmation, starts an apk download through DownloadManagerUtil. downloadId keeps the id
 * of that download so a second confirm can clear the first task before starting a new one.
 */
package com.alvara.habitapp.activity.ui.setting;

import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvara.habitapp.MyApplication;
import com.alvara.habitapp.R;
import com.alvara.habitapp.activity.ChangePasswordActivity;
import com.alvara.habitapp.activity.FeedbackActivity;
import com.alvara.habitapp.activity.LoginActivity;
import com.alvara.habitapp.activity.UserIntegralActivity;
import com.alvara.habitapp.activity.UserUpdateActivity;
import com.alvara.habitapp.activity.WebviewActivity;
import com.alvara.habitapp.bean.VersionBean;
import com.alvara.habitapp.util.ApiHttp;
import com.alvara.habitapp.util.Constants;
import com.alvara.habitapp.util.DownloadManagerUtil;
import com.alvara.zncommonutils.ToastUtils;
import com.alvara.zncommonutils.UserDefaultUtils;
import com.alvara.zncommonutils.view.LoadDialog;
import com.alvara.znhttputils.HttpErrorBean;
import com.alvara.znhttputils.HttpErrorHandler;
import com.alvara.znhttputils.operators.AppObservable;

/**
 * 设置
 *
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    private SettingViewModel mViewModel;
    private RelativeLayout setting_explain, setting_feedback, setting_questions, setting_update;
    private PackageInfo packInfo;
    private int versionCode;
    private String versionName;
    private TextView fragment_version;
    /**
     * 0 means no download was started from this fragment yet; otherwise it holds the id returned
     * by DownloadManagerUtil.download.
     */
    long downloadId = 0;

    private DownloadManagerUtil downloadManagerUtil;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        view.findViewById(R.id.layout_setting_integral).setOnClickListener(this);
        view.findViewById(R.id.layout_setting_user).setOnClickListener(this);
        view.findViewById(R.id.layout_setting_changepwd).setOnClickListener(this);
        view.findViewById(R.id.layout_setting_agreement).setOnClickListener(this);
        view.findViewById(R.id.layout_setting_privacy).setOnClickListener(this);
        setting_explain = view.findViewById(R.id.setting_explain);
        setting_explain.setOnClickListener(this);
        view.findViewById(R.id.btn_logout).setOnClickListener(this);
        setting_feedback = view.findViewById(R.id.setting_feedback);
        setting_questions = view.findViewById(R.id.setting_questions);
        fragment_version = view.findViewById(R.id.fragment_version);
        setting_update = view.findViewById(R.id.setting_update);
        setting_update.setOnClickListener(this);
        setting_feedback.setOnClickListener(this);
        setting_questions.setOnClickListener(this);
        // Must run after fragment_version is found, since initDown writes the version name into
        // it, and before any click, since checkUpdate needs downloadManagerUtil and versionCode.
        initDown();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(SettingViewModel.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_setting_integral:
                startActivity(new Intent(getActivity(), UserIntegralActivity.class));
                break;
            case R.id.layout_setting_user:
                startActivity(new Intent(getActivity(), UserUpdateActivity.class));
                break;
            case R.id.layout_setting_changepwd:
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
            case R.id.layout_setting_agreement:
                // Each web page row passes the page url and the screen title as extras.
                startActivity(new Intent(getActivity(), WebviewActivity.class).putExtra("url", MyApplication.URL_AGREEMENT).putExtra("title", "用户协议"));
                break;
            case R.id.layout_setting_privacy:
                startActivity(new Intent(getActivity(), WebviewActivity.class).putExtra("url", MyApplication.URL_PRIVACY).putExtra("title", "隐私政策"));
                break;
            case R.id.setting_explain:
                // 权限说明
                startActivity(new Intent(getActivity(), WebviewActivity.class).putExtra("url", MyApplication.URL_UNINSTALL).putExtra("title", "其他权限设置"));
                break;
            case R.id.btn_logout:
                showLogoutAlert();
                break;
            case R.id.setting_feedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.setting_questions:
                startActivity(new Intent(getActivity(), WebviewActivity.class).putExtra("url", MyApplication.URL_QA).putExtra("title", "常见问题"));
                break;
            case R.id.setting_update:
                //检查app更新
                checkUpdate();
                break;
        }
    }

    /**
     * Only the first entry of the returned data is used. A null or empty list, or an empty build
     * string, ends quietly once the loading dialog is closed. Errors show the handled message, or
     * a generic one when the handler returns null.
     */
    private void checkUpdate() {
        LoadDialog.show(getActivity());
        AppObservable.bindActivity(getActivity(), ApiHttp.http.getVersion(ApiHttp.apiToken(getActivity())))
                .subscribe(versionBean -> {
                    LoadDialog.dismiss(getActivity());
                    if (versionBean.getData() == null || versionBean.getData().size() == 0) {
                        return;
                    }
                    if (TextUtils.isEmpty(versionBean.getData().get(0).getBuild())) {
                        return;
                    }
                    // The build is parsed as a double and compared with the integer versionCode:
                    // build 12 against versionCode 11 shows the dialog, build 11 does not.
                    double version = Double.parseDouble(versionBean.getData().get(0).getBuild());
                    //老版本比新版本小
                    if (versionCode < version) {
                        AlertDialog.Builder updateAlert = new AlertDialog.Builder(getActivity());
                        updateAlert.setTitle("发现新版本：" + versionBean.getData().get(0).getVersion());
                        updateAlert.setMessage(versionBean.getData().get(0).getBody());
                        //两个按钮依次是取消和确定
                        updateAlert.setNegativeButton("取消", null);
                        updateAlert.setPositiveButton("确定", (dialog, which) -> {
                            //调用下载
                            if (downloadId != 0) {
                                // Clearing the earlier task first means at most one download
                                // started here runs at a time.
                                downloadManagerUtil.clearCurrentTask(downloadId);
                            }
                            // Passes the download path, the file name and the release body; the
                            // returned id is kept for the next confirm.
                            downloadId = downloadManagerUtil.download(versionBean.getData().get(0).getPath(), "datisuo.apk", versionBean.getData().get(0).getBody());
                        });
                        updateAlert.create().show();

                    }
                }, throwable -> {
                    LoadDialog.dismiss(getActivity());
                    HttpErrorBean bean = HttpErrorHandler.handle(throwable);
                    if (null != bean) {
                        ToastUtils.showShortToast(getActivity(), bean.getMessage());
                    } else {
                        ToastUtils.showShortToast(getActivity(), "请求错误");
                    }
                });
    }


    /**
     * Creates the download helper and reads the installed package info once: versionCode is kept
     * for the comparison in checkUpdate, and versionName is shown as v followed by the name.
     */
    private void initDown() {
        downloadManagerUtil = new DownloadManagerUtil(getActivity());
        // 获取packagemanager的实例
        PackageManager packageManager = getActivity().getPackageManager();
        // getPackageName()是当前应用的包名
        try {
            packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //获取版本号和版本名称
        versionCode = packInfo.versionCode;
        versionName = packInfo.versionName;
        fragment_version.setText("v" + versionName);


    }

    //注销提示
    private void showLogoutAlert() {
        // Yes sits on the neutral button: it removes the stored token, opens LoginActivity and
        // finishes the host activity so back does not return to it. No only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage("是否确认注销登录?");
        builder.setNeutralButton("是", (dialog, which) -> {
            UserDefaultUtils.clearValue(getContext(), Constants.DEFAULT_USER_TOKEN);
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        });
        builder.setNegativeButton("否", (dialog, which) -> {
        });
        builder.create().show();
    }
}
