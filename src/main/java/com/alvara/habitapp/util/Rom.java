/*
 * Each check reads one system property through android.os.SystemProperties, using reflection
 * because that class is hidden from apps. A non-empty value marks that maker's system.
 */
package com.alvara.habitapp.util;

import android.text.TextUtils;

/**
 * Tells the phone's system from the properties each maker sets.
 */
public class Rom {

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getProp("ro.miui.ui.version.name"));
    }

    public static boolean isEmui() {
        return !TextUtils.isEmpty(getProp("ro.build.version.emui"));
    }

    public static boolean isVivo() {
        return !TextUtils.isEmpty(getProp("ro.vivo.os.version"));
    }

    private static String getProp(String name) {
        try {
            // Any failure of the reflective lookup or of the call returns "", so every check
            // answers false instead of throwing.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, name);
        } catch (Exception e) {
            return "";
        }
    }
}
