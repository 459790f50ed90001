/*
 * Edits the user's nickname and city. setUpData loads the user detail and fills the fields,
 * keeping the city id in cityCid. It also stores the invite code in MyApplication.INVITE_CODE and
 * the nickname under "nick" for other screens. Tapping the city row opens CityPickActivity with
 * request code 999, and onActivityResult replaces cityCid and the shown name with the city picked
 * there. Submit checks for a non-empty nickname, sends it with the city id, and finishes on
 * success; if the first load fails, the screen closes.
 */
package com.alvara.habitapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.habitapp.BaseActivity;
import com.alvara.habitapp.MyApplication;
import com.alvara.habitapp.R;
import com.alvara.habitapp.bean.CityBean;
import com.alvara.habitapp.bean.NormalResponse;
import com.alvara.habitapp.bean.UserDetailBean;
import com.alvara.habitapp.util.ApiHttp;
import com.alvara.habitapp.util.ShareUtil;
import com.alvara.zncommonutils.ToastUtils;
import com.alvara.zncommonutils.view.LoadDialog;
import com.alvara.znhttputils.HttpErrorBean;
import com.alvara.znhttputils.HttpErrorHandler;
import com.alvara.znhttputils.operators.AppObservable;

import rx.functions.Action1;

public class UserUpdateActivity extends BaseActivity {
    private UserDetailBean userDetailBean;
    private TextView tvCityName;
    /**
     * An empty value means no city is chosen; doUserUpdate sends null in that case.
     */
    private String cityCid = "";
    private EditText etNickName;

    @Override
    protected void setUpView() {
        setNavigationTitle("个人资料");
        setNavigationBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etNickName = findViewById(R.id.et_user_nickname);
        tvCityName = findViewById(R.id.tv_user_city);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doUserUpdate();
            }
        });
        findViewById(R.id.layout_city_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code 999 must match the check in onActivityResult.
                startActivityForResult(new Intent(mContext, CityPickActivity.class), 999);
            }
        });
    }

    @Override
    protected void setUpData() {
        queryUserDetail();
    }

    private void queryUserDetail() {
        LoadDialog.show(mContext);
        AppObservable.bindActivity(this, ApiHttp.http.userDetail(ApiHttp.apiToken(mContext)))
                .subscribe(response -> {
                            LoadDialog.dismiss(mContext);
                            // UserIntegralActivity reads this static when it builds its share
                            // link.
                            MyApplication.INVITE_CODE = response.getData().getInvite_code();
                            userDetailBean = response.getData();
                            etNickName.setText(userDetailBean.getNick_name());
                            tvCityName.setText(userDetailBean.getCity_name());
                            cityCid = userDetailBean.getCity();
                            // Inside a lambda, this is still the activity, so it serves as the
                            // Context for ShareUtil.
                            ShareUtil.setParam(this,"nick",response.getData().getNick_name());
                        },
                        e -> {
                            LoadDialog.dismiss(mContext);
                            HttpErrorBean errorBean = HttpErrorHandler.handle(e);
                            if (errorBean != null)
                                ToastUtils.showShortToast(mContext, errorBean.getMessage());
                            else
                                ToastUtils.showShortToast(mContext, "请求错误");
                            // The screen closes when the profile cannot be loaded, so the user
                            // never edits empty fields.
                            finish();
                        });
    }

    private void doUserUpdate() {
        hideInputKeyboard();
        String nick = etNickName.getText().toString();
        if (TextUtils.isEmpty(nick)) {
            Toast.makeText(mContext, "请输入昵称", Toast.LENGTH_SHORT).show();
            return;
        }

        // Example: cityCid "" sends null; cityCid "12" sends "12". TextUtils.isEmpty also treats a
        // null from the server as no city.
        String cityId = null;
        if (!TextUtils.isEmpty(cityCid))
            cityId = cityCid;
        LoadDialog.show(mContext);
        AppObservable.bindActivity(this, ApiHttp.http.userUpdate(ApiHttp.apiToken(mContext), nick, cityId))
                .subscribe(new Action1<NormalResponse>() {
                    @Override
                    public void call(NormalResponse bean) {
                        LoadDialog.dismiss(mContext);
                        ToastUtils.showShortToast(mContext, bean.getMessage());
                        // The server's message is shown, then the screen closes.
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // On failure the screen stays open with the entered values, so the user
                        // can submit again.
                        LoadDialog.dismiss(mContext);
                        HttpErrorBean errorBean = HttpErrorHandler.handle(e);
                        if (errorBean != null)
                            ToastUtils.showShortToast(mContext, errorBean.getMessage());
                        else
                            ToastUtils.showShortToast(mContext, "请求错误");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick fails the result check and leaves the current city unchanged. On
        // RESULT_OK the intent must carry a CityBean under "bean".
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            CityBean cityBean = (CityBean) data.getSerializableExtra("bean");
            // The numeric cid is turned into a string, for example 5 becomes "5", to match the
            // type of cityCid.
            cityCid = String.valueOf(cityBean.getCid());
            tvCityName.setText(cityBean.getName());
        }

    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_user_update;
    }
}
