package com.alvara.habitapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvara.habitapp.util.ApiHttp;
import com.alvara.habitapp.util.Constants;
import com.alvara.zncommonutils.UserDefaultUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the API server stand-in on the app's own port, waiting for the main
 * looper, logging in through the app's client, the device's part of starting activities.
 */
public class TestSupport {
    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";
    private static ApiServer server;

    /** One server for the whole run, on the port of the app's url_base setting. */
    public static synchronized ApiServer server() {
        if (server == null) {
            Context context = RuntimeEnvironment.getApplication();
            server = ApiServer.start(Uri.parse(context.getString(R.string.url_base)).getPort());
        }
        return server;
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until a toast with that text shows. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in through the app's own client and stores the token as LoginActivity does. */
    public static void login(String phone, String password) {
        server();
        String token = ApiHttp.http.login(phone, password).toBlocking().first().getData().getToken();
        UserDefaultUtils.setValue(RuntimeEnvironment.getApplication(), Constants.DEFAULT_USER_TOKEN, token);
    }

    public static void login() {
        login(PHONE, PASSWORD);
    }

    /** The device's part: starts the activity that the app asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) return null;
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts shown on screen (a hint where a field is empty), in view order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) return texts;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
