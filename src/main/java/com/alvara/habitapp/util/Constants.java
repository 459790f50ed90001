/*
 * Holds preference keys and small readers of app state. clearPhotoCrop empties a picture folder on
 * external storage. isPermission reads a stored flag. The other three methods read the first
 * DBConfig row from the default Realm and close that Realm in a finally block.
 */
package com.alvara.habitapp.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alvara.habitapp.realm.DBConfig;

import io.realm.Realm;

import java.io.File;

public class Constants {
    public static String DEFAULT_USER_BEAN = "bean_user";
    /**
     * Preference key of the login token; ApiHttp reads it for every authorized request.
     */
    public static String DEFAULT_USER_TOKEN = "token";

    static final String ACTION_LOCK_SCREEN = "action_lock_screen";

    public static void clearPhotoCrop() {

        // Only files directly in this folder are deleted; subfolders are kept, and failed
        // deletions are ignored.
        File baseFile = new File(Environment.getExternalStorageDirectory(), "/DCIM" + File.separator + "IMMQY" + File.separator);
        if (!baseFile.exists()) {
            return;
        }
        File[] files = baseFile.listFiles();
        // listFiles gives null when the path is not a directory or cannot be read.
        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }

    }


    /**
     * True once the answer settings are saved: the DBConfig row exists from the first start, so
     * its first time range tells.
     */
    public static boolean isSettingPaper() {
        // Each call opens its own Realm and closes it in finally, so the row is read before
        // closing and only a plain boolean or string leaves the method.
        Realm realm = Realm.getDefaultInstance();
        try {
            DBConfig config = realm.where(DBConfig.class).findFirst();
            return config != null && !TextUtils.isEmpty(config.getPaper_time1());
        } finally {
            realm.close();
        }
    }

    public static boolean isPermission(Context context) {
        // Falls back to false when the flag was never stored.
        return (boolean) ShareUtil.getParam(context, "permission", false);
    }

    public static boolean isHavePwd() {
        Realm realm = Realm.getDefaultInstance();
        try {
            DBConfig config = realm.where(DBConfig.class).findFirst();
            if (config == null) return false;
            String pwd = config.getPassword();

            return !(TextUtils.isEmpty(pwd));
        } finally {
            realm.close();
        }

    }

    /**
     * Returns the stored password as is, which may be empty; isHavePwd tells whether one is set.
     */
    public static String parentPassword() {
        Realm realm = Realm.getDefaultInstance();
        try {
            DBConfig config = realm.where(DBConfig.class).findFirst();
            return config.getPassword();
        } finally {
            realm.close();
        }
    }
}
