/*
 * Login screen. Both fields must be non-empty before the login request is sent. On success the
 * returned token is saved in user defaults, the app opens either the parent password screen or the
 * home screen depending on Constants.isHavePwd, and this screen closes. Failures show the parsed
 * error or a generic text. The register link opens registration without closing this screen.
 */
package com.alvara.habitapp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.alvara.habitapp.BaseActivity;
import com.alvara.habitapp.R;
import com.alvara.habitapp.util.ApiHttp;
import com.alvara.habitapp.util.Constants;
import com.alvara.zncommonutils.ToastUtils;
import com.alvara.zncommonutils.UserDefaultUtils;
import com.alvara.zncommonutils.view.LoadDialog;
import com.alvara.znhttputils.HttpErrorBean;
import com.alvara.znhttputils.HttpErrorHandler;
import com.alvara.znhttputils.operators.AppObservable;

/**
 * Log in by phone and password. The token is stored, then the screen routes as the splash does.
 */
public class LoginActivity extends BaseActivity {
    private EditText etPhone;
    private EditText etPassword;

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_login;
    }

    @Override
    protected void setUpView() {
        etPhone = findViewById(R.id.et_login_phone);
        etPassword = findViewById(R.id.et_login_password);
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
        findViewById(R.id.tv_login_register).setOnClickListener(v ->
                startActivity(new Intent(mContext, RegisterActivity.class)));
    }

    @Override
    protected void setUpData() {

    }

    private void login() {
        hideInputKeyboard();
        String phone = etPhone.getText().toString();
        String password = etPassword.getText().toString();
        // Only emptiness is checked here; nothing is checked for length or format.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(mContext, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShortToast(mContext, "请输入密码");
            return;
        }
        LoadDialog.show(mContext);
        AppObservable.bindActivity(this, ApiHttp.http.login(phone, password))
                .subscribe(loginResponse -> {
                    LoadDialog.dismiss(mContext);
                    // Saved before the next screen starts, so the token is stored by the time that
                    // screen runs.
                    UserDefaultUtils.setValue(mContext, Constants.DEFAULT_USER_TOKEN, loginResponse.getData().getToken());
                    // This path passes the extra "from" as -1.
                    if (Constants.isHavePwd())
                        startActivity(new Intent(mContext, ParentPasswordActivity.class).putExtra("from", -1));
                    else
                        startActivity(new Intent(mContext, HomeActivity.class));
                    // Finished in both branches, so back does not return to the login screen.
                    finish();
                }, throwable -> {
                    LoadDialog.dismiss(mContext);
                    HttpErrorBean error = HttpErrorHandler.handle(throwable);
                    if (error != null) {
                        ToastUtils.showShortToast(mContext, error.getMessage());
                    } else {
                        ToastUtils.showShortToast(mContext, "请求错误");
                    }
                });
    }
}
