/*
 * Shows a full-screen payment popup for one PaperBean. show fills the title, price and pay-button
 * text and opens the popup, and setCoupon later rewrites the coupon label and the amount on the
 * button. Taps on the coupon row and the pay button go to the listener, while the close button
 * hides the popup. popupWindow is created only by show, so isShowing and hide need show to have
 * run first.
 */
package com.alvara.habitapp.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvara.habitapp.R;
import com.alvara.habitapp.bean.PaperBean;
import com.alvara.habitapp.util.CommonPopupWindow;

import java.math.BigDecimal;

public class PaperPayViewLogic {
    private Context context;
    private View vPop;
    private View vContainer;
    private CommonPopupWindow popupWindow;
    /**
     * Nothing in this class changes it, so getPayType always returns 1.
     */
    private int payType = 1;
    private PaperBean paperBean;
    /**
     * 0 means no coupon; setCoupon treats any other value as a chosen coupon.
     */
    private int couponId = 0;
    private String couponPrice = null;
    private TextView tvTitle;
    private TextView tvPrice;
    private TextView tvCoupon;
    private Button btnPay;



    /**
     * Each callback fires only if a listener was set; without one, the coupon row and the pay
     * button do nothing.
     */
    public interface OnPaperPayViewLogicListener{
        void didPayClick();
        void didCouponClick();
    }

    private OnPaperPayViewLogicListener onPaperPayViewLogicListener;

    public PaperPayViewLogic(Context context, View vContainer) {
        this.context = context;
        this.vContainer = vContainer;
        vPop = LayoutInflater.from(context).inflate(R.layout.layout_pay_view,null);
        tvTitle = vPop.findViewById(R.id.tv_paper_title);
        tvPrice = vPop.findViewById(R.id.tv_paper_price);
        tvCoupon = vPop.findViewById(R.id.tv_coupon_title);
        btnPay = vPop.findViewById(R.id.btn_pay);

        vPop.findViewById(R.id.btn_pay_closed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        vPop.findViewById(R.id.layout_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPaperPayViewLogicListener != null){
                    onPaperPayViewLogicListener.didCouponClick();
                }
            }
        });

        vPop.findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPaperPayViewLogicListener != null){
                    onPaperPayViewLogicListener.didPayClick();
                }
            }
        });
    }

    /**
     * Needs paperBean from show(), and both prices must parse as doubles. Example: price "10",
     * coupon "3" gives "支付 7.0元", because the difference is a double. It is taken in BigDecimal,
     * so "9.9" less "0.2" gives 9.7, not 9.700000000000001.
     */
    public void setCoupon(int couponId, String couponPrice){
        this.couponId = couponId;
        this.couponPrice = couponPrice;
        // With id 0 the coupon price is not parsed, and the button falls back to the full paper
        // price.
        if (couponId != 0){
            tvCoupon.setText("立减" + couponPrice + "元");
            double price = Double.parseDouble(couponPrice);
            double yuanPrice = Double.parseDouble(paperBean.getPrice());
            btnPay.setText("支付 " + BigDecimal.valueOf(yuanPrice).subtract(BigDecimal.valueOf(price)).doubleValue() + "元");
        }else{
            tvCoupon.setText("未使用");
            btnPay.setText("支付 " + paperBean.getPrice() + "元");
        }
    }

    public boolean isShowing(){
        return popupWindow.isShowing();
    }

    /**
     * Dismisses whichever popup the latest show built.
     */
    public void hide(){
        popupWindow.dismiss();
    }

    public void show(PaperBean paperBean){
        this.paperBean = paperBean;
        tvTitle.setText(paperBean.getTitle());
        tvPrice.setText("¥ " + paperBean.getPrice());
        btnPay.setText("支付 " + paperBean.getPrice() + "元");
        // A new popup is built on every show, each wrapping the same vPop, and it replaces the old
        // one in the field. couponId and the coupon label are left as they were; only the button
        // text returns to the full price.
        popupWindow = new CommonPopupWindow.Builder(context)
                .setView(vPop,R.layout.layout_pay_view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setBackGroundLevel(0.5f)
                .setOutsideTouchable(false)
                .create();
        popupWindow.showAtLocation(vContainer, Gravity.TOP,0,0);
    }

    public int getPayType() {
        return payType;
    }

    public void setOnPaperPayViewLogicListener(OnPaperPayViewLogicListener onPaperPayViewLogicListener) {
        this.onPaperPayViewLogicListener = onPaperPayViewLogicListener;
    }

    public int getCouponId() {
        return couponId;
    }
}
