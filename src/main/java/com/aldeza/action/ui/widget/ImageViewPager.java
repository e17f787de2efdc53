/*
 * Shows a list of ImageViews, loaded from URLs or from drawable resources, in a ViewPager that can
 * loop and can auto-scroll. In recyclable mode the adapter reports size * 10000 pages and maps
 * each position back onto the real list by modulo, so swipes can continue a long way in either
 * direction. ImageViewHandler drives auto-scrolling: a delayed update message advances one page
 * and reposts itself, and page-selected events sync its counter. Drag and idle events from the
 * page-change listener pause and restart that chain. recyclable and autoScroll affect the start
 * position and the first update only if they are set before a list is supplied.
 */
package com.aldeza.action.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldeza.action.R;
import com.aldeza.action.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * ImageViewPager
 */
public class ImageViewPager extends ViewPager {
    private static final String TAG="imageViewPager";

    private Context context;

    private ImageViewPagerAdapter mAdapter;
    private List<ImageView> imageViewList;
    private ImageViewHandler handler;
    /**
     * Scale type is applied to each ImageView as it is created, so a change affects only lists
     * supplied later.
     */
    public ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_XY;
    private boolean autoScroll = false;
    private boolean recyclable = false;
    /**
     * Delay between automatic page advances; the same delay is used when restarting after a drag.
     */
    private long autoScrollDelayMillis = 2000;

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageViewPager(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        this.context = context;
        // The context must be an Activity, or this cast throws. The handler holds it weakly and
        // drops every message once it is gone or destroyed, which ends the auto-scroll chain.
        handler = new ImageViewHandler((Activity) context);
        mAdapter = new ImageViewPagerAdapter();
        setAdapter(mAdapter);
        setOnPageChangeListener(onPageChangeListener);
    }

    public void setRecyclable(boolean recyclable) {
        this.recyclable = recyclable;
    }

    public void setDisabledAutoScroll() {
        this.autoScroll = false;
    }

    public void setEnabledAutoScroll(long delayInMillis) {
        this.autoScroll = true;
        this.autoScrollDelayMillis = delayInMillis;
    }

    public void setBitmapList(List<String> bitmapList) {
        // Each call builds new ImageViews that take the place of the previous list, and the
        // adapter is then told to recount its pages.
        imageViewList = new ArrayList<>(bitmapList.size());
        for (int i = 0; i < bitmapList.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(mScaleType);
            ViewUtil.picassoLoadEmptyUrl(bitmapList.get(i), R.mipmap.ic_no_device, R.mipmap.ic_no_device,
                    false, imageView);
            imageViewList.add(imageView);
        }
        mAdapter.notifyDataSetChanged();
        if (recyclable && !bitmapList.isEmpty()) {
            // In recyclable mode the pager starts in the middle of size*10000 virtual pages at a
            // multiple of the size, so image 0 shows first. For example, 3 images start at 15000.
            // An empty list has no pages and stays at 0.
            setCurrentItem(imageViewList.size() * 10000 / 2 - imageViewList.size() * 10000 / 2 % bitmapList.size());
        } else {
            setCurrentItem(0);
        }
        if (autoScroll) {
            // MESSAGE_WHAT_UPDATE_IMAGE starts the auto-scroll chain.
            handler.sendEmptyMessageDelayed(ImageViewHandler.MESSAGE_WHAT_UPDATE_IMAGE, autoScrollDelayMillis);
        }
    }

    /**
     * Same flow as setBitmapList, except that each image is set from a drawable resource id.
     */
    public void setBitmapListLocal(List<Integer> bitmapList) {
        imageViewList = new ArrayList<>(bitmapList.size());
        for (int i = 0; i < bitmapList.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(bitmapList.get(i));
            imageView.setScaleType(mScaleType);
            imageViewList.add(imageView);
        }
        mAdapter.notifyDataSetChanged();
        if (recyclable && !bitmapList.isEmpty()) {
            // Same centred start as in setBitmapList, e.g. for 4 images 20000 - 20000 % 4 = 20000.
            setCurrentItem(imageViewList.size() * 10000 / 2 - imageViewList.size() * 10000 / 2 % bitmapList.size());
        } else {
            setCurrentItem(0);
        }
        if (autoScroll) {
            handler.sendEmptyMessageDelayed(ImageViewHandler.MESSAGE_WHAT_UPDATE_IMAGE, autoScrollDelayMillis);
        }
    }

    @Override
    public int getCurrentItem() {
        // Maps a virtual position back to a list index, e.g. 15001 with 3 images gives 1. The
        // click listener in the adapter reports this reduced index.
        return super.getCurrentItem() % imageViewList.size();
    }

    OnPageClickListener onPageClickListener;

    public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
        this.onPageClickListener = onPageClickListener;
    }

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    onPageChangedListener onPageChangedListener;

    public void setOnPageChangedListener(onPageChangedListener onPageChangedListener) {
        this.onPageChangedListener = onPageChangedListener;
    }

    public interface onPageChangedListener {
        void onPageChange(int position);
    }

    private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Page changes go through the handler so that its currentItem follows user swipes as
            // well as automatic advances.
            Message.obtain(handler, ImageViewHandler.MESSAGE_WHAT_PAGE_CHANGED, position).sendToTarget();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // The message sent on dragging does nothing in its own case. Its effect is the
                    // cancellation of pending updates at the top of handleMessage when currentItem
                    // is not 0.
                    handler.sendEmptyMessage(ImageViewHandler.MESSAGE_WHAT_KEEP_SILENT);
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    if (autoScroll) {
                        // Each return to idle posts another update, so after a drag the chain
                        // resumes only after the full delay.
                        handler.sendEmptyMessageDelayed(ImageViewHandler.MESSAGE_WHAT_UPDATE_IMAGE, autoScrollDelayMillis);
                    }
                    break;
            }
        }
    };

    class ImageViewHandler extends Handler {
        public static final int MESSAGE_WHAT_UPDATE_IMAGE = 0;
        public static final int MESSAGE_WHAT_KEEP_SILENT = 1;
        public static final int MESSAGE_WHAT_BREAK_SILENT = 2;
        public static final int MESSAGE_WHAT_PAGE_CHANGED = 3;
        private WeakReference<Activity> mActivityWeakReference;
        /**
         * Last known pager position, which is virtual in recyclable mode. Update messages advance
         * it by one, and page-changed messages overwrite it.
         */
        int currentItem = 0;

        public ImageViewHandler(Activity activity) {
            mActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivityWeakReference == null || mActivityWeakReference.get() == null || mActivityWeakReference.get().isDestroyed()) {
                return;
            }
            // When updates are already pending and currentItem is not 0, any incoming message
            // cancels them first, so only an update posted below stays queued. At position 0,
            // pending updates are kept.
            if (handler.hasMessages(MESSAGE_WHAT_UPDATE_IMAGE)) {
                if (currentItem != 0) {
                    handler.removeMessages(MESSAGE_WHAT_UPDATE_IMAGE);
                }
            }
            switch (msg.what) {
                case MESSAGE_WHAT_UPDATE_IMAGE:
                    // Advances the pager by one page. The resulting onPageSelected sends
                    // PAGE_CHANGED, which writes the same value back into currentItem.
                    setCurrentItem(++currentItem);
                    if (autoScroll) {
                        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_UPDATE_IMAGE, autoScrollDelayMillis);
                    }
                    break;
                case MESSAGE_WHAT_KEEP_SILENT:
                    break;
                // Restarts the chain after the delay when auto-scroll is on.
                case MESSAGE_WHAT_BREAK_SILENT:
                    if (autoScroll) {
                        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_UPDATE_IMAGE, autoScrollDelayMillis);
                    }
                    break;
                case MESSAGE_WHAT_PAGE_CHANGED:
                    currentItem = (int) msg.obj;
                    if (onPageChangedListener != null) {
                        // The listener receives a 1-based list index, e.g. virtual page 15002 with
                        // 3 images reports 15002 % 3 + 1 = 3.
                        onPageChangedListener.onPageChange((currentItem) % imageViewList.size() + 1);
                    }
                    break;
            }
        }
    }

    class ImageViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            if (imageViewList == null || imageViewList.size() <= 0) {
                return 0;
            } else {
                // Recyclable mode exposes 10000 virtual pages per image, e.g. 30000 for 3 images;
                // an empty or unset list gives 0 pages.
                return recyclable ? imageViewList.size() * 10000 : imageViewList.size();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Views are left in the container here; instantiateItem detaches and re-adds the shared
         * ImageView, since many virtual positions map to one view.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reduces the virtual position to a list index; the negative branch keeps the result
            // within 0 to size - 1.
            position %= imageViewList.size();
            if (position < 0) {
                position = imageViewList.size() + position;
            }
            ImageView iv = imageViewList.get(position);
            // A view can have only one parent, and the same ImageView serves every virtual
            // position with its index, so it is removed from the container before being added
            // again.
            if (iv.getParent() != null) {
                container.removeView(iv);
            }
            container.addView(iv);
            iv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onPageClickListener != null) {
                        // Reports the pager's current list index through the overridden
                        // getCurrentItem, not the position this view was instantiated for.
                        onPageClickListener.onPageClick(getCurrentItem());
                    }
                }
            });
            return iv;
        }

    }
}
