/*
 * Lays children out left to right and wraps to a new row when the width runs out. onMeasure and
 * onLayout walk the children with the same rules, so the measured height matches where children
 * are placed. In single-line mode, or when collapsible and collapsed, both stop at the first
 * overflow. In collapsible mode onLayout also records toggleBounds on the first row; onDraw paints
 * the toggle drawable there while collapsed, and onTouchEvent flips the expanded state on release.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.snailread.R;

import java.util.List;

public class AutoWrapLayout extends ViewGroup{

    private int itemSpacing = 0;
    private int lineSpacing = 0;
    private boolean singleLine = false;
    private boolean collapsible = false;
    private Drawable toggleDrawable = null;
    private boolean expanded = false;
    private Rect toggleBounds = null;

    private OnExtendStateChangedListener listener = null;

    private Context context;

    public AutoWrapLayout(Context context) {
        super(context);
        this.context = context;
        // A ViewGroup skips onDraw unless this is cleared, and the toggle drawable is painted in
        // onDraw.
        setWillNotDraw(false);
    }

    public AutoWrapLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoWrapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray ta = null;
        try{
            ta = context.obtainStyledAttributes(
                    attrs, R.styleable.AutoWrapLayout,
                    defStyleAttr, 0);

            // The defaults of 6 are raw pixels, not dp. The one-argument constructor reads no
            // attributes, so its spacings stay 0 and it has no toggle drawable.
            itemSpacing = ta.getDimensionPixelSize(R.styleable.AutoWrapLayout_awl_itemSpacing, 6);

            lineSpacing = ta.getDimensionPixelSize(R.styleable.AutoWrapLayout_awl_lineSpacing, 6);

            singleLine = ta.getBoolean(R.styleable.AutoWrapLayout_awl_singleLine, false);
            collapsible = ta.getBoolean(R.styleable.AutoWrapLayout_awl_collapsible, false);
            toggleDrawable = ta.getDrawable(R.styleable.AutoWrapLayout_awl_toggleDrawable);
        }catch (Exception e){
            itemSpacing = 6;
        }finally {
            ta.recycle();
        }
        setWillNotDraw(false);
    }

    /**
     * Does nothing, with no listener call, when the state is unchanged; toggleExpand always flips
     * and notifies.
     */
    public void setExpand(boolean expand){
        if(expanded != expand){
            expanded = expand;
            requestLayout();
            if(listener != null) listener.onExpandStateChanged(expanded);
        }
    }

    public void toggleExpand(){
        expanded = !expanded;
        requestLayout();
        if(listener != null) listener.onExpandStateChanged(expanded);
    }

    public void setOnExtendStateChangedListener(OnExtendStateChangedListener listener){
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int count = getChildCount();
        int line = 0;
        int usedWidth = 0;
        int height = 0;
        int doubleLineWidth = 0;
        if(collapsible && toggleDrawable != null){
            doubleLineWidth = toggleDrawable.getIntrinsicWidth();
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Measuring with 0 specs lets each child take its natural size, unconstrained by
                // this layout's width.
                child.measure(0, 0);
                int measuredWidth = child.getMeasuredWidth();
                int measuredHeight = child.getMeasuredHeight();
                usedWidth += measuredWidth;
                // Spacing is added for every index after 0, even when earlier children are GONE.
                if(i > 0){
                    usedWidth += itemSpacing;
                }
                height = measuredHeight + (measuredHeight + lineSpacing) * line;
                // A width of 0 turns wrapping off. On a wrap the child starts the new row, so
                // usedWidth restarts at its width with no spacing.
                if(usedWidth > width && width > 0){
                    if(singleLine || (collapsible && !expanded)){
                        break;
                    }else{
                        line++;
                        height = measuredHeight + (measuredHeight + lineSpacing) * line;
                        usedWidth = measuredWidth;
                    }
                }else{
                    // keep room for the toggle drawable on the first line
                    if(collapsible && line == 0 && usedWidth + itemSpacing + doubleLineWidth > width && i < count - 1){
                        // Reached when this child fits but leaves no room for spacing plus the
                        // toggle and more children follow. Collapsed, measuring stops; expanded,
                        // the child moves to the next row.
                        if(!expanded){
                            break;
                        }else{
                            line++;
                            height = measuredHeight + (measuredHeight + lineSpacing) * line;
                            usedWidth = measuredWidth;
                        }
                    }
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int width = r - l;
        int usedWidth = 0;
        int line = 0;
        int toggleOffsetX = 0;
        int toggleWidth = 0;
        int toggleHeight = 0;
        boolean hasDoubleLine = false;
        if(collapsible && toggleDrawable != null){
            toggleWidth = toggleDrawable.getIntrinsicWidth();
            toggleHeight = toggleDrawable.getIntrinsicHeight();
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int measuredWidth = child.getMeasuredWidth();
                int measuredHeight = child.getMeasuredHeight();
                usedWidth += measuredWidth;
                if(i > 0){
                    usedWidth += itemSpacing;
                }
                // Children are placed with their bottom here and their top at (measuredHeight +
                // lineSpacing) * line, matching the rows counted in onMeasure.
                int childBottom = measuredHeight + (measuredHeight + lineSpacing) * line;
                if(usedWidth > width && width > 0){
                    if(singleLine){
                        hasDoubleLine = true;
                        break;
                    }else{
                        if(collapsible){
                            // The toggle takes the left edge this child would have had on the
                            // current row. When collapsed, the loop breaks before this child is
                            // laid out.
                            toggleOffsetX = usedWidth - measuredWidth;
                            hasDoubleLine = true;
                            if(!expanded){
                                break;
                            }
                        }
                        line++;
                        childBottom = measuredHeight + (measuredHeight + lineSpacing) * line;
                        usedWidth = measuredWidth;
                    }
                }else{
                    // Same first-row reservation as in onMeasure; when collapsed, the toggle takes
                    // this child's place and the child is not laid out.
                    if(collapsible && line == 0 && usedWidth + itemSpacing + toggleWidth > width && i < count - 1){
                        toggleOffsetX = usedWidth - measuredWidth;
                        if(!expanded){
                            hasDoubleLine = true;
                            break;
                        }else{
                            line++;
                            childBottom = measuredHeight + (measuredHeight + lineSpacing) * line;
                            usedWidth = measuredWidth;
                        }
                    }
                }
                // Example: usedWidth 180 after adding a child 80 wide gives left 100 and right
                // 180.
                child.layout(
                        usedWidth - measuredWidth, measuredHeight + (measuredHeight + lineSpacing) * line - measuredHeight,
                        usedWidth, childBottom
                );
            }
        }
        // Any wrap counts as more than one row, so toggleBounds stays set while expanded; there it
        // is not drawn but still takes taps.
        if(line > 0){
            hasDoubleLine = true;
        }
        if(collapsible && hasDoubleLine && toggleDrawable != null){
            // The toggle sits at the top of the first row at its intrinsic size.
            toggleBounds = new Rect(toggleOffsetX, 0, toggleWidth + toggleOffsetX, toggleHeight);
        }else{
            toggleBounds = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super.onDraw; the children are drawn later in dispatchDraw, on top of it.
        if(collapsible && !expanded && toggleDrawable != null && toggleBounds != null){
            toggleDrawable.setBounds(toggleBounds);
            toggleDrawable.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        // Returning true for touches in the toggle area keeps the whole gesture here, so ACTION_UP
        // arrives; only that release toggles.
        if(collapsible && toggleBounds != null && toggleBounds.contains((int) event.getX(), (int) event.getY())) {
            if(event.getAction() == MotionEvent.ACTION_UP){
                toggleExpand();
            }
        }else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Returns the width, spacing included, of the longest leading run of views that fits within
     * limit. Example: widths 50, 60 and 70 with spacing 6 and limit 120 give 116, since 192 does
     * not fit. Null or an empty list gives 0, and so does a first view wider than limit;
     * visibility is ignored.
     */
    public int getWidthWithinLimit(List<View> itemList, int limit){
        int usedWidth = 0;
        if (itemList != null) {
            int count = itemList.size();
            for (int i = 0; i < count; i++) {
                View child = itemList.get(i);
                child.measure(0, 0);
                int measuredWidth = child.getMeasuredWidth();
                if(i > 0) {
                    usedWidth += itemSpacing;
                }
                usedWidth += measuredWidth;
                if(usedWidth > limit){
                    return usedWidth - measuredWidth - (i > 0 ? itemSpacing : 0);
                }
            }
        }
        return usedWidth;
    }

    public interface OnExtendStateChangedListener{
        void onExpandStateChanged(boolean expand);
    }

}
