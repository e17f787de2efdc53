/*
 * Converts dp and sp values to whole pixels using the app's display metrics.
 */
package com.aldeza.action.util;

import com.aldeza.action.App;

/**
 * dp、sp 转像素，按 App 的屏幕密度计算，四舍五入
 */
public class DimenUtil {

    public static int dip2px(int dpValue) {
        float scale = App.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 1 dp at density 2.75 gives 3.25, which
        // becomes 3.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(int spValue) {
        float fontScale = App.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
