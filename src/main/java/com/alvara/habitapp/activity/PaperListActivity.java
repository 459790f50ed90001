/*
 * Fetches the categorised paper list from ApiHttp.http.paperList and builds the screen by hand.
 * For each category it adds a title row, then one inflated row per paper, then a divider after the
 * category's last paper. Each paper row has three actions: tapping the row opens
 * PaperDetailActivity with the paper as "bean", the buy button opens PayWayDialog with it as
 * "data", and the try button posts a tryout request for its id. Both requests show a loading
 * dialog, dismiss it in either callback, and report failures as a toast.
 */
package com.alvara.habitapp.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.habitapp.BaseActivity;
import com.alvara.habitapp.R;
import com.alvara.habitapp.bean.PaperBean;
import com.alvara.habitapp.bean.PaperCategoryBean;
import com.alvara.habitapp.bean.PaperListResponse;
import com.alvara.habitapp.util.ApiHttp;
import com.alvara.zncommonutils.ToastUtils;
import com.alvara.zncommonutils.view.LoadDialog;
import com.alvara.znhttputils.HttpErrorBean;
import com.alvara.znhttputils.HttpErrorHandler;
import com.alvara.znhttputils.operators.AppObservable;

import java.util.List;

import rx.functions.Action1;

/**
 * @Description:     题库列表
 */
public class PaperListActivity extends BaseActivity {

    private LinearLayout layoutContainer;

    @Override
    protected void setUpView() {

        layoutContainer = findViewById(R.id.layout_container);

        setNavigationBack( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void setUpData() {
        queryPaperList();
    }

    /**
     * 设置布局
     */
    private void setUpContainer(List<PaperCategoryBean> data) {
        //清除容器布局
        layoutContainer.removeAllViews();

        // Because removeAllViews runs first, a second call rebuilds the rows instead of appending
        // duplicates; one inflater serves every row.
        LayoutInflater inflater = LayoutInflater.from(mContext);

        for (PaperCategoryBean categoryBean : data) {

            //创建一份题库目录模板布局
            View title = inflater.inflate(R.layout.layout_paper_list_title, null);

            TextView tvTitle = title.findViewById(R.id.tv_paper_title);
            tvTitle.setText(categoryBean.getTitle());

            // The templates are inflated with a null parent, so their root layout_* attributes are
            // not applied, and addView gives each row the container's default layout params.
            layoutContainer.addView(title);

            //提取每个目录下得题库
            int size = categoryBean.getList().size();
            // Indexing by i, rather than a for-each loop, lets the loop tell when it has reached
            // the last paper of a category.
            for (int i = 0; i < size; i++) {
                final PaperBean paperBean = categoryBean.getList().get(i);

               //创建一份题库列表模板布局
                View paperItem = inflater.inflate(R.layout.layout_paper_list, null);

                TextView tvTitle2 = paperItem.findViewById(R.id.tv_paper_title);
                TextView tvPrice = paperItem.findViewById(R.id.tv_paper_price);
                //购买按钮
                Button btnBuy = paperItem.findViewById(R.id.item_btn_paper_buy);
                //试用按钮
                Button btnTry = paperItem.findViewById(R.id.item_btn_paper_try);

                // Parsing as a double means any zero form, such as "0" or "0.0", relabels the buy
                // button to "使用"; other prices keep the template's label.
                if (Double.parseDouble( paperBean.getPrice() ) == 0) {
                    btnBuy.setText("使用");
                }


                btnBuy.setTag( paperBean );
                //购买按钮点击事件
                btnBuy.setOnClickListener((v) ->
                        startActivity(
                                new Intent( PaperListActivity.this , PayWayDialog.class )
                                        .putExtra( "data" , paperBean ))
                );


                //试用按钮点击事件
                btnTry.setOnClickListener((v) -> {
                    // The id is turned into text because tryUse passes it to tryout as a String;
                    // for example, id 12 becomes "12".
                    tryUse( paperBean.getId() + "" );

                });

                tvTitle2.setText(paperBean.getTitle());
                tvPrice.setText("¥ " + paperBean.getPrice());
                // The bean is stored in the row's tag so that the single shared
                // onPaperClickListener can recover which paper was tapped.
                paperItem.setTag(paperBean);
                paperItem.setOnClickListener(onPaperClickListener);

                layoutContainer.addView(paperItem);

                //在题库列表项下方添加一个分割线
                if (i == size - 1) {
                    // With size 3 the divider follows the row at i = 2. A category with an empty
                    // list gets its title but no paper rows and no divider.
                    View line = inflater.inflate(R.layout.layout_line, null);
                    layoutContainer.addView(line);
                }
            }
        }
    }

    /**
     * 请求试用
     * @param id 试用题库id
     */
    private void tryUse(String id) {
        LoadDialog.show(mContext);
        AppObservable.bindActivity(this, ApiHttp.http.tryout(ApiHttp.apiToken(mContext), id))
                .subscribe(baseBean -> {
                    LoadDialog.dismiss(mContext);
                    Toast.makeText(mContext, "试用成功", Toast.LENGTH_SHORT).show();
                    // A successful trial closes the list screen instead of refreshing it.
                    finish();
                }, throwable -> {
                    LoadDialog.dismiss(mContext);
                    HttpErrorBean httpErrorBean = HttpErrorHandler.handle(throwable);
                    if (httpErrorBean != null) {
                        ToastUtils.showShortToast(mContext, httpErrorBean.getMessage());
                    } else {
                        ToastUtils.showShortToast(mContext, "请求错误");
                    }
                });
    }

    /**
     * 请求题库列表
     */
    private void queryPaperList() {
        LoadDialog.show(mContext);
        AppObservable.bindActivity(this, ApiHttp.http.paperList(ApiHttp.apiToken(mContext)))
                .subscribe(new Action1<PaperListResponse>() {
                    @Override
                    public void call(PaperListResponse paperListResponse) {
                        LoadDialog.dismiss(mContext);
                        // The response's data list is passed whole to setUpContainer, which
                        // replaces any rows already shown.
                        setUpContainer(paperListResponse.getData());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LoadDialog.dismiss(mContext);
                        HttpErrorBean httpErrorBean = HttpErrorHandler.handle(throwable);
                        if (httpErrorBean != null) {
                            ToastUtils.showShortToast(mContext, httpErrorBean.getMessage());
                        } else {
                            ToastUtils.showShortToast(mContext, "请求错误");
                        }
                    }
                });
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_paper_list;
    }

    private View.OnClickListener onPaperClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the PaperBean that setUpContainer stored on the row with setTag, then opens
            // the detail screen for it.
            PaperBean paperBean = (PaperBean) v.getTag();
            startActivity(new Intent(mContext, PaperDetailActivity.class).putExtra("bean", paperBean));
        }
    };

}
