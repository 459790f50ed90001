/*
 * Drives the home screen under Robolectric, checking its tab switching, the month's answer totals,
 * today's per-app usage ranking, the start button's ordered prerequisite checks and the whitelist
 * editor it opens. Tests seed state before building HomeActivity, using ShareUtil parameters, the
 * default Realm, the shadow package manager and the shadow usage-stats service. They then read
 * views, toasts and Realm rows back. Two tests move the default time zone so that the current
 * instant is local noon. restoreZone puts the saved zone back after each test, so later tests see
 * the machine's zone.
 */
package com.alvara.habitapp.setup;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.habitapp.R;
import com.alvara.habitapp.TestSupport;
import com.alvara.habitapp.activity.HomeActivity;
import com.alvara.habitapp.activity.whiteList.WhiteListEditActivity;
import com.alvara.habitapp.realm.DBAskStatistics;
import com.alvara.habitapp.realm.DBConfig;
import com.alvara.habitapp.realm.DBWhiteList;
import com.alvara.habitapp.util.ShareUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import io.realm.Realm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * One minute in milliseconds; every time offset in these tests is built from it.
     */
    private static final long MINUTE = 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is made, before any test changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void tabsSwitchAndThePaperTabLoadsTheUsersBanks() {
        // without a token the request fails and the list cached by the last load shows
        ShareUtil.setParam(app, "paper", "{\"data\":[{\"title\":\"语文\",\"list\":[{\"id\":3,\"title\":\"二年级语文\",\"version\":1}]}]}");
        // setup() runs the activity through create, start and resume, so the tab fragments are
        // already attached.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Index 1 is the paper tab and index 2 the settings tab, as the clicks below show; only
        // index 0 starts visible.
        List<Fragment> tabs = home.getSupportFragmentManager().getFragments();
        assertEquals("[false, true, true]", hidden(tabs));

        home.findViewById(R.id.tab_paper).performClick();
        // The bank list appears asynchronously, so the test polls until the cached title shows in
        // the paper tab's views.
        TestSupport.waitFor(() -> TestSupport.texts(tabs.get(1).getView()).contains("二年级语文"));
        assertEquals("[true, false, true]", hidden(tabs));
        assertTrue(home.findViewById(R.id.tab_paper).isSelected());
        home.findViewById(R.id.tab_setting).performClick();
        // Idling the main looper lets the show and hide posted by the click run before hidden() is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true, true, false]", hidden(tabs));
    }

    @Test
    public void homeTabShowsThisMonthsAnswersAndTodaysTopApps() {
        long now = System.currentTimeMillis();
        // local time is noon, so every span below lies within today
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 60 * MINUTE - now % (24 * 60 * MINUTE)), "noon"));
        installApps();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Reader runs 50 then 40 minutes, 90 in all, which shows as 1小时30分钟; music runs 20
        // minutes. Counted, the home app's 55 minutes would rank second, so the expected 20分钟 in
        // the second slot means the launcher is left out.
        span(usage, "com.example.reader", now - 200 * MINUTE, now - 150 * MINUTE);
        span(usage, "com.example.music", now - 140 * MINUTE, now - 120 * MINUTE);
        span(usage, "com.example.reader", now - 110 * MINUTE, now - 70 * MINUTE);
        span(usage, "com.example.home", now - 60 * MINUTE, now - 5 * MINUTE);
        ShareUtil.setParam(app, "permission", true);
        Calendar mid = Calendar.getInstance();
        // Day 15 at the current time of day, so midMonth and the minutes after it stay inside the
        // current month whatever today's date is.
        mid.set(Calendar.DAY_OF_MONTH, 15);
        long midMonth = mid.getTimeInMillis();
        Realm.getDefaultInstance().executeTransaction(realm -> {
            realm.insert(new DBAskStatistics(midMonth, midMonth + MINUTE, true, 3));
            realm.insert(new DBAskStatistics(midMonth + 2 * MINUTE, midMonth + 3 * MINUTE, true, 5));
            // Starts 40 days before midMonth, in an earlier month, and ends exactly at midMonth;
            // the expected count of 2 leaves it out.
            realm.insert(new DBAskStatistics(midMonth - 40 * 24 * 60 * MINUTE, midMonth, true, 7));
        });

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Two records fall in this month; 8 is 3 + 5, the sum of their last constructor arguments.
        assertEquals("2", text(home, R.id.layout_hh_count));
        assertEquals("8", text(home, R.id.layout_hh_accuracy));
        assertEquals("1小时30分钟", text(home, R.id.activity_app1_time));
        assertEquals("20分钟", text(home, R.id.activity_app2_time));
        // Only two non-launcher apps have usage, so the fourth row stays hidden.
        assertFalse(home.findViewById(R.id.activity_layout_app4).isShown());
    }

    @Test
    public void monthCountsItsFirstAndLastDayWhole() {
        // local time is noon: a record early on day 1 and one late on the last day are this month's
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 60 * MINUTE - System.currentTimeMillis() % (24 * 60 * MINUTE)), "noon"));
        // Day 1 at 01 o'clock, keeping now's minutes and seconds.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 1);
        Calendar last = Calendar.getInstance();
        // getActualMaximum gives this month's length, e.g. 30 in April or 28 in a non-leap
        // February, so this is the last day at 23 o'clock.
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DATE));
        last.set(Calendar.HOUR_OF_DAY, 23);
        Realm.getDefaultInstance().executeTransaction(realm -> {
            realm.insert(new DBAskStatistics(first.getTimeInMillis(), first.getTimeInMillis() + MINUTE, true, 2));
            realm.insert(new DBAskStatistics(last.getTimeInMillis(), last.getTimeInMillis() + MINUTE, true, 4));
        });
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Both edge records count: 2 records, and 6 is 2 + 4.
        assertEquals("2", text(home, R.id.layout_hh_count));
        assertEquals("6", text(home, R.id.layout_hh_accuracy));
    }

    @Test
    public void startRefusesUntilPasswordSettingsPermissionsAndBankAreThere() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first DBConfig row is changed in place between clicks, so each click sees one more
        // prerequisite without the screen being rebuilt.
        DBConfig config = Realm.getDefaultInstance().where(DBConfig.class).findFirst();
        View start = home.findViewById(R.id.btn_home_start);
        List<String> toasts = new ArrayList<>();
        // Each pass adds one prerequisite before clicking, so each toast names the next one
        // missing: password, answer settings, permissions, then question bank, which this test
        // never supplies.
        for (int step = 0; step < 4; step++) {
            if (step == 1) config.setPassword("123456");
            if (step == 2) config.setPaper_time1("08:00-12:00");
            if (step == 3) ShareUtil.setParam(app, "permission", true);
            start.performClick();
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        assertEquals(Arrays.asList("请设置家长模式密码", "请设置答题设置", "请设置权限设置", "请选择题库"), toasts);
        // Every click still lacks a prerequisite, so no service is started and the home screen
        // stays open.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(home.isFinishing());
    }

    @Test
    public void whitelistSwitchAddsAndRemovesApps() {
        installApps();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layout_home_white).performClick();
        // startNext takes the activity the click launched.
        WhiteListEditActivity edit = TestSupport.startNext();
        ListView list = edit.findViewById(R.id.activity_white_list);
        // The rows are filled after layout, so the looper is idled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = TestSupport.texts(list);
        // Sorted because the test does not fix the row order; the home app is expected to be
        // absent.
        Collections.sort(names);
        assertEquals(Arrays.asList("阅读", "音乐"), names);

        // Each tap toggles one app; the rows come back in insertion order here, reader then music.
        button(list, "阅读").performClick();
        button(list, "音乐").performClick();
        assertEquals("[com.example.reader, com.example.music]", whitelist());
        button(list, "阅读").performClick();
        assertEquals("[com.example.music]", whitelist());
        // The icon resource shows each row's state: reader is off after its second tap, music is
        // still on.
        assertEquals(R.mipmap.btn_off, shadowOf(button(list, "阅读").getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.btn_on, shadowOf(button(list, "音乐").getDrawable()).getCreatedFromResId());
    }

    /** Two apps and a home app, all launchable. */
    private void installApps() {
        installApp("com.example.reader", "阅读", Intent.CATEGORY_LAUNCHER);
        installApp("com.example.music", "音乐", Intent.CATEGORY_LAUNCHER);
        installApp("com.example.home", "桌面", Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT);
    }

    private void installApp(String pkg, String label, String... categories) {
        // The shadow package manager makes these packages visible to the app's package queries.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel serves as the app label, so the lists show these strings.
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        pm.setApplicationIcon(pkg, new ColorDrawable());
        // A MAIN activity with the given categories is what launcher queries find; the home app
        // also declares HOME and DEFAULT, so a home-app query finds it too.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        for (String category : categories) filter.addCategory(category);
        pm.addIntentFilterForActivity(main, filter);
    }

    private static void span(UsageStatsManager usage, String pkg, long from, long to) {
        // A foreground event at from and a background event at to make one span lasting to - from
        // milliseconds.
        shadowOf(usage).addEvent(pkg, from, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usage).addEvent(pkg, to, UsageEvents.Event.MOVE_TO_BACKGROUND);
    }

    /**
     * Renders each fragment's isHidden() in list order, e.g. "[false, true, true]".
     */
    private static String hidden(List<Fragment> tabs) {
        List<Boolean> hidden = new ArrayList<>();
        for (Fragment tab : tabs) hidden.add(tab.isHidden());
        return hidden.toString();
    }

    private static String text(Activity screen, int id) {
        // Searching from the decor view finds the id anywhere in the window, fragment views
        // included.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The switch of the app's row, once the list has redrawn. */
    private static ImageView button(ListView list, String name) {
        // Idles first so that the rows redrawn after the last tap are searched; only attached
        // child rows are checked.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, R.id.item_white_list_tv).equals(name)) return row.findViewById(R.id.item_white_list_btn);
        }
        // Fails the test if no visible row carries the label.
        throw new AssertionError(name + " not listed");
    }

    private static String whitelist() {
        List<String> packages = new ArrayList<>();
        // Package names of all whitelist rows, in query order.
        for (DBWhiteList row : Realm.getDefaultInstance().where(DBWhiteList.class).findAll()) packages.add(row.getPackageName());
        return packages.toString();
    }
}
