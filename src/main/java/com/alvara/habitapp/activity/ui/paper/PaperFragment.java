/*
 * Shows the user's papers as a list built by hand inside a LinearLayout. queryUserPaper fetches
 * the list from the server and stores it as JSON in shared preferences; when the request fails it
 * draws that cached copy instead. setupContainerView adds a title row per category and one row per
 * paper, each made by setupItemView. Each row reads the local Realm questions whose pid equals the
 * paper id to choose between the download, update and reset buttons and the selected icon. Clicks
 * either write to Realm and call queryUserPaper again to redraw, or cast the host to HomeActivity
 * to start a download, so the fragment must live in a HomeActivity.
 */
package com.alvara.habitapp.activity.ui.paper;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvara.habitapp.R;
import com.alvara.habitapp.activity.HomeActivity;
import com.alvara.habitapp.activity.PaperListActivity;
import com.alvara.habitapp.activity.PayWayDialog;
import com.alvara.habitapp.activity.UserIntegralActivity;
import com.alvara.habitapp.bean.PaperBean;
import com.alvara.habitapp.bean.PaperCategoryBean;
import com.alvara.habitapp.bean.PaperListResponse;
import com.alvara.habitapp.realm.DBQuestions;
import com.alvara.habitapp.realm.DBSubjects;
import com.alvara.habitapp.util.ApiHttp;
import com.alvara.habitapp.util.NetCheckUtil;
import com.alvara.habitapp.util.ShareUtil;
import com.alvara.zncommonutils.ToastUtils;
import com.alvara.zncommonutils.view.LoadDialog;
import com.alvara.znhttputils.HttpErrorBean;
import com.alvara.znhttputils.HttpErrorHandler;
import com.alvara.znhttputils.operators.AppObservable;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的试卷
 *
 */
public class PaperFragment extends Fragment implements View.OnClickListener {

    private Button btn_paper_buy;
    private ImageView fragment_paper_integral;

    private PaperViewModel mViewModel;
    private LinearLayout layoutContainer;
    /**
     * Collects every item view built since the last refresh; it is cleared together with the
     * container before each rebuild, so it never holds rows of an older list.
     */
    private List<View> viewList = new ArrayList<>();
    private Realm realm;
    /**
     * The list last drawn, from the server or from the cache, readable by other code through the
     * public getter.
     */
    private PaperListResponse paperListResponse;
    private static final String TAG = "PaperFragment";

    public static PaperFragment newInstance() {
        return new PaperFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Opened once per fragment, also when the view is made again, and closed in onDestroy.
        if (realm == null)
            realm = Realm.getDefaultInstance();
        return inflater.inflate(R.layout.fragment_paper, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btn_paper_buy = view.findViewById(R.id.btn_paper_buy);
        btn_paper_buy.setOnClickListener(this);

        layoutContainer = view.findViewById(R.id.layout_container);

        fragment_paper_integral = view.findViewById(R.id.fragment_paper_integral);
        fragment_paper_integral.setOnClickListener(this::onClick);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(PaperViewModel.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in onCreateView; all row listeners and OnItemButtonClick use
        // this same realm, so none of them may run after this point.
        realm.close();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_paper_buy:
                // checkNet returning false stops the click here, so the paper list screen is only
                // opened with a connection.
                if (!NetCheckUtil.checkNet(getActivity())) return;
                startActivity(new Intent(getActivity(), PaperListActivity.class));
                break;
            case R.id.fragment_paper_integral:
                startActivity(new Intent(getActivity(), UserIntegralActivity.class));
                break;
        }
    }

    /**
     * Appends in order: a title row for each category, then its paper rows, then one separator
     * line after the last paper. A category with three papers adds five views: title, three rows,
     * line. A category with an empty list gets only its title and no line. Callers must clear
     * layoutContainer first, otherwise the rows would appear twice.
     */
    private void setupContainerView(List<PaperCategoryBean> list) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        for (PaperCategoryBean bean : list) {
            View headerView = inflater.inflate(R.layout.layout_paper_list_title, null);
            TextView tv_paper_title = headerView.findViewById(R.id.tv_paper_title);
            tv_paper_title.setText(bean.getTitle());

            layoutContainer.addView(headerView);

            int count = bean.getList().size();
            for (int i = 0; i < count; i++) {
                View itemView = setupItemView(inflater, bean.getList().get(i));
                layoutContainer.addView(itemView);
                if (i == (count - 1)) {
                    View lineView = inflater.inflate(R.layout.layout_line, null);
                    layoutContainer.addView(lineView);
                }
            }
        }
    }

    public PaperListResponse getPaperListResponse() {
        return paperListResponse;
    }

    public void setPaperListResponse(PaperListResponse paperListResponse) {
        this.paperListResponse = paperListResponse;
    }


    //判断选择的是哪个试题
    public interface SelectListener {
        void selectPosition(int position);
    }


    /**
     * Builds one paper row from the local state of its questions. No stored questions shows 下载;
     * stored questions with a version below the paper's version show 更新 on a green background and
     * hide reset; otherwise reset is shown and the download button is gone. Example: stored
     * version 2 and paper version 3 gives 更新; stored 3 and paper 3 gives reset.
     */
    private View setupItemView(LayoutInflater inflater, final PaperBean bean) {
        View itemView = inflater.inflate(R.layout.layout_user_paper_list, null);
        itemView.setTag(bean);
        viewList.add(itemView);

        LinearLayout paper_layout = itemView.findViewById(R.id.paper_layout);

        ImageView iv_paper_price = itemView.findViewById(R.id.iv_paper_price);

        TextView tv_paper_title = itemView.findViewById(R.id.tv_paper_title);
        TextView tv_paper_price = itemView.findViewById(R.id.tv_paper_price);
        Button item_btn_paper_buy = itemView.findViewById(R.id.item_btn_paper_buy);
        Button item_btn_paper_download = itemView.findViewById(R.id.item_btn_paper_download);
        Button item_btn_paper_reset = itemView.findViewById(R.id.item_btn_paper_reset);

        // The buy button is shown only when is_tryout equals 1; any other value hides it.
        if (bean.getIs_tryout() == 1) {
            item_btn_paper_buy.setVisibility(View.VISIBLE);
        } else {
            item_btn_paper_buy.setVisibility(View.GONE);
        }
        // Realm results stay live on this thread, so this query also sees later writes; the same
        // results are used for the initial state and for the selection click below.
        final RealmResults<DBQuestions> results = realm.where(DBQuestions.class).equalTo("pid", bean.getId()).findAll();

        //重置题库，删除当前的题库数据，重新下载新的题库
        item_btn_paper_reset.setOnClickListener(view -> {

            // Queried again at click time so the delete acts on the rows stored now; questions and
            // subjects of the paper are removed in one transaction before the download is started
            // again.
            final RealmResults<DBQuestions> questions = realm.where(DBQuestions.class).equalTo("pid", bean.getId()).findAll();
            final RealmResults<DBSubjects> subjects = realm.where(DBSubjects.class).equalTo("pid", bean.getId()).findAll();

            realm.executeTransaction(realm -> {
                // Only the question delete is checked; deleteAllFromRealm returns false when there
                // was nothing to delete.
                boolean deleted = questions.deleteAllFromRealm();
                subjects.deleteAllFromRealm();
                if (deleted) {
                    Log.e(TAG, "execute: 成功删除");
                } else {
                    Log.e(TAG, "execute: 删除失败");
                }
            });
            ((HomeActivity) getActivity()).downloads(bean, false);

        });

        //购买试题，跳转购买页面
        item_btn_paper_buy.setOnClickListener(view -> {
            // The whole PaperBean is passed as the data extra, which compiles only because it is
            // Serializable or Parcelable.
            startActivity(new Intent(getActivity(), PayWayDialog.class).putExtra("data", bean));
        });

        // Stays false when nothing is stored. It is copied into finalChoose for the click lambda,
        // so a click toggles against the value seen when the row was built, not the live one.
        boolean choose = false;
        if (results.size() != 0) {
            item_btn_paper_download.setVisibility(View.INVISIBLE);
            // Only the first stored question is read; its version and choose flag stand for the
            // whole paper.
            int version = results.get(0).getVersion();
            choose = results.get(0).isChoose();
            Log.e(TAG, "setupItemView: " + choose);
            if (choose) {
                iv_paper_price.setBackgroundResource(R.mipmap.icon_xuanzhong);
            } else {
                iv_paper_price.setBackgroundResource(R.mipmap.icon_wei_xuanzhong);
            }
            if (version < bean.getVersion()) {
                item_btn_paper_reset.setVisibility(View.GONE);
                item_btn_paper_download.setVisibility(View.VISIBLE);
                item_btn_paper_download.setText("更新");
                item_btn_paper_download.setBackgroundResource(R.drawable.btn_green);
            } else {
                item_btn_paper_reset.setVisibility(View.VISIBLE);
                item_btn_paper_download.setVisibility(View.GONE);
            }
        } else {
            item_btn_paper_reset.setVisibility(View.GONE);
            item_btn_paper_download.setVisibility(View.VISIBLE);
            item_btn_paper_download.setText("下载");
        }
        // The tag carries the paper to OnItemButtonClick, which reads it back with view.getTag().
        item_btn_paper_download.setTag(bean);
        item_btn_paper_download.setOnClickListener(new OnItemButtonClick(iv_paper_price));

        tv_paper_title.setText(bean.getTitle());
        tv_paper_price.setText("¥ " + bean.getPrice());

        boolean finalChoose = choose;
        paper_layout.setOnClickListener(view -> {

            // A row still showing 下载 has no stored questions and cannot be selected; rows with 更新
            // or reset can.
            if (item_btn_paper_download.getText().toString().equals("下载")
                    && item_btn_paper_download.getVisibility() == View.VISIBLE) {
                Toast.makeText(getActivity(), "请先下载题库", Toast.LENGTH_SHORT).show();
            } else {
                // Selection is exclusive: every chosen question in the realm is cleared first,
                // then this paper's questions get the inverse of the state the row was built with.
                // Example: A is chosen and B is clicked, so A becomes false and B true; clicking
                // the chosen A clears all and sets A to false, leaving nothing selected.
                realm.executeTransaction(realm -> {

                    //查询所有设置选中的，修改成未选中状态
                    realm.where(DBQuestions.class).equalTo("choose", true).findAll().setBoolean("choose", false);

                    //修改当前点击的题库，设置为点击相反状态
                    results.setBoolean("choose", !finalChoose);
                });
                //刷新页面
                queryUserPaper();
            }
            Log.e(TAG, "execute: " + results.toString());
        });

        return itemView;
    }


    //查询用户试题情况
    public void queryUserPaper() {
        // Shows the loading dialog and requests the user's papers with the API token, bound to the
        // activity through AppObservable. On success a non-empty list replaces the container
        // contents and is saved as JSON under the key paper. On failure the error message is shown
        // and the cached JSON, if any, is parsed and drawn the same way.
        Log.e(TAG, "queryUserPaper: ");
        LoadDialog.show(getActivity());
        AppObservable.bindActivity(getActivity(), ApiHttp.http.userPaperList(ApiHttp.apiToken(getActivity())))
                .subscribe(paperListResponse -> {
                    LoadDialog.dismiss(getActivity());
                    setPaperListResponse(paperListResponse);
                    // An empty list neither clears the old rows nor overwrites the cache.
                    if (paperListResponse.getData().size() != 0) {
                        layoutContainer.removeAllViews();
                        viewList.clear();
                        setupContainerView(paperListResponse.getData());
                        ShareUtil.setParam(getActivity(), "paper", new Gson().toJson(paperListResponse));
                    }
                }, throwable -> {
                    LoadDialog.dismiss(getActivity());
                    HttpErrorBean bean = HttpErrorHandler.handle(throwable);
                    if (null != bean)
                        ToastUtils.showShortToast(getActivity(), bean.getMessage());
                    else
                        ToastUtils.showShortToast(getActivity(), "请求错误");
                    //没有网络情况下显示缓存数据
                    String cache_paper = (String) ShareUtil.getParam(getActivity(), "paper", "");
                    // No cache yet, so nothing is drawn and the container keeps what it already
                    // showed.
                    if (TextUtils.isEmpty(cache_paper)) {
                        return;
                    }
                    PaperListResponse response = new Gson().fromJson(cache_paper, PaperListResponse.class);
                    setPaperListResponse(response);
                    if (response.getData().size() != 0) {
                        layoutContainer.removeAllViews();
                        viewList.clear();
                        setupContainerView(response.getData());
                    }
                });
    }

    //下载完成之后刷新列表
    public void fileDownLoadSuccess(int position) {
        // position is not read; a finished download just reloads the whole list so the row
        // switches from 下载 or 更新 to reset.
        queryUserPaper();
    }

    //itembutton点击事件
    public class OnItemButtonClick implements View.OnClickListener {

        ImageView imageButton;

        public OnItemButtonClick(ImageView imageButton) {
            this.imageButton = imageButton;
        }

        @Override
        public void onClick(View view) {
            // Needs a connection. For a row labelled 更新 the stored questions and subjects of the
            // paper are deleted first so the download replaces them; for 下载 nothing is stored yet
            // and the download starts at once. Both paths call downloads on the HomeActivity host
            // with false.
            if (!NetCheckUtil.checkNet(getActivity())) return;
            PaperBean bean = (PaperBean) view.getTag();
            Button item_btn_paper_download = (Button) view;
            if (item_btn_paper_download.getText().toString().equals("更新")) {
                final RealmResults<DBQuestions> questions = realm.where(DBQuestions.class).equalTo("pid", bean.getId()).findAll();
                final RealmResults<DBSubjects> subjects = realm.where(DBSubjects.class).equalTo("pid", bean.getId()).findAll();
                realm.executeTransaction(realm -> {
                    boolean deleted = questions.deleteAllFromRealm();
                    subjects.deleteAllFromRealm();
                    if (deleted) {
                        Log.e(TAG, "execute: 成功删除");
                    } else {
                        Log.e(TAG, "execute: 删除失败");
                    }
                });
            }
            ((HomeActivity) getActivity()).downloads(bean, false);
        }
    }

}
