/*
 * Plain holder for how one menu button looks; SwipeMenuListView reads every field when it builds a
 * row's buttons.
 */
package com.aldeza.action.ui.widget.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单里的一个按钮：背景、文字、字号(sp)、文字颜色、宽度(px)
 */
public class SwipeMenuItem {

    private Drawable background;
    private String title;
    /**
     * Applied in sp, and only when it is above 0, so an item whose size is never set keeps the
     * TextView's default size.
     */
    private int titleSize;
    private int titleColor;
    /**
     * Used in pixels as the button's exact LayoutParams width; the button's height always matches
     * the row's height.
     */
    private int width;

    public SwipeMenuItem(Context context) {
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
