/*
 * Robolectric tests for the study lock run by DesktopService: starting and stopping it through
 * HomeActivity and the TraceServiceImpl daemon, the lock view's pages and parent password, which
 * foreground app hides or shows the lock, the ask screen, free time with its countdown, and how a
 * round's questions are chosen. setUp seeds the Realm config with two time slots and their counts,
 * two subjects and five questions, routes RxJava's computation scheduler to a TestScheduler and
 * resets static flags. Device state is faked through shadows: install adds packages, event,
 * foreground and used feed usage events, and running sets the running services list. Main-looper
 * time passes only through idleFor; teardown actions gathered in cleanup run in list order.
 */
package com.alvara.habitapp.lock;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.habitapp.DesktopService;
import com.alvara.habitapp.R;
import com.alvara.habitapp.TestSupport;
import com.alvara.habitapp.activity.AskDialogActivity;
import com.alvara.habitapp.activity.HomeActivity;
import com.alvara.habitapp.activity.ask.AskActivity;
import com.alvara.habitapp.activity.ask.AskSucceedActivity;
import com.alvara.habitapp.activity.whiteList.WhiteListActivity;
import com.alvara.habitapp.realm.DBAskStatistics;
import com.alvara.habitapp.realm.DBConfig;
import com.alvara.habitapp.realm.DBQuestions;
import com.alvara.habitapp.realm.DBSubjects;
import com.alvara.habitapp.realm.DBWhiteList;
import com.alvara.habitapp.realm.OptionBean;
import com.alvara.habitapp.receiver.CallReceiver;
import com.alvara.habitapp.service.TraceServiceImpl;
import com.alvara.habitapp.util.FileUtil;
import com.alvara.habitapp.util.ShareUtil;
import com.alvara.habitapp.view.PhotoDetailActivity;
import com.alvara.habitapp.view.ZoomImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.realm.Realm;
import io.realm.RealmList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The study lock (issue 6): start and stop, the lock screen, the foreground rules, answering, free
 * time and relock, then the rules of the time slots and of the round's questions.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyLockTest {
    /**
     * A package used as an installed launcher app, both for usage time and as a whitelisted app.
     */
    private static final String READER = "com.example.reader";
    /**
     * Replaces the computation scheduler, so interval work moves only when rx.advanceTimeBy is
     * called.
     */
    private final TestScheduler rx = new TestScheduler();
    /**
     * Run first to last in tearDown; ask inserts at index 0 so its activity is destroyed before
     * services registered earlier.
     */
    private final List<Runnable> cleanup = new ArrayList<>();
    private Application app;
    private Realm realm;
    /**
     * The controller of the last AskActivity built by ask, so a test can pause it.
     */
    private ActivityController<AskActivity> asking;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        realm = Realm.getDefaultInstance();
        // Every request for a computation scheduler gets rx; RxJavaPlugins.reset undoes this after
        // each test.
        RxJavaPlugins.setComputationSchedulerHandler(s -> rx);
        // These are static, so each test sets them back to their idle values.
        DesktopService.appType = 0;
        CallReceiver.callStatus = CallReceiver.CALLIDLE;
        AskActivity.ASK = false;
        // A home app must resolve before the lock starts.
        install("com.android.launcher3", Intent.CATEGORY_HOME, "桌面");
        realm.executeTransaction(r -> {
            // findFirst expects the config row to exist already; the test edits it rather than
            // inserting one.
            DBConfig c = r.where(DBConfig.class).findFirst();
            c.setPassword("654321");
            c.setPaper_time1("08:00-12:00");
            c.setPaper_time2("14:00-18:00");
            c.setPaper_number1(2);
            c.setPaper_number2(2);
            c.setPaper_notification1(3);
            c.setPaper_notification2(3);
            c.setPaper_div1(10);
            c.setPaper_div2(10);
            // Subjects 3 and 4 each get questions below; their HTML bodies appear in the lock's
            // exercise page.
            r.insert(new DBSubjects(3, 2, "加法", "<p>把两个数合起来，用加法计算。</p>", ""));
            r.insert(new DBSubjects(4, 2, "减法", "<p>从一个数里去掉一部分，用减法计算。</p>", ""));
            // Question 201 is fill-in (category 2) with 1 earlier answer; 202 is single choice
            // with 2; 203 has 0; 204 already has 5.
            r.insert(question(201, 3, 2, "3 + 4 = ?", 1, true, "7"));
            r.insert(question(202, 3, 1, "25 + 17 = ?", 2, true, "42", "32", "41"));
            r.insert(question(203, 4, 1, "10 - 6 = ?", 0, true, "4", "5", "6"));
            r.insert(question(204, 4, 2, "50 - 18 = ?", 5, true, "32"));
            // Question 301 is not chosen and its subject 5 has no DBSubjects row.
            r.insert(question(301, 5, 1, "“清”字的部首是什么？", 0, false, "氵", "青", "日"));
        });
        ShareUtil.setParam(app, "permission", true);
        ShareUtil.setParam(app, "nick", "小明");
    }

    @After
    public void tearDown() {
        cleanup.forEach(Runnable::run);
        RxJavaPlugins.reset();
    }

    @Test
    public void startRunsTheDaemonThatKeepsTheLockUpAndStopEndsBoth() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View start = home.findViewById(R.id.btn_home_start);
        assertTrue(start.isShown());
        start.performClick();
        // Starting clears the stop flag the daemon checks.
        assertFalse(TraceServiceImpl.issShouldStopService(app));
        Intent daemon = shadowOf(app).getNextStartedService();
        assertEquals(TraceServiceImpl.class.getName(), daemon.getComponent().getClassName());
        Robolectric.buildService(TraceServiceImpl.class, daemon).create().startCommand(0, 1);
        // Five seconds of scheduler time let the daemon start DesktopService.
        rx.advanceTimeBy(5, TimeUnit.SECONDS);
        assertEquals(DesktopService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Reporting DesktopService as running means the daemon's next checks find it and start
        // nothing new.
        running(DesktopService.class);
        rx.advanceTimeBy(10, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedService());
        // Home finishes one looper second after start.
        idleFor(Duration.ofSeconds(1));
        assertTrue(home.isFinishing());

        ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class).setup();
        View stop = again.get().findViewById(R.id.btn_home_stop);
        assertTrue(stop.isShown());
        stop.performClick();
        assertTrue(TraceServiceImpl.issShouldStopService(app));
        // Stop ends the lock service first, then the daemon.
        assertEquals(DesktopService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(TraceServiceImpl.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // With no arguments the running list is empty; with the stop flag set the daemon still
        // does not restart anything.
        running();
        rx.advanceTimeBy(10, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedService());
        // Pausing and resuming makes HomeActivity re-read the state and swap its buttons back.
        again.pause().resume();
        assertTrue(again.get().findViewById(R.id.btn_home_start).isShown());
        assertFalse(stop.isShown());
    }

    @Test
    public void lockShowsThreePagesWithTodaysUsageAndTheParentPasswordUnlocks() throws Exception {
        long now = System.currentTimeMillis();
        // One finished round today: started now, 60 s long, all right, 3 questions.
        realm.executeTransaction(r -> r.insert(new DBAskStatistics(now, now + 60000, true, 3)));
        TimeZone zone = TimeZone.getDefault();
        cleanup.add(() -> TimeZone.setDefault(zone));
        // Sets the zone offset so local time is noon right now: if now falls 10:00 into the UTC
        // day (36,000,000 ms), the offset is 43,200,000 - 36,000,000 = +2 h. The usage from two
        // hours ago then still falls on the same local day.
        TimeZone.setDefault(new SimpleTimeZone((int) (43_200_000 - now % 86_400_000), "noon"));
        install(READER, Intent.CATEGORY_LAUNCHER, "阅读");
        install("com.example.game", Intent.CATEGORY_LAUNCHER, "游戏");
        // One hour of READER, half an hour of launcher, five minutes of the game: 60 + 30 + 5
        // gives the phone total of 1:35:00, while the app rows show only READER and the game.
        used(READER, now - 7_200_000, now - 3_600_000);
        used("com.android.launcher3", now - 3_600_000, now - 1_800_000);
        used("com.example.game", now - 1_800_000, now - 1_500_000);
        View lock = startLock().getLayoutDesktop();
        assertTrue(lock.isAttachedToWindow());
        assertTrue(lock.findViewById(R.id.layout_child).isShown());
        ViewPager pager = lock.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Three pages, with the middle one shown first.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("小明", text(lock, R.id.activity_lock_name));
        assertEquals("1", text(lock, R.id.activity_lock_yesterday));
        assertEquals("3", text(lock, R.id.activity_lock_average));
        assertEquals(Arrays.asList("1:35:00", "1小时", "5分钟"), Arrays.asList(text(lock, R.id.activity_lock_phone),
                text(lock, R.id.activity_app1_time), text(lock, R.id.activity_app2_time)));
        String html = shadowOf((WebView) lock.findViewById(R.id.activity_xiti_web)).getLastLoadDataWithBaseURL().data;
        // The exercise page's HTML lists subjects in order, numbered, each with its body in a list
        // item.
        assertTrue(html.contains("background: #F5F6FD") && html.contains("1. 加法</h5><ul class=\"a-list\"><li class=\"a-item\"><span><p>把两个数合起来"));
        assertTrue(html.contains("2. 减法"));

        lock.findViewById(R.id.activity_lock_unlock).performClick();
        // Unlock moves the pager to the password page, index 2.
        assertEquals(2, pager.getCurrentItem());
        type(lock, "123456");
        assertEquals("密码错误", text(lock, R.id.tv_pwd_input));
        // The error text reverts to the prompt after 800 ms.
        idleFor(Duration.ofMillis(800));
        assertEquals("输入家长密码", text(lock, R.id.tv_pwd_input));
        type(lock, "654321");
        idleFor(Duration.ZERO);
        assertEquals(View.GONE, lock.findViewById(R.id.layout_parent).getVisibility());
        // The right password starts free time of paper_div 10 minutes; the countdown in
        // notification 1001 may already have ticked once.
        assertTrue(notificationText().matches("10分0秒|9分59秒"));
    }

    @Test
    public void callWhitelistedAppAndOtherAppsDecideWhetherTheLockShows() throws Exception {
        realm.executeTransaction(r -> r.insert(new DBWhiteList(READER)));
        install(READER, Intent.CATEGORY_LAUNCHER, "阅读");
        View lock = startLock().getLayoutDesktop();
        View parent = lock.findViewById(R.id.layout_parent);

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call plus the call UI in front hides the lock; returning to idle with a game
        // in front brings it back.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        new CallReceiver().onReceive(app, new Intent("android.intent.action.PHONE_STATE"));
        foreground("com.android.incallui", "com.android.incallui.InCallActivity");
        TestSupport.waitFor(() -> parent.getVisibility() == View.GONE);
        shadowOf(phone).getListener().onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        foreground("com.example.game", "com.example.game.Main");
        TestSupport.waitFor(() -> parent.getVisibility() == View.VISIBLE);

        lock.findViewById(R.id.activity_lock_white).performClick();
        WhiteListActivity white = Robolectric.buildActivity(WhiteListActivity.class, next(WhiteListActivity.class)).setup().get();
        // The app's own whitelist screen in front counts as allowed, so the lock hides.
        foreground(app.getPackageName(), WhiteListActivity.class.getName());
        TestSupport.waitFor(() -> parent.getVisibility() == View.GONE);
        ListView list = white.findViewById(R.id.activity_white_list);
        // The list shows only apps in DBWhiteList, here READER's label.
        assertEquals(Collections.singletonList("阅读"), TestSupport.texts(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(READER, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        foreground(READER, READER + ".Main");
        // Waits two real seconds, then checks the lock stayed hidden while the whitelisted app is
        // in front.
        long end = System.currentTimeMillis() + 2000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(View.GONE, parent.getVisibility());
        foreground("com.example.game", "com.example.game.Main");
        TestSupport.waitFor(() -> parent.getVisibility() == View.VISIBLE);
    }

    @Test
    public void askScreenHidesTheLockAndAWrongAnswerClosesTheRoundAndBringsItBack() {
        DesktopService service = startLock();
        View lock = service.getLayoutDesktop();
        View parent = lock.findViewById(R.id.layout_parent);
        // Answer moves the pager to page 0, the exercise page.
        lock.findViewById(R.id.activity_lock_answer).performClick();
        View bottom = lock.findViewById(R.id.activity_xiti_bottom);
        // The first tap on the bottom bar starts nothing; after three looper seconds the same tap
        // starts AskActivity.
        bottom.performClick();
        assertNull(next(AskActivity.class));
        idleFor(Duration.ofSeconds(3));
        bottom.performClick();
        AskActivity ask = ask(service, next(AskActivity.class));
        foreground(app.getPackageName(), AskActivity.class.getName());
        TestSupport.waitFor(() -> parent.getVisibility() == View.GONE);

        // Question 203 comes first because it has the fewest earlier answers (0).
        assertEquals("1、10 - 6 = ?", text(ask.getWindow().getDecorView(), R.id.layout_question));
        View nextButton = ask.findViewById(R.id.layout_desktop_next);
        nextButton.performClick();
        assertEquals("请选择一个正确答案", ShadowToast.getTextOfLatestToast());
        // Row 0 is the correct option (the helper flags the first option), so row 1 is a wrong
        // answer.
        option(ask, 1).performClick();
        nextButton.performClick();
        // The round row's end time is written asynchronously; a wrong answer ends the round with
        // rw false after 1 question.
        TestSupport.waitFor(() -> realm.where(DBAskStatistics.class).findFirst().getEnd() > 0);
        DBAskStatistics row = realm.where(DBAskStatistics.class).findFirst();
        assertFalse(row.isRw());
        assertEquals(1, row.getNum());
        assertTrue(ask.isFinishing());
        assertEquals(-1, DesktopService.appType);
        foreground("com.android.launcher3", "com.android.launcher3.Main");
        TestSupport.waitFor(() -> parent.getVisibility() == View.VISIBLE);
        // The relocked view opens on page 0.
        assertEquals(0, ((ViewPager) lock.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void allRightGivesFreeTimeWithCountdownReminderAndRelock() {
        DesktopService service = startLock();
        View parent = service.getLayoutDesktop().findViewById(R.id.layout_parent);
        AskActivity ask = ask(service, new Intent(app, AskActivity.class));
        // Row 0 is question 203's correct option.
        option(ask, 0).performClick();
        ask.findViewById(R.id.layout_desktop_next).performClick();
        idleFor(Duration.ZERO);
        // The second question is 201, the next fewest answered with 1.
        assertEquals("2、3 + 4 = ?", text(ask.getWindow().getDecorView(), R.id.layout_question));
        ask.findViewById(R.id.layout_desktop_next).performClick();
        assertEquals("请填写正确答案", ShadowToast.getTextOfLatestToast());
        ((EditText) ((ListView) ask.findViewById(R.id.layout_list)).getChildAt(0).findViewById(R.id.item_answers_et)).setText("7");
        ask.findViewById(R.id.layout_desktop_next).performClick();

        Intent succeed = next(AskSucceedActivity.class);
        ActivityController<AskSucceedActivity> done = Robolectric.buildActivity(AskSucceedActivity.class, succeed).setup();
        cleanup.add(done::destroy);
        idleFor(Duration.ZERO);
        DBAskStatistics row = realm.where(DBAskStatistics.class).findFirst();
        assertTrue(row.isRw() && row.getEnd() > 0);
        assertEquals(2, row.getNum());
        // Each answered question's count rises by one: 203 from 0 to 1, 201 from 1 to 2; 202 was
        // not in this two-question round and stays at 2.
        assertEquals(Arrays.asList(1, 2, 2), Arrays.asList(times(203), times(201), times(202)));
        assertTrue(ask.isFinishing());
        assertEquals(View.GONE, parent.getVisibility());
        assertTrue(notificationText().matches("10分0秒|9分59秒"));

        // Seven minutes less two seconds of a ten-minute free time: no reminder yet.
        idleFor(Duration.ofMinutes(7).minusSeconds(2));
        assertNull(next(AskDialogActivity.class));
        // At seven minutes 3 minutes remain, matching paper_notification 3, so the reminder dialog
        // is started.
        idleFor(Duration.ofSeconds(2));
        assertTrue(notificationText().matches("3分0秒|2分5\\d秒"));
        AskDialogActivity dialog = Robolectric.buildActivity(AskDialogActivity.class, next(AskDialogActivity.class)).setup().get();
        assertEquals("还剩3分钟，即将进入学习锁！", text(dialog.getWindow().getDecorView(), R.id.tv_ask_dialog_tip));
        dialog.findViewById(R.id.btn_ask_dialog_ok).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(View.GONE, parent.getVisibility());
        // The remaining three minutes end free time; the lock shows again and the notification
        // switches to the answering text.
        idleFor(Duration.ofMinutes(3));
        assertEquals(View.VISIBLE, parent.getVisibility());
        assertEquals("正在答题中...", notificationText());
    }

    @Test
    public void questionPhotoOpensTheZoomViewerAndVoicePlaysWithTheSpeakerAnimation() throws Exception {
        realm.executeTransaction(r -> {
            DBQuestions q = r.where(DBQuestions.class).equalTo("id", 203).findFirst();
            q.setPhoto("uploads/images/apples.png");
            q.setVoice("uploads/audio/read.wav");
        });
        // Folder 2 matches the value question() stores as id / 100 for question 203.
        String dir = FileUtil.appFilePath(app) + "/2/";
        DataSource voice = DataSource.toDataSource(dir + "read.wav");
        // The shadow player needs media info registered for the path before it can prepare it;
        // 3000 ms duration, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(voice, new ShadowMediaPlayer.MediaInfo(3000, 0));
        new File(dir).mkdirs();
        // Writes a real 8x8 PNG so the question's image view can load a drawable from disk.
        try (FileOutputStream out = new FileOutputStream(dir + "apples.png")) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AskActivity ask = ask(startLock(), new Intent(app, AskActivity.class));

        ImageView image = ask.findViewById(R.id.layout_question_image);
        assertTrue(image.isShown());
        assertNotNull(image.getDrawable());
        image.performClick();
        Intent photos = next(PhotoDetailActivity.class);
        // The viewer receives the local file path, not the server path.
        assertEquals(Collections.singletonList(dir + "apples.png"), photos.getSerializableExtra("photos"));
        PhotoDetailActivity detail = Robolectric.buildActivity(PhotoDetailActivity.class, photos).setup().get();
        ViewPager banner = detail.findViewById(R.id.convenientBanner);
        ZoomImageView page = (ZoomImageView) banner.getChildAt(0);
        TestSupport.waitFor(() -> page.getDrawable() != null);
        // Tapping the banner closes the viewer.
        banner.performClick();
        assertTrue(detail.isFinishing());

        View voiceRow = ask.findViewById(R.id.layout_question_voice);
        assertTrue(voiceRow.isShown());
        voiceRow.performClick();
        AnimationDrawable speaker = (AnimationDrawable) ((ImageView) ask.findViewById(R.id.layout_question_voice_iv)).getDrawable();
        assertTrue(speaker.isRunning());
        // The player is a private field of the activity, read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(ask, "mediaPlayer");
        assertEquals(voice, shadowOf(player).getDataSource());
        // Idling the looper lets the prepared player start.
        idleFor(Duration.ZERO);
        assertTrue(player.isPlaying());
        cleanup.remove(0).run(); // ask() put the AskActivity's destroy first
        assertFalse(speaker.isRunning());
    }

    @Test
    public void weChatQqAndThePhoneOpenedFromTheLockHideItUntilAnotherAppComes() throws Exception {
        install("com.tencent.mm", Intent.CATEGORY_LAUNCHER, "微信");
        install("com.tencent.mobileqq", Intent.CATEGORY_LAUNCHER, "QQ");
        View lock = startLock().getLayoutDesktop();
        View parent = lock.findViewById(R.id.layout_parent);
        int[] buttons = {R.id.activity_lock_wx, R.id.activity_lock_qq, R.id.activity_lock_call};
        String[] apps = {"com.tencent.mm/.ui.LauncherUI", "com.tencent.mobileqq/.activity.SplashActivity",
                "com.android.contacts/.DialtactsActivity"};
        // For each button the matching app in front hides the lock and the game in front brings it
        // back; the first two start explicit components, the third a dial intent.
        for (int i = 0; i < 3; i++) {
            lock.findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            ComponentName front = ComponentName.unflattenFromString(apps[i]);
            if (i < 2) assertEquals(front, opened.getComponent());
            else assertEquals(Intent.ACTION_DIAL, opened.getAction());
            foreground(front.getPackageName(), front.getClassName());
            TestSupport.waitFor(() -> parent.getVisibility() == View.GONE);
            foreground("com.example.game", "com.example.game.Main");
            TestSupport.waitFor(() -> parent.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void anotherAppsEventWithoutAClassDoesNotPassForTheAppInFront() throws Exception {
        install("com.tencent.mm", Intent.CATEGORY_LAUNCHER, "微信");
        View lock = startLock().getLayoutDesktop();
        View parent = lock.findViewById(R.id.layout_parent);
        lock.findViewById(R.id.activity_lock_wx).performClick();
        foreground("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        TestSupport.waitFor(() -> parent.getVisibility() == View.GONE);
        // A standby-bucket event from another package has no class and is newer than the
        // foreground event.
        event("com.example.game", null, UsageEvents.Event.STANDBY_BUCKET_CHANGED, System.currentTimeMillis());
        long end = System.currentTimeMillis() + 1500;
        // After 1.5 real seconds the lock must still be hidden.
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(View.GONE, parent.getVisibility());
    }

    @Test
    public void askScreenLeftForAnotherAppIsBroughtBack() {
        ask(startLock(), new Intent(app, AskActivity.class));
        // Pausing the ask screen while a game comes to the front makes the service start
        // AskActivity again.
        asking.pause();
        foreground("com.example.game", "com.example.game.Main");
        TestSupport.waitFor(() -> next(AskActivity.class) != null);
    }

    @Test
    public void onAndroid8TheLockIsAnAppOverlayAndEndingTheServiceTakesItAndTheWakeLockAway() {
        sdk(Build.VERSION_CODES.O);
        ServiceController<DesktopService> service = Robolectric.buildService(DesktopService.class).create().startCommand(0, 1);
        idleFor(Duration.ZERO);
        View lock = service.get().getLayoutDesktop();
        // The window type is read before destroy, since the view is removed afterwards.
        int type = ((WindowManager.LayoutParams) lock.getLayoutParams()).type;
        service.destroy();
        idleFor(Duration.ZERO);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, type);
        assertFalse(lock.isAttachedToWindow());
        // Ending the service must also release the wake lock it took.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void belowAndroid8FreeTimeStillEndsAndTheLockComesBack() {
        sdk(Build.VERSION_CODES.N_MR1);
        View lock = startLock().getLayoutDesktop();
        type(lock, "654321");
        idleFor(Duration.ZERO);
        assertEquals(View.GONE, lock.findViewById(R.id.layout_parent).getVisibility());
        // Ten minutes of free time, the paper_div value, end below Android 8 too.
        idleFor(Duration.ofMinutes(10));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.layout_parent).getVisibility());
    }

    @Test
    public void leftPageShowsTheEndedTrialsDialogWhichLeadsBackToTheMiddle() {
        realm.executeTransaction(r -> {
            // Giving every subject a past date switches the exercise page from its normal dialog
            // to the try-out dialog.
            for (DBSubjects subject : r.where(DBSubjects.class).findAll()) subject.setDate("2020-01-01 00:00:00");
        });
        View lock = startLock().getLayoutDesktop();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.activity_xiti_dialog_try).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.activity_xiti_dialog).getVisibility());
        lock.findViewById(R.id.activity_lock_answer).performClick();
        lock.findViewById(R.id.activity_xiti_btn_try).performClick();
        // The try-out button returns the pager to the middle page.
        assertEquals(1, ((ViewPager) lock.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void isTime1CountsOnlyInsideTheFirstSlotWithBothEndsLeftOut() {
        DBConfig config = new DBConfig();
        List<Boolean> seen;
        int minute;
        // Repeats if the minute changed mid-check, so every slot is measured against one minute.
        do {
            minute = minuteNow();
            seen = new ArrayList<>();
            // Around now, ending at now, starting at now, reversed, no dash, null; only the first
            // counts, and a null config is false too.
            for (String slot : new String[]{slot(-1, 1), slot(0, 1), slot(-1, 0), slot(1, -1), "8:00", null}) {
                config.setPaper_time1(slot);
                seen.add(DesktopService.isTime1(config));
            }
            seen.add(DesktopService.isTime1(null));
        } while (minute != minuteNow());
        // Seven results: six slots plus the null config.
        assertEquals(Arrays.asList(true, false, false, false, false, false, false), seen);
    }

    @Test
    public void roundTakesTheSlotsCountFewestAnsweredFirstUnderFiveTimes() {
        // The service has to exist before its static getQuestions is called; keep destroys it
        // after the test.
        keep(Robolectric.buildService(DesktopService.class).create());
        realm.executeTransaction(r -> {
            DBConfig c = r.where(DBConfig.class).findFirst();
            c.setPaper_time1(slot(-60, 60));
            c.setPaper_number1(10);
            c.setPaper_number2(1);
        });
        DesktopService.DataBean round = DesktopService.getQuestions(true);
        // Chosen questions under 5 answers, fewest first: 203 (0), 201 (1), 202 (2); 204 with 5
        // and the unchosen 301 are left out.
        assertEquals(Arrays.asList(203, 201, 202), round.getQuestions().stream().map(DBQuestions::getId).collect(Collectors.toList()));
        assertEquals(2, round.getSubjects().size());
        // With the first slot moved an hour ahead, the round takes the second slot's count of 1.
        realm.executeTransaction(r -> r.where(DBConfig.class).findFirst().setPaper_time1(slot(60, 120)));
        round = DesktopService.getQuestions(true);
        assertEquals(Collections.singletonList(203), round.getQuestions().stream().map(DBQuestions::getId).collect(Collectors.toList()));
        assertEquals(4, round.getSubjects().get(0).getId());
        assertEquals(1, round.getSubjects().size());
    }

    private static DBQuestions question(int id, int subject, int category, String title, int times, boolean chosen, String... options) {
        RealmList<OptionBean> list = new RealmList<>();
        // Option ids are id * 10 + position, so question 202 gets 2021, 2022, 2023; the first
        // option is the correct one.
        for (int i = 0; i < options.length; i++) list.add(new OptionBean(id * 10 + i + 1, options[i], i == 0 ? 1 : 0));
        // Category 1 gets the single-choice type label, anything else the fill-in label.
        return new DBQuestions(id, id / 100, subject, category, category == 1 ? "单选题" : "填空题", title, "", "", "", list, times, chosen, 1, "");
    }

    /** A first slot from/to minutes away from now, written as the parser reads it (past midnight too). */
    private static String slot(int from, int to) {
        // Example: at 13:30, m = 810 and slot(-1, 1) gives "0:809-0:811".
        int m = minuteNow();
        return "0:" + (m + from) + "-0:" + (m + to);
    }

    private static int minuteNow() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Minutes since local midnight, so 13:30 gives 810.
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /** The device's part: an installed app with one activity of that category. */
    private void install(String pkg, String category, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label READER and the others show in the whitelist and usage rows.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
        // Each fake app has one activity named <package>.Main, which is the class used in the
        // usage events.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private DesktopService startLock() {
        DesktopService service = keep(Robolectric.buildService(DesktopService.class).create().startCommand(0, 1));
        // Runs work the service posted at start, such as adding the lock view to the window.
        idleFor(Duration.ZERO);
        return service;
    }

    private <T extends android.app.Service> T keep(ServiceController<T> controller) {
        // The controller's destroy runs in tearDown, ending the service even if the test fails.
        cleanup.add(controller::destroy);
        return controller.get();
    }

    /** The device's part: the lock service runs, and binding to it answers with its binder. */
    private AskActivity ask(DesktopService service, Intent intent) {
        running(DesktopService.class);
        // service.onBind(null) gives the binder that AskActivity gets when it binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DesktopService.class), service.onBind(null));
        ActivityController<AskActivity> controller = Robolectric.buildActivity(AskActivity.class, intent).setup();
        // Put first in cleanup so the activity is destroyed before the lock service.
        cleanup.add(0, controller::destroy);
        idleFor(Duration.ZERO);
        asking = controller;
        return controller.get();
    }

    /** The device's Android version, for this test only. */
    private void sdk(int level) {
        int was = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
        // Restores the real SDK level after the test, since the field is static.
        cleanup.add(() -> ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", was));
    }

    private void running(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> c : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, c);
            infos.add(info);
        }
        // Replaces the running list; with no arguments no service is reported as running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    private void foreground(String pkg, String cls) {
        // Timestamped now, so it is the latest event the service reads.
        event(pkg, cls, UsageEvents.Event.MOVE_TO_FOREGROUND, System.currentTimeMillis());
    }

    private void used(String pkg, long from, long to) {
        // A foreground and background pair, so usage time is to - from, e.g. one hour for
        // 7,200,000 - 3,600,000 ms.
        event(pkg, pkg + ".Main", UsageEvents.Event.MOVE_TO_FOREGROUND, from);
        event(pkg, pkg + ".Main", UsageEvents.Event.MOVE_TO_BACKGROUND, to);
    }

    private void event(String pkg, String cls, int type, long time) {
        // cls may be null, as for the standby-bucket event.
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass(cls)
                .setTimeStamp(time).setEventType(type).build());
    }

    /** The next started activity of that class, passing over the others (the lock's home intents). */
    private Intent next(Class<?> cls) {
        // Drains the started-activity queue; intents of other classes are consumed and lost, and
        // null comes back once the queue is empty.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    private View option(AskActivity ask, int row) {
        // Each list row holds one option; item_answers_A is that row's selectable control.
        return ((ListView) ask.findViewById(R.id.layout_list)).getChildAt(row).findViewById(R.id.item_answers_A);
    }

    private void type(View lock, String digits) {
        int[] keys = {R.id.tv_pwd_0, R.id.tv_pwd_1, R.id.tv_pwd_2, R.id.tv_pwd_3, R.id.tv_pwd_4, R.id.tv_pwd_5,
                R.id.tv_pwd_6, R.id.tv_pwd_7, R.id.tv_pwd_8, R.id.tv_pwd_9};
        // c - '0' maps each digit to its key; only digits 0 to 9 are valid input.
        for (char c : digits.toCharArray()) lock.findViewById(keys[c - '0']).performClick();
    }

    private int times(int id) {
        return realm.where(DBQuestions.class).equalTo("id", id).findFirst().getTimes();
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1001 is the lock's notification id; the assertion fails the test if it is not posted.
        Notification notification = shadowOf(manager).getNotification(1001);
        assertNotNull(notification);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idleFor(Duration duration) {
        // Moves the main looper's clock forward and runs the tasks that come due; ZERO runs only
        // those already due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
