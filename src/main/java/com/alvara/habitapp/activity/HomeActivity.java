/*
 * Main screen with three tabs (home, question bank, settings). Each tab's fragment is added once
 * and is then shown or hidden. The screen also downloads and imports question banks. downloads
 * starts DownloadService; that service's local broadcasts reach downloadReceiver, which updates
 * the progress alert and, on success, calls importPaper. importPaper unzips the bank, parses
 * exercises.json with Gson, stores the subjects and questions in Realm, then tells the bank
 * fragment. A static reference lets finishThis close the screen from elsewhere; onDestroy clears
 * it and unregisters the receiver.
 */
package com.alvara.habitapp.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.alvara.habitapp.BaseActivity;
import com.alvara.habitapp.R;
import com.alvara.habitapp.activity.ui.home.HomeFragment;
import com.alvara.habitapp.activity.ui.paper.PaperFragment;
import com.alvara.habitapp.activity.ui.setting.SettingFragment;
import com.alvara.habitapp.bean.ExercisesBean;
import com.alvara.habitapp.bean.PaperBean;
import com.alvara.habitapp.realm.DBQuestions;
import com.alvara.habitapp.realm.DBSubjects;
import com.alvara.habitapp.service.DownloadService;
import com.alvara.habitapp.util.FileUtil;
import com.alvara.habitapp.util.ZipUtil;
import com.alvara.habitapp.view.DownloadAlertViewLogic;
import com.alvara.zncommonutils.ToastUtils;
import com.google.gson.Gson;

import io.realm.Realm;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 主页：首页、题库、设置三个标签，并负责下载和导入题库
 */
public class HomeActivity extends BaseActivity {
    /**
     * The open instance, so finishThis can close it from outside; null once destroyed.
     */
    public static Activity activity;
    /**
     * Kept in the same order as tabs, so index i of one matches index i of the other; showTab
     * relies on that.
     */
    private Fragment[] fragments;
    private TextView[] tabs;
    private PaperFragment paperFragment;
    private DownloadAlertViewLogic downloadAlertViewLogic;

    /**
     * Registered with LocalBroadcastManager, which delivers on the main thread, so it can touch
     * the alert and Realm directly.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status defaults to 0, which matches neither end state, so that broadcast
            // is treated as progress.
            int status = intent.getIntExtra("status", 0);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                downloadAlertViewLogic.hide();
                importPaper(intent);
            } else if (status == DownloadManager.STATUS_FAILED) {
                downloadAlertViewLogic.hide();
                ToastUtils.showShortToast(mContext, "下载失败");
            } else {
                int total = intent.getIntExtra("total", -1);
                // process 250 and total 1000 give 0.25. When the total is missing (-1) or 0, the
                // bar is left as it is.
                if (total > 0) {
                    downloadAlertViewLogic.setProgress(intent.getIntExtra("process", 0) / (float) total);
                }
            }
        }
    };

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_home;
    }

    @Override
    protected void setUpView() {
        activity = this;
        paperFragment = PaperFragment.newInstance();
        fragments = new Fragment[]{new HomeFragment(), paperFragment, SettingFragment.newInstance()};
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_home), (TextView) findViewById(R.id.tab_paper),
                (TextView) findViewById(R.id.tab_setting)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(v -> showTab(index));
            // commitNow adds and hides each fragment at once, so all three exist before showTab(0)
            // runs.
            getSupportFragmentManager().beginTransaction().add(R.id.home_container, fragments[i]).hide(fragments[i]).commitNow();
        }
        showTab(0);
        // Created before the receiver is registered, because the receiver calls it.
        downloadAlertViewLogic = new DownloadAlertViewLogic(this, findViewById(R.id.home_container));
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter(DownloadService.BROADCAST_ACTION));
    }

    @Override
    protected void setUpData() {

    }

    /**
     * Marks the chosen tab view selected and commits one show or hide transaction per fragment.
     */
    private void showTab(int index) {
        for (int i = 0; i < fragments.length; i++) {
            tabs[i].setSelected(i == index);
            if (i == index) {
                getSupportFragmentManager().beginTransaction().show(fragments[i]).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(fragments[i]).commit();
            }
        }
        //题库标签显示时加载用户题库
        if (fragments[index] == paperFragment) {
            // Reloads the user's banks each time that tab is shown, including a tap on it while it
            // is already shown.
            paperFragment.queryUserPaper();
        }
    }

    /**
     * Downloads the bank's zip through DownloadService; unless hide is set, the progress shows in
     * the download alert.
     */
    public void downloads(PaperBean bean, boolean hide) {
        // importPaper later reads paper_id, version and try_date from the finished broadcast, so
        // these keys must stay in step with DownloadService.
        startService(new Intent(this, DownloadService.class).setData(Uri.parse(bean.getPath()))
                .putExtra("paper_id", bean.getId())
                .putExtra("version", bean.getVersion())
                .putExtra("try_date", bean.getTry_date()));
        // With hide set the download still runs; only the alert is not shown, although progress
        // broadcasts still call setProgress.
        if (!hide) {
            downloadAlertViewLogic.setMessage("正在下载" + bean.getTitle());
            downloadAlertViewLogic.spin();
            downloadAlertViewLogic.show();
        }
    }

    /**
     * Unzips the downloaded bank into its folder and stores its subjects and questions with the
     * bank's id, version and trial end.
     */
    private void importPaper(Intent intent) {
        // A missing id defaults to -1, and a missing version defaults to 1.
        int paperId = intent.getIntExtra("paper_id", -1);
        int version = intent.getIntExtra("version", 1);
        String date = intent.getStringExtra("try_date");
        String dirPath = FileUtil.paperDirPath(this, paperId);
        // A failed unzip stops before anything is read or stored.
        if (!ZipUtil.unzipFile(intent.getStringExtra("path"), dirPath, true)) {
            ToastUtils.showShortToast(mContext, "题库解压失败");
            return;
        }
        ExercisesBean exercises;
        // Try-with-resources closes the reader on both the success path and the error path.
        try (FileReader reader = new FileReader(new File(dirPath, "exercises.json"))) {
            exercises = new Gson().fromJson(reader, ExercisesBean.class);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showShortToast(mContext, "题库读取失败");
            return;
        }
        // Every subject and question gets the bank id and trial end, and questions also get the
        // version, so rows from different banks can be told apart.
        for (DBSubjects subject : exercises.getSubjects()) {
            subject.setPid(paperId);
            subject.setDate(date);
        }
        for (DBQuestions question : exercises.getQuestions()) {
            question.setPid(paperId);
            question.setVersion(version);
            question.setDate(date);
        }
        // Both lists are written in one synchronous transaction, so either all of the rows are
        // stored or none are.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            realm.insert(exercises.getSubjects());
            realm.insert(exercises.getQuestions());
        });
        // Called only after the rows are committed.
        paperFragment.fileDownLoadSuccess(paperId);
    }

    /**
     * Does nothing when no instance is open.
     */
    public static void finishThis() {
        if (activity == null) {
            return;
        }
        activity.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        // Cleared so that finishThis cannot act on a destroyed screen and the static field no
        // longer holds it.
        activity = null;
    }
}
