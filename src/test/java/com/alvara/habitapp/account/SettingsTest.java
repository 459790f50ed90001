/*
 * Robolectric tests of the settings tab in HomeActivity. Each test logs in, builds the activity
 * and opens the tab in setUp, then drives rows by clicking views and checks the started
 * activities, web pages, dialogs and DownloadManager requests. The test server's latest-version
 * values are state shared between tests: the update tests change them and the @After method puts
 * them back. Steps that post work are followed by idling the main looper or by waitFor so that
 * assertions see the result.
 */
package com.alvara.habitapp.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvara.habitapp.MyApplication;
import com.alvara.habitapp.R;
import com.alvara.habitapp.TestSupport;
import com.alvara.habitapp.activity.ChangePasswordActivity;
import com.alvara.habitapp.activity.FeedbackActivity;
import com.alvara.habitapp.activity.HomeActivity;
import com.alvara.habitapp.activity.UserIntegralActivity;
import com.alvara.habitapp.activity.UserUpdateActivity;
import com.alvara.habitapp.activity.WebviewActivity;
import com.alvara.habitapp.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static com.alvara.habitapp.TestSupport.server;
import static com.alvara.habitapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private HomeActivity home;

    @Before
    public void openSettingTab() {
        TestSupport.login();
        // setup() runs the activity through create, start and resume, so its views and tabs exist
        // before the click.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_setting).performClick();
        // Runs the work the tab click posted to the main looper, so the settings views can be
        // found by the tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void sameBuildAgain() {
        // The app reports v1.0 (asserted in newerBuildOffersDownloadOfApk), so these values make
        // the server offer no newer build to later tests.
        server().setLatestVersion("1", "1.0");
    }

    @Test
    public void rowsOpenTheirScreensAndPages() throws Exception {
        // Each row pairs a clickable view id with the activity class that clicking it must start.
        Object[][] screens = {{R.id.layout_setting_integral, UserIntegralActivity.class},
                {R.id.layout_setting_user, UserUpdateActivity.class},
                {R.id.layout_setting_changepwd, ChangePasswordActivity.class},
                {R.id.setting_feedback, FeedbackActivity.class}};
        for (Object[] row : screens) {
            home.findViewById((int) row[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each row is checked against
            // its own click and not an earlier one.
            assertEquals(((Class<?>) row[1]).getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // Each row holds a view id, the URL the WebView must load and the title expected both in
        // the navigation bar and in the page itself.
        Object[][] pages = {{R.id.layout_setting_agreement, MyApplication.URL_AGREEMENT, "用户协议"},
                {R.id.layout_setting_privacy, MyApplication.URL_PRIVACY, "隐私政策"},
                {R.id.setting_explain, MyApplication.URL_UNINSTALL, "其他权限设置"},
                {R.id.setting_questions, MyApplication.URL_QA, "常见问题"}};
        for (Object[] row : pages) {
            home.findViewById((int) row[0]).performClick();
            WebviewActivity web = TestSupport.startNext();
            assertEquals(row[2], ((TextView) web.findViewById(R.id.tv_navigation_title)).getText().toString());
            assertEquals(row[1], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
            // Opens the real URL over the network, so this part of the test needs the page to be
            // reachable.
            try (InputStream in = new URL((String) row[1]).openStream()) {
                // The "\\A" delimiter makes next() return the whole stream as one token, so
                // contains() searches the full page body.
                assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains((String) row[2]));
            }
        }
    }

    @Test
    public void newerBuildOffersDownloadOfApk() throws Exception {
        assertEquals("v1.0", ((TextView) home.findViewById(R.id.fragment_version)).getText().toString());
        server().setLatestVersion("2", "1.1");
        home.findViewById(R.id.setting_update).performClick();
        // Waits until the loading ProgressDialog has been replaced by the version offer dialog.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getTitle().toString().contains("1.1"));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DownloadManager manager = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        Cursor cursor = manager.query(new DownloadManager.Query());
        cursor.moveToFirst();
        // The query's first row holds the id of the only enqueued request; that id is used to get
        // the shadow request.
        DownloadManager.Request request = shadowOf(manager).getRequest(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
        // The APK URL is the server base URL plus a file name holding the offered version name,
        // e.g. "files/habitapp-1.1.apk" for version 1.1.
        assertEquals(server().baseUrl() + "files/habitapp-1.1.apk", shadowOf(request).getUri().toString());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("版本更新", shadowOf(progress).getTitle().toString());
        Thread.sleep(1500); // the first poll: the total is not known yet, the dialog stays
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(progress.isShowing());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A successful status seen by the progress poll closes the dialog.
        waitFor(() -> !progress.isShowing());

        // A second confirm in the same tab enqueues a second download with its own progress poll.
        home.findViewById(R.id.setting_update).performClick();
        // Needs both checks: the new offer must differ from the first one and must not be the
        // loading dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(manager).getRequestCount());
        ProgressDialog second = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(second != progress && second.isShowing());
        // Request id 1 is taken as the second enqueued download; a failed status must close its
        // own progress dialog too.
        shadowOf(shadowOf(manager).getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        waitFor(() -> !second.isShowing());
    }

    @Test
    public void clearPhotoCropPassesOverAFolderItCannotList() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // Creates a plain file named IMMQY in DCIM, where a folder could be expected; the test
        // passes if clearPhotoCrop returns without throwing.
        assertTrue(dcim.mkdirs() && new File(dcim, "IMMQY").createNewFile());
        Constants.clearPhotoCrop();
    }

    @Test
    public void sameBuildOffersNothing() {
        home.findViewById(R.id.setting_update).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // With the server's version matching the app's, only the loading dialog appears, and the
        // test waits for it to close.
        waitFor(() -> !loading.isShowing());
        // No dialog was shown after the loading one, so no update was offered.
        assertEquals(loading, ShadowDialog.getLatestDialog());
    }
}
