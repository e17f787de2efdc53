/*
 * Wraps Gson for binding and serializing, and reads single top-level values without binding a
 * class. Every parse path catches exceptions and turns blank or malformed input into null, a
 * default value or false, logging a warning where a value was asked for.
 */
package com.aldeza.action.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Gson 的封装。使用普通的 new Gson()（不要求 @Expose），所以实体中没有注解的 data 等字段也会解析。
 */
public class JsonUtil {

    /**
     * 解析失败（格式错误、类型不符、空串）时返回 null，调用方需判空
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (StringUtil.isBlank(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.w("HTTP_TAG", "json 解析失败 " + clazz.getSimpleName() + " : " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * 取 json 对象第一层 key 对应的值：字符串/数字/布尔返回其文字，对象或数组返回其 json 文本；
     * json 不是对象、key 不存在或值为 null 时返回 null
     */
    public static String getStringValue(String json, String key) {
        return getStringValue(json, key, null);
    }

    /**
     * 同上，取不到时返回 defaultValue
     */
    public static String getStringValue(String json, String key, String defaultValue) {
        if (StringUtil.isBlank(json) || key == null) {
            return defaultValue;
        }
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) {
                return defaultValue;
            }
            JsonObject object = root.getAsJsonObject();
            JsonElement value = object.get(key);
            if (value == null || value.isJsonNull()) {
                return defaultValue;
            }
            if (value.isJsonPrimitive()) {
                // getAsString returns numbers and booleans as text: key n in {"n":5} gives "5",
                // and key s in {"s":"a"} gives a without quotes.
                return value.getAsString();
            }
            // Objects and arrays come back as compact json: key o in {"o":{"x":1}} gives {"x":1}.
            return value.toString();
        } catch (Exception e) {
            LogUtil.w("HTTP_TAG", "json 解析失败 key=" + key + " : " + e.getMessage());
            return defaultValue;
        }
    }

    /**
     * 是否是 json 对象或 json 数组
     */
    public static boolean isJson(String json) {
        if (StringUtil.isBlank(json)) {
            return false;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            // A bare primitive such as 5 parses without error but is not counted as json here.
            return element.isJsonObject() || element.isJsonArray();
        } catch (Exception e) {
            return false;
        }
    }
}
