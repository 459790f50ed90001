/*
 * Covers the parent password in three steps. It is set from the home screen's row, with length and
 * match checks; once set, the row opens the password gate; and the digit-pad gate also guards
 * launch. Entries go through the on-screen views, and results are read from toasts, the message
 * view, the started-activity queue and Constants.
 */
package com.alvara.habitapp.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alvara.habitapp.R;
import com.alvara.habitapp.TestSupport;
import com.alvara.habitapp.activity.HomeActivity;
import com.alvara.habitapp.activity.ParentPasswordActivity;
import com.alvara.habitapp.activity.ParentPasswordSetActivity;
import com.alvara.habitapp.realm.DBConfig;
import com.alvara.habitapp.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.realm.Realm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParentPasswordTest {

    @Test
    public void setFromHomeRowThenChangeBehindTheGate() {
        // The controller is kept so the home screen can be paused and resumed later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        TextView row = home.findViewById(R.id.tv_home_password);
        assertEquals("未设置", row.getText().toString());

        home.findViewById(R.id.layout_home_password).performClick();
        ParentPasswordSetActivity set = TestSupport.startNext();
        // Five digits are refused before the two entries are compared; then a mismatch is refused
        // and nothing is stored.
        submit(set, "12345", "12345");
        assertEquals("请输入6位密码", ShadowToast.getTextOfLatestToast());
        submit(set, "123456", "123465");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(Constants.isHavePwd());
        submit(set, "123456", "123456");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
        assertEquals("123456", Constants.parentPassword());

        // The row is expected to read 已设置 only after a pause and resume.
        controller.pause().resume();
        assertEquals("已设置", row.getText().toString());
        home.findViewById(R.id.layout_home_password).performClick();
        // With a password set, the same row opens the gate with extra from = 1 instead of the set
        // screen.
        ParentPasswordActivity gate = TestSupport.startNext();
        assertEquals(1, gate.getIntent().getIntExtra("from", 0));
        press(gate, "123456");
        // The right digits make the gate open the set screen and close itself.
        assertNext(ParentPasswordSetActivity.class);
        assertTrue(gate.isFinishing());
    }

    @Test
    public void launchGateResetsOnWrongDigitsAndOpensHomeOnRightOnes() {
        Realm.getDefaultInstance().where(DBConfig.class).findFirst().setPassword("246810");
        ParentPasswordActivity gate = Robolectric.buildActivity(ParentPasswordActivity.class).setup().get();
        TextView message = gate.findViewById(R.id.tv_pwd_message);

        // Five digits, a delete leaving 2468, then 11 make 246811: a wrong six-digit entry.
        press(gate, "24681");
        gate.findViewById(R.id.layout_pwd_del).performClick();
        press(gate, "11");
        assertEquals("密码错误", message.getText().toString());
        // 500 ms later the message is back at its prompt and v_pwd_r_1 is hidden again, with no
        // screen started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("请输入密码", message.getText().toString());
        assertFalse(gate.findViewById(R.id.v_pwd_r_1).isShown());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(gate.isFinishing());

        // The right digits, entered after the reset, open the home screen.
        press(gate, "246810");
        assertEquals("密码正确", message.getText().toString());
        assertNext(HomeActivity.class);
        assertTrue(gate.isFinishing());
    }

    private static void submit(Activity set, String password, String confirm) {
        ((EditText) set.findViewById(R.id.et_password)).setText(password);
        ((EditText) set.findViewById(R.id.et_password_confirm)).setText(confirm);
        set.findViewById(R.id.btn_submit).performClick();
    }

    private static void press(Activity gate, String digits) {
        // Each character selects the view named tv_pwd_ followed by that character, looked up by
        // name at run time.
        for (char d : digits.toCharArray()) {
            gate.findViewById(gate.getResources().getIdentifier("tv_pwd_" + d, "id", gate.getPackageName())).performClick();
        }
    }

    private static void assertNext(Class<?> screen) {
        // 500 ms of looper time is run first so that a delayed start is covered; each call takes
        // the next intent from the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }
}
