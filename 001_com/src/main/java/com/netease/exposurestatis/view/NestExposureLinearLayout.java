/*
 * An exposure LinearLayout that, before updating its own exposure, passes the change to one nested
 * Exposable found by a depth-first search of its children. On true it asks that view to recheck
 * itself; on false it clears it.
 */
package com.netease.exposurestatis.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.exposurestatis.Exposable;

public class NestExposureLinearLayout extends ExposureLinearLayout {

    public NestExposureLinearLayout(Context context) {
        super(context);
    }

    public NestExposureLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NestExposureLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setExposureVisible(boolean visible) {
        dispatchVisibility(this, visible);
        super.setExposureVisible(visible);
    }


    /**
     * Returns true once an Exposable is reached, and the search stops there, so later Exposable
     * siblings are not visited. Descendants of a non-Exposable group are searched before that
     * group's next sibling.
     */
    private boolean dispatchVisibility(ViewGroup rootView, boolean visible) {
        if (rootView != null) {
            for (int i = 0, c = rootView.getChildCount(); i < c; i++) {
                View child = rootView.getChildAt(i);
                if (child instanceof Exposable) {
                    if (visible) {
                        ((Exposable) child).checkExposure();
                    } else {
                        ((Exposable) child).setExposureVisible(false);
                    }
                    return true;
                } else if (child instanceof ViewGroup) {
                    if (dispatchVisibility((ViewGroup) child, visible)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
