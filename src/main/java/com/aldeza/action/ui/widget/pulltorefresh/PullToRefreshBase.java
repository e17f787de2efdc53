/*
 * The view built by the subclass's createRefreshableView sits between a header and a footer
 * TextView in a vertical LinearLayout. onInterceptTouchEvent watches the child's drags and takes
 * over the gesture once a vertical pull starts where the child cannot scroll any further.
 * onTouchEvent then sizes the header or footer with the finger through showPull, and a release
 * past mThreshold enters the refreshing state through startRefreshing, which calls the listener.
 * That state lasts until onRefreshComplete; while it is set, every touch passes through untouched
 * and no new pull can start.
 */
package com.aldeza.action.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的容器：头部提示文字 + 可刷新的View + 底部提示文字。
 * 可刷新的View在顶部时下拉(Mode.BOTH 时在底部上拉)并松手超过一定距离就调用监听器。
 * 头部和底部是容器里的兄弟View，不加到列表里，所以列表的position不会偏移。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The sign of the pull: multiplying dy by it gives a positive distance in either direction.
     */
    private static final int PULL_START = 1;
    private static final int PULL_END = -1;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing = false;
    /**
     * The least finger travel that can count as a pull.
     */
    private final int mTouchSlop;
    /** Finger distance needed to refresh on release. */
    private final int mThreshold;
    private float mInitialX, mInitialY;
    /**
     * 0 when no pull is recognised; otherwise PULL_START or PULL_END for the current gesture.
     */
    private int mPulling = 0;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64dp, for example 128 px at density 2.
        mThreshold = (int) (64 * getResources().getDisplayMetrics().density);
        mHeader = createLabel(context);
        mFooter = createLabel(context);
        // Called from this constructor, so the subclass's own field initialisers have not run yet
        // and createRefreshableView must not rely on them.
        mRefreshableView = createRefreshableView(context);
        // super.addView skips the override below, which would otherwise put the labels inside the
        // refreshable view.
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the refreshable view fill whatever the labels leave, so a
        // growing label shrinks it.
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context);

    private TextView createLabel(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setTextColor(0xff888888);
        tv.setVisibility(GONE);
        return tv;
    }

    /**
     * Children declared inside this view in a layout go into the refreshable view (a ScrollView
     * holds one).
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children of a refreshable view that is not a ViewGroup are added to this container after
        // the footer.
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        // Only one listener is active: setting either kind clears the other.
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /**
     * Shows the refreshing header without calling the listener: callers call it from inside their
     * own refresh action (DeviceShareActivity.request()).
     */
    public void setRefreshing() {
        if (!mRefreshing) {
            // Always uses the header, even in PULL_FROM_END mode, and does nothing if a refresh is
            // already showing.
            startRefreshing(PULL_START, false);
        }
    }

    public void onRefreshComplete() {
        // The owner must call this when its refresh ends, or pulls stay disabled. It also hides
        // the label after a pull that was let go too early.
        mRefreshing = false;
        mPulling = 0;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    private boolean pullsFromStart() {
        return mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH;
    }

    private boolean pullsFromEnd() {
        return mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH;
    }

    /**
     * @return PULL_START for a pull down at the top, PULL_END for a pull up at the bottom, else 0
     */
    private int pullDirection(MotionEvent ev) {
        float dy = ev.getY() - mInitialY;
        float dx = ev.getX() - mInitialX;
        // Example: with a slop of 16, dy 20 and dx 25, the move is more horizontal than vertical,
        // so there is no pull.
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return 0;
        }
        // canScrollVertically(-1) is false only when the child is already at its top.
        if (dy > 0 && pullsFromStart() && !mRefreshableView.canScrollVertically(-1)) {
            return PULL_START;
        }
        if (dy < 0 && pullsFromEnd() && !mRefreshableView.canScrollVertically(1)) {
            return PULL_END;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, touches go straight to the child.
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mPulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                mPulling = pullDirection(ev);
                // Returning true takes the rest of the gesture: the child receives a cancel, and
                // later events arrive at onTouchEvent with mPulling already set.
                return mPulling != 0;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mPulling = 0;
                // Reached when no child consumed the down; returning true keeps the moves coming
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPulling == 0) {
                    // Keeps trying until the move counts as a pull.
                    mPulling = pullDirection(ev);
                }
                if (mPulling != 0) {
                    // Math.max keeps the label at 0 when the finger moves back past where it
                    // started.
                    showPull(Math.max(0, (ev.getY() - mInitialY) * mPulling));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling != 0) {
                    // Example: threshold 128 and a pull up with dy −150 gives mPulling −1 and
                    // distance 150, which is at least 128, so it refreshes.
                    float distance = (ev.getY() - mInitialY) * mPulling;
                    // A cancel never refreshes, however far the finger went.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= mThreshold) {
                        startRefreshing(mPulling, true);
                    } else {
                        onRefreshComplete();
                    }
                }
                mPulling = 0;
                return true;
        }
        return false;
    }

    /**
     * While pulling, the label grows with the finger and tells whether letting go refreshes.
     */
    private void showPull(float distance) {
        TextView label = mPulling == PULL_START ? mHeader : mFooter;
        boolean release = distance >= mThreshold;
        if (mPulling == PULL_START) {
            label.setText(release ? "释放立即刷新" : "下拉刷新");
        } else {
            label.setText(release ? "释放立即加载" : "上拉加载更多");
        }
        ViewGroup.LayoutParams lp = label.getLayoutParams();
        // The label grows at half the finger's distance, capped at the threshold: with a threshold
        // of 128, a distance of 100 gives 50 px and 300 gives 128 px.
        lp.height = (int) Math.min(distance / 2, mThreshold);
        label.setLayoutParams(lp);
        label.setVisibility(VISIBLE);
    }

    private void startRefreshing(int direction, boolean callListener) {
        mRefreshing = true;
        TextView label = direction == PULL_START ? mHeader : mFooter;
        label.setText(direction == PULL_START ? "正在刷新..." : "正在加载...");
        ViewGroup.LayoutParams lp = label.getLayoutParams();
        // While refreshing, the label stays fixed at half the threshold.
        lp.height = mThreshold / 2;
        label.setLayoutParams(lp);
        label.setVisibility(VISIBLE);
        if (!callListener) {
            return;
        }
        // The single listener wins and is called for both directions; OnRefreshListener2 is told
        // which direction it was.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (direction == PULL_START) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
