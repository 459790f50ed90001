/*
 * Loads the city list from the server once, shows the names in a plain list and returns the tapped
 * city to the caller. A list position maps straight to the same index in the server's list,
 * because the names are added in the same order. A failed load shows a toast and leaves the list
 * empty.
 */
package com.alvara.habitapp.activity;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvara.habitapp.BaseActivity;
import com.alvara.habitapp.R;
import com.alvara.habitapp.bean.CityBean;
import com.alvara.habitapp.util.ApiHttp;
import com.alvara.zncommonutils.ToastUtils;
import com.alvara.zncommonutils.view.LoadDialog;
import com.alvara.znhttputils.HttpErrorBean;
import com.alvara.znhttputils.HttpErrorHandler;
import com.alvara.znhttputils.operators.AppObservable;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the server's cities; a tap answers RESULT_OK with the picked CityBean under "bean".
 */
public class CityPickActivity extends BaseActivity {
    private ListView listView;

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_list_pick;
    }

    @Override
    protected void setUpView() {
        setNavigationTitle("选择城市");
        setNavigationBack(v -> finish());
        listView = findViewById(R.id.list_pick);
    }

    @Override
    protected void setUpData() {
        LoadDialog.show(mContext);
        AppObservable.bindActivity(this, ApiHttp.http.cityList())
                .subscribe(response -> {
                    LoadDialog.dismiss(mContext);
                    // Kept for the click listener, so the full object goes back to the caller and
                    // not just the name.
                    List<CityBean> cities = response.getData();
                    List<String> names = new ArrayList<>();
                    for (CityBean city : cities) {
                        names.add(city.getName());
                    }
                    // The adapter is set only after the data arrives, so taps before then reach no
                    // listener.
                    listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
                    listView.setOnItemClickListener((parent, view, position, id) -> {
                        // Putting CityBean in an Intent extra requires it to be Serializable or
                        // Parcelable.
                        setResult(RESULT_OK, new Intent().putExtra("bean", cities.get(position)));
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
