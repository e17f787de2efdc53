/*
 * Looks up string resources through the app-wide context, so callers need no context of their own.
 */
package com.aldeza.action.util;

import com.aldeza.action.App;

public class ValueUtil {

    public static String getString(int stringId) {
        return App.getContext().getString(stringId);
    }
}
