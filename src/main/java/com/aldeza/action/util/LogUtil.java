/*
 * Wraps android.util.Log so that each message gets the caller's thread, class, method, file and
 * line appended, and is written under both the given tag and the app-wide tag. Each of the six
 * level methods follows the same shape: check isDebug, turn a null message into an empty one, log
 * under the tag, then log again under APP_TAG unless the two tags are equal. getFunctionName finds
 * the caller by walking the current stack past the logging frames.
 */
package com.aldeza.action.util;

import android.util.Log;

public class LogUtil {
    public static final String HTTP_TAG = "HTTP_TAG";
    public static final String BLE_TAG = "BLE_TAG";
    public static final String MQTT_TAG = "MQTT_TAG";
    public static final String REPEAT_TAG = "REPEAT_TAG";

    /**
     * Default tag for the one-argument methods and for the second copy of every tagged message; it
     * is taken from AppUtil.getPackageName() when the class loads.
     */
    private final static String APP_TAG = AppUtil.getPackageName();
    /**
     * A compile-time constant: while it is true every call logs, and if set to false every level
     * method does nothing.
     */
    public static final boolean isDebug = true;

    /**
     * Returns the first stack frame that is not native and belongs to neither Thread nor LogUtil,
     * which is the code that called a LogUtil method. It is formatted as the thread name followed
     * by class.method(file:line) in square brackets.
     */
    private static String getFunctionName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts != null) {
            for (StackTraceElement st : sts) {
                if (st.isNativeMethod()) {
                    continue;
                }
                if (st.getClassName().equals(Thread.class.getName())) {
                    continue;
                }
                if (st.getClassName().equals(LogUtil.class.getName())) {
                    continue;
                }
                // Parentheses in the thread name become braces, so the only parentheses left in
                // the text are those around the file and line. When every frame is skipped, the
                // method returns null, which then appears as the text "null" after the message.
                return "[ Thread:" + Thread.currentThread().getName().replace("(", "{").replace(")", "}")
                        + ", at " + st.getClassName() + "." + st.getMethodName() + "(" + st.getFileName()
                        + ":" + st.getLineNumber() + ")" + " ]";
            }
        }
        return null;
    }

    public static void v(Object msg) {
        v(APP_TAG, msg);
    }

    /**
     * Logs the message once under tag and, when tag differs from APP_TAG, a second time under
     * APP_TAG, so filtering by either tag finds it. A null msg logs an empty body with just the
     * caller location. The other level methods below repeat this shape with their own Log level.
     */
    public static void v(String tag, Object msg) {
        if (isDebug) {
            if (msg != null) {
                Log.v(tag, getMsgFormat(msg.toString()));
                if (!APP_TAG.equals(tag)) {
                    Log.v(APP_TAG, getMsgFormat(msg.toString()));
                }
            } else {
                Log.v(tag, getMsgFormat(""));
                if (!APP_TAG.equals(tag)) {
                    Log.v(APP_TAG, getMsgFormat(""));
                }
            }
        }
    }

    public static void i(Object msg) {
        i(APP_TAG, msg);
    }

    public static void i(String tag, Object msg) {
        if (isDebug) {
            if (msg != null) {
                Log.i(tag, getMsgFormat(msg.toString()));
                if (!APP_TAG.equals(tag)) {
                    Log.i(APP_TAG, getMsgFormat(msg.toString()));
                }
            } else {
                Log.i(tag, getMsgFormat(""));
                if (!APP_TAG.equals(tag)) {
                    Log.i(APP_TAG, getMsgFormat(""));
                }
            }
        }
    }

    public static void d(Object msg) {
        d(APP_TAG, msg);
    }

    public static void d(String tag, Object msg) {
        if (isDebug) {
            if (msg != null) {
                Log.d(tag, getMsgFormat(msg.toString()));
                if (!APP_TAG.equals(tag)) {
                    Log.d(APP_TAG, getMsgFormat(msg.toString()));
                }
            } else {
                Log.d(tag, getMsgFormat(""));
                if (!APP_TAG.equals(tag)) {
                    Log.d(APP_TAG, getMsgFormat(""));
                }
            }
        }
    }

    public static void w(Object msg) {
        w(APP_TAG, msg);
    }

    public static void w(String tag, Object msg) {
        if (isDebug) {
            if (msg != null) {
                Log.w(tag, getMsgFormat(msg.toString()));
                if (!APP_TAG.equals(tag)) {
                    Log.w(APP_TAG, getMsgFormat(msg.toString()));
                }
            } else {
                Log.w(tag, getMsgFormat(""));
                if (!APP_TAG.equals(tag)) {
                    Log.w(APP_TAG, getMsgFormat(""));
                }
            }
        }
    }

    public static void e(Object msg) {
        e(APP_TAG, msg);
    }

    public static void e(String tag, Object msg) {
        if (isDebug) {
            if (msg != null) {
                Log.e(tag, getMsgFormat(msg.toString()));
                if (!APP_TAG.equals(tag)) {
                    Log.e(APP_TAG, getMsgFormat(msg.toString()));
                }
            } else {
                Log.e(tag, getMsgFormat(""));
                if (!APP_TAG.equals(tag)) {
                    Log.e(APP_TAG, getMsgFormat(""));
                }
            }
        }
    }

    public static void wtf(Object msg) {
        wtf(APP_TAG, msg);
    }

    public static void wtf(String tag, Object msg) {
        if (isDebug) {
            if (msg != null) {
                Log.wtf(tag, getMsgFormat(msg.toString()));
                if (!APP_TAG.equals(tag)) {
                    Log.wtf(APP_TAG, getMsgFormat(msg.toString()));
                }
            } else {
                Log.wtf(tag, getMsgFormat(""));
                if (!APP_TAG.equals(tag)) {
                    Log.wtf(APP_TAG, getMsgFormat(""));
                }
            }
        }
    }

    /**
     * Puts the caller location on its own line after the message; this runs once for each copy, so
     * a tagged message walks the stack twice.
     */
    private static String getMsgFormat(String msg) {
        return msg + "\n" + getFunctionName();
    }

    /**
     * Formats one pair for use inside messages; for example, print("id", "7") gives " {id=7} ",
     * spaces included.
     */
    public static String print(String key, String value) {
        return " {" + key + "=" + value + "} ";
    }
}
