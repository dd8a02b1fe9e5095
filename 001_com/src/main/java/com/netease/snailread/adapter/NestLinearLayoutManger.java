/*
 * A LinearLayoutManager whose measured size follows its content. onMeasure fetches every adapter
 * item through the Recycler, measures it with measureChild, sums the sizes along the orientation
 * and takes the first item's size across it, then lets an EXACTLY spec replace the result.
 * measureChild hands each view back to the Recycler after measuring. Exceptions from measuring and
 * from onLayoutChildren are printed and swallowed.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

public class NestLinearLayoutManger extends LinearLayoutManager{
	public NestLinearLayoutManger(Context context) {
		super(context);
	}

	public NestLinearLayoutManger(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	/**
	 * Attribute-based constructor, the form used when the manager is named in an XML layout.
	 */
	public NestLinearLayoutManger(Context context,
			AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context,  attrs, defStyleAttr,  defStyleRes);
	}

	/**
	 * Scratch array reused by each measureChild call: index 0 holds width and index 1 height,
	 * margins included.
	 */
	private int[] childSize = new int[2];

	@Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
			int widthSpec, int heightSpec) {
		final int widthMode = MeasureSpec.getMode(widthSpec);    // 得到父容器的宽的测量模式
        final int widthSize = MeasureSpec.getSize(widthSpec);     //得到父容器为RecyclerView设置的宽值

        final int heightMode = MeasureSpec.getMode(heightSpec);     // 得到父容器的高的测量模式
        final int heightSize = MeasureSpec.getSize(heightSpec);//得到父容器为RecyclerView设置的高值

        int width = 0;        //实际的宽，即最终模式为wrap_content时的值
        int height = 0;        //实际的高

        int count = getItemCount();    //得到子View的个数

        int orien = getOrientation();        //当前列表的方向：0表示水平，1表示垂直
        if (count > 0 ) {

            // Every item is created and measured, not only the visible ones, so the cost grows
            // with the item count.
            for (int i = 0; i < count; i++) {
                measureChild(recycler, i, MeasureSpec.makeMeasureSpec(i,
                        MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(i,
                        MeasureSpec.UNSPECIFIED), childSize);

                //判断当前的方向
                if(orien == HORIZONTAL){
                    width += childSize[0];//如果是水平方向，则宽值为所有子View宽值的和；
                    if (i == 0)
                        height = childSize[1];   //并且设置高为第一个条目的高
                }else{
                    height += childSize[1];//如果是垂直方向，则高值为所有子View高值的和
                    if (i == 0)
                        width = childSize[0];//并且设置宽为第一个条目的宽
                }
            }
        }else{
            height = 0;
            width = 0;
        }


        // EXACTLY falls through to the AT_MOST break, so only an exact spec replaces the content
        // size; AT_MOST does not clamp, so content of 900 under AT_MOST 600 stays 900.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
            case MeasureSpec.AT_MOST:
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }

        // The same rule applies to height: an exact spec wins, otherwise the summed or first-item
        // height is kept.
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
            case MeasureSpec.AT_MOST:
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }

        setMeasuredDimension(width, height);             //设置宽高到RecyclerView中去
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec,
            int[] childDimensions) {
        // Any exception is printed and swallowed, leaving childDimensions as it was.
        try {
            View child =  recycler.getViewForPosition(position);    //获得子View，注意：该方法封装在Recycler中。
            if(child !=  null){
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Padding is taken from the given spec before it is combined with the child's layout
            // params.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(), lp.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), lp.height);

            child.measure(childWidthSpec, childHeightSpec);    //将实际测量任务交给系统去测量

            childDimensions[0] = child.getMeasuredWidth()//将测量的宽和高放置到一个int数组中用作返回
                    + lp.leftMargin + lp.rightMargin;
            childDimensions[1] = child.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;
            recycler.recycleView(child);//将View重新归还到Recycler中去
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Exceptions from the normal layout pass are printed instead of thrown.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
