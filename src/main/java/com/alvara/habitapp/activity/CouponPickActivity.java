/*
 * Loads the user's coupons once, shows a one-line summary for each, and returns the tapped
 * coupon's id and amount to the caller. Row positions match the server list because the items are
 * built in the same order. A failed load shows a toast and leaves the list empty.
 */
package com.alvara.habitapp.activity;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvara.habitapp.BaseActivity;
import com.alvara.habitapp.R;
import com.alvara.habitapp.bean.CouponBean;
import com.alvara.habitapp.util.ApiHttp;
import com.alvara.zncommonutils.ToastUtils;
import com.alvara.zncommonutils.view.LoadDialog;
import com.alvara.znhttputils.HttpErrorBean;
import com.alvara.znhttputils.HttpErrorHandler;
import com.alvara.znhttputils.operators.AppObservable;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the usable coupons; a tap answers RESULT_OK with the coupon's "id" and "price".
 */
public class CouponPickActivity extends BaseActivity {
    private ListView listView;

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_list_pick;
    }

    @Override
    protected void setUpView() {
        setNavigationTitle("选择优惠券");
        setNavigationBack(v -> finish());
        listView = findViewById(R.id.list_pick);
    }

    @Override
    protected void setUpData() {
        LoadDialog.show(mContext);
        AppObservable.bindActivity(this, ApiHttp.http.couponList(ApiHttp.apiToken(mContext), 1))
                .subscribe(response -> {
                    LoadDialog.dismiss(mContext);
                    List<CouponBean> coupons = response.getData();
                    List<String> items = new ArrayList<>();
                    for (CouponBean coupon : coupons) {
                        // Each row shows the discount amount, then the expiry text as the server
                        // sent it.
                        items.add("立减" + coupon.getAmount() + "元  有效期至 :" + coupon.getExpired_at());
                    }
                    listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, items));
                    listView.setOnItemClickListener((parent, view, position, id) -> {
                        // Only the id and amount go back, not the object, so the caller must read
                        // both extras with getters that match their types.
                        setResult(RESULT_OK, new Intent().putExtra("id", coupons.get(position).getId())
                                .putExtra("price", coupons.get(position).getAmount()));
                        finish();
                    });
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
