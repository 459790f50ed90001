/*
 * Robolectric tests that drive the bank shop, bank detail, pay-way dialog, coupon picker, points
 * and share screens against the TestSupport server, checking the texts they render and the intents
 * they fire. A test that needs a clean account calls newUser, which registers a random phone
 * number and logs in. Later calls through ApiHttp.http use that login's token and block on their
 * first emission, so the server's state is settled before the next assertion reads it. openShop
 * and openPay build the screens under test and wait until their content has arrived. myBanks
 * reduces the user's banks to one string for compact comparison.
 */
package com.alvara.habitapp.banks;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.alvara.habitapp.MyApplication;
import com.alvara.habitapp.R;
import com.alvara.habitapp.TestSupport;
import com.alvara.habitapp.activity.CouponPickActivity;
import com.alvara.habitapp.activity.HomeActivity;
import com.alvara.habitapp.activity.PaperDetailActivity;
import com.alvara.habitapp.activity.PaperListActivity;
import com.alvara.habitapp.activity.PayWayDialog;
import com.alvara.habitapp.activity.ShareActivity;
import com.alvara.habitapp.activity.UserIntegralActivity;
import com.alvara.habitapp.bean.PaperBean;
import com.alvara.habitapp.bean.PaperCategoryBean;
import com.alvara.habitapp.util.ApiHttp;
import com.alvara.habitapp.view.PaperPayViewLogic;

import com.alvara.zncommonutils.view.LoadDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest {
    /**
     * The Robolectric application, used both for the token lookup and for shadowOf(app) queries of
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new process per test: no loading dialog of an earlier test's screens. */
    @Before
    public void freshProcess() {
        // LoadDialog keeps its dialog in a static field, so this reset runs before every test
        // rather than once.
        ReflectionHelpers.setStaticField(LoadDialog.class, "dialog", null);
    }

    @Test
    public void shopListsBanksAndFreeRowUses() {
        newUser();
        LinearLayout list = openShop().findViewById(R.id.layout_container);
        // The container's texts come out flattened in order: a category label, then for each bank
        // its title, price and two button labels.
        assertEquals(Arrays.asList("语文", "一年级语文", "¥ 0", "试用", "使用", "二年级语文", "¥ 6.00", "试用", "购买",
                "数学", "二年级数学", "¥ 9.90", "试用", "购买"), TestSupport.texts(list));
        // Child 1 is the free bank's row, so its buy button must still open the pay-way dialog
        // even though the price is 0.
        list.getChildAt(1).findViewById(R.id.item_btn_paper_buy).performClick();
        PayWayDialog pay = TestSupport.startNext();
        // The pay button's amount is filled in asynchronously, so the test polls until the free
        // bank shows 0.
        TestSupport.waitFor(() -> text(pay, R.id.btn_pay).equals("支付 0元"));
        assertEquals("一年级语文", text(pay, R.id.tv_paper_title));
    }

    @Test
    public void detailShowsBankAndOpensPay() {
        newUser();
        // Child 5 of the container is the row whose detail title below reads 二年级数学, the bank with
        // id 2.
        openShop().<LinearLayout>findViewById(R.id.layout_container).getChildAt(5).performClick();
        PaperDetailActivity detail = TestSupport.startNext();
        assertEquals("二年级数学", text(detail, R.id.tv_paper_title));
        assertEquals("¥ 9.90", text(detail, R.id.tv_paper_price));
        // The detail page's web view loads "page/paper/<id>" under the server's base URL, here id
        // 2.
        assertEquals(TestSupport.server().baseUrl() + "page/paper/2",
                shadowOf(detail.<WebView>findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("立即购买", text(detail, R.id.btn_paper_buy));
        detail.findViewById(R.id.btn_paper_buy).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PayWayDialog.class.getName(), next.getComponent().getClassName());
        // The whole PaperBean travels as the serializable "data" extra, the same extra openPay
        // builds by hand.
        assertEquals(2, ((PaperBean) next.getSerializableExtra("data")).getId());
    }

    @Test
    public void tryCallsTryoutClosesAndShowsUnderMyBanks() {
        newUser();
        PaperListActivity shop = openShop();
        shop.<LinearLayout>findViewById(R.id.layout_container).getChildAt(5).findViewById(R.id.item_btn_paper_try).performClick();
        TestSupport.waitForToast("试用成功");
        // A successful try-out closes the shop screen.
        assertTrue(shop.isFinishing());
        // A fresh HomeActivity stands in for returning to the home screen once the shop has
        // finished.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tab_paper).performClick();
        LinearLayout mine = home.findViewById(R.id.fragment_paper_integral).getRootView().findViewById(R.id.layout_container);
        TestSupport.waitFor(() -> TestSupport.texts(mine).contains("二年级数学"));
        // Once tried out, the bank is listed among the user's banks with its own pair of button
        // labels in place of the shop's.
        assertEquals(Arrays.asList("数学", "二年级数学", "¥ 9.90", "购买", "下载"), TestSupport.texts(mine));
    }

    @Test
    public void payWayShowsFirstCouponAndPicksOne() {
        newUser();
        // Gives the new user a coupon before the dialog opens, so the dialog has one to preselect.
        ApiHttp.http.exchangeCoupon(token()).toBlocking().first();
        PayWayDialog pay = openPay(2);
        // Bank 2 costs 9.90 and the first coupon takes 5 off: 9.90 - 5 = 4.9.
        TestSupport.waitFor(() -> text(pay, R.id.tv_coupon_title).equals("立减5元"));
        assertEquals("支付 4.9元", text(pay, R.id.btn_pay));
        pay.findViewById(R.id.layout_coupon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(pay).getNextStartedActivityForResult();
        // 999 is the request code the dialog uses when it starts the picker for a result.
        assertEquals(999, pick.requestCode);
        CouponPickActivity picker = Robolectric.buildActivity(CouponPickActivity.class, pick.intent).setup().get();
        ListView coupons = picker.findViewById(R.id.list_pick);
        TestSupport.waitFor(() -> coupons.getAdapter() != null);
        assertTrue(coupons.getAdapter().getItem(0).toString().startsWith("立减5元  有效期至 :"));
        shadowOf(coupons).performItemClick(0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker returns the chosen coupon's id, which matches the first entry of coupon list
        // page 1, and its amount as the string "5".
        assertEquals(ApiHttp.http.couponList(token(), 1).toBlocking().first().getData().get(0).getId(), result.getIntExtra("id", 0));
        assertEquals("5", result.getStringExtra("price"));
        // Feeding the same coupon back leaves both the title and the price unchanged.
        shadowOf(pay).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals("立减5元", text(pay, R.id.tv_coupon_title));
        assertEquals("支付 4.9元", text(pay, R.id.btn_pay));

        // a coupon with tenths: the amount shows without floating-point digits, also in the pay popup
        shadowOf(pay).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("id", 9).putExtra("price", "0.2"));
        // 9.90 - 0.2 = 9.7, shown with one decimal.
        assertEquals("支付 9.7元", text(pay, R.id.btn_pay));
        // A second pay view attached to the dialog's button; show needs the bank from the dialog's
        // intent before setCoupon can apply the amount.
        PaperPayViewLogic popup = new PaperPayViewLogic(pay, pay.findViewById(R.id.btn_pay));
        popup.show((PaperBean) pay.getIntent().getSerializableExtra("data"));
        popup.setCoupon(9, "0.2");
        // The popup's button is a private field, so its text is read by reflection.
        assertEquals("支付 9.7元", ReflectionHelpers.<TextView>getField(popup, "btnPay").getText().toString());
    }

    @Test
    public void payWayPriceRules() {
        newUser();
        ApiHttp.http.exchangeCoupon(token()).toBlocking().first();
        PayWayDialog pay = openPay(3);
        // Bank 3 costs 6.00; with the 5 coupon preselected the amount is 1.0.
        TestSupport.waitFor(() -> text(pay, R.id.btn_pay).equals("支付 1.0元"));
        pay.findViewById(R.id.layout_coupon).performClick();
        Intent pick = shadowOf(pay).getNextStartedActivityForResult().intent;
        // An OK result without extras clears the coupon, so the title reverts and the full 6.00
        // shows again.
        shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals("未使用", text(pay, R.id.tv_coupon_title));
        assertEquals("支付 6.00元", text(pay, R.id.btn_pay));
        // A cancelled result with no data leaves whatever amount was shown before.
        shadowOf(pay).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("支付 6.00元", text(pay, R.id.btn_pay));
    }

    @Test
    public void payAddsFreeBankButPricedOrderStaysUnpaid() {
        newUser();
        PayWayDialog free = openPay(1);
        free.findViewById(R.id.btn_pay).performClick();
        TestSupport.waitFor(free::isFinishing);
        // "1:0" means bank 1 was added and is not a try-out.
        assertEquals("1:0", myBanks());
        PayWayDialog priced = openPay(2);
        TestSupport.waitFor(() -> text(priced, R.id.btn_pay).equals("支付 9.90元"));
        priced.findViewById(R.id.btn_pay).performClick();
        TestSupport.waitFor(priced::isFinishing);
        // The priced order also closes the dialog, but because nothing was paid the user's banks
        // stay as they were.
        assertEquals("1:0", myBanks());

        // paid without opening the picker: the order carries the coupon shown
        ApiHttp.http.exchangeCoupon(token()).toBlocking().first();
        PayWayDialog discounted = openPay(3);
        TestSupport.waitFor(() -> text(discounted, R.id.btn_pay).equals("支付 1.0元"));
        discounted.findViewById(R.id.btn_pay).performClick();
        TestSupport.waitFor(discounted::isFinishing);
        // The server's private order list is read by reflection; its last entry is the order just
        // placed.
        List<Map<String, Object>> orders = ReflectionHelpers.getField(TestSupport.server(), "orders");
        assertEquals(ApiHttp.http.couponList(token(), 1).toBlocking().first().getData().get(0).getId(),
                orders.get(orders.size() - 1).get("coupon_id"));
    }

    @Test
    public void pointsShowCouponsAndExchangeOnce() {
        TestSupport.login();
        UserIntegralActivity points = Robolectric.buildActivity(UserIntegralActivity.class).setup().get();
        LinearLayout coupons = points.findViewById(R.id.layout_container);
        // The logged-in account starts with 100 points and two coupon views; both load
        // asynchronously, so the wait covers both.
        TestSupport.waitFor(() -> text(points, R.id.tv_integral_value).equals("100") && coupons.getChildCount() == 2);
        assertTrue(TestSupport.texts(coupons).contains("已过期"));
        assertEquals(R.drawable.shape_coupon_other, background(coupons.getChildAt(0)));
        points.findViewById(R.id.btn_exchange).performClick();
        TestSupport.waitForToast("兑换成功");
        // One exchange spends all 100 points and adds two child views, so the count goes from 2 to
        // 4.
        TestSupport.waitFor(() -> text(points, R.id.tv_integral_value).equals("0") && coupons.getChildCount() == 4);
        // Child 2 is the first view added for the new coupon, drawn with the unused-coupon
        // background.
        assertEquals(R.drawable.shape_coupon_unused, background(coupons.getChildAt(2)));
        assertTrue(TestSupport.texts(coupons.getChildAt(2)).containsAll(Arrays.asList("5", "未使用")));
        points.findViewById(R.id.btn_exchange).performClick();
        // A second exchange at 0 points fails, and the balance stays at 0.
        TestSupport.waitForToast("积分不足");
        assertEquals("0", text(points, R.id.tv_integral_value));
    }

    @Test
    public void shareOpensShareActivityWithInviteUrl() {
        TestSupport.login();
        // The static invite code has to be set before the points screen opens, because the share
        // URL is built from it.
        MyApplication.INVITE_CODE = ApiHttp.http.userDetail(token()).toBlocking().first().getData().getInvite_code();
        UserIntegralActivity points = Robolectric.buildActivity(UserIntegralActivity.class).setup().get();
        points.findViewById(R.id.btn_share).performClick();
        ShareActivity share = TestSupport.startNext();
        assertEquals(TestSupport.server().baseUrl() + "page/share?invite_code=" + MyApplication.INVITE_CODE,
                share.getIntent().getStringExtra("url"));
        // Tapping the share target finishes the share screen.
        share.findViewById(R.id.activity_share_wx).performClick();
        assertTrue(share.isFinishing());
    }

    private PaperListActivity openShop() {
        PaperListActivity shop = Robolectric.buildActivity(PaperListActivity.class).setup().get();
        LinearLayout list = shop.findViewById(R.id.layout_container);
        // The bank list loads asynchronously; a first child means the server's answer has been
        // laid out.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        return shop;
    }

    private PayWayDialog openPay(int id) {
        // Scans every category for the bank with this id; the last match wins, and with no match
        // the dialog gets a null "data" extra.
        PaperBean bank = null;
        for (PaperCategoryBean c : ApiHttp.http.paperList(token()).toBlocking().first().getData()) {
            for (PaperBean b : c.getList()) if (b.getId() == id) bank = b;
        }
        return Robolectric.buildActivity(PayWayDialog.class, new Intent(app, PayWayDialog.class).putExtra("data", bank)).setup().get();
    }

    /** The user's banks as "id:is_tryout", comma separated. */
    private String myBanks() {
        List<String> banks = new ArrayList<>();
        for (PaperCategoryBean c : ApiHttp.http.userPaperList(token()).toBlocking().first().getData()) {
            // Example: bank 1 owned outright and bank 3 on trial would give "1:0,3:1".
            for (PaperBean b : c.getList()) banks.add(b.getId() + ":" + b.getIs_tryout());
        }
        return String.join(",", banks);
    }

    private void newUser() {
        // Eight random digits, zero padded, so 0.0123 gives 1230000 and the phone "13901230000";
        // random numbers keep each test's account apart.
        String phone = "139" + String.format("%08d", (int) (Math.random() * 1e8));
        TestSupport.server();
        ApiHttp.http.code(phone).toBlocking().first();
        // Registration uses the verification code the server recorded for this phone.
        ApiHttp.http.register(phone, "123456", TestSupport.server().lastCode(phone)).toBlocking().first();
        TestSupport.login(phone, "123456");
    }

    private String token() {
        return ApiHttp.apiToken(app);
    }

    private static String text(Activity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    private static int background(View view) {
        // Returns the drawable resource id the view's background was created from, for comparison
        // with R.drawable values.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
