package com.netease.snailread.view.book.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.netease.commonreader.view.curl.PullBookmarkView;

/**
 * Pull on the page of {@link com.netease.snailread.view.book.BookPageView}: pulling down adds or
 * removes the page's bookmark, pulling up adds a note. The reader engine's {@link PullBookmarkView}
 * tracks the pull and draws the hint; this class speaks the page view's protocol to it.
 * <p>
 * Actions given to {@link PullDownListener#onPullDownAction(int)}: 0 nothing, 1 toggle the
 * bookmark (the engine's pull states 1 add and 2 delete), 2 the note (the engine's state 3, the
 * pull up).
 */
public class PullDownView implements PullBookmarkView.PullListener {

    public interface PullDownListener {
        void onPullDownAction(int action);

        /** [0]: the page is marked already (a pull deletes), [1]: show the bookmark icon. */
        boolean[] getTurnFlags();

        /** Draws the pull's present frame. */
        void drawPullDown(float dis);
    }

    private final PullBookmarkView pullView;
    private PullDownListener listener;
    private boolean hasNoteBitmap;
    private boolean hasIcons;
    private boolean hasArrow;

    public PullDownView(Context context) {
        pullView = new PullBookmarkView(context);
        pullView.setListener(this);
    }

    public void setPullDownListener(PullDownListener listener) {
        this.listener = listener;
    }

    public void setSize(int width, int height) {
        pullView.setSize(width, height);
    }

    public void setTextColor(int color) {
        pullView.setTextColor(color);
    }

    public void setPanelColor(int color) {
        pullView.setBackgroundColor(color);
    }

    /** The icon of a marked page and the icon of a page without a mark. */
    public void setBookMarkBitmaps(Bitmap marked, Bitmap empty) {
        pullView.setIconBitmaps(marked, empty);
        hasIcons = marked != null && empty != null;
    }

    public void setPullDownArrow(Bitmap arrow) {
        pullView.setArrowBitmap(arrow);
        hasArrow = arrow != null;
    }

    public void setSlideUpArrow(Bitmap arrow) {
        pullView.setNoteBitmap(arrow);
        hasNoteBitmap = arrow != null;
    }

    public void setLogo(Bitmap logo) {
        pullView.setCoverBitmap(logo);
    }

    /** Takes the bitmaps given: the hint is laid out from their sizes (once all are there). */
    public void applyTheme() {
        if (hasIcons && hasArrow && hasNoteBitmap) {
            pullView.initSizes();
        }
    }

    public void setPageBitmap(Bitmap page) {
        pullView.setPageBitmap(page);
    }

    public boolean handleTouch(MotionEvent event) {
        return pullView.onTouchEvent(event);
    }

    public void render(Canvas canvas) {
        pullView.drawPullHint(canvas);
    }

    @Override
    public void setProgress(float alpha) {
        if (listener != null) {
            listener.drawPullDown(alpha);
        }
    }

    @Override
    public void setState(int state) {
        if (listener != null) {
            int action = 0;
            if (state == 1 || state == 2) {
                action = 1;
            } else if (state == 3) {
                action = 2;
            }
            listener.onPullDownAction(action);
        }
    }

    @Override
    public boolean[] getFlags() {
        return listener != null ? listener.getTurnFlags() : new boolean[2];
    }
}
