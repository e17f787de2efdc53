/*
 * Stores typed values and json-encoded maps in one private SharedPreferences file. put picks the
 * editor method from the value's runtime type, and get picks the reader from the default's type,
 * so the two must match. Reading a key with a default of another type throws ClassCastException
 * from SharedPreferences. The map helpers keep a whole HashMap as one json string, and the
 * single-entry putMap reads, changes and rewrites it. All writes use apply, so they reach disk
 * asynchronously.
 */
package com.aldeza.action.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.aldeza.action.App;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences 的封装，所有数据存在同一个文件中。
 * 值按类型存取：String、Integer、Boolean、Float、Long 按原类型保存，其它对象保存其 toString()。
 */
public class SPUtil {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getSp() {
        return App.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据；value 为 null 时删除该 key
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types, such as Double or Short, are saved as their toString text and must be
            // read back with a String default.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * 读取数据，按默认值的类型读取并返回（默认值为 Boolean 时返回 Boolean，以此类推）；
     * 没有保存过时返回默认值
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = getSp();
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue == null) {
            return sp.getString(key, null);
        } else {
            return sp.getString(key, defaultValue.toString());
        }
    }

    public static void remove(String key) {
        getSp().edit().remove(key).apply();
    }

    /**
     * 读取以 json 保存的 Map，没有保存过或内容无法解析时返回 null
     */
    public static <T> HashMap<String, T> getMap(String key, Class<T> clazz) {
        String json = getSp().getString(key, null);
        if (StringUtil.isBlank(json)) {
            return null;
        }
        // Giving Gson the parameterized type makes it decode values as clazz instead of its own
        // generic maps for objects.
        Type type = TypeToken.getParameterized(HashMap.class, String.class, clazz).getType();
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            LogUtil.w("HTTP_TAG", "SP 中的 map 解析失败 key=" + key);
            return null;
        }
    }

    /**
     * 往保存的 Map 中加入（或替换）一个键值对
     */
    @SuppressWarnings("unchecked")
    public static <T> void putMap(String key, String mapKey, T mapValue) {
        // The new value's class is the element type used to decode the existing entries; a null
        // value falls back to Object.
        Class<T> clazz = (Class<T>) (mapValue == null ? Object.class : mapValue.getClass());
        HashMap<String, T> map = getMap(key, clazz);
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(mapKey, mapValue);
        putMap(key, map);
    }

    /**
     * 用 json 保存整个 Map，覆盖原来的内容
     */
    public static <T> void putMap(String key, Map<String, T> map) {
        getSp().edit().putString(key, new Gson().toJson(map)).apply();
    }
}
