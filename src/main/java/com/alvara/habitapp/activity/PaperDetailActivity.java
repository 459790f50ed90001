/*
 * Shows one paper received as the Serializable extra "bean": its title, its price prefixed with "¥
 * ", and a web page loaded from its URL. The buy button's label depends on whether the price is
 * zero. Tapping the button opens PayWayDialog with the same bean under the extra "data". setUpData
 * uses the views and paperBean that setUpView assigns.
 */
package com.alvara.habitapp.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvara.habitapp.BaseActivity;
import com.alvara.habitapp.R;
import com.alvara.habitapp.bean.CouponBean;
import com.alvara.habitapp.bean.PaperBean;

import java.util.List;

/**
 * @Description:     答题详情
 */
public class PaperDetailActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout layoutContainer;

    private TextView tvTitle; //题库名字
    private TextView tvPrice; //题库价格
    private WebView webView;
    private Button btnBuy;
    private PaperBean paperBean;
    private List<CouponBean> couponBeanList = null;
    private double paperPrice;

    @Override
    protected void setUpView() {
        setNavigationBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //答题界面布局
        layoutContainer = findViewById(R.id.main_container);
        //题库名字
        tvTitle = findViewById(R.id.tv_paper_title);
        //题库价格
        tvPrice = findViewById(R.id.tv_paper_price);
        //题库详情网页
        webView = findViewById(R.id.webView);
        //立即购买按钮
        btnBuy = findViewById(R.id.btn_paper_buy);
        btnBuy.setOnClickListener( this );

        // The key "bean" matches the extra that PaperListActivity puts when a list row is tapped.
        paperBean = (PaperBean) getIntent().getSerializableExtra("bean");
        if (paperBean == null) {
            finish();
        }

    }

    @Override
    protected void setUpData() {
        tvTitle.setText( paperBean.getTitle() );
        tvPrice.setText( "¥ " + paperBean.getPrice() );
        webView.loadUrl( paperBean.getUrl() );

        // The price string is parsed as a double, so "0" and "0.00" both count as free. For
        // example, "0.00" gives 0.0 and the label "立即使用", while "9.9" gives "立即购买".
        paperPrice = Double.parseDouble( paperBean.getPrice() );
        if( paperPrice == 0 ) {
            btnBuy.setText( "立即使用" );
        }else {
            btnBuy.setText( "立即购买" );
        }
    }

    // 立即购买
    @Override
    public void onClick(View view) {
        // Same target screen and extra key "data" as the buy button on the list screen, so
        // PayWayDialog receives the bean the same way from both screens.
        startActivity(new Intent(this, PayWayDialog.class).putExtra( "data" , paperBean ));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_paper_detail;
    }

}
