package com.netease.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.snailread.R;

/**
 * Text that shows at most maxCollapsedLines lines with a toggle below it; the toggle animates the
 * view open to the full text and back. As in ExpandableFrameView, expanded == true means the text
 * is limited (collapsed), and listeners receive !expanded as "is expanding".
 * Children with ids expandable_text and expand_collapse are used when the layout gives them, and
 * created otherwise.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    /**
     * Every expand callback the screens use. All have empty defaults, so a listener implements
     * only those it needs; the sub-interfaces below are the names the screens use for it.
     */
    public interface OnExpandStateChangeListener {
        /** The animation ended; isExpanded is true when the full text shows. */
        default void onExpandStateChanged(TextView textView, boolean isExpanded) {
        }

        /** Each step of the animation. */
        default void onExpandStateUpdate(TextView textView, boolean isExpanding) {
        }

        default void onExpandStart(TextView textView, boolean isExpanding) {
        }

        default void onExpandEnd(TextView textView, boolean isExpanded) {
        }

        /** The toggle was clicked; expanded tells the new state. */
        default void onExpandToggled(TextView textView, boolean expanded) {
        }

        default void onExpanded(TextView textView, boolean saveToRecord) {
        }

        default void onCollapsed(TextView textView, boolean saveToRecord) {
        }

        default void onStateChanged(TextView textView, boolean expanded) {
        }

        /** Measured text fits in the collapsed lines. */
        default void onShortTextMeasured(TextView textView, boolean expanded) {
        }

        /** Measured text is longer than the collapsed lines. */
        default void onLongTextMeasured(TextView textView, boolean expanded) {
        }
    }

    public interface ExpandStateListener extends OnExpandStateChangeListener {
    }

    public interface OnExpandStateListener extends OnExpandStateChangeListener {
    }

    public interface OnExpandListener extends OnExpandStateChangeListener {
    }

    /** Keeps the state per list position, so recycled rows show the state they had. */
    public interface ExpandStateProvider {
        boolean isExpanded(int position);

        void setExpanded(int position, boolean isExpanded);
    }

    public interface ExpandStateStore extends ExpandStateProvider {
    }

    /** Heights of one running animation. */
    static class ExpandableTextAnimationHolder {
        final ExpandableTextView owner;
        final View animatedView;
        final int startHeight;
        final int endHeight;

        ExpandableTextAnimationHolder(ExpandableTextView owner, View animatedView, int startHeight, int endHeight) {
            this.owner = owner;
            this.animatedView = animatedView;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
        }
    }

    boolean expanded = true;
    boolean animating;
    /** Height of everything but the text (padding and toggle), set after layout. */
    int contentHeight;
    /** Alpha of the text when an animation starts. */
    float startRatio;
    TextView contentView;
    TextView toggleView;
    OnExpandStateChangeListener expandStateListener;

    private boolean hiddenCollapsed;
    private int maxCollapsedLines;
    private int animationDuration;
    private boolean clickableContent;
    private Drawable expandIcon;
    private Drawable foldIcon;
    private int textHeight;
    private int collapsedHeight;
    private boolean pendingMeasure;
    private int position = -1;
    private SparseBooleanArray expandStates;
    private ExpandStateProvider stateProvider;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        maxCollapsedLines = a.getInt(R.styleable.ExpandableTextView_etv_maxCollapsedLines, 8);
        animationDuration = a.getInt(R.styleable.ExpandableTextView_etv_animDuration, 300);
        startRatio = a.getFloat(R.styleable.ExpandableTextView_etv_animAlphaStart, 0.7f);
        expandIcon = a.getDrawable(R.styleable.ExpandableTextView_etv_expandDrawable);
        foldIcon = a.getDrawable(R.styleable.ExpandableTextView_etv_collapseDrawable);
        clickableContent = a.getBoolean(R.styleable.ExpandableTextView_etv_clickableContent, false);
        a.recycle();
        if (expandIcon == null) {
            expandIcon = context.getResources().getDrawable(R.drawable.unfold_icon);
        }
        if (foldIcon == null) {
            foldIcon = context.getResources().getDrawable(R.drawable.fold_icon);
        }
        setVisibility(GONE);
        if (attrs == null) {
            bindViews();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        contentView = (TextView) findViewById(R.id.expandable_text);
        if (contentView == null) {
            contentView = new TextView(getContext());
            contentView.setId(R.id.expandable_text);
            addView(contentView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        toggleView = (TextView) findViewById(R.id.expand_collapse);
        if (toggleView == null) {
            toggleView = new TextView(getContext());
            toggleView.setId(R.id.expand_collapse);
            toggleView.setText(R.string.book_detail_expand);
            addView(toggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (clickableContent) {
            contentView.setOnClickListener(this);
        }
        toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, expanded ? expandIcon : foldIcon, null);
        toggleView.setOnClickListener(this);
    }

    static void setTextAlpha(TextView view, float alpha) {
        view.setAlpha(alpha);
    }

    public TextView getTextView() {
        return contentView;
    }

    public boolean isExpanded() {
        return !expanded;
    }

    public void setHiddenCollapsed(boolean hidden) {
        hiddenCollapsed = hidden;
    }

    public void setMaxCollapsedLines(int maxLines) {
        maxCollapsedLines = maxLines;
        requestLayout();
    }

    public void setContentTextColor(int color) {
        contentView.setTextColor(color);
    }

    public void setContentTextSize(int size) {
        contentView.setTextSize(size);
    }

    public void setOnExpandStateChangeListener(@Nullable OnExpandStateChangeListener listener) {
        expandStateListener = listener;
    }

    @Nullable
    public CharSequence getText() {
        return contentView == null ? "" : contentView.getText();
    }

    public void setText(@Nullable CharSequence text) {
        pendingMeasure = true;
        contentView.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        updateToggle();
        requestLayout();
    }

    /** Text of a list row: its state is read from and kept in states at position. */
    public void setText(@Nullable CharSequence text, SparseBooleanArray states, int position) {
        expandStates = states;
        stateProvider = null;
        this.position = position;
        expanded = states == null || states.get(position, true);
        clearAnimation();
        animating = false;
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        setText(text);
    }

    public void setCollapsibleText(@Nullable CharSequence text, SparseBooleanArray states, int position) {
        setText(text, states, position);
    }

    public void setText(@Nullable CharSequence text, ExpandStateProvider provider, int position) {
        stateProvider = provider;
        expandStates = null;
        this.position = position;
        expanded = provider == null || provider.isExpanded(position);
        clearAnimation();
        animating = false;
        if (getLayoutParams() != null) {
            getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        }
        setText(text);
    }

    private void updateToggle() {
        if (!hiddenCollapsed) {
            toggleView.setText(expanded ? R.string.book_detail_expand : R.string.book_detail_collapse);
        }
        toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, expanded ? expandIcon : foldIcon, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!pendingMeasure || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        pendingMeasure = false;
        toggleView.setVisibility(GONE);
        contentView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (contentView.getLineCount() <= maxCollapsedLines) {
            if (expandStateListener != null) {
                expandStateListener.onShortTextMeasured(contentView, expanded);
            }
            return;
        }
        textHeight = getRealTextViewHeight(contentView);
        contentView.setMaxLines(maxCollapsedLines);
        if (!hiddenCollapsed || expanded) {
            toggleView.setVisibility(VISIBLE);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        collapsedHeight = getMeasuredHeight();
        if (expanded) {
            contentView.post(new ExpandableTextHeightUpdater(this));
        } else {
            // A row shown open is measured collapsed first, for the heights it collapses to.
            contentHeight = collapsedHeight - contentView.getMeasuredHeight();
            contentView.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        if (expandStateListener != null) {
            expandStateListener.onLongTextMeasured(contentView, expanded);
        }
    }

    private static int getRealTextViewHeight(TextView textView) {
        int textHeight = textView.getLayout() == null ? textView.getMeasuredHeight() : textView.getLayout().getLineTop(textView.getLineCount());
        return textHeight + textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
    }

    @Override
    public void onClick(View v) {
        if (toggleView.getVisibility() != VISIBLE) {
            return;
        }
        expanded = !expanded;
        if (hiddenCollapsed) {
            toggleView.setVisibility(GONE);
        } else {
            updateToggle();
        }
        if (expandStates != null) {
            expandStates.put(position, expanded);
        }
        if (stateProvider != null) {
            stateProvider.setExpanded(position, expanded);
        }
        if (expandStateListener != null) {
            expandStateListener.onExpandToggled(contentView, !expanded);
            expandStateListener.onStateChanged(contentView, !expanded);
            if (expanded) {
                expandStateListener.onCollapsed(contentView, true);
            } else {
                expandStateListener.onExpanded(contentView, true);
            }
            expandStateListener.onExpandStart(contentView, !expanded);
        }
        animating = true;
        int startHeight = getHeight();
        int endHeight = expanded ? collapsedHeight : getHeight() + textHeight - contentView.getHeight();
        ExpandableTextAnimationHolder holder = new ExpandableTextAnimationHolder(this, this, startHeight, endHeight);
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ExpandableTextAnimationUpdater(holder, this));
        animator.addListener(new ExpandableTextAnimationListener(this));
        clearAnimation();
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return animating;
    }
}
