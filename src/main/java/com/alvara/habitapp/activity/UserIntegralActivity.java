/*
 * Shows the user's points and coupon list, lets them exchange for a coupon, and opens a share page
 * that carries their invite code. setUpData calls queryCouponList, which fetches points and
 * coupons with the stored API token and then rebuilds the list through setupCoupon. exchangeCoupon
 * posts an exchange request and on success calls queryCouponList again, so the points and coupons
 * shown match the server after each exchange. Both requests are bound to the activity through
 * AppObservable.bindActivity and show a LoadDialog while they wait.
 */
package com.alvara.habitapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alvara.habitapp.BaseActivity;
import com.alvara.habitapp.MyApplication;
import com.alvara.habitapp.R;
import com.alvara.habitapp.bean.CouponBean;
import com.alvara.habitapp.bean.CouponResponse;
import com.alvara.habitapp.bean.NormalResponse;
import com.alvara.habitapp.util.ApiHttp;
import com.alvara.zncommonutils.ToastUtils;
import com.alvara.zncommonutils.view.LoadDialog;
import com.alvara.znhttputils.HttpErrorBean;
import com.alvara.znhttputils.HttpErrorHandler;
import com.alvara.znhttputils.operators.AppObservable;

import java.util.List;

import rx.functions.Action1;

public class UserIntegralActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout layoutContainer;
    private TextView tvIntegralValue;
    private Button btn_share;
    /**
     * WeChat API handle created in setUpData from the app id string.
     */
    private IWXAPI api;

    @Override
    protected void setUpView() {
        // Title reads "Claim scholarship".
        setNavigationTitle("领奖学金");
        setNavigationBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_share = findViewById(R.id.btn_share);
        layoutContainer = findViewById(R.id.layout_container);
        tvIntegralValue = findViewById(R.id.tv_integral_value);
        findViewById(R.id.btn_exchange).setOnClickListener(this);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is URL_SHARE followed directly by INVITE_CODE. INVITE_CODE is a static
                // that UserUpdateActivity writes after loading the user detail, so the link
                // carries whatever value was stored last.
                startActivity(new Intent(UserIntegralActivity.this,ShareActivity.class).putExtra("url",MyApplication.URL_SHARE + MyApplication.INVITE_CODE));
            }
        });
    }

    @Override
    protected void setUpData() {
        api = WXAPIFactory.createWXAPI(this,"WECHAT_APP_ID_PLACEHOLDER");
        queryCouponList();
    }


    /**
     * Clears the container first so that a reload after an exchange replaces the list instead of
     * appending to it. Each coupon is followed by a spacer, so 3 coupons give 6 children with a
     * spacer last, and an empty list leaves the container empty. A null list throws
     * NullPointerException in the loop.
     */
    private void setupCoupon(List<CouponBean> data) {
        layoutContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (CouponBean coupon : data) {
            // Any status other than 1 uses the second layout.
            if (coupon.getStatus() == 1)//未使用
                layoutContainer.addView(unusedCouponView(inflater, coupon));
            else
                layoutContainer.addView(otherCouponView(inflater, coupon));
            View spacer = new View(mContext);
            spacer.setBackgroundColor(Color.WHITE);
            // LayoutParams sizes are in pixels, so the gap is 20 px high and full width.
            layoutContainer.addView(spacer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));

        }
    }

    /**
     * Inflated with a null parent, so the layout_* attributes on the XML root are ignored and the
     * container applies its default params when the view is added.
     */
    private View unusedCouponView(LayoutInflater inflater, CouponBean coupon) {
        View view = inflater.inflate(R.layout.layout_coupon_unused, null);
        TextView tvCouponPrice = view.findViewById(R.id.tv_coupon_price);
        TextView tvCouponStatus = view.findViewById(R.id.tv_coupon_status);
        TextView tvCouponTime = view.findViewById(R.id.tv_coupon_time);
        tvCouponPrice.setText(coupon.getAmount());
        tvCouponStatus.setText(coupon.getStatus_str());
        // Prefix means "Valid until: ".
        tvCouponTime.setText("有效期至 :" + coupon.getExpired_at());
        return view;
    }

    /**
     * Fills the same three fields as unusedCouponView; only the layout resource differs.
     */
    private View otherCouponView(LayoutInflater inflater, CouponBean coupon) {
        View view = inflater.inflate(R.layout.layout_coupon_other, null);
        TextView tvCouponPrice = view.findViewById(R.id.tv_coupon_price);
        TextView tvCouponStatus = view.findViewById(R.id.tv_coupon_status);
        TextView tvCouponTime = view.findViewById(R.id.tv_coupon_time);
        tvCouponPrice.setText(coupon.getAmount());
        tvCouponStatus.setText(coupon.getStatus_str());
        tvCouponTime.setText("有效期至 :" + coupon.getExpired_at());
        return view;
    }


    private void queryCouponList() {
        LoadDialog.show(mContext);
        AppObservable.bindActivity(this, ApiHttp.http.couponList(ApiHttp.apiToken(mContext), 0))
                .subscribe(new Action1<CouponResponse>() {
                    @Override
                    public void call(CouponResponse response) {
                        LoadDialog.dismiss(mContext);
                        // Appending "" turns the value into a string, so a numeric value is shown
                        // as text rather than being taken as a string-resource id.
                        tvIntegralValue.setText(response.getIntegral() + "");
                        setupCoupon(response.getData());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        LoadDialog.dismiss(mContext);
                        // handle can return null; in that case the generic "Request error" toast
                        // is shown.
                        HttpErrorBean errorBean = HttpErrorHandler.handle(e);
                        if (errorBean != null)
                            ToastUtils.showShortToast(mContext, errorBean.getMessage());
                        else
                            ToastUtils.showShortToast(mContext, "请求错误");
                    }
                });
    }

    private void exchangeCoupon() {
        LoadDialog.show(mContext);
        AppObservable.bindActivity(this, ApiHttp.http.exchangeCoupon(ApiHttp.apiToken(mContext)))
                .subscribe(new Action1<NormalResponse>() {
                    @Override
                    public void call(NormalResponse normalResponse) {
                        // The toast says "Exchange succeeded". The loading dialog stays up here,
                        // and the queryCouponList call below shows it again and then dismisses it
                        // in its own callbacks.
                        Toast.makeText(mContext,"兑换成功",Toast.LENGTH_SHORT).show();
                        queryCouponList();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // On failure the list is not reloaded, so the points and coupons shown
                        // stay as they were.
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
    public void onClick(View view) {
        // Only the exchange button uses this listener; the share button has its own.
        if (view.getId() == R.id.btn_exchange)
            exchangeCoupon();
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_user_integral;
    }
}
