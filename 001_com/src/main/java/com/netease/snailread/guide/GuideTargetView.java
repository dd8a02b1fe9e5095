package com.netease.snailread.guide;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The part of the screen a guide points at: a marked square of the given size, placed in the
 * guide layer by a RelativeLayout rule (setAlign, e.g. RelativeLayout.ALIGN_PARENT_BOTTOM) and
 * margins. A tap on it is handed to the listener and closes the guide.
 */
public class GuideTargetView extends View {
    public interface OnTargetClickListener {
        void onTargetClick(View target);
    }

    private int width;
    private int height;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int align = -1;
    private OnTargetClickListener targetClickListener;
    GuideOverlay owner;

    public GuideTargetView(Context context) {
        super(context);
        setBackgroundColor(0x66FFFFFF);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (targetClickListener != null) {
                    targetClickListener.onTargetClick(v);
                }
                if (owner != null) {
                    owner.dismiss();
                }
            }
        });
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public void setOnTargetClickListener(OnTargetClickListener listener) {
        targetClickListener = listener;
    }

    RelativeLayout.LayoutParams buildLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(left, top, right, bottom);
        if (align >= 0) {
            params.addRule(align);
        }
        return params;
    }
}
