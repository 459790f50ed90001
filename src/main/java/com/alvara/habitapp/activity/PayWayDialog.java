/*
 * Shows a payment sheet for the PaperBean passed as the "data" extra. setUpData fills in the title
 * and price and requests the coupon list, then applies the first coupon returned through
 * setCoupon. setCoupon updates the coupon label and the pay button's amount. Tapping the coupon
 * row opens CouponPickActivity under request code 999, and its result is also sent to setCoupon.
 * Tapping pay creates an order from the paper id, couponId and payType, passes the first set of
 * WeChat payment fields in the reply to the WeChat SDK, and closes. setCoupon writes to views, so
 * assignViews must run in setUpView before any coupon result arrives.
 */
package com.alvara.habitapp.activity;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alvara.habitapp.BaseActivity;
import com.alvara.habitapp.R;
import com.alvara.habitapp.bean.CouponBean;
import com.alvara.habitapp.bean.CouponResponse;
import com.alvara.habitapp.bean.PaperBean;
import com.alvara.habitapp.bean.PaperOrderBean;
import com.alvara.habitapp.util.ApiHttp;
import com.alvara.habitapp.util.DialogHelper;
import com.alvara.zncommonutils.ToastUtils;
import com.alvara.zncommonutils.view.LoadDialog;
import com.alvara.znhttputils.HttpErrorBean;
import com.alvara.znhttputils.HttpErrorHandler;
import com.alvara.znhttputils.operators.AppObservable;

import java.math.BigDecimal;
import java.util.List;

import rx.functions.Action1;

public class PayWayDialog extends BaseActivity {

    private static final String TAG = "PayWayDialog";
    private ImageButton btnPayClosed;
    private TextView tvPaperTitle;
    private TextView tvPaperPrice;
    private RelativeLayout layoutCoupon;
    private TextView tvCouponTitle;
    private Button btnPay;
    private PaperBean paperBean;
    /**
     * Stays null until the coupon list response arrives, and it is emptied after an order
     * succeeds.
     */
    private List<CouponBean> couponBeanList = null;
    private IWXAPI api;
    /**
     * Set by setCoupon, where 0 is "no coupon". The value is sent unchanged in the order request.
     */
    private int couponId = 0;
    /**
     * The coupon amount as the server or picker supplied it, kept as a string so setCoupon can
     * show and parse it.
     */
    private String couponPrice = "";

    @Override
    protected int setLayoutResourceID() {
        return R.layout.layout_pay_view;
    }

    @Override
    protected void setUpView() {
        // wxPay uses this client to pass the payment request to WeChat.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        DialogHelper.setWindows(this, 1.0, 1.0, Gravity.CENTER);
        assignViews();
    }

    @Override
    protected void setUpData() {
        // Precondition: the intent must carry a PaperBean under "data"; its title, price and id
        // are all read from it.
        paperBean = (PaperBean) getIntent().getSerializableExtra("data");
        queryCouponList();
        tvPaperTitle.setText(paperBean.getTitle());
        tvPaperPrice.setText("¥ " + paperBean.getPrice());

    }

    /**
     * Sent unchanged with each order request, and it stays 1 throughout this code.
     */
    private int payType = 1;

    private void assignViews() {
        btnPayClosed = findViewById(R.id.btn_pay_closed);
        tvPaperTitle = findViewById(R.id.tv_paper_title);
        tvPaperPrice = findViewById(R.id.tv_paper_price);
        layoutCoupon = findViewById(R.id.layout_coupon);
        tvCouponTitle = findViewById(R.id.tv_coupon_title);
        btnPay = findViewById(R.id.btn_pay);
        btnPayClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layoutCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code 999 must match the check in onActivityResult, or the picked coupon is
                // never applied.
                startActivityForResult(new Intent(PayWayDialog.this, CouponPickActivity.class), 999);
            }
        });


        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                orderCreate();
            }
        });
    }

    /**
     * Copies each server-supplied field into a PayReq, turning the timestamp into a string by
     * concatenation. Any exception is printed and not rethrown, so orderCreate still finishes the
     * sheet when the handoff fails.
     */
    private void wxPay(PaperOrderBean.DataBean.WxBean wx) {
        try {
            PayReq request = new PayReq();
            request.appId = wx.getAppid();
            request.partnerId = wx.getPartnerid();
            request.prepayId = wx.getPrepayid();
            request.packageValue = wx.getPackageX();
            request.nonceStr = wx.getNoncestr();
            request.timeStamp = wx.getTimestamp() + "";
            request.sign = wx.getSign();
            api.sendReq(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //下单生成支付
    private void orderCreate() {
        LoadDialog.show(mContext);
        // The order carries couponId as it stands, so 0 orders without a coupon and any other
        // value applies the chosen coupon.
        AppObservable.bindActivity(this, ApiHttp.http.orderCreate(ApiHttp.apiToken(mContext), paperBean.getId(), couponId, payType))
                .subscribe(paperOrderBean -> {
                    LoadDialog.dismiss(mContext);
                    if (couponBeanList != null)
                        couponBeanList.clear();
                    // WeChat is called only when the reply holds at least one wx entry, but finish
                    // runs either way, so an empty list closes the sheet without starting a
                    // payment.
                    if (paperOrderBean.getData().getWx().size() != 0)
                        wxPay(paperOrderBean.getData().getWx().get(0));
                    finish();
                }, error -> {
                    // On failure the sheet stays open with the same coupon, so the user can tap
                    // pay again.
                    LoadDialog.dismiss(mContext);
                    HttpErrorBean errorBean = HttpErrorHandler.handle(error);
                    if (errorBean != null) {
                        ToastUtils.showShortToast(mContext, errorBean.getMessage());
                    } else {
                        ToastUtils.showShortToast(mContext, "请求错误");
                    }
                });
    }

    /**
     * An id of 0 means no coupon: the label reads "未使用" and the button shows the full paper price.
     */
    private void setCoupon(int id, String price) {
        Log.e(TAG, "setCoupon: " + id);
        couponId = id;
        couponPrice = price;
        if (id != 0) {
            tvCouponTitle.setText("立减" + price + "元");
            // Both prices must parse as numbers, or parseDouble throws. For example, coupon "5" on
            // paper "30" shows "支付 25.0元", because double concatenation keeps ".0". The difference
            // is taken in BigDecimal, so "9.9" less "0.2" shows 9.7, not 9.700000000000001.
            double couponAmount = Double.parseDouble(price);
            double paperAmount = Double.parseDouble(paperBean.getPrice());
            btnPay.setText("支付 " + BigDecimal.valueOf(paperAmount).subtract(BigDecimal.valueOf(couponAmount)).doubleValue() + "元");
        } else {
            tvCouponTitle.setText("未使用");
            btnPay.setText("支付 " + paperBean.getPrice() + "元");
        }
        Log.e(TAG, "setCoupon: " + btnPay.getText().toString());
    }

    private void queryCouponList() {
        Log.e(TAG, "queryCouponList: ");
        LoadDialog.show(mContext);
        AppObservable.bindActivity(this, ApiHttp.http.couponList(ApiHttp.apiToken(mContext), 1))
                .subscribe(new Action1<CouponResponse>() {
                    @Override
                    public void call(CouponResponse couponResponse) {
                        LoadDialog.dismiss(mContext);
                        couponBeanList = couponResponse.getData();
                        // The first coupon returned is applied by default. An empty list leaves
                        // couponId at 0 and shows the full price without a call to setCoupon.
                        if (couponBeanList.size() != 0)
                            setCoupon(couponBeanList.get(0).getId(), couponBeanList.get(0).getAmount());
                        else {
                            btnPay.setText("支付 " + paperBean.getPrice() + "元");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed coupon request leaves couponId at 0, and the button keeps its
                        // layout text until a coupon is picked.
                        LoadDialog.dismiss(mContext);
                        HttpErrorBean errorBean = HttpErrorHandler.handle(throwable);
                        if (errorBean != null) {
                            ToastUtils.showShortToast(mContext, errorBean.getMessage());
                        } else {
                            ToastUtils.showShortToast(mContext, "请求错误");
                        }
                    }

                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 999 is handled, and a pick that is not RESULT_OK keeps the current coupon.
        // A missing "id" extra reads as 0, which clears the coupon.
        if (requestCode == 999) {
            if (resultCode == RESULT_OK) {
                couponId = data.getIntExtra("id", 0);
                couponPrice = data.getStringExtra("price");
                setCoupon(couponId, couponPrice);
            }
        }
    }
}
