/*
 * Turns a share card into a bitmap by choosing a renderer from the template id and running its
 * draw steps in a fixed order on one canvas. Each text section starts at the y the previous one
 * returned, beginning at the top padding.
 */
package com.netease.snailread.book.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.Log;

import com.netease.snailread.book.model.QuoteShareCard;

public class TemplateBitmapCreator {
    private BookRenderer renderer;

    /**
     * Ids 2, 3 and 4 pick their own renderer; 1 and any other value fall back to
     * NoteTemplateStyle1.
     */
    public TemplateBitmapCreator(Context context, long templateId) {
        if (templateId == 2) {
            renderer = new NoteTemplateStyle2(context);
        } else if (templateId == 3) {
            renderer = new NoteEditorTemplate3(context);
        } else if (templateId == 4) {
            renderer = new NoteEditorTemplate4(context);
        } else {
            renderer = new NoteTemplateStyle1(context);
        }
    }

    public Bitmap createBitmap(QuoteShareCard bookInfo, int width) {
        renderer.bind(bookInfo, width);

        Bitmap bitmap;

        float left = 0, top = 0;

        int destHeight = renderer.getHeight();

        try {
            bitmap = Bitmap.createBitmap(width, destHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Turns on anti-aliasing and bitmap filtering for every draw on this canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            renderer.drawBackground(canvas);
            // Drawn right after the background, so template images sit under the text.
            renderer.drawDivider(canvas, left, top);

            Rect padding = renderer.getPadding();

            top = padding.top;
            top = renderer.drawSummary(canvas, left, top);
            top = renderer.drawSubtitle(canvas, left, top);
            top = renderer.drawDescription(canvas, left, top);
            top = renderer.drawLabels(canvas, left, top);

            if (bookInfo.isHeaderHidden()) {
                renderer.drawFooter(canvas, left, top);
            }

            renderer.drawSeparator(canvas, 0, 0);

            bookInfo.clear();
        } catch (OutOfMemoryError e) {
            Log.d("TemplateBitmapCreator", "TemplateBitmapCreator exception: OOM!");
            bitmap = null;
        }

        return bitmap;
    }
}
