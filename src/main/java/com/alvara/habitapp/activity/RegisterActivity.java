/*
 * Registration screen that collects a phone number, a verification code, a password entered twice
 * and an agreement checkbox. It validates them locally in a fixed order, then sends the register
 * request through ApiHttp and closes on success. The agreement text is built as HTML, then
 * textHtmlClick swaps its URLSpans for MyURLSpan, so a tap opens WebviewActivity instead of the
 * default link handler. VerifyCodeButtonLogic drives the code button from the phone field and is
 * released in onDestroy.
 */
package com.alvara.habitapp.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvara.habitapp.BaseActivity;
import com.alvara.habitapp.MyApplication;
import com.alvara.habitapp.R;
import com.alvara.habitapp.bean.NormalResponse;
import com.alvara.habitapp.util.ApiHttp;
import com.alvara.habitapp.view.VerifyCodeButtonLogic;
import com.alvara.zncommonutils.ToastUtils;
import com.alvara.zncommonutils.view.LoadDialog;
import com.alvara.znhttputils.HttpErrorBean;
import com.alvara.znhttputils.HttpErrorHandler;
import com.alvara.znhttputils.operators.AppObservable;

import rx.functions.Action1;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvAgreement;

    private EditText etPhone = null;
    private EditText etCode = null;
    private EditText etPassword = null;
    private EditText etPasswordConfirm = null;
    private ImageButton btnAgreement;
    private Button btnRegister = null;

    /**
     * Created in setUpView and released in onDestroy, so onDestroy depends on setUpView having
     * run.
     */
    private VerifyCodeButtonLogic verifyCodeButtonLogic;

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_register;
    }

    @Override
    protected void setUpData() {

    }

    @Override
    protected void setUpView() {
        // Each href must equal its URL constant exactly, because MyURLSpan compares the tapped URL
        // with URL_AGREEMENT to choose the page title.
        String agreementHtml = "我已阅读并同意<a href=\"" + MyApplication.URL_AGREEMENT + "\">《用户协议》</a>"
                + "和<a href=\"" + MyApplication.URL_PRIVACY + "\">《隐私政策》</a>";

        tvAgreement = findViewById(R.id.tv_register_agreement);

        // textHtmlClick reads the spans back from the view, so it has to run after the text is
        // set.
        tvAgreement.setText(Html.fromHtml(agreementHtml));
        textHtmlClick(mContext, tvAgreement);

        btnAgreement = findViewById(R.id.btn_register_agreement);
        // The tag holds the checked state as a Boolean. It starts false, and both the toggle and
        // btnRegisterClick unbox it, so it must never be null.
        btnAgreement.setTag(false);
        btnAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored state: false becomes true and shows icon_xuanzhong, and true
                // becomes false and shows icon_wei_xuanzhong.
                boolean isCheck = !((boolean) v.getTag());
                btnAgreement.setTag(isCheck);
                btnAgreement.setBackgroundResource(isCheck
                        ? R.mipmap.icon_xuanzhong : R.mipmap.icon_wei_xuanzhong);

            }
        });

        btnRegister = findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);

        etPhone = findViewById(R.id.et_register_phone);
        etCode = findViewById(R.id.et_register_code);
        etPassword = findViewById(R.id.et_register_password);
        etPasswordConfirm = findViewById(R.id.et_register_password_confirm);
        TextView btnCode = findViewById(R.id.btn_register_code);
        // The code button is a TextView handed over together with the phone field it works from.
        verifyCodeButtonLogic = new VerifyCodeButtonLogic(this, btnCode, etPhone);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so the helper stops while the views still exist.
        verifyCodeButtonLogic.onDestroy();
        super.onDestroy();
    }

    /**
     * 使得文本中的超链接可点击
     *
     * @param context 上下文
     * @param view    显示文本的控件
     */
    public static void textHtmlClick(final Context context, TextView view) {
        // LinkMovementMethod is what routes taps on the text to ClickableSpan.onClick.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = view.getText();
        // Text that is not Spannable is left as it is, apart from the movement method.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            // The original URLSpans and their ranges are collected from sp before the copy is
            // cleared, because clearSpans would lose them.
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // Removing every span means the default URLSpan handler cannot also fire. For example,
            // the 《用户协议》 range then gets exactly one MyURLSpan, with the same start and end as its
            // old URLSpan.
            ssb.clearSpans();
            for (URLSpan urlSpan : urlSpans) {
                MyURLSpan span = new MyURLSpan(urlSpan.getURL(), context);
                ssb.setSpan(span, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            view.setText(ssb);
        }

    }

    /**
     * A link span that keeps the URL and the context needed to start WebviewActivity when tapped.
     */
    private static class MyURLSpan extends ClickableSpan {

        private String mUrl;
        private Context mContext;

        MyURLSpan(String url, Context context) {
            mContext = context;
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mContext, WebviewActivity.class);
            intent.putExtra("url", mUrl);
            // Any URL other than URL_AGREEMENT gets the privacy-policy title.
            if (mUrl.equals(MyApplication.URL_AGREEMENT)) {
                intent.putExtra("title", "用户协议");
            } else {
                intent.putExtra("title", "隐私政策");
            }
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                btnRegisterClick();
                break;
        }
    }

    /**
     * The checks run in order, and the first one that fails shows its toast and returns, so only
     * one message ever appears. For example, the password "12345" with a matching confirmation
     * stops at the length check and is never compared; six characters pass.
     */
    private void btnRegisterClick() {
        hideInputKeyboard();

        String phone = etPhone.getText().toString();
        String code = etCode.getText().toString();
        String password = etPassword.getText().toString();
        String passwordConfirm = etPasswordConfirm.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(mContext, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShortToast(mContext, "请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShortToast(mContext, "请输入密码");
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
        // Unboxes the tag set by the checkbox toggle; registration goes ahead only once it is
        // true.
        if (!(boolean) btnAgreement.getTag()) {
            ToastUtils.showShortToast(mContext, "请确认并同意《用户协议》和《隐私政策》");
            return;
        }
        // The loading dialog appears only after every check passes, and both callbacks dismiss it
        // before doing anything else.
        LoadDialog.show(mContext);

        // The request sends phone, password and code in that order.
        AppObservable.bindActivity(this, ApiHttp.http.register(phone, password, code))
                .subscribe(new Action1<NormalResponse>() {
                    @Override
                    public void call(NormalResponse normalResponse) {
                        LoadDialog.dismiss(mContext);
                        ToastUtils.showShortToast(mContext, "注册成功");
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LoadDialog.dismiss(mContext);
                        // When the handler returns no error object, a generic message is shown
                        // instead.
                        HttpErrorBean error = HttpErrorHandler.handle(throwable);
                        if (error != null) {
                            ToastUtils.showShortToast(mContext, error.getMessage());
                        } else {
                            ToastUtils.showShortToast(mContext, "请求错误");
                        }
                    }
                });
    }

}
