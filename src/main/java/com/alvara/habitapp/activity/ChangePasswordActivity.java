/*
 * Changes the login password. The fields are checked in a fixed order, and the first failing check
 * shows a toast and stops. Only when all pass is the change request sent with the stored API
 * token. On success it shows the server's message and closes; on failure it shows the parsed error
 * or a generic text and stays open.
 */
package com.alvara.habitapp.activity;

import android.text.TextUtils;
import android.widget.EditText;

import com.alvara.habitapp.BaseActivity;
import com.alvara.habitapp.R;
import com.alvara.habitapp.util.ApiHttp;
import com.alvara.zncommonutils.ToastUtils;
import com.alvara.zncommonutils.view.LoadDialog;
import com.alvara.znhttputils.HttpErrorBean;
import com.alvara.znhttputils.HttpErrorHandler;
import com.alvara.znhttputils.operators.AppObservable;

/**
 * Changes the login password: old, new and the new one again, checked as on registration.
 */
public class ChangePasswordActivity extends BaseActivity {
    private EditText etPasswordOld;
    private EditText etPassword;
    private EditText etPasswordConfirm;

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void setUpView() {
        setNavigationTitle("修改密码");
        setNavigationBack(v -> finish());
        etPasswordOld = findViewById(R.id.et_password_old);
        etPassword = findViewById(R.id.et_password);
        etPasswordConfirm = findViewById(R.id.et_password_confirm);
        findViewById(R.id.btn_submit).setOnClickListener(v -> changePassword());
    }

    @Override
    protected void setUpData() {

    }

    /**
     * Checks run in this order: old present, new present, new at least 6 characters, confirmation
     * present, confirmation equal. Only the new password has the length rule, so a new password of
     * "12345" stops at the third check.
     */
    private void changePassword() {
        // The keyboard closes on every submit, even when a check then fails.
        hideInputKeyboard();
        String passwordOld = etPasswordOld.getText().toString();
        String password = etPassword.getText().toString();
        String passwordConfirm = etPasswordConfirm.getText().toString();
        if (TextUtils.isEmpty(passwordOld)) {
            ToastUtils.showShortToast(mContext, "请输入原密码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShortToast(mContext, "请输入新密码");
            return;
        }
        if (password.length() < 6) {
            ToastUtils.showShortToast(mContext, "密码不能少于6位");
            return;
        }
        if (TextUtils.isEmpty(passwordConfirm)) {
            ToastUtils.showShortToast(mContext, "请重新输入密码");
            return;
        }
        if (!password.equals(passwordConfirm)) {
            ToastUtils.showShortToast(mContext, "两次密码不一致");
            return;
        }
        // Both callbacks dismiss the dialog first, so it never outlives the request.
        LoadDialog.show(mContext);
        // The new password is passed before the old one.
        AppObservable.bindActivity(this, ApiHttp.http.changePassword(ApiHttp.apiToken(mContext), password, passwordOld))
                .subscribe(response -> {
                    LoadDialog.dismiss(mContext);
                    ToastUtils.showShortToast(mContext, response.getMessage());
                    finish();
                }, throwable -> {
                    LoadDialog.dismiss(mContext);
                    HttpErrorBean error = HttpErrorHandler.handle(throwable);
                    // A null from handle means the throwable could not be mapped, which falls back
                    // to the generic text.
                    if (error != null) {
                        ToastUtils.showShortToast(mContext, error.getMessage());
                    } else {
                        ToastUtils.showShortToast(mContext, "请求错误");
                    }
                });
    }
}
