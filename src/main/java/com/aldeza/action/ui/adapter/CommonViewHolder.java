/*
 * Keeps a row's inflated view together with the child views looked up by id, so each findViewById
 * runs once per row instead of on every bind. A new holder stores itself as the row's tag, and get
 * recovers it when the AdapterView passes that row back for reuse. The setters return the holder
 * so calls can be chained inside convert.
 */
package com.aldeza.action.ui.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 通用ViewHolder：缓存条目里按id找到的控件
 */
public class CommonViewHolder {

    /**
     * Child views keyed by view id, filled lazily by getView on first lookup.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private CommonViewHolder(ViewGroup parent, int layoutId) {
        // The adapters are built before their activity's context exists, so the parent's
        // context is used for inflating.
        convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // The tag is how get finds this holder again, so any recycled row passed to get must have
        // been created here or the cast fails.
        convertView.setTag(this);
    }

    public static CommonViewHolder get(View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new CommonViewHolder(parent, layoutId);
        }
        return (CommonViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // A lookup that finds nothing stores null, so an id missing from the row layout is
            // looked up again each time and the setter then has no view to act on.
            views.put(viewId, view);
        }
        // The cast is unchecked: setText on an id whose view is not a TextView fails with
        // ClassCastException at the assignment in setText.
        return (V) view;
    }

    public CommonViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public CommonViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public CommonViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
