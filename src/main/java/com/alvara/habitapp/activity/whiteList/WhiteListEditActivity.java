/*
 * Lists every app from AppHelper.queryFilterAppInfo except the default launcher, each with an
 * on/off image that shows whether its package has a DBWhiteList row in Realm. Tapping the image
 * inserts a row when none matches the package, or deletes the first one that does. getDBList then
 * reloads listedPackages and notifies the adapter so the images redraw. The app list is built once
 * in onCreate, while the stored packages are reread after every tap.
 */
package com.alvara.habitapp.activity.whiteList;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.habitapp.R;
import com.alvara.habitapp.realm.DBWhiteList;
import com.alvara.habitapp.util.AppHelper;
import com.alvara.habitapp.view.DeskTopMidLogic;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class WhiteListEditActivity extends Activity {

    private static final String TAG = "WhiteListEditActivity";

    //    主控件
    private LinearLayout layoutNavigation1; //顶部 导航条
    private TextView tvNavigationTitle; //标题
    private ImageButton btnNavigationBack; //左上角返回按钮
    private TextView btnNavigationRight; //右上角按钮

    private ListView activity_white_list;

    private Context context;
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list);
        setUpView();
        setUpData();
    }

    private void setUpView() {

        context = this;
        realm = Realm.getDefaultInstance();
        activity_white_list = findViewById(R.id.activity_white_list);

        assignHeaderViews();
    }

    /**
     * Snapshot of the stored package names that getView reads when it picks the on or off image.
     */
    List<String> listedPackages = new ArrayList<>();
    /**
     * Filled once in onCreate; apps installed or removed later do not appear until the activity is
     * created again.
     */
    private List<ApplicationInfo> applicationInfos = new ArrayList<>();

    private void setUpData() {
        // Fills listedPackages before the adapter is attached, so the first draw shows the right switch
        // states. No notify is needed yet.
        getDBList(false);
        // This local list shadows the field, which the loop fills through this.applicationInfos.
        List<ApplicationInfo> applicationInfos = AppHelper.queryFilterAppInfo(context);
        String defaultHome = DeskTopMidLogic.getLauncherPackageName(context);
        for (ApplicationInfo applicationInfo :
                applicationInfos) {
            // The default launcher is left out, so it cannot be switched on from here.
            if (!applicationInfo.packageName.equals(defaultHome)) {
                this.applicationInfos.add(applicationInfo);
            }
        }
        activity_white_list.setAdapter(adapter);
    }

    /**
     * Passes false only during setup, before any adapter is attached; every tap passes true.
     */
    private void getDBList(boolean notify) {
        listedPackages.clear();
        for (DBWhiteList dbWhiteList :
                realm.where(DBWhiteList.class).findAll()) {
            listedPackages.add(dbWhiteList.getPackageName());
        }
        // Logs the whole list at error level on each reload.
        Log.e(TAG, "getDBList: " + listedPackages.toString());

        if (notify) {
            adapter.notifyDataSetChanged();
        }

    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return applicationInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return applicationInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            Holder holder;
            if (view == null) {
                // A null parent drops the layout_ attributes of the item's root view.
                view = LayoutInflater.from(context).inflate(R.layout.item_white_list, null);
                holder = new Holder(view);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            final ApplicationInfo info = applicationInfos.get(i);
            Drawable drawable = info.loadIcon(getPackageManager());
            String name = info.loadLabel(getPackageManager()).toString();
            holder.itemWhiteListIv.setImageDrawable(drawable);
            holder.itemWhiteListTv.setText(name);
            // Reads the in-memory snapshot in listedPackages, not the database, so it must be refreshed
            // after every change.
            if (listedPackages.contains(info.packageName)) {
                holder.itemWhiteListBtn.setImageResource(R.mipmap.btn_on);
            } else {
                holder.itemWhiteListBtn.setImageResource(R.mipmap.btn_off);
            }


            // The listener is set again on every bind and captures this row's info, so a recycled
            // view acts on its new app, not the old one.
            holder.itemWhiteListBtn.setOnClickListener((View view1) -> {
                DBWhiteList dbWhiteList = null;
                // Linear scan by package name that stops at the first match; if two rows hold the
                // same package, one tap deletes only one, the package stays in listedPackages and
                // the image stays on.
                for (DBWhiteList item : realm.where(DBWhiteList.class).findAll()) {
                    if (item.getPackageName().equals(info.packageName)) {
                        dbWhiteList = item;
                        break;
                    }
                }
                if (dbWhiteList == null) {
                    // executeTransaction runs and commits on this thread before returning, so
                    // getDBList below sees the change.
                    realm.executeTransaction((Realm realm) -> {
                        realm.insert(new DBWhiteList(info.packageName));
                    });
                } else {
                    DBWhiteList finalDbWhiteList = dbWhiteList;
                    realm.executeTransaction((Realm realm) -> {
                        // The object found in the scan is a live Realm object, so it can be
                        // deleted directly inside the transaction.
                        finalDbWhiteList.deleteFromRealm();
                    });
                    Log.e(TAG, "getView: ");
                }
                // Reload the snapshot and redraw; without this the image would keep its old state.
                getDBList(true);
            });

            return view;
        }
    };

    class Holder {
        private LinearLayout itemWhiteListLayout;
        private CircleImageView itemWhiteListIv;
        private TextView itemWhiteListTv;
        private ImageView itemWhiteListBtn;

        public Holder(View view) {
            assignViews(view);
        }

        private void assignViews(View view) {
            itemWhiteListLayout = view.findViewById(R.id.item_white_list_layout);
            itemWhiteListIv = view.findViewById(R.id.item_white_list_iv);
            itemWhiteListTv = view.findViewById(R.id.item_white_list_tv);
            itemWhiteListBtn = view.findViewById(R.id.item_white_list_btn);
        }
    }


    private void assignHeaderViews() {
        layoutNavigation1 = findViewById(R.id.layout_navigation1);
        tvNavigationTitle = findViewById(R.id.tv_navigation_title);
        btnNavigationBack = findViewById(R.id.btn_navigation_back);
        btnNavigationRight = findViewById(R.id.btn_navigation_right);
        btnNavigationBack.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the button's space in the header while hiding it.
        btnNavigationRight.setVisibility(View.INVISIBLE);

        tvNavigationTitle.setText("加入白名单");

        btnNavigationBack.setOnClickListener((View view) -> {
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed last, after which no click handler may reach this Realm.
        realm.close();
    }

}
