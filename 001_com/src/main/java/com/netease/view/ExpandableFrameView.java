/*
 * Frame holding a content TextView and a toggle TextView that shows the text limited to
 * maxCollapsedLines and animates between that height and the full height. setText marks the text
 * for measuring, and the next onMeasure measures it at full length, stores that height, limits the
 * lines and shows the toggle only when the text is longer. A click on the toggle, or on the
 * content if configured, flips expanded, updates the toggle, records the state per position and
 * starts an ExpandAnimation that resizes the frame and fades the text. The children must be bound
 * in onFinishInflate before setText or the content setters are used.
 */
package com.netease.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.snailread.R;

public class ExpandableFrameView extends FrameLayout
        implements View.OnClickListener {

    private static final String TAG = ExpandableFrameView.class.getSimpleName();
    /**
     * When true, the content is limited to maxCollapsedLines; onClick animates to collapsedHeight
     * when it becomes true.
     */
    boolean expanded = true;
    /**
     * When set, the first click hides the toggle, and onMeasure shows it again only while expanded
     * is true.
     */
    private boolean hiddenCollapsed; // 全部收起隐藏Toggle
    private int maxCollapsedLines;
    /**
     * Full height of the text with unlimited lines, including compound padding, taken in
     * onMeasure.
     */
    private int contentHeight;
    /**
     * Subtracted from each animated frame height before it becomes the content view's max height.
     */
    int contentPadding;
    /**
     * Measured height of the whole frame with the lines limited, and the target when animating
     * back to the limited state.
     */
    private int collapsedHeight;
    /**
     * Key under which each click stores the new state in expandStates.
     */
    private int position;
    private boolean toggleTextFixed;
    private boolean clickableContent = false;// 内容可点击
    protected TextView contentView;
    protected TextView toggleView;
    OnExpandStateChangeListener expandStateListener;
    private SparseBooleanArray expandStates;
    private int animationDuration;
    float minAlpha;
    private Drawable expandIcon;
    private Drawable foldIcon;
    /**
     * Set by setText and cleared by the next onMeasure, so the line-limit measuring runs once per
     * text.
     */
    private boolean pendingMeasure;
    /**
     * Set true when an animation starts; onInterceptTouchEvent returns it, so while it stays true
     * the children get no touch events.
     */
    boolean intercepting;// 拦截用户点击
    /**
     * Kept from the constructor for the toggle labels in onClick.
     */
    private Context context;

    public ExpandableFrameView(Context context) {
        this(context, null);
    }

    public ExpandableFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, context);
    }

    public void setHiddenCollapsed(boolean hidden) {
        hiddenCollapsed = hidden;
    }

    @Override
    public void onClick(View view) {

        // Clicks are ignored while the toggle is hidden. This also covers content clicks when the
        // text fits without limiting.
        if (toggleView.getVisibility() != VISIBLE) {
            return;
        }

        expanded = !expanded;

        if (hiddenCollapsed) {
            toggleView.setVisibility(GONE);
        } else {
            if (!toggleTextFixed) {
                toggleView.setText(expanded ? context.getString(R.string.book_detail_expand) : context.getString(R.string.book_detail_collapse));
            }
            toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, expanded ? expandIcon : foldIcon, null);
        }

        if (expandStates != null) {
            expandStates.put(position, expanded);
        }

        intercepting = true;

        Animation animation;
        // From the current height, the frame shrinks to collapsedHeight or grows by the hidden
        // text. For a 200 px frame, a 160 px content view and 400 px of full text, the end height
        // is 440.
        if (expanded) {
            animation = new ExpandAnimation(this, getHeight(), collapsedHeight);
        } else {
            animation = new ExpandAnimation(this, getHeight(), getHeight() + contentHeight - contentView.getHeight());
        }
        // fillAfter keeps the final state after the animation ends.
        animation.setFillAfter(true);
        animation.setAnimationListener(new ExpandableFrameAnimationListener(this));
        // Clearing first cancels any animation still running from an earlier click.
        clearAnimation();
        startAnimation(animation);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercepting;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up only after inflation, when they exist.
        bindViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure the full text first, then limit it to the collapsed lines if it is longer
        if (pendingMeasure && getVisibility() != GONE) {

            pendingMeasure = false;
            // The toggle is hidden for the first pass so that only the full text is measured.
            toggleView.setVisibility(View.GONE);
            contentView.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Text within the limit keeps unlimited lines and a hidden toggle.
            if (contentView.getLineCount() > maxCollapsedLines) {
                contentHeight = getTextHeight(contentView);

                if (expanded) {
                    contentView.setMaxLines(maxCollapsedLines);
                }

                if (!hiddenCollapsed || expanded) {
                    toggleView.setVisibility(View.VISIBLE);
                }

                // Measured again because the line limit and toggle visibility have changed.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                if (expanded) {
                    // The updater is posted, so it runs after this layout pass instead of during
                    // measuring.
                    contentView.post(new ExpandableFrameHeightUpdater(this));
                    // Only the limited state records collapsedHeight.
                    collapsedHeight = getMeasuredHeight();
                }
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Returns the text of the content view, or an empty string if the
     * content view is not bound.
     */
    @Nullable
    public CharSequence getText() {
        if (contentView == null) {
            return "";
        }
        return contentView.getText();
    }

    private void readAttributes(AttributeSet attrs, Context context) {
        this.context = context;
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);

        // Defaults: 8 lines, 300 ms and a starting alpha of 0.7.
        maxCollapsedLines = typedArray.getInt(R.styleable.ExpandableTextView_etv_maxCollapsedLines, 8);
        animationDuration = typedArray.getInt(R.styleable.ExpandableTextView_etv_animDuration, 300);
        minAlpha = typedArray.getFloat(R.styleable.ExpandableTextView_etv_animAlphaStart, 0.7f);
        expandIcon = typedArray.getDrawable(R.styleable.ExpandableTextView_etv_expandDrawable);
        foldIcon = typedArray.getDrawable(R.styleable.ExpandableTextView_etv_collapseDrawable);
        clickableContent = typedArray.getBoolean(R.styleable.ExpandableTextView_etv_clickableContent, false);

        // Missing drawable attributes fall back to the built-in unfold and fold icons.
        if (expandIcon == null) {
            expandIcon = getDrawableCompat(getContext(), R.drawable.unfold_icon);
        }
        if (foldIcon == null) {
            foldIcon = getDrawableCompat(getContext(), R.drawable.fold_icon);
        }

        typedArray.recycle();

        // default visibility to GONE
        setVisibility(GONE);
    }

    private void bindViews() {
        contentView = (TextView) findViewById(R.id.expandable_text);
        // With clickable content, a tap on the text toggles the same way the toggle view does.
        if (clickableContent) {
            contentView.setOnClickListener(this);
        }
        toggleView = (TextView) findViewById(R.id.expand_collapse);
        // The toggle icon matches the initial state of expanded.
        toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, expanded ? expandIcon : foldIcon, null);
        toggleView.setOnClickListener(this);
    }

    private static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Before Honeycomb, alpha is applied as a zero-length AlphaAnimation that stays in place,
     * which replaces any animation already on the view.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static void setViewAlpha(View view, float alpha) {
        if (isHoneycombOrLater()) {
            view.setAlpha(alpha);
        } else {
            // use old animation
            final Animation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawableCompat(@NonNull Context context, @DrawableRes int resid) {
        Resources resources = context.getResources();
        if (isLollipopOrLater()) {
            return resources.getDrawable(resid, context.getTheme());
        } else {
            return resources.getDrawable(resid);
        }
    }

    /**
     * The top of the line after the last one equals the laid-out text height. The view must
     * already have a layout, so this is only called after measuring.
     */
    private static int getTextHeight(@NonNull TextView textView) {
        int relativePadding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        return textView.getLayout().getLineTop(textView.getLineCount()) + relativePadding;
    }

    public void setOnExpandStateChangeListener(@Nullable ExpandableFrameView.OnExpandStateChangeListener listener) {
        expandStateListener = listener;
    }

    /**
     * The content view must be bound before this is called. Empty or null text hides the whole
     * frame, and any other text shows it and triggers the line-limit measuring on the next
     * measure.
     */
    public void setText(@Nullable CharSequence text) {
        pendingMeasure = true;
        contentView.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * The new limit is only applied by onMeasure while pendingMeasure is set, that is after the
     * next setText.
     */
    public void setMaxCollapsedLines(int maxLines) {
        maxCollapsedLines = maxLines;
        requestLayout();
    }

    public void setContentTextSize(int size) {
        contentView.setTextSize(size);
    }

    public void setContentTextColor(int color) {
        contentView.setTextColor(color);
    }

    /**
     * Inner class that reads the outer view's content, alpha and listener fields on every frame.
     */
    class ExpandAnimation extends Animation {
        private final int startHeight;// 初始状态
        private final int endHeight;// 结束状态
        private final View target;

        public ExpandAnimation(View target, int startHeight, int endHeight) {
            this.target = target;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animationDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Linear in the interpolated time. From 200 to 440 at 0.5, the height is 320.
            final int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            contentView.setMaxHeight(newHeight - contentPadding);

            // A minAlpha of 1 skips the fade. With 0.7, the alpha is 0.85 halfway through.
            if (Float.compare(minAlpha, 1f) != 0) {
                setViewAlpha(contentView, minAlpha + ((1f - minAlpha) * interpolatedTime));
            }

            // The frame's layout height is written directly, so the target must already have
            // layout params.
            target.getLayoutParams().height = newHeight;
            target.requestLayout();

            if (expandStateListener != null) {
                // expanded has already been flipped, so !expanded reports whether this animation
                // grows the text.
                expandStateListener.onExpandUpdate(contentView, !expanded);
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Listener for callbacks when the expand/collapse animation state has
     * changed.
     */
    public interface OnExpandStateChangeListener {

        /**
         * Called when the expand/collapse animation has been started
         *
         * @param textView the content text view
         * @param isExpanding if true, the view is expanding, otherwise it's
         *          collapsing
         */
        void onExpandStart(TextView textView, boolean isExpanding);

        /**
         * Called on each step of the expand/collapse animation
         *
         * @param textView the content text view
         * @param isExpanding if true, the view is expanding, otherwise it's
         *          collapsing
         */
        void onExpandUpdate(TextView textView, boolean isExpanding);

        /**
         * Called when the expand/collapse animation has ended
         *
         * @param textView the content text view
         * @param isExpanded if true, the full text shows
         */
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }


}
