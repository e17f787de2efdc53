/*
 * Pull-to-refresh list fragment whose factory hook returns a new PullToRefreshListView built from
 * the host activity, ignoring the inflater and saved state.
 */
package com.aldeza.action.ui.widget.pulltorefresh;

import android.os.Bundle;
import android.view.LayoutInflater;

public class PullToRefreshListFragment extends PullToRefreshBaseListFragment<PullToRefreshListView> {

	@Override
	protected PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {
		return new PullToRefreshListView(getActivity());
	}
}
