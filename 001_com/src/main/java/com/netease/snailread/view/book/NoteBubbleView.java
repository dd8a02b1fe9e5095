package com.netease.snailread.view.book;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.snailread.R;

import java.util.List;

/**
 * Bubble shown over the page for a tapped note: the note's action (its comment) and its labels,
 * placed above the marked text (below it when there is no room above). The view covers the page,
 * so a tap beside the bubble removes it; a tap on the bubble goes to the bubble click listener.
 */
public class NoteBubbleView extends FrameLayout {

    public interface OnBubbleClickListener {
        void onBubbleClick(View view);
    }

    public interface OnRemoveListener {
        void onRemove();
    }

    private final TextView bubbleText;
    private OnBubbleClickListener bubbleClickListener;
    private OnRemoveListener removeListener;
    private int anchorX;
    private int anchorY;
    private final Rect anchorRect = new Rect();

    public NoteBubbleView(Context context) {
        super(context);
        bubbleText = new TextView(context);
        bubbleText.setBackgroundResource(R.drawable.book_text_note_pop_bg);
        bubbleText.setTextColor(0xff333333);
        bubbleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.book_note_padding);
        bubbleText.setPadding(padding, padding, padding, padding);
        bubbleText.setMaxWidth(context.getResources().getDimensionPixelSize(R.dimen.book_note_popup_width));
        bubbleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bubbleClickListener != null) {
                    bubbleClickListener.onBubbleClick(v);
                }
            }
        });
        addView(bubbleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnClickListener(OnBubbleClickListener listener) {
        this.bubbleClickListener = listener;
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        this.removeListener = listener;
    }

    /** The note's text and its labels, one line each after the text. */
    public void setContent(String action, List<String> tags) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(action)) {
            sb.append(action);
        }
        if (tags != null) {
            for (String tag : tags) {
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append('#').append(tag);
            }
        }
        bubbleText.setText(sb.toString());
    }

    public CharSequence getContent() {
        return bubbleText.getText();
    }

    /** Places the bubble at x over the marked text's rectangle; y is the tap's height. */
    public void show(int x, int y, Rect rect) {
        anchorX = x;
        anchorY = y;
        if (rect != null) {
            anchorRect.set(rect);
        } else {
            anchorRect.set(x, y, x, y);
        }
        setVisibility(VISIBLE);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = bubbleText.getMeasuredWidth();
        int h = bubbleText.getMeasuredHeight();
        int width = right - left;
        int l = Math.max(0, Math.min(anchorX - w / 2, width - w));
        int t = anchorRect.top - h;
        if (t < 0) {
            t = anchorRect.bottom;
        }
        bubbleText.layout(l, t, l + w, t + h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches beside the bubble reach here: they close it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            remove();
        }
        return true;
    }

    /** Takes the bubble off the page and tells the remove listener. */
    public void remove() {
        setVisibility(GONE);
        if (removeListener != null) {
            removeListener.onRemove();
        }
    }
}
