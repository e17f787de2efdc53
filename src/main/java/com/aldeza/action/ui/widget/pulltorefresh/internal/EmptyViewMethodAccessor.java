/*
 * Contract exposing two empty-view setters, a public one and an internal one.
 */
package com.aldeza.action.ui.widget.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyView(View emptyView);

    public void setEmptyViewInternal(View emptyView);
}
