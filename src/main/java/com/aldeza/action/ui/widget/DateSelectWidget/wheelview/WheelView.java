/*
 * Draws a vertical wheel of five rows from a WheelAdapter, with the current item between two
 * lines. Touches go to a GestureDetector: drags call doScroll directly, flings start a Scroller
 * that computeScroll reads each frame and feeds into doScroll, and taps jump to the tapped row.
 * doScroll and setCurrentItem are the only methods that change the current item, and both notify
 * changing listeners. Scroll listeners hear when a drag or fling starts and ends, and
 * finishScrolling snaps the partial offset back to zero.
 */
package com.aldeza.action.ui.widget.DateSelectWidget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：显示当前项和上下各两项。拖动、快速滑动或点击某一项来改变当前项。
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    private static final int CURRENT_TEXT_COLOR = 0xff333333;
    private static final int OTHER_TEXT_COLOR = 0xffaaaaaa;
    private static final int LINE_COLOR = 0xff3cadff;

    private WheelAdapter adapter;
    /**
     * An index into the adapter, kept within 0 to count − 1 whenever the adapter has items.
     */
    private int currentItem = 0;
    /** Offset of the items in px; positive moves them down. Kept within half an item height. */
    private float scrollOffset = 0;
    /**
     * Set from the first drag or fling until finishScrolling, so that start and finish are each
     * reported once per gesture.
     */
    private boolean scrolling = false;
    /**
     * The last Scroller y already applied. Fling positions are absolute from 0, so each step
     * applies only the difference.
     */
    private int lastFlingY;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    private final Scroller scroller;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(density);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        if (currentItem >= count) {
            // Example: the day wheel switching from 31 to 28 items moves item 30 to 27 and tells
            // the change listeners.
            setCurrentItem(Math.max(0, count - 1));
        }
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) return;
        // Clamps the index: −5 becomes 0 and count + 3 becomes count − 1.
        index = Math.max(0, Math.min(count - 1, index));
        // Drops any partial drag so the chosen item sits centred.
        scrollOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        // The height split into five equal rows, for example 200 px gives 40 px. It is 0 before
        // layout.
        return getHeight() / (float) VISIBLE_ITEMS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // With wrap_content the wheel is 80dp wide and 40dp per row × 5 = 200dp tall. resolveSize
        // keeps exact sizes and caps at at-most limits.
        setMeasuredDimension(resolveSize((int) (80 * density), widthMeasureSpec),
                resolveSize((int) (40 * density * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The two lines mark the top and bottom of the centre row.
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, linePaint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, linePaint);
        int count = getItemsCount();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moves the baseline so that the text's glyphs are centred on the row's y rather than
        // sitting on it.
        float baseline = -(fm.ascent + fm.descent) / 2;
        // Runs from −3 to 3, one row past each visible edge, so an item sliding in while the
        // offset is not zero is already drawn.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) continue;
            String text = adapter.getItem(index);
            if (text == null) continue;
            textPaint.setColor(i == 0 ? CURRENT_TEXT_COLOR : OTHER_TEXT_COLOR);
            // Example: with h = 40, centre 100 and offset 10, row i = −1 is drawn at 70 plus the
            // baseline shift.
            canvas.drawText(text, centerX, centerY + i * h + scrollOffset + baseline, textPaint);
        }
    }

    /**
     * Moves the items by delta px and steps the current item whenever half an item is passed.
     *
     * @return true when stopped at the first or last item
     */
    private boolean doScroll(float delta) {
        int count = getItemsCount();
        if (count == 0) return true;
        float h = itemHeight();
        // Example: with h = 40, offset 0 and delta +25, the offset becomes 25, which is over 20,
        // so the item decreases and the offset becomes −15. Dragging down brings earlier items to
        // the centre, and the loops let one large fling step cross several items.
        scrollOffset += delta;
        int item = currentItem;
        while (scrollOffset > h / 2 && item > 0) {
            item--;
            scrollOffset -= h;
        }
        while (scrollOffset < -h / 2 && item < count - 1) {
            item++;
            scrollOffset += h;
        }
        boolean atEnd = false;
        // Going past the first or last item is not allowed: the offset is pinned to 0 and atEnd is
        // returned so that computeScroll can stop the fling.
        if ((item == 0 && scrollOffset > 0) || (item == count - 1 && scrollOffset < 0)) {
            scrollOffset = 0;
            atEnd = true;
        }
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, item);
            }
        }
        invalidate();
        return atEnd;
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        scrollOffset = 0;
        invalidate();
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingFinished(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops an enclosing scroll container from taking over the vertical drag partway
            // through.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // When no fling is running, the drag has ended here, so snap and report finish. A running
        // fling is finished later by computeScroll.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            finishScrolling();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing; it only does work while a fling is running.
        if (scroller.isFinished()) return;
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            boolean atEnd = doScroll(y - lastFlingY);
            lastFlingY = y;
            if (atEnd) {
                // Stops the fling once it hits the first or last item, so it does not keep pushing
                // against the bound.
                scroller.forceFinished(true);
            }
            // Asks for the next frame so computeScroll runs again.
            postInvalidateOnAnimation();
        }
        if (scroller.isFinished()) {
            finishScrolling();
        }
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops any running fling. Returning true keeps the detector tracking the rest
            // of the gesture.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is the old y minus the new y, so it is negated: a finger moving down gives
            // a positive delta.
            doScroll(-distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            lastFlingY = 0;
            // The fling starts at y 0 with an effectively unbounded range; doScroll enforces the
            // real ends.
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Example: height 200, h 40, a tap at y 150 gives 1.25, which rounds to 1, the next
            // item; a tap at y 10 gives −2.25, which rounds to −2.
            int offset = Math.round((e.getY() - getHeight() / 2f) / itemHeight());
            int index = currentItem + offset;
            if (index >= 0 && index < getItemsCount()) {
                for (OnWheelClickedListener l : clickingListeners) {
                    // Click listeners are told before the change listeners that setCurrentItem
                    // then notifies.
                    l.onItemClicked(WheelView.this, index);
                }
                setCurrentItem(index);
            }
            return true;
        }
    };
}
