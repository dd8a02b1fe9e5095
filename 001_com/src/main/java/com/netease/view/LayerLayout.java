/*
 * Frame layout that shows at most one child at a time, chosen by a layer index. The index comes
 * from the ll_layerIndex attribute (default 0) and can be changed later through setLayerIndex; the
 * chosen child is VISIBLE and every other child is GONE.
 */
package com.netease.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.snailread.R;

public class LayerLayout extends FrameLayout {
    private int layerIndex = 0;

    public LayerLayout(Context context) {
        this(context, null);
    }

    public LayerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LayerLayout);
        layerIndex = typedArray.getInt(R.styleable.LayerLayout_ll_layerIndex, 0);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateChildVisibility();
    }

    /**
     * Clamps the index into -1..childCount-1 and writes it back, so getLayerIndex then returns the
     * clamped value. For example, with 3 children 5 becomes 2 and -4 becomes -1, which hides every
     * child; with no children any index becomes -1.
     */
    private void updateChildVisibility() {
        int childCount = getChildCount();

        if (layerIndex < 0) {
            layerIndex = -1;
        }

        if (layerIndex > childCount - 1) {
            layerIndex = childCount - 1;
        }

        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setVisibility(i == layerIndex ? View.VISIBLE : View.GONE);
        }
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
        updateChildVisibility();
    }

    public int getLayerIndex() {
        return layerIndex;
    }
}
