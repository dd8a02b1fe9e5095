/*
 * Contract for share-card renderers: measure the card for a width, bind it, then draw its parts in
 * order, with most draw methods taking a start y and returning the next y.
 */
package com.netease.snailread.book.template;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.netease.snailread.book.model.QuoteShareCard;

public interface BookRenderer {

    Rect getPadding();
    int getHeight();
    int getTopSpacing();

    /**
     * Returns the card's total pixel height for the width; BaseBookRenderer.bind stores it as
     * getHeight.
     */
    int measureHeight(int viewWidth, QuoteShareCard bookInfo);

    void bind(QuoteShareCard bookInfo, int viewWidth);

    void drawBackground(Canvas canvas);
    float drawLabels(Canvas canvas, float startX, float startY);
    float drawFooter(Canvas canvas, float startX, float startY);

    float drawSummary(Canvas canvas, float startX, float startY);
    float drawSubtitle(Canvas canvas, float startX, float startY);
    float drawDescription(Canvas canvas, float startX, float startY);
    void drawDivider(Canvas canvas, float startX, float startY);
    void drawSeparator(Canvas canvas, float originX, float originY);
}
