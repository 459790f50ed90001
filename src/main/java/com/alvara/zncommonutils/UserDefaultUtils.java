/*
 * Every value goes to one private preferences file, user_default. Each call fetches that file from
 * the given context anew, so no context is kept.
 */
package com.alvara.zncommonutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's private preferences; a missing key reads as "".
 */
public class UserDefaultUtils {
    private static final String FILE_NAME = "user_default";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void setValue(Context context, String key, String value) {
        // apply writes to disk in the background, but getValue sees the new value at once.
        preferences(context).edit().putString(key, value).apply();
    }

    public static void clearValue(Context context, String key) {
        // After removal, getValue returns "" for that key, the same as for a key that was never
        // set.
        preferences(context).edit().remove(key).apply();
    }
}
