/*
 * Saves and reads single String, Integer, Boolean, Float or Long values in one private
 * SharedPreferences file. The runtime class of the value, or of the default, picks the typed put
 * or get call. setParam writes one key and commits it. getParam reads one key and falls back to
 * the given default.
 */
package com.alvara.habitapp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareUtil {
    //保存到share_date.xml文件中
    private static final String FILE_NAME = "share_date";
    //存

    public static void setParam(Context context, String key, Object object) {

        // The simple class name picks the branch. A null object throws here, and any other type (a
        // Double, say) matches no branch, so nothing is written.
        String type = object.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if ("String".equals(type))
            editor.putString(key, (String) object);
        else if ("Integer".equals(type))
            editor.putInt(key, (Integer) object);
        else if ("Boolean".equals(type))
            editor.putBoolean(key, (Boolean) object);
        else if ("Float".equals(type))
            editor.putFloat(key, (Float) object);
        else if ("Long".equals(type))
            editor.putLong(key, (Long) object);

        // commit writes synchronously and returns whether it worked; that result is dropped.
        editor.commit();
    }

    //取
    //要取出参数的的类型（String,Integer,Boolean,Float,Long）及默认值
    public static Object getParam(Context context, String key, Object defaultObject) {

        // The default's class picks the getter: getParam(ctx, "k", 0) boxes 0 to Integer and calls
        // getInt. A null default throws here, and an unhandled type returns null. If the key holds
        // a value of another type, SharedPreferences throws ClassCastException.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE
        );

        if ("String".equals(type))
            return sharedPreferences.getString(key, (String) defaultObject);
        else if ("Integer".equals(type))
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        else if ("Boolean".equals(type))
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        else if ("Float".equals(type))
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        else if ("Long".equals(type))
            return sharedPreferences.getLong(key, (Long) defaultObject);

        return null;
    }

}
