/*
 * Binds a list of items to rows of an AdapterView. getView gets a reused or newly inflated row
 * through CommonViewHolder.get, then hands the holder, the position and the item to the subclass's
 * convert to fill that row. The list is held by reference and can be swapped with setDataList, and
 * a null list counts as empty.
 */
package com.aldeza.action.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器，子类只需实现convert
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected List<T> dataList;
    protected Context context;
    private final int layoutId;

    /**
     * @param context may be null: callers build the adapter in a field initialiser before their
     *                activity is set, so rows are inflated with the parent's context
     */
    public CommonAdapter(List<T> dataList, Context context, int layoutId) {
        this.dataList = dataList;
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Replaces only the reference and redraws attached views. A caller that changes the held list
     * in place still has to call notifyDataSetChanged itself.
     */
    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the view never asks for an item and getItem needs no
        // null check of its own.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.get(convertView, parent, layoutId);
        convert(holder, position, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(CommonViewHolder holder, int position, T t);
}
