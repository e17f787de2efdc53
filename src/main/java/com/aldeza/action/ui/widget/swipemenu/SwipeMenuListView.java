/*
 * Adds per-row swipe menus to a ListView by wrapping the caller's adapter. Each row becomes a
 * MenuRow that holds the adapter's view plus a strip of buttons just past its right edge. Touch
 * handling decides on the first clear move whether the gesture is a sideways swipe on a row that
 * has a menu. If it is, the list takes the gesture from the list and its parents, slides that row
 * with the finger, and on release snaps it fully open or closed. At most one row is open at a
 * time, tracked in mOpenRow, and a button tap closes its row before the listener is called.
 */
package com.aldeza.action.ui.widget.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * 左滑显示菜单按钮的ListView。每行的菜单在该行getView之后由当前的SwipeMenuCreator生成，
 * 所以适配器可以在convert里按行切换creator(null表示该行没有菜单)。
 * 放在ScrollView里时会测量出全部行的高度。
 */
public class SwipeMenuListView extends ListView {

    /**
     * Receives the adapter position of the row, the SwipeMenu built for that row, and the index of
     * the tapped button within that menu's items.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Shared by all rows: MenuAdapter.getView calls it once per row, each time on a fresh
     * SwipeMenu.
     */
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    /**
     * Minimum finger travel, in pixels, before a move counts as either a swipe or a vertical
     * scroll.
     */
    private final int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * The touched row's offset at ACTION_DOWN, so dragging an already open row continues from its
     * open position rather than from 0.
     */
    private int mDownOffset;
    private boolean mSwiping;
    /**
     * Set once vertical travel wins, so the rest of that gesture can never become a swipe, even if
     * it later drifts sideways.
     */
    private boolean mScrollingVertically;
    /**
     * mTouchRow is the row under the current gesture, or null; mOpenRow is the single row left
     * open, or null.
     */
    private MenuRow mTouchRow;
    private MenuRow mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Null is passed through unwrapped. Any other adapter is wrapped so that every row comes
        // back as a MenuRow.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Inside a ScrollView the height is unspecified: measure every row instead of one.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // A MeasureSpec keeps its size in 30 bits, so MAX_VALUE shifted right by 2 fits.
            // Measuring AT_MOST that size makes ListView measure every row and report their summed
            // height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /* ---------------- 手势 ---------------- */

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        mScrollingVertically = false;
        // pointToPosition gives an adapter position, and subtracting getFirstVisiblePosition turns
        // it into a child index. For example, touching position 12 while position 10 is the first
        // visible row gives child 2.
        int position = pointToPosition((int) mDownX, (int) mDownY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        // Children that are not MenuRow, such as header views added to the list, leave mTouchRow
        // null, so they never swipe.
        mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
        // Touching anywhere else closes the row that is open.
        if (mOpenRow != null && mOpenRow != mTouchRow) {
            mOpenRow.setOffset(0);
            mOpenRow = null;
        }
        // Read after the close above: touching the open row keeps its offset of menuWidth, and any
        // other row starts from its own offset.
        mDownOffset = mTouchRow == null ? 0 : mTouchRow.offset;
    }

    /**
     * A swipe starts when the finger moves sideways first, on a row that has a menu.
     */
    private boolean startsSwipe(MotionEvent ev) {
        if (mTouchRow == null || mTouchRow.menuWidth == 0 || mScrollingVertically) return false;
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // Ties go to vertical scrolling. With a slop of 8, dx 12 and dy 5 start a swipe, while dx
        // 5 and dy 12 mark the gesture as vertical. dx 6 and dy 3 settles nothing, so the next
        // move is checked again.
        if (dy > mTouchSlop && dy >= dx) {
            mScrollingVertically = true;
            return false;
        }
        return dx > mTouchSlop && dx > dy;
    }

    private void beginSwipe() {
        mSwiping = true;
        // Stops ancestors, such as a ScrollView or a pull-to-refresh container, from intercepting
        // the rest of this gesture.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        } else if (action == MotionEvent.ACTION_MOVE && !mSwiping && startsSwipe(ev)) {
            beginSwipe();
            // Returning true takes the gesture from the row's child views, which receive
            // ACTION_CANCEL. Later events go to onTouchEvent, where mSwiping is already true.
            return true;
        }
        return super.onInterceptTouchEvent(ev) || mSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // ACTION_DOWN reaches here only when no child took it. Calling onDown a second time
            // for the same event leaves the same state.
            onDown(ev);
        }
        // This path runs when the list itself already owns the gesture, so onInterceptTouchEvent
        // is not consulted and the swipe decision is made here.
        if (!mSwiping && action == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            beginSwipe();
            // The list stops its own press and scroll handling for this gesture.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            // The copy made by obtain is recycled here; ev itself still belongs to the caller.
            cancel.recycle();
        }
        // Until a swipe begins, every event goes to ListView, so normal scrolling, clicks and long
        // presses keep working.
        if (!mSwiping) {
            return super.onTouchEvent(ev);
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left grows the offset: a press at x 300 with offset 0, now at
                // x 220, gives 80. setOffset clamps the result to the range 0..menuWidth.
                mTouchRow.setOffset((int) (mDownOffset + mDownX - ev.getX()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the menu width it opens fully, otherwise it closes.
                boolean open = mTouchRow.offset > mTouchRow.menuWidth / 2;
                // With two 120-pixel buttons, menuWidth is 240, so a release at offset 130 snaps
                // to 240 and a release at 110 snaps to 0.
                mTouchRow.setOffset(open ? mTouchRow.menuWidth : 0);
                // Recording the open row lets the next press on another row, a button tap, or a
                // rebind of this row close it or forget it.
                mOpenRow = open ? mTouchRow : null;
                mSwiping = false;
                break;
        }
        // Once swiping, every event is consumed here and none reach ListView, so a swipe cannot
        // also scroll the list or click a row.
        return true;
    }

    /* ---------------- 行和菜单 ---------------- */

    /**
     * A row: the adapter's view, with the menu buttons laid out just past its right edge. offset
     * slides both to the left.
     */
    private class MenuRow extends ViewGroup {
        /**
         * The view that the wrapped adapter returned; it is handed back to that adapter as
         * convertView when the row is reused.
         */
        View content;
        final LinearLayout menuView;
        /**
         * Pixels the row is slid to the left, kept within 0..menuWidth by setOffset; 0 is closed
         * and menuWidth is fully open.
         */
        int offset;
        int menuWidth;
        /**
         * Updated on every bind and read by the button listeners at click time, so a recycled row
         * reports the position it shows now.
         */
        int position;

        MenuRow(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            addView(menuView);
        }

        /**
         * Swaps content only when the adapter returned a different view, so a reused convertView
         * stays attached; the buttons are rebuilt every time.
         */
        void bind(View newContent, final SwipeMenu menu, final int position) {
            this.position = position;
            if (content != newContent) {
                if (content != null) removeView(content);
                content = newContent;
                addView(content, 0);
            }
            // Old buttons are always dropped because each bind may receive a different menu for
            // this row.
            menuView.removeAllViews();
            menuWidth = 0;
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.getBackground());
                button.setText(item.getTitle());
                if (item.getTitleSize() > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                button.setTextColor(item.getTitleColor());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row closes and is no longer marked open before the listener runs, so
                        // the listener sees a closed row.
                        setOffset(0);
                        mOpenRow = null;
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(MenuRow.this.position, menu, index);
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
                // menuWidth is the sum of the items' widths; widths 150 and 200 give 350, which is
                // the farthest the row can slide.
                menuWidth += item.getWidth();
            }
            // Rebinding always closes the row; MenuAdapter then clears mOpenRow if this row was
            // the open one.
            offset = 0;
            // A new set of buttons can change menuWidth, so the row needs a fresh measure and
            // layout, not just setOffset.
            requestLayout();
        }

        void setOffset(int newOffset) {
            // Clamping keeps the row between closed and fully open: with menuWidth 240, -30
            // becomes 0 and 300 becomes 240.
            offset = Math.max(0, Math.min(menuWidth, newOffset));
            // Children are moved directly without requestLayout, so dragging only repositions
            // views and never remeasures them.
            placeChildren();
        }

        private void placeChildren() {
            int w = getWidth();
            int h = getHeight();
            // Content shifts left by offset and the menu begins where the content now ends: a
            // width of 1080 and an offset of 240 put the content at -240..840 and the menu at
            // 840..1080.
            if (content != null) content.layout(-offset, 0, w - offset, h);
            menuView.layout(w - offset, 0, w - offset + menuWidth, h);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // bind sets content before getView returns the row, so content is non-null by the time
            // ListView measures the row.
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // When the adapter's view has no LayoutParams, its height is measured as WRAP_CONTENT.
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height);
            content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), childHeightSpec);
            int h = content.getMeasuredHeight();
            // The menu is forced to menuWidth wide and to exactly the content's height, so the
            // buttons fill the row vertically.
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            setMeasuredDimension(w, h);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Layout only repositions children from the stored offset, so a relayout keeps an open
            // row open.
            placeChildren();
        }
    }

    /**
     * Wraps the caller's adapter; positions and ids are passed through unchanged.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A convertView from ListView's recycler is a MenuRow this adapter returned earlier; a
            // null convertView gets a fresh MenuRow.
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            // Passing row.content lets the wrapped adapter recycle its own view as usual; a fresh
            // row passes null.
            View content = mAdapter.getView(position, row.content, parent);
            // Read after the adapter's getView, which may have just set the creator for this row.
            SwipeMenu menu = new SwipeMenu();
            if (mMenuCreator != null) {
                // With no creator the menu stays empty, menuWidth is 0, and startsSwipe refuses to
                // swipe this row.
                mMenuCreator.create(menu);
            }
            row.bind(content, menu, position);
            // bind has just closed this row, so mOpenRow is cleared to keep it matching the row
            // that is actually shown open.
            if (row == mOpenRow) {
                mOpenRow = null;
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its notifyDataSetChanged refreshes
            // this list.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass through unchanged, so a MenuRow is reused only at positions of the
            // same wrapped type, and its content stays a valid convertView for the wrapped
            // adapter.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
