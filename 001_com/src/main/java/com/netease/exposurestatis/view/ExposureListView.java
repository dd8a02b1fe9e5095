/*
 * A ListView marked as Exposable. Its scroll listener setter forwards to ListView unchanged, and
 * calls to its two Exposable methods have no effect on it.
 */
package com.netease.exposurestatis.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.netease.exposurestatis.Exposable;

public class ExposureListView extends ListView implements Exposable {

    public ExposureListView(Context context) {
        super(context);
    }

    public ExposureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExposureListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        super.setOnScrollListener(l);
    }

    @Override
    public void setExposureVisible(boolean exposed) {

    }

    @Override
    public void checkExposure() {

    }
}
