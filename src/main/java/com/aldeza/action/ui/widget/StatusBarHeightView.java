/*
 * A spacer view whose height is set in pixels from code; a height of 0 collapses it.
 */
package com.aldeza.action.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 占位状态栏高度的View，高度由setStatusBarHeight设置
 */
public class StatusBarHeightView extends View {

    public StatusBarHeightView(Context context) {
        super(context);
    }

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param height 高度(px)，0 时不占位
     */
    public void setStatusBarHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Before the view has layout params, for example when it is not yet added to a parent, new
        // params are made with full width. Otherwise only the height changes and the width is
        // kept.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
        }
        // Setting the params again is what makes the parent lay the view out at the new height.
        setLayoutParams(lp);
    }
}
