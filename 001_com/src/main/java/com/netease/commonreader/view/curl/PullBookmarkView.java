/*
 * Runs a pull-down gesture that commits a bookmark add or delete, and draws its hint; a pull-up
 * note hint is drawn when pullDistance is negative. onTouchEvent turns finger movement into a
 * damped pullDistance, a progress value between 0.2 and 1 and, on release, a turnState.
 * PullHandler then animates the arrow flip (message 2) and the spring back to zero (message 1). It
 * writes pullDistance, rotation and animating back into this object and reports through
 * PullListener. drawPullHint reads that shared state on every frame to place the page bitmap, the
 * text, the arrow and the icon. setSize, the bitmap setters and initSizes must run before the
 * first touch or draw.
 */
package com.netease.commonreader.view.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.netease.commonreader.R;

/**
 * 下拉添加书签
 *
 */
public class PullBookmarkView {
    Paint downPaint;
    Paint.FontMetrics downFontMetrics;
    Paint upPaint;
    Paint.FontMetrics upFontMetrics;

    String pullUpAddText;

    String releaseNoteText;

    String pullDownAddText;
    String releaseAddText;
    String pullDownDeleteText;
    String releaseDeleteText;

    /**
     * Only the width of the pull-down add text is measured. drawPullHint uses it to place every
     * pull-down string, so all of them start at the same x.
     */
    float addTextWidth;
    float noteTextWidth;
    float releaseNoteTextWidth;

    Bitmap deleteIcon;
    Bitmap addIcon;
    Bitmap arrowBitmap;
    Bitmap coverBitmap;
    Bitmap noteBitmap;
    float adGap;

    int iconWidth;
    int iconHeight;

    int arrowWidth;
    int arrowHeight;

    int noteWidth;
    int noteHeight;

    int backgroundColor;
    /**
     * This is the distance past which a pull-up switches to the release text. It is 50 only until
     * the constructor reads the dimension resource.
     */
    private float threshold = 50;

    Scroller scroller;
    Context context;
    PullListener listener;

    float viewWidth;
    float viewHeight;
    /**
     * These hold the previous event's position, not the DOWN position. Each move replaces them, so
     * every delta is measured per event.
     */
    float downX = 0;
    float downY = 0;

    boolean firstMove = true;

    Bitmap pageBitmap;
    /**
     * pullDistance is how far the page is pulled, positive downward. releaseDistance keeps the
     * value at release as the starting point of the spring back.
     */
    float pullDistance = 0;
    float releaseDistance = 0;

    float progress;

    /**
     * reverse comes from flags[0] and selects the delete texts and icons. showIcon comes from
     * flags[1]; it draws the icon and switches the horizontal layout.
     */
    boolean reverse = false;
    boolean showIcon = false;

    // 0: 无, 1: 添加, 2: 删除, 3: 上拉
    int turnState = 0;

    /**
     * Set only when a DOWN lands below y=20. A gesture that starts in the top 20 pixels ignores
     * its moves and its release.
     */
    boolean touching = false;

    float textSize;
    float iconTopMargin;

    float textLeftMargin;
    float arrowGap;

    float iconRightPadding;
    float rightPadding;
    int contentWidth;
    float largeWidth;
    /**
     * Pulling past pullLimit (the icon height) arms the commit. minOffset is its negative, which
     * is the icon's top before any pull.
     */
    float pullLimit;

    float minOffset;
    /**
     * These are base y positions above the top edge. drawPullHint adds an offset of up to
     * iconHeight to slide the text and arrow into view.
     */
    float textY;

    float iconY;

    /**
     * pendingAdd chooses the direction PullHandler turns the arrow: true turns it from 0 to 180
     * degrees, false turns it back. While animating is set, rotation overrides the fixed angle.
     */
    boolean pendingAdd = false;
    boolean animating = false;
    int rotation;

    /**
     * Records whether the previous move ended beyond pullLimit, so the arrow animation starts only
     * when that line is crossed.
     */
    boolean pulledPastThreshold = false;

    /**
     * A Handler built this way binds to the Looper of the creating thread. This object must
     * therefore be created on a Looper thread, and PullHandler's loops run on that thread.
     */
    Handler handler = new PullHandler(this);

    Matrix matrix;

    /**
     * iconHeight and arrowHeight are still 0 here, so pullLimit, minOffset, textY and iconY get
     * provisional values that initSizes replaces.
     */
    public PullBookmarkView(Context context) {
        this.context = context;
        scroller = new Scroller(context, new LinearInterpolator());
        textSize = context.getResources().getDimension(R.dimen.reader_sdk_book_pull_down_word_size);

        downPaint = new Paint();
        downPaint.setTextSize(textSize);
        downFontMetrics = downPaint.getFontMetrics();

        upPaint = new Paint();
        upPaint.setTextSize(context.getResources().getDimension(R.dimen.reader_sdk_book_pull_up_word_size));
        upFontMetrics = upPaint.getFontMetrics();

        pullDownAddText = context.getString(R.string.reader_sdk_pull_down_add_book_mark);
        releaseAddText = context.getString(R.string.reader_sdk_release_add_book_mark);
        pullDownDeleteText = context.getString(R.string.reader_sdk_pull_down_delete_book_mark);
        releaseDeleteText = context.getString(R.string.reader_sdk_release_delete_book_mark);

        pullUpAddText = context.getString(R.string.reader_sdk_pull_up_add_note);
        releaseNoteText = context.getString(R.string.reader_sdk_release_add_note);

        addTextWidth = downPaint.measureText(pullDownAddText);
        noteTextWidth = upPaint.measureText(pullUpAddText);
        releaseNoteTextWidth = upPaint.measureText(releaseNoteText);

        arrowGap = context.getResources().getDimension(R.dimen.reader_sdk_book_pull_down_arrow_and_ad_mark_gap);
        adGap = context.getResources().getDimension(R.dimen.reader_sdk_book_pull_down_arrow_and_ad_mark_gap);
        textLeftMargin = context.getResources().getDimension(R.dimen.reader_sdk_book_pull_down_word_left_margin);
        iconTopMargin = context.getResources().getDimension(R.dimen.reader_sdk_book_pull_down_icon_top_margin);
        // The padding is truncated to whole pixels before it is stored in a float.
        iconRightPadding = (int) context.getResources().getDimension(R.dimen.reader_sdk_book_mark_ad_little_draw_right_padding);
        rightPadding = context.getResources().getDimension(R.dimen.reader_sdk_book_mark_ad_right_padding);
        largeWidth = context.getResources().getDimension(R.dimen.reader_sdk_book_mark_ad_large_width);
        threshold = context.getResources().getDimension(R.dimen.reader_sdk_book_pull_up_threshold);
        pullLimit = iconHeight;
        minOffset = -iconHeight;
        textY = -(iconHeight / 2 - (-downFontMetrics.top - (downFontMetrics.bottom - downFontMetrics.top) / 2.0F));
        iconY = -(iconHeight + arrowHeight) / 2;
        matrix = new Matrix();
    }

    /**
     * Reads the sizes of the arrow, note and add bitmaps, so those setters must have run first.
     * The work happens only while arrowWidth is still 0, so bitmaps swapped in later keep the
     * first sizes.
     */
    public void initSizes() {
        if (arrowWidth == 0) {
            arrowWidth = arrowBitmap.getWidth();
            arrowHeight = arrowBitmap.getHeight();
            noteWidth = noteBitmap.getWidth();
            noteHeight = noteBitmap.getHeight();
            iconWidth = addIcon.getWidth();
            iconHeight = addIcon.getHeight();
            pullLimit = iconHeight;
            minOffset = -iconHeight;
            // At full offset (iconHeight) the baseline sits at iconHeight/2 plus the distance from
            // the text's middle to its baseline. This centres the text line on the icon's middle.
            textY = -(iconHeight / 2 - (-downFontMetrics.top - (downFontMetrics.bottom - downFontMetrics.top) / 2.0F));
            // At full offset the arrow's top is (iconHeight - arrowHeight) / 2. For example, with
            // iconHeight 60 and arrowHeight 20, iconY is -40, and at offset 60 the arrow spans 20
            // to 40, centred at 30.
            iconY = -(iconHeight + arrowHeight) / 2;
        }
    }

    public void setListener(PullListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Finishes a spring back that is still running, so its turnState is reported before
            // reset clears it.
            abortFling();
            reset();
            downX = motionEvent.getX();
            downY = motionEvent.getY();
            touching = motionEvent.getY() > 20;
        } else if (touching) {
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float moveX = motionEvent.getX();
                float moveY = motionEvent.getY();

                // Finger movement is damped to a third: a 30-pixel drag adds 10. The distance is
                // clamped at 0, so upward drags cannot make it negative here.
                pullDistance += (moveY - downY) / 3;
                if (pullDistance < 0)
                    pullDistance = 0;

                // The listener's flags are read once per gesture, on the first move. getFlags must
                // return at least two entries.
                if (firstMove) {
                    boolean[] flags = listener.getFlags();
                    reverse = flags[0];
                    showIcon = flags[1];
                }

                //计算进度0.2-1
                float innerProgress = pullDistance / pullLimit;
                // Example: with pullLimit 60 and pullDistance 15, innerProgress is 0.25. Progress
                // is then 0.4, or 0.8 when reverse is set. At or beyond the limit it is 1, or 0.2
                // when reverse is set.
                if (innerProgress > 1)
                    innerProgress = 1;
                if (reverse)
                    progress = 1 - innerProgress * 0.8f;
                else
                    progress = innerProgress * 0.8f + 0.2f;

                if (pullDistance > pullLimit) {
                    //刚拉到阈值，开始动画。
                    if (!pulledPastThreshold) {
                        // This is the first move past the limit. A 100 ms scroll from 0 to 100
                        // serves as a clock for flipping the arrow to 180 degrees. While it runs,
                        // PullHandler pushes progress on each step.
                        pulledPastThreshold = true;
                        pendingAdd = true;
                        animating = true;
                        scroller.startScroll(0, 0, 100, 0, 100);
                        handler.obtainMessage(2).sendToTarget();
                    } else
                        listener.setProgress(progress);
                } else {
                    //阈值以内
                    if (pulledPastThreshold) {
                        // Dropping back below the limit flips the arrow back toward 0 degrees with
                        // the same 100 ms clock.
                        pendingAdd = false;
                        animating = true;
                        scroller.startScroll(0, 0, 100, 0, 100);
                        handler.obtainMessage(2).sendToTarget();
                    } else
                        listener.setProgress(progress);
                    pulledPastThreshold = false;
                }

                firstMove = false;
                // Keeping the current position makes the next move's delta relative to this event.
                downX = moveX;
                downY = moveY;
            } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                // A release more than threshold above the start selects state 3.
                if (pullDistance < -threshold)
                    turnState = 3;
                // A release beyond pullLimit commits: state 2 in reverse (delete) mode, state 1
                // otherwise. At or below the limit, turnState stays 0 from reset.
                if (pullDistance > pullLimit) {
                    if (reverse)
                        turnState = 2;
                    else
                        turnState = 1;
                }
                releaseDistance = pullDistance;
                // The same scroller is about to run the spring back, so pending arrow steps are
                // dropped and no longer read it.
                if (animating) {
                    handler.removeMessages(2);
                    animating = false;
                }
                // A 150 ms spring back, stepped by message 1, brings pullDistance from
                // releaseDistance to 0.
                scroller.startScroll(0, 0, 100, 0, 150);
                handler.obtainMessage(1).sendToTarget();
                // Clearing touching ignores further events until the next DOWN, and firstMove
                // rereads the flags then.
                firstMove = true;
                touching = false;
            }
        }

        return true;
    }

    /**
     * Redraws the whole hint area on each call. Positions are laid out from the right edge
     * leftward: icon, then arrow, then text.
     */
    public void drawPullHint(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        //画添加/删除书签提示
        float bitX;
        float arrowX;
        if (showIcon) {
            // With the icon shown, the icon sits iconRightPadding from the right edge. Without it,
            // rightPadding plus largeWidth are reserved instead.
            bitX = (int) (viewWidth - iconWidth - iconRightPadding);
            arrowX = bitX - arrowGap - arrowWidth;
        } else {
            bitX = viewWidth - rightPadding - largeWidth;
            arrowX = bitX - adGap - arrowWidth;
        }
        float textX = arrowX - textLeftMargin - addTextWidth;
        float align = (viewWidth - contentWidth) / 2;
        // The icon's top slides from -iconHeight down to 0. For example, with iconHeight 60, a
        // pull of 20 gives bookmarkY -40 and offset 20, while a pull of 90 clamps to 0 and offset
        // 60.
        float bookmarkY = minOffset + pullDistance;
        if (bookmarkY > 0)
            bookmarkY = 0;
        float offset = bookmarkY - minOffset;

        float drawTextY = textY + offset;
        float drawIconY = iconY + offset;

        // The page is pulled up, so the note hint is drawn in the strip revealed below it.
        if (pullDistance < 0) {
            //跟随页面移动
            float refX;
            String val;
            if (Math.abs(pullDistance) <= threshold) {
                val = pullUpAddText;
                matrix.setRotate(0, noteWidth / 2, noteHeight / 2);
                refX = (viewWidth - noteTextWidth) / 2;
            } else {
                val = releaseNoteText;
                matrix.setRotate(180, noteWidth / 2, noteHeight / 2);
                refX = (viewWidth - releaseNoteTextWidth) / 2;
            }
            // viewHeight + pullDistance/2 is the middle of the revealed strip, and the baseline is
            // set so the text line is centred there.
            canvas.drawText(val, refX, viewHeight + pullDistance / 2 - (upFontMetrics.bottom - upFontMetrics.top) / 2 - upFontMetrics.ascent, upPaint);

            if (Math.abs(pullDistance) <= threshold) {
                if (animating) {
                    matrix.setRotate(rotation, noteWidth / 2, noteHeight / 2);
                }
                float pictY = viewHeight + pullDistance / 2 - noteHeight / 2;
                // The note icon is drawn 10 pixels right of the text and 5 pixels up. Beyond the
                // threshold only the text is drawn.
                matrix.postTranslate(refX + noteTextWidth + 10, pictY - 5);
                canvas.drawBitmap(noteBitmap, matrix, null);
            }
            canvas.drawBitmap(pageBitmap, 0, pullDistance, null);

        } else {
            if (reverse) {
                // Reverse mode while dragging: at or below the limit it shows the delete icon, the
                // pull text and an upright arrow; beyond the limit it shows the add icon, the
                // release text and a flipped arrow.
                if (turnState == 0) {
                    Bitmap bit;
                    String val;
                    if (pullDistance <= pullLimit) {
                        bit = deleteIcon;
                        val = pullDownDeleteText;
                        matrix.setRotate(0, arrowWidth / 2, arrowHeight / 2);
                    } else {
                        bit = addIcon;
                        val = releaseDeleteText;
                        matrix.setRotate(180, arrowWidth / 2, arrowHeight / 2);
                    }
                    if (animating)
                        matrix.setRotate(rotation, arrowWidth / 2, arrowHeight / 2);
                    canvas.drawText(val, textX, drawTextY, downPaint);
                    matrix.postTranslate(arrowX, drawIconY);
                    canvas.drawBitmap(arrowBitmap, matrix, null);
                    canvas.drawBitmap(pageBitmap, 0, pullDistance, null);
                    // Here the icon is pinned at y=0 and drawn after the page, so it stays visible
                    // over the page.
                    if (showIcon)
                        canvas.drawBitmap(bit, bitX, 0, null);
                } else {
                    // After release in reverse mode only state 2 draws a hint. The add icon
                    // follows bookmarkY and is drawn before the page while it springs back.
                    if (turnState == 2) {
                        Bitmap bit = addIcon;
                        String val = releaseDeleteText;
                        matrix.setRotate(180, arrowWidth / 2, arrowHeight / 2);
                        if (showIcon)
                            canvas.drawBitmap(bit, bitX, bookmarkY, null);
                        canvas.drawText(val, textX, drawTextY, downPaint);
                        matrix.postTranslate(arrowX, drawIconY);
                        canvas.drawBitmap(arrowBitmap, matrix, null);
                        canvas.drawBitmap(pageBitmap, 0, pullDistance, null);
                    }
                }
            } else {
                // In add mode the icon is drawn at bookmarkY before the page. Until it clamps at
                // 0, its bottom (bookmarkY + iconHeight) equals pullDistance, so it rides on the
                // page's top edge.
                if (turnState == 0) {
                    Bitmap bit;
                    String val;
                    if (pullDistance <= pullLimit) {
                        bit = addIcon;
                        val = pullDownAddText;
                        matrix.setRotate(0, arrowWidth / 2, arrowHeight / 2);
                    } else {
                        bit = deleteIcon;
                        val = releaseAddText;
                        matrix.setRotate(180, arrowWidth / 2, arrowHeight / 2);
                    }
                    if (animating)
                        matrix.setRotate(rotation, arrowWidth / 2, arrowHeight / 2);
                    if (showIcon)
                        canvas.drawBitmap(bit, bitX, bookmarkY, null);
                    canvas.drawText(val, textX, drawTextY, downPaint);
                    matrix.postTranslate(arrowX, drawIconY);
                    canvas.drawBitmap(arrowBitmap, matrix, null);
                    canvas.drawBitmap(pageBitmap, 0, pullDistance, null);
                } else {
                    // After an add commit, the delete icon is pinned at the top over the page and
                    // the flipped arrow is held during the spring back. Any other state draws only
                    // the background.
                    if (turnState == 1) {
                        Bitmap bit = deleteIcon;
                        String val = releaseAddText;
                        matrix.setRotate(180, arrowWidth / 2, arrowHeight / 2);
                        canvas.drawText(val, textX, drawTextY, downPaint);
                        matrix.postTranslate(arrowX, drawIconY);
                        canvas.drawBitmap(arrowBitmap, matrix, null);
                        canvas.drawBitmap(pageBitmap, 0, pullDistance, null);
                        if (showIcon)
                            canvas.drawBitmap(bit, bitX, 0, null);
                    }
                }
            }
        }
    }


    /**
     * Skips to the end of a spring back: it stops the scroller, drops the pending message 1 and
     * reports turnState. pullDistance is cleared by the reset that follows.
     */
    private void abortFling() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            handler.removeMessages(1);
            listener.setState(turnState);
        }
    }

    /**
     * Clears only per-gesture state. showIcon, animating and rotation carry over into the next
     * gesture.
     */
    private void reset() {
        firstMove = true;
        pullDistance = 0;
        releaseDistance = 0;
        reverse = false;
        turnState = 0;
        pulledPastThreshold = false;
    }

    public void setPageBitmap(Bitmap bitmap) {
        this.pageBitmap = bitmap;
    }

    public void setSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void setTextColor(int color) {
        downPaint.setColor(color);
        upPaint.setColor(color);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setIconBitmaps(Bitmap deleteIcon, Bitmap addIcon) {
        this.deleteIcon = deleteIcon;
        this.addIcon = addIcon;
    }

    public void setArrowBitmap(Bitmap arrowBitmap) {
        this.arrowBitmap = arrowBitmap;
    }

    public void setNoteBitmap(Bitmap noteBitmap) {
        this.noteBitmap = noteBitmap;
    }

    public void setCoverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
    }

    /**
     * setProgress receives a value from 0 to 1. setState receives the final turnState when a
     * spring back ends or is cut short. getFlags returns reverse at index 0 and showIcon at index
     * 1.
     */
    public interface PullListener {
        void setProgress(float alpha);

        void setState(int state);

        boolean[] getFlags();
    }
}
