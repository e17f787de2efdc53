/*
 * Replaces the ListView that ListFragment inflates with a pull-to-refresh wrapper that a subclass
 * builds, in the same slot. onCreateView runs the superclass inflation first and finds
 * android.R.id.list. It then removes that list, asks onCreatePullToRefreshListView for the
 * wrapper, and inserts the wrapper at the removed list's child index.
 */
package com.aldeza.action.ui.widget.pulltorefresh;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListFragment whose list is swapped for the pull-to-refresh view a subclass supplies. The
 * inner list carries android.R.id.list, so ListFragment's own list methods reach it.
 */
public abstract class PullToRefreshBaseListFragment<T extends PullToRefreshBase<? extends AbsListView>> extends ListFragment {

    private T mPullToRefreshListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        ListView lv = (ListView) layout.findViewById(android.R.id.list);
        ViewGroup parent = (ViewGroup) lv.getParent();
        int lvIndex = parent.indexOfChild(lv);
        parent.removeViewAt(lvIndex);
        mPullToRefreshListView = onCreatePullToRefreshListView(inflater, savedInstanceState);
        // Reusing lvIndex and the removed list's LayoutParams gives the wrapper the list's old
        // position and size inside parent, and leaves the other children in their order.
        parent.addView(mPullToRefreshListView, lvIndex, lv.getLayoutParams());
        return layout;
    }

    protected abstract T onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState);
}
