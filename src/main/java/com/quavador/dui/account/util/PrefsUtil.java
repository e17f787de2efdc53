package com.quavador.dui.account.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * 配置 sharePreference
 */
public class PrefsUtil {

    /**
     * Store a value in SharedPreferences
     *
     * @param context The Application Context
     * @param prefsFile The SharedPrefences file to store value to
     * @param key The Key for the value
     * @param val The Value to save
     */
    public static void putPref(Context context, String prefsFile,
                               String key, Object val) {
        SharedPreferences settings = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Types are tested in order; any other type is stored as its toString(). val must not be
        // null.
        if(val instanceof String) {
            editor.putString(key, (String)val);
        }else if(val instanceof Integer) {
            editor.putInt(key, (Integer)val);
        }else if(val instanceof Boolean) {
            editor.putBoolean(key, (Boolean)val);
        }else if(val instanceof Float) {
            editor.putFloat(key, (Float)val);
        }else if(val instanceof Long) {
            editor.putLong(key, (Long)val);
        }else {
            editor.putString(key, val.toString());
        }
        applyEdit(editor);
    }

    /**
     * apply() writes to disk asynchronously, while commit() blocks until written.
     */
    private static void applyEdit(final SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Gets a value from SharedPreferences
     *
     * @param context The Application Context
     * @param prefsFile The SharedPrefences file to read the value from
     * @param key The Key for the value
     * @param defaultVal The default value if the key is not in preferences
     * @return The value from SharedPrefences, or null if the default value is not of a supported type
     */
    public static Object getPref(Context context, String prefsFile,
                                 String key, Object defaultVal) {
        SharedPreferences settings = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        // The default's type picks the getter, so a key stored under another type throws
        // ClassCastException. A null or unsupported default always returns null, even if the key
        // exists. Values stored through toString come back only with a String default.
        if(defaultVal instanceof String) {
            return settings.getString(key, (String)defaultVal);
        }else if(defaultVal instanceof Integer) {
            return settings.getInt(key, (Integer)defaultVal);
        }else if(defaultVal instanceof Boolean) {
            return settings.getBoolean(key, (Boolean)defaultVal);
        }else if(defaultVal instanceof Float) {
            return settings.getFloat(key, (Float)defaultVal);
        }else if(defaultVal instanceof Long) {
            return settings.getLong(key, (Long)defaultVal);
        }
        return null;
    }

    /**
     * Clear shared preferences
     *
     * @param context The Application Context
     * @param prefsFile The SharedPrefences file to clear
     */
    public static void clearPrefs(Context context, String prefsFile) {
        SharedPreferences settings = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        applyEdit(editor);
    }
}
