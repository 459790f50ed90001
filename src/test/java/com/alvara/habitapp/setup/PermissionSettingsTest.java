/*
 * Checks the permission screen's seven status rows, the guide screen each row opens and the save
 * rule, on a plain device and on one reporting MIUI. Grants are faked through the shadow settings,
 * app-ops, notification and activity managers, and the screen is paused and resumed to read them
 * again. Each guide is confirmed through its set and OK buttons. On MIUI the pinning row goes
 * through StartService, which closes the open screens and starts the multitask guide.
 */
package com.alvara.habitapp.setup;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import com.alvara.habitapp.R;
import com.alvara.habitapp.TestSupport;
import com.alvara.habitapp.activity.HomeActivity;
import com.alvara.habitapp.activity.PermissionSettingsActivity;
import com.alvara.habitapp.activity.guide.*;
import com.alvara.habitapp.service.NotificationListenerService;
import com.alvara.habitapp.service.StartService;
import com.alvara.habitapp.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void deviceWithoutGrants() {
        // Both start off in every test: usage access at MODE_DEFAULT and an empty listener list.
        usageAccess(AppOpsManager.MODE_DEFAULT);
        listeners("");
    }

    @Test
    public void grantConfirmGuidesAndSave() {
        ActivityController<PermissionSettingsActivity> controller = Robolectric.buildActivity(PermissionSettingsActivity.class).setup();
        PermissionSettingsActivity screen = controller.get();
        // Off MIUI the autostart and pop-up rows read on without any guide, and the extra pop-up
        // row is hidden.
        assertEquals("未开启 未开启 未开启 已开启 未开启 已开启 未开启", states(screen));
        assertFalse(screen.findViewById(R.id.layout_permission_houtaijiemian1).isShown());
        screen.findViewById(R.id.btn_save).performClick();
        // Save is refused while the rows it needs are off.
        assertEquals("权限未全部开启", ShadowToast.getTextOfLatestToast());

        // Grants the four device permissions, then walks each row's guide.
        ShadowSettings.setCanDrawOverlays(true);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        listeners(new ComponentName(app, NotificationListenerService.class).flattenToString());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        confirmGuide(screen, R.id.layout_permission_xuanfu, DrawOverlaysActivity.class, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        confirmGuide(screen, R.id.layout_permission_fangwen, UserInfoActivity.class, Settings.ACTION_USAGE_ACCESS_SETTINGS);
        confirmGuide(screen, R.id.layout_permission_tongzhi, TongZhiActivity.class, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        confirmGuide(screen, R.id.layout_permission_shenyin, ShenYinActivity.class, Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);

        // Pausing and resuming makes the screen read the grants again.
        controller.pause().resume();
        assertEquals("已开启 已开启 已开启 已开启 已开启 已开启 未开启", states(screen));
        screen.findViewById(R.id.btn_save).performClick();
        // Save succeeds with the pinning row still off, so the test expects that row not to be
        // needed off MIUI.
        assertTrue(screen.isFinishing());
        assertTrue(Constants.isPermission(app));
    }

    @Test
    public void miuiNeedsConfirmedGuidesAndScreenPinningRunsThroughStartService() {
        // This MIUI version property switches on the MIUI-only rows and checks.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        ShadowSettings.setCanDrawOverlays(true);
        // Home is built first so the test can see StartService close it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ActivityController<PermissionSettingsActivity> controller = Robolectric.buildActivity(PermissionSettingsActivity.class).setup();
        PermissionSettingsActivity screen = controller.get();
        assertTrue(screen.findViewById(R.id.layout_permission_houtaijiemian1).isShown());
        // On MIUI, autostart and pop-ups start off; only the overlay grant shows as on.
        assertEquals("已开启 未开启 未开启 未开启 未开启 未开启 未开启", states(screen));

        confirmGuide(screen, R.id.layout_permission_ziqidong, AutorunActivity.class, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        confirmGuide(screen, R.id.layout_permission_houtaijiemian, BackgroundActivity.class, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Pinned lock-task mode turns the pinning row on after the resume.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setLockTaskModeState(ActivityManager.LOCK_TASK_MODE_PINNED);
        controller.pause().resume();
        assertEquals("已开启 未开启 未开启 已开启 未开启 已开启 已开启", states(screen));
        screen.findViewById(R.id.btn_save).performClick();
        // Usage access, do-not-disturb and notifications are still off, so the permission flag
        // stays false.
        assertFalse(Constants.isPermission(app));

        screen.findViewById(R.id.layout_permission_task).performClick();
        Intent asked = shadowOf(app).getNextStartedService();
        // The row does not pin directly: it asks StartService, passing extra start = MULTITASK.
        assertEquals(StartService.MULTITASK, asked.getIntExtra("start", 0));
        // Runs the service by hand with flags 0 and start id 1, as the system would after
        // startService.
        Robolectric.buildService(StartService.class, asked).create().startCommand(0, 1);
        assertTrue(home.isFinishing());
        assertTrue(screen.isFinishing());
        assertTrue(TestSupport.startNext() instanceof MultitaskActivity);
    }

    /** Off on a device until granted (Robolectric's default is allowed). */
    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Set even when none: NotificationManagerCompat keeps its last list while the setting is null. */
    private void listeners(String enabled) {
        // The value lists enabled listeners as flattened component names; an empty string means
        // none.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", enabled);
    }

    /** Rows: overlay, usage access, do-not-disturb, autostart, notifications, pop-ups, screen pinning. */
    private static String states(Activity screen) {
        int[] ids = {R.id.tv_permission_xuanfu, R.id.tv_permission_fangwen, R.id.tv_permission_shenyin,
                R.id.tv_permission_ziqidong, R.id.tv_permission_tongzhi, R.id.tv_permission_houtaijiemian, R.id.tv_permission_task};
        StringBuilder states = new StringBuilder();
        // Joined with single spaces in the order of ids.
        for (int id : ids) states.append(states.length() > 0 ? " " : "").append(((TextView) screen.findViewById(id)).getText());
        return states.toString();
    }

    private void confirmGuide(Activity screen, int row, Class<?> guideClass, String settingAction) {
        screen.findViewById(row).performClick();
        // The activity the row started must be the expected guide class.
        Activity guide = TestSupport.startNext();
        assertEquals(guideClass, guide.getClass());
        // Only the usage-access guide may send the user to the usage-access list.
        assertTrue(guideClass == UserInfoActivity.class || !TestSupport.texts(guide.getWindow().getDecorView()).toString().contains("使用情况"));
        guide.findViewById(R.id.activity_ga_set).performClick();
        // The set button opens the system settings page by action; taking the intent from the
        // queue leaves it clear for the next check.
        assertEquals(settingAction, shadowOf(app).getNextStartedActivity().getAction());
        guide.findViewById(R.id.activity_ga_ok).performClick();
        // On MIUI this confirmation is what turns the autostart and pop-up rows on, as the second
        // test shows.
        assertTrue(guide.isFinishing());
    }
}
