package com.netease.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of a TagFlowLayout; getView makes the view of one tag. A subclass overrides either form of
 * getView; the layout calls the FlowLayout form, which hands a TagFlowLayout parent on to the
 * other.
 */
public class FlowTagAdapter<T> {

    interface OnDataChangedListener {
        void onChanged();
    }

    private List<T> data;
    private OnDataChangedListener onDataChangedListener;

    public FlowTagAdapter(List<T> data) {
        this.data = data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.onDataChangedListener = listener;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public List<T> getData() {
        return data == null ? new ArrayList<T>() : data;
    }

    /** Rebuilds the tags of the layout this adapter is set on. */
    public void notifyDataChanged() {
        if (onDataChangedListener != null) {
            onDataChangedListener.onChanged();
        }
    }

    public View getView(FlowLayout parent, int position, T t) {
        return parent instanceof TagFlowLayout ? getView((TagFlowLayout) parent, position, t) : null;
    }

    public View getView(TagFlowLayout parent, int position, T t) {
        return null;
    }
}
