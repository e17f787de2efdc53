/*
 * Builds a button background shape whose stroke width and corner radius go through DimenUtil, so
 * both scale with screen density.
 */
package com.aldeza.action.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableUtil {
    /**
     * 主题蓝，与状态栏颜色一致
     */
    private static final int BLUE = 0xff3195cb;

    /**
     * 白底、蓝色描边的圆角背景（按钮用），每次返回新的实例
     */
    public static Drawable blueStroke() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.WHITE);
        // A one dp stroke in BLUE; at density 3 this is 3 pixels.
        drawable.setStroke(DimenUtil.dip2px(1), BLUE);
        drawable.setCornerRadius(DimenUtil.dip2px(22));
        return drawable;
    }
}
