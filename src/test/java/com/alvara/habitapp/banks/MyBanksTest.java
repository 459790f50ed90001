/*
 * Robolectric tests of the My Banks list in PaperFragment: download, import, choosing, reset,
 * update and failure paths against the test server. Each test registers a new user through
 * ApiHttp, puts some banks on trial, opens HomeActivity on the paper tab and finds rows in the
 * list by their PaperBean tag. A download has two steps: the app's click starts DownloadService,
 * then startDownload runs that service and waits for its DownloadManager request. finishDownload
 * then writes the file and sets the request's status. Tests check the rebuilt rows, toasts, the
 * popup and the Realm tables DBQuestions and DBSubjects.
 */
package com.alvara.habitapp.banks;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvara.habitapp.R;
import com.alvara.habitapp.TestSupport;
import com.alvara.habitapp.activity.HomeActivity;
import com.alvara.habitapp.activity.ui.paper.PaperFragment;
import com.alvara.habitapp.bean.PaperBean;
import com.alvara.habitapp.realm.DBQuestions;
import com.alvara.habitapp.realm.DBSubjects;
import com.alvara.habitapp.service.DownloadService;
import com.alvara.habitapp.util.ApiHttp;
import com.alvara.habitapp.util.Constants;
import com.alvara.habitapp.util.FileUtil;
import com.alvara.zncommonutils.UserDefaultUtils;

import com.alvara.zncommonutils.view.LoadDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import io.realm.Realm;
import io.realm.RealmResults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyBanksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One shadow DownloadManager used by all helpers; its request count lets startDownload find
     * the request added by the latest service start.
     */
    private final ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    /**
     * Set again by each openMyBanks call, so rows always come from the newest HomeActivity.
     */
    private LinearLayout list;

    /** A new process per test: no receiver or loading dialog of an earlier test's screens. */
    @Before
    public void freshProcess() {
        // Resets these singletons by field name; the tests depend on those private static names.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(LoadDialog.class, "dialog", null);
    }

    @Test
    public void downloadImportsBank() throws Exception {
        newUser(1);
        openMyBanks();
        View row = row(1);
        assertEquals(Arrays.asList("一年级语文", "¥ 0", "购买", "下载"), TestSupport.texts(row));
        row.findViewById(R.id.item_btn_paper_download).performClick();
        // peek leaves the intent queued, so startDownload can still take it with
        // getNextStartedService.
        Intent intent = shadowOf(app).peekNextStartedService();
        assertEquals(TestSupport.server().baseUrl() + "files/paper_1.zip", intent.getDataString());
        assertEquals(1, intent.getIntExtra("paper_id", 0));
        assertEquals(1, intent.getIntExtra("version", 0));
        // The row's tag is the PaperBean it was built from; its trial date must reach both the
        // service intent and the imported questions.
        String tryDate = ((PaperBean) row.getTag()).getTry_date();
        assertEquals(tryDate, intent.getStringExtra("try_date"));
        PopupWindow alert = shadowOf(app).getLatestPopupWindow();
        assertTrue(alert.isShowing());
        assertEquals("正在下载一年级语文", alert.getContentView().<TextView>findViewById(R.id.show_message).getText().toString());
        finishDownload(startDownload(), DownloadManager.STATUS_SUCCESSFUL);
        // The list rebuilds its rows after an import, so waiting for a new row object with a
        // visible reset button shows that the import is done.
        TestSupport.waitFor(() -> row(1) != row && row(1).findViewById(R.id.item_btn_paper_reset).isShown());
        assertFalse(alert.isShowing());
        // No toast means no error message was shown on the success path.
        assertEquals(0, ShadowToast.shownToastCount());
        RealmResults<DBQuestions> questions = questions(1);
        assertEquals(5, questions.size());
        for (DBQuestions q : questions) {
            assertEquals(1, q.getVersion());
            assertEquals(tryDate, q.getDate());
        }
        assertEquals(2, Realm.getDefaultInstance().where(DBSubjects.class).equalTo("pid", 1).findAll().size());
        String dir = FileUtil.paperDirPath(app, 1);
        // The bank's media files must be extracted with content into the per-bank folder.
        assertTrue(new File(dir, "q1.png").length() > 0 && new File(dir, "q2.wav").length() > 0);
        assertEquals(Arrays.asList("一年级语文", "¥ 0", "购买", "重置"), TestSupport.texts(row(1)));
    }

    @Test
    public void tappingDownloadedBankChoosesOnlyIt() throws Exception {
        newUser(1, 2);
        openMyBanks();
        download(1);
        download(2);
        row(1).findViewById(R.id.paper_layout).performClick();
        // Clicking a downloaded row flags its questions as chosen and clears the flag on the other
        // bank.
        assertTrue(questions(1).get(0).isChoose() && !questions(2).get(0).isChoose());
        row(2).findViewById(R.id.paper_layout).performClick();
        assertTrue(!questions(1).get(0).isChoose() && questions(2).get(0).isChoose());
        // Four flagged rows in total after choosing bank 2 shows the flag covers all of that
        // bank's questions and none of bank 1's five.
        assertEquals(4, Realm.getDefaultInstance().where(DBQuestions.class).equalTo("choose", true).findAll().size());
    }

    @Test
    public void resetDeletesAndDownloadsAgain() throws Exception {
        newUser(1);
        openMyBanks();
        download(1);
        row(1).findViewById(R.id.item_btn_paper_reset).performClick();
        // Reset deletes the local questions at once, before the new download has finished.
        assertEquals(0, questions(1).size());
        // Reset also starts a new download service, which this step plays through.
        finishDownload(startDownload(), DownloadManager.STATUS_SUCCESSFUL);
        TestSupport.waitFor(() -> questions(1).size() > 0);
        assertEquals(5, questions(1).size());
    }

    @Test
    public void failedDownloadSaysSo() throws Exception {
        newUser(1);
        openMyBanks();
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = net.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline; it shows a toast and
        // starts no service.
        shadowOf(net).setActiveNetworkInfo(null);
        row(1).findViewById(R.id.item_btn_paper_download).performClick();
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(net).setActiveNetworkInfo(wifi);
        row(1).findViewById(R.id.item_btn_paper_download).performClick();
        finishDownload(startDownload(), DownloadManager.STATUS_FAILED);
        // A failed status must give a toast, close the popup and import nothing.
        TestSupport.waitForToast("下载失败");
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals(0, questions(1).size());
    }

    @Test
    public void failedRequestShowsCachedList() {
        newUser(1, 2);
        openMyBanks();
        // A bad token makes the next list request fail, so the second open shows the rows cached
        // by the first one.
        UserDefaultUtils.setValue(app, Constants.DEFAULT_USER_TOKEN, "expired");
        openMyBanks();
        TestSupport.waitForToast("未登录");
        // The list also holds subject header views, which is why row() checks for a PaperBean tag.
        assertEquals(Arrays.asList("语文", "一年级语文", "¥ 0", "购买", "下载", "数学", "二年级数学", "¥ 9.90", "购买", "下载"),
                TestSupport.texts(list));
    }

    @Test
    public void rowRulesOlderVersionUpdatesAndUndownloadedCannotBeChosen() throws Exception {
        newUser();
        // Buying bank 1 directly through the API makes its buy button gone.
        ApiHttp.http.orderCreate(ApiHttp.apiToken(app), 1, 0, 1).toBlocking().first();
        openMyBanks();
        assertEquals(View.GONE, row(1).findViewById(R.id.item_btn_paper_buy).getVisibility());
        row(1).findViewById(R.id.paper_layout).performClick();
        // A bank that was not downloaded cannot be chosen; tapping it only shows a toast.
        TestSupport.waitForToast("请先下载题库");
        download(1);
        // Setting every local question to version 0 makes the local copy older than the server's
        // version 1.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            for (DBQuestions q : questions(1)) q.setVersion(0);
        });
        // Clicking the tab again reloads the list, which then compares the local and server
        // versions.
        list.getRootView().findViewById(R.id.tab_paper).performClick();
        TestSupport.waitFor(() -> TestSupport.texts(row(1)).contains("更新"));
        assertFalse(row(1).findViewById(R.id.item_btn_paper_reset).isShown());
        // The same download button now acts as update and restores version 1.
        download(1);
        assertEquals(5, questions(1).size());
        assertEquals(1, questions(1).get(0).getVersion());
    }

    /** A new user with these banks on trial. */
    private void newUser(int... trials) {
        // Math.random()*1e8 is below 100000000, so the suffix always has eight digits; %08d
        // zero-pads, e.g. 4213 gives "13700004213".
        String phone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
        TestSupport.server();
        ApiHttp.http.code(phone).toBlocking().first();
        // Registers with the verification code the test server recorded for this phone.
        ApiHttp.http.register(phone, "123456", TestSupport.server().lastCode(phone)).toBlocking().first();
        TestSupport.login(phone, "123456");
        // Each listed bank id is put on trial for the new user.
        for (int id : trials) ApiHttp.http.tryout(ApiHttp.apiToken(app), id + "").toBlocking().first();
    }

    private void openMyBanks() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_paper).performClick();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Only the PaperFragment's container is kept; any other fragments are skipped.
            if (f instanceof PaperFragment) list = f.getView().findViewById(R.id.layout_container);
        }
        // The list fills in asynchronously; the first child shows the request has been handled.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
    }

    /**
     * Returns null when no row has a PaperBean tag with this id.
     */
    private View row(int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof PaperBean && ((PaperBean) tag).getId() == id) return list.getChildAt(i);
        }
        return null;
    }

    private RealmResults<DBQuestions> questions(int pid) {
        return Realm.getDefaultInstance().where(DBQuestions.class).equalTo("pid", pid).findAll();
    }

    /** Taps the row's download (or update) button and plays the device through a successful download. */
    private void download(int id) throws Exception {
        View row = row(id);
        row.findViewById(R.id.item_btn_paper_download).performClick();
        finishDownload(startDownload(), DownloadManager.STATUS_SUCCESSFUL);
        TestSupport.waitFor(() -> row(id) != row && row(id).findViewById(R.id.item_btn_paper_reset).isShown());
    }

    /** The device's part: starts the service the app asked for and returns its download request. */
    private ShadowDownloadManager.ShadowRequest startDownload() {
        Intent intent = shadowOf(app).getNextStartedService();
        int n = downloads.getRequestCount();
        // startCommand(0, 1) runs the service with no flags and start id 1, as the system would
        // after startService.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        // The count taken before the service runs is the index of the new request, so waiting for
        // it to grow finds exactly that request.
        TestSupport.waitFor(() -> downloads.getRequestCount() > n);
        return shadowOf(downloads.getRequest(n));
    }

    /** Fetches the request's URI to its destination (unless it failed) and marks it done. */
    private void finishDownload(ShadowDownloadManager.ShadowRequest request, int status) throws Exception {
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                // The file is written in full before the status changes, so code that sees the
                // success status finds a complete file.
                Files.copy(in, Paths.get(request.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The status is set while holding the ShadowDownloadManager class lock.
        synchronized (ShadowDownloadManager.class) {
            request.setStatus(status);
        }
    }
}
