/*
 * Robolectric tests that drive the account screens against the local API server from TestSupport:
 * splash routing, login, registration, profile and city picking, password change, feedback, the
 * home header and logout. Each test builds activities, types into fields, clicks, and reads toasts
 * and the shadow application's started intents. Server answers arrive on other threads, so the
 * waits run the main looper until a toast or state shows up. Tests that change a password or
 * profile first make a new account through newUser.
 */
package com.alvara.habitapp.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvara.habitapp.AccountSyncService.AccountHelper;
import com.alvara.habitapp.MyApplication;
import com.alvara.habitapp.R;
import com.alvara.habitapp.TestSupport;
import com.alvara.habitapp.activity.ChangePasswordActivity;
import com.alvara.habitapp.activity.CityPickActivity;
import com.alvara.habitapp.activity.FeedbackActivity;
import com.alvara.habitapp.activity.HomeActivity;
import com.alvara.habitapp.activity.LoginActivity;
import com.alvara.habitapp.activity.ParentPasswordActivity;
import com.alvara.habitapp.activity.RegisterActivity;
import com.alvara.habitapp.activity.SplashActivity;
import com.alvara.habitapp.activity.UserUpdateActivity;
import com.alvara.habitapp.activity.WebviewActivity;
import com.alvara.habitapp.bean.UserDetailBean;
import com.alvara.habitapp.realm.DBConfig;
import com.alvara.habitapp.util.ApiHttp;
import com.alvara.habitapp.util.Constants;
import com.alvara.zncommonutils.UserDefaultUtils;
import com.alvara.znhttputils.HttpErrorHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.realm.Realm;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import static com.alvara.habitapp.TestSupport.server;
import static com.alvara.habitapp.TestSupport.waitFor;
import static com.alvara.habitapp.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The Robolectric application; its shadow records every activity the app asks to start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchRoutesByTokenAndParentPasswordAndTurnsOnSync() {
        // With no token stored, the splash screen sends the user to login.
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        // Launching also added an account of AccountHelper's type; indexing [0] fails the test if
        // there is none.
        Account account = AccountManager.get(app).getAccountsByType(AccountHelper.ACCOUNT_TYPE)[0];
        assertTrue(ContentResolver.getSyncAutomatically(account, AccountHelper.AUTHORITY));
        // Periodic sync every 3600 s, which is one hour.
        assertEquals(3600, ContentResolver.getPeriodicSyncs(account, AccountHelper.AUTHORITY).get(0).period);
        PackageManager pm = app.getPackageManager();
        for (String action : new String[]{"android.accounts.AccountAuthenticator", "android.content.SyncAdapter"}) {
            // The manifest must declare exactly one service in this package for each of the two
            // actions.
            assertEquals(1, pm.queryIntentServices(new Intent(action).setPackage(app.getPackageName()), 0).size());
        }

        // A made-up token is enough to go to home, so splash routing depends only on a token being
        // present.
        UserDefaultUtils.setValue(app, Constants.DEFAULT_USER_TOKEN, "token");
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
        // Once a parent password exists, splash goes to the parent password screen instead of
        // home.
        setParentPassword();
        Intent intent = launch();
        assertEquals(ParentPasswordActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 0 makes a missing extra fail, telling it apart from the expected -1.
        assertEquals(-1, intent.getIntExtra("from", 0));

        // back pressed during the delay: nothing opens afterwards
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed before the splash delay ends, then the activity is taken down.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // Six seconds of looper time covers the splash delay, as in launch; nothing may be started
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginStoresTokenAndRoutesAsSplash() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register link opens the registration screen.
        login.findViewById(R.id.tv_login_register).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted());
        login(login, TestSupport.PHONE, TestSupport.PASSWORD);
        // The login answer comes back off the main thread, so the test waits until the activity
        // finishes.
        waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), nextStarted());
        assertFalse(UserDefaultUtils.getValue(app, Constants.DEFAULT_USER_TOKEN).isEmpty());

        // With a parent password set, login routes the same way splash does.
        setParentPassword();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(again, TestSupport.PHONE, TestSupport.PASSWORD);
        waitFor(again::isFinishing);
        assertEquals(ParentPasswordActivity.class.getName(), nextStarted());
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsServerError() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The empty-field checks toast at once, with no request, so no wait is needed.
        login(login, "", "");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        login(login, TestSupport.PHONE, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // A wrong password is rejected by the server; its message is toasted, the screen stays
        // open and no token is stored.
        login(login, TestSupport.PHONE, "wrong1");
        waitForToast("手机号或密码错误");
        assertFalse(login.isFinishing());
        assertTrue(UserDefaultUtils.getValue(app, Constants.DEFAULT_USER_TOKEN).isEmpty());
        // a gateway's error page is no JSON: no message, and no crash
        assertNull(HttpErrorHandler.handle(new HttpException(Response.error(502,
                ResponseBody.create(MediaType.get("text/html"), "<html>502 Bad Gateway</html>")))));
    }

    @Test
    public void registerWithSentCode() {
        // A fresh number keeps repeated runs from hitting an already registered phone.
        String phone = newPhone();
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = controller.get();
        type(register, R.id.et_register_phone, phone);
        TextView codeButton = register.findViewById(R.id.btn_register_code);
        codeButton.performClick();
        // "60 s" shows once the code request has answered and the countdown has started.
        waitFor(() -> "60 s".equals(codeButton.getText().toString()));
        // lastCode reads the code the server generated for this phone.
        fillRegister(register, phone, server().lastCode(phone), "654321", "654321");
        // The agreement must be accepted, or registration stops at the agreement toast.
        register.findViewById(R.id.btn_register_agreement).performClick();
        register.findViewById(R.id.btn_register).performClick();
        waitForToast("注册成功");
        assertTrue(register.isFinishing());
        // Logging in with the new password proves the account exists; toBlocking throws on an
        // error answer.
        ApiHttp.http.login(phone, "654321").toBlocking().first();
        controller.destroy();
    }

    @Test
    public void registerChecksInputAgreementAndCode() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row holds phone, code, password, confirmation and the expected toast. The rows
        // follow the order of the checks, and each row fixes the previous row's problem. Example:
        // "12345" has 5 characters, under the 6 required.
        String[][] cases = {{"", "", "", "", "请输入手机号"}, {"13912345678", "", "", "", "请输入验证码"},
                {"13912345678", "1", "", "", "请输入密码"}, {"13912345678", "1", "12345", "", "密码不能少于6位"},
                {"13912345678", "1", "123456", "", "请重新输入密码"}, {"13912345678", "1", "123456", "123457", "两次密码不一致"},
                {"13912345678", "1", "123456", "123456", "请确认并同意《用户协议》和《隐私政策》"}};
        for (String[] c : cases) {
            fillRegister(register, c[0], c[1], c[2], c[3]);
            register.findViewById(R.id.btn_register).performClick();
            // Local checks toast at once, so each row is read right after its click.
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // With the agreement accepted, every local check passes and the server rejects code "1".
        register.findViewById(R.id.btn_register_agreement).performClick();
        register.findViewById(R.id.btn_register).performClick();
        waitForToast("验证码错误");

        TextView agreement = register.findViewById(R.id.tv_register_agreement);
        Spannable text = (Spannable) agreement.getText();
        // The spans come back in text order: index 0 is the user agreement and index 1 is the
        // privacy policy.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[][] pages = {{MyApplication.URL_AGREEMENT, "用户协议"}, {MyApplication.URL_PRIVACY, "隐私政策"}};
        for (int i = 0; i < pages.length; i++) {
            links[i].onClick(agreement);
            // Each link starts the web view screen with its url and title extras.
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(pages[i][0], intent.getStringExtra("url"));
            assertEquals(pages[i][1], intent.getStringExtra("title"));
        }
    }

    @Test
    public void profileLoadsPicksCityAndSaves() {
        // A new account, so renaming it leaves the shared one unchanged.
        String phone = newUser();
        TestSupport.login(phone, "123456");
        UserUpdateActivity update = Robolectric.buildActivity(UserUpdateActivity.class).setup().get();
        EditText nick = update.findViewById(R.id.et_user_nickname);
        TextView city = update.findViewById(R.id.tv_user_city);
        waitFor(() -> nick.length() > 0);
        // The default nickname is "用户" plus the phone's last four digits:
        // "13912345678".substring(7) is "5678".
        assertEquals("用户" + phone.substring(7), nick.getText().toString());
        nick.setText("");
        // An empty nickname is refused locally, before any request.
        update.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

        update.findViewById(R.id.layout_city_pick).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(update).getNextStartedActivityForResult();
        // Request code 999 ties the picker's result back to this screen.
        assertEquals(999, pick.requestCode);
        CityPickActivity picker = Robolectric.buildActivity(CityPickActivity.class, pick.intent).setup().get();
        ListView list = picker.findViewById(R.id.list_pick);
        waitFor(() -> list.getAdapter() != null);
        // Position 1 of the server's city list is 上海.
        assertEquals("上海", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        // The picker's result is handed back by hand, since the two separately built activities
        // are not linked.
        shadowOf(update).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("上海", city.getText().toString());

        nick.setText("乐乐妈妈");
        update.findViewById(R.id.btn_submit).performClick();
        waitForToast("修改成功");
        // Reads the saved profile from the server with the stored token.
        UserDetailBean detail = ApiHttp.http.userDetail(ApiHttp.apiToken(app)).toBlocking().first().getData();
        assertEquals("乐乐妈妈", detail.getNick_name());
        assertEquals("上海", detail.getCity_name());
    }

    @Test
    public void changePasswordThenLoginWithNewOne() {
        // A new account, so changing its password does not break later logins to the shared one.
        String phone = newUser();
        TestSupport.login(phone, "123456");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        changePassword(change, "123456", "abcdef", "abcdef");
        waitForToast("修改成功");
        assertTrue(change.isFinishing());
        // Login with the new password succeeds, or toBlocking throws.
        ApiHttp.http.login(phone, "abcdef").toBlocking().first();
    }

    @Test
    public void changePasswordChecksInputAndShowsServerError() {
        TestSupport.login();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each row holds old password, new password, confirmation and the expected toast, in the
        // order of the checks.
        String[][] cases = {{"", "", "", "请输入原密码"}, {"1", "", "", "请输入新密码"}, {"1", "12345", "", "密码不能少于6位"},
                {"1", "123456", "", "请重新输入密码"}, {"1", "123456", "654321", "两次密码不一致"}};
        for (String[] c : cases) {
            changePassword(change, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Input that passes every local check reaches the server, which rejects the wrong old
        // password.
        changePassword(change, "wrong1", "abcdef", "abcdef");
        waitForToast("原密码错误");
        assertFalse(change.isFinishing());
    }

    @Test
    public void feedbackRefusesEmptyTextAndSends() {
        TestSupport.login();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.activity_feedback_btn).performClick();
        assertEquals("请输入意见反馈", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.activity_feedback_et, "希望增加英语题库");
        feedback.findViewById(R.id.activity_feedback_btn).performClick();
        waitForToast("提交成功");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void homeShowsNicknameAndInviteCode() {
        String phone = newUser();
        TestSupport.login(phone, "123456");
        // Clearing the static value first proves that opening home is what sets it.
        MyApplication.INVITE_CODE = "";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView name = home.findViewById(R.id.tv_head_nickname);
        // The header fills in once the profile request answers.
        waitFor(() -> ("用户" + phone.substring(7)).equals(name.getText().toString()));
        String invite = ApiHttp.http.userDetail(ApiHttp.apiToken(app)).toBlocking().first().getData().getInvite_code();
        assertEquals(invite, MyApplication.INVITE_CODE);
    }

    @Test
    public void logoutClearsTokenAndOpensLogin() {
        TestSupport.login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Opening the settings tab, then idling, lets its page attach before the logout button is
        // looked up.
        home.findViewById(R.id.tab_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btn_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确认注销登录?", shadowOf(dialog).getMessage().toString());
        // The confirm choice is the dialog's neutral button.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logout clears the token, opens login and closes home.
        assertTrue(UserDefaultUtils.getValue(app, Constants.DEFAULT_USER_TOKEN).isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertTrue(home.isFinishing());
    }

    /**
     * Builds the splash screen, runs its delay, checks that it finished, and returns the intent it
     * started.
     */
    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(splash.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Assumes an activity was started; a null intent ends in an exception.
     */
    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private static void setParentPassword() {
        // Assumes a DBConfig row already exists; findFirst on an empty table makes this call fail.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.where(DBConfig.class).findFirst().setPassword("123456"));
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void login(LoginActivity login, String phone, String password) {
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static void fillRegister(RegisterActivity register, String phone, String code, String password, String confirm) {
        type(register, R.id.et_register_phone, phone);
        type(register, R.id.et_register_code, code);
        type(register, R.id.et_register_password, password);
        type(register, R.id.et_register_password_confirm, confirm);
    }

    private static void changePassword(ChangePasswordActivity change, String old, String password, String confirm) {
        type(change, R.id.et_password_old, old);
        type(change, R.id.et_password, password);
        type(change, R.id.et_password_confirm, confirm);
        change.findViewById(R.id.btn_submit).performClick();
    }

    private static String newPhone() {
        // Microseconds from nanoTime, taken modulo 10^8 and padded to 8 digits, give an 11-digit
        // number. Example: 12345 becomes "139" + "00012345".
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }

    /** A new account (password 123456) through the app's client, so the seeded one stays as it is. */
    private static String newUser() {
        String phone = newPhone();
        server();
        // Asks the server to send a code, then registers with the code it generated.
        ApiHttp.http.code(phone).toBlocking().first();
        ApiHttp.http.register(phone, "123456", server().lastCode(phone)).toBlocking().first();
        return phone;
    }
}
