/*
 * A two-state toggle drawn entirely in onDraw: a pill-shaped track filling the padded area and a
 * round knob at one end. A click goes through performClick to toggle. setChecked is the only place
 * the state changes; it redraws and notifies the single listener only when the value really
 * changes, including when it is set from code.
 */
package com.aldeza.action.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * 开关按钮：点击切换，开时蓝色轨道、滑块在右，关时灰色轨道、滑块在左
 */
public class SwitchButton extends View implements Checkable {

    private static final int TRACK_ON_COLOR = 0xff3cadff;    //开：蓝色
    private static final int TRACK_OFF_COLOR = 0xffcccccc;   //关：浅灰
    private static final int KNOB_COLOR = 0xffffffff;

    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Clickable so that a tap reaches performClick.
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // Toggles before super, so the checked-change listener fires first and an OnClickListener
        // run by super already sees the new state.
        toggle();
        return super.performClick();
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            // Setting the same value does nothing: no redraw and no callback.
            return;
        }
        this.checked = checked;
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content: 50dp x 30dp
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // A corner radius of half the height makes both ends semicircles.
        float r = h / 2;

        paint.setColor(checked ? TRACK_ON_COLOR : TRACK_OFF_COLOR);
        rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, r, r, paint);

        float inset = h / 10;
        float knobR = r - inset;
        // Example at density 1 with a 50×30 view and no padding: r 15, inset 3, knob radius 12,
        // knob centre x 35 when on and 15 when off, y 15.
        float cx = checked ? left + w - r : left + r;
        paint.setColor(KNOB_COLOR);
        canvas.drawCircle(cx, top + r, knobR, paint);
    }
}
