/*
 * A title bar inflated from a layout, with a left icon, a title, and a right slot that shows
 * either an icon or a text. Setters return this so calls can be chained. Clicks on the left and
 * right icons go to the registered listener. When no listener is set, a left click finishes the
 * hosting Activity.
 */
package com.aldeza.action.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldeza.action.R;
import com.aldeza.action.util.ViewUtil;

public class TopBar extends RelativeLayout implements View.OnClickListener {

    /**
     * Kept for inflation and for the Activity cast in onClick.
     */
    private Context mContext;

    public RelativeLayout rl_topBar;
    public RelativeLayout rl_topBar_right;

    public ImageView iv_topBar_left;
    public ImageView iv_topBar_right;
    public ImageView iv_topBar_exit;
    public TextView tv_topBar_title;
    public TextView tv_topBar_right;

    /**
     * When null, a left click finishes the Activity; a non-null listener, even the Null no-op,
     * replaces that default.
     */
    TopBarClickListener listener;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
        initEvent();
    }

    /**
     * The layout is inflated into this RelativeLayout, so each child is looked up from this view
     * after inflation.
     */
    private void init() {
        inflate(mContext, R.layout.widget_top_bar, this);
        rl_topBar = ViewUtil.$(this, R.id.rl_topBar);
        rl_topBar_right = ViewUtil.$(this, R.id.rl_topBar_right);
        iv_topBar_left = ViewUtil.$(this, R.id.iv_topBar_left);
        iv_topBar_exit = ViewUtil.$(this, R.id.iv_topBar_exit);
        iv_topBar_right = ViewUtil.$(this, R.id.iv_topBar_right);
        tv_topBar_title = ViewUtil.$(this, R.id.tv_topBar_title);
        tv_topBar_right = ViewUtil.$(this, R.id.tv_topBar_right);
    }

    private void initEvent() {
        // Only the two icons get click handling; the right-hand TextView does not.
        iv_topBar_left.setOnClickListener(this);
        iv_topBar_right.setOnClickListener(this);
    }

    public TopBar setTopBarBackgroundColor(int color) {
        rl_topBar.setBackgroundColor(color);
        return this;
    }

    public TopBar setTopBarLeftIcon(int resId) {
        iv_topBar_left.setImageResource(resId);
        return this;
    }

    public TopBar setTopBarLeftIsVisible(boolean b) {
        if (b) {
            iv_topBar_left.setVisibility(VISIBLE);
        } else {
            iv_topBar_left.setVisibility(GONE);
        }
        return this;
    }

    public TopBar setTopBarTitle(int titleId) {
        setTopBarTitle(getResources().getString(titleId));
        return this;
    }

    public TopBar setTopBarTitle(String title) {
        tv_topBar_title.setText(title);
        return this;
    }

    /**
     * Hides or shows the whole right container, icon and text together.
     */
    public TopBar setTopBarRightIsVisible(boolean b) {
        if (b) {
            rl_topBar_right.setVisibility(VISIBLE);
        } else {
            rl_topBar_right.setVisibility(GONE);
        }
        return this;
    }

    /**
     * The right slot shows the text and hides the icon, so calling this also makes the text
     * visible.
     */
    public TopBar setTopBarRightTextColor(int color) {
        setTopBarRightIsVisible(true);
        iv_topBar_right.setVisibility(GONE);
        tv_topBar_right.setVisibility(VISIBLE);
        tv_topBar_right.setTextColor(color);
        return this;
    }

    public TopBar setTopBarRightText(String rightText) {
        setTopBarRightIsVisible(true);
        iv_topBar_right.setVisibility(GONE);
        tv_topBar_right.setVisibility(VISIBLE);
        tv_topBar_right.setText(rightText);
        return this;
    }

    /**
     * Showing the icon hides the right text, so only one right element is visible at a time.
     */
    public TopBar setTopBarRightIcon(int resId) {
        setTopBarRightIsVisible(true);
        tv_topBar_right.setVisibility(GONE);
        iv_topBar_right.setVisibility(VISIBLE);
        iv_topBar_right.setImageResource(resId);
        return this;
    }

    public void setTopBarClickListener(TopBarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The switch uses R.id constants in case labels, which requires them to be compile-time
        // constants.
        switch (v.getId()) {
            case R.id.iv_topBar_left:
                // Without a listener, the left click casts mContext to Activity, so the bar must
                // then be created with an Activity context.
                if (listener != null) {
                    listener.onLeftClick();
                } else {
                    ((Activity) mContext).finish();
                }
                break;
            case R.id.iv_topBar_right:
                if (listener != null) {
                    listener.onRightClick();
                }
                break;
        }
    }

    public interface TopBarClickListener {
        void onLeftClick();

        void onRightClick();

        /**
         * A no-op listener; registering it stops the default finish on a left click.
         */
        class Null implements TopBarClickListener{
            public void onLeftClick(){}
            public void onRightClick(){}
        }
    }

}
