/*
 * Renders a share card as a white card with a quote image, drawn in stacked sections on a canvas.
 * measureHeight lays out five text blocks into the inherited titleLine, authorLine, subtitleLine,
 * dateLine and summaryLine fields. The draw methods read those same fields later, so measureHeight
 * must run before any drawing. drawSummary, drawSubtitle and drawDescription each take the current
 * top, draw their block and return the y just below it, which the caller passes to the next
 * section.
 */
package com.netease.snailread.book.template;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.netease.commonreader.layout.TextElement;
import com.netease.commonreader.layout.TextLine;
import com.netease.snailread.R;
import com.netease.snailread.book.endpage.EndPageDrawer;
import com.netease.snailread.book.model.QuoteShareCard;
import com.netease.snailread.book.cache2.BookUtils;

public class NoteEditorTemplate3 extends BaseBookRenderer {

    public NoteEditorTemplate3(Context context) {
        super(context);
    }

    /**
     * Builds the text layouts from the card and returns the height from the inherited
     * computeContentHeight. The width argument is not read: the content width comes from the
     * viewWidth field, so that field must already hold the target width. The title layout takes
     * getBookId(), the author getBookName(), the subtitle getAuthor(), the date block
     * getChapterTitle() and the summary buildShareText().
     */
    @Override
    public int measureHeight(int width, QuoteShareCard bookInfo) {
        String bookName = bookInfo.getBookId();
        String author = bookInfo.getBookName();
        String chapter = bookInfo.getAuthor();
        String quoteText = bookInfo.getChapterTitle();
        String noteText = bookInfo.buildShareText();

        int textHeight;

        Rect rect = getPadding();
        // The content width excludes the horizontal padding: with 30 dp per side at density 3 and
        // a viewWidth of 1080, it is 1080 - 90 - 90 = 900 px.
        int contentWidth = viewWidth - rect.left - rect.right;
        titleLine = EndPageDrawer.layoutText(bookName, getTitleTextSize(), contentWidth, 0, 2);
        authorLine = EndPageDrawer.layoutText(author, getAuthorTextSize(), contentWidth, 0, 2);
        subtitleLine = EndPageDrawer.layoutText(chapter, getSubtitleTextSize(), contentWidth, 0, 8);
        dateLine = EndPageDrawer.layoutText(quoteText, getSummaryTextSize(), contentWidth, 0, 8);
        // The date block is laid out at getSummaryTextSize, the size drawDescription paints it
        // with, so measured glyph widths match the drawn text; the summary block uses
        // getDateTextSize.
        summaryLine = EndPageDrawer.layoutText(noteText, getDateTextSize(), contentWidth, 0, 1);

        textHeight = computeContentHeight();
        return textHeight;
    }

    /**
     * Returns a fixed 79 + 15 + 67 + 20 = 181 dp, plus 50 dp when sharing is enabled and 25 dp
     * when the card has quotes, so a card with both gets 256 dp. With no bound card only the 181
     * dp base is returned.
     */
    @Override
    public int getTopSpacing() {
        int topSpacing = dpToPx(79) + dpToPx(15) + dpToPx(67) + dpToPx(20);
        if (bookInfo != null) {
            if (bookInfo.isShareEnabled()) {
                topSpacing += dpToPx(50);
            }

            if (bookInfo.hasQuotes()) {
                topSpacing += dpToPx(25);
            }
        }

        return topSpacing;
    }

    @Override
    public int getAccentColor() {
        return Color.argb(255, 0x3F, 0x96, 0xA6);
    }

    @Override
    public int getDividerColor() {
        return Color.argb(255, 0x14, 0x9B, 0xB3);
    }

    @Override
    public int getBackgroundColor() {
        return Color.argb(255, 0x59, 0x9B, 0xA6);
    }

    @Override
    public int getTitleColor() {
        return Color.argb(255, 0x29, 0x5D, 0x66);
    }

    @Override
    public int getTextColor() {
        return getColorRes(R.color.note_editor_maker_text_color_3);
    }

    /**
     * Fills the whole canvas with opaque white. It runs first, so every later section is drawn on
     * top of it.
     */
    @Override
    public void drawBackground(Canvas canvas) {
        canvas.drawColor(Color.argb(255, 0xff, 0xff, 0xff));
    }

    /**
     * Left, right and bottom padding are 30 dp and top padding is zero, so the first section
     * starts at y = 0 and adds its own top margin.
     */
    @Override
    public Rect getPadding() {
        return new Rect(dpToPx(30), 0, dpToPx(30), dpToPx(30));
    }

    @Override
    public int getTitleTextSize() {
        return spToPx(20);
    }

    @Override
    public int getAuthorTextSize() {
        return spToPx(12);
    }

    @Override
    public int getSubtitleTextSize() {
        return spToPx(14);
    }

    @Override
    public int getSummaryTextSize() {
        return spToPx(17);
    }

    @Override
    public void drawDivider(Canvas canvas, float left, float top) {

    }

    /**
     * Draws the title and then the author, each capped at two lines, and returns the y just below
     * the author's descent. The top argument is advanced in place, and left is overwritten for
     * each line.
     */
    @Override
    public float drawSummary(Canvas canvas, float left, float top) {
        TextElement element;
        TextLine line;

        float bottom = 0.0f;

        int lineCount;
        int fontSize;
        int fontColor;

        Rect rect = getPadding();

        // A 30 dp gap above the title, added even when the title is empty.
        top += dpToPx(30);

        lineCount = titleLine.getSegmentCount();
        fontSize = getTitleTextSize();
        fontColor = getAccentColor();

        if (lineCount > 0) {
            textPaint.setTextSize(fontSize);
            textPaint.setColor(fontColor);

            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // The line pitch is the full font box height: a metrics.top of -20 and a bottom of 5
            // give 25 px between baselines.
            float textHeight = (metrics.bottom - metrics.top) * 1.0f;

            for (int i = 0; i < lineCount && i < 2; i++) {
                if (i == 0) {
                    // metrics.top is negative, so subtracting it moves from the box top down to
                    // the first baseline. With top 100 and metrics.top -20 the baseline is 120,
                    // the second line's is 145, and the block ends at 150 after metrics.bottom is
                    // added.
                    top -= metrics.top;
                } else {
                    top += textHeight;
                }

                line = titleLine.getSegment(i);
                // Each line restarts at the left padding plus that line's own margin from the
                // layout.
                left = rect.left + line.marginLeft;
                // startIndex and endIndex are both inclusive, hence the + 1 in the element count.
                for (int j = 0; j < line.endIndex - line.startIndex + 1; j++) {
                    element = titleLine.getElement(line.startIndex + j);
                    // Non-text and zero-width elements are skipped without moving the pen.
                    if (element.isTextType() && element.width != 0) {
                        canvas.drawText(String.valueOf(element.character), left, top, textPaint);
                        left += element.width;
                        // The element's baseline value is added as extra horizontal advance after
                        // the glyph width.
                        left += element.baseline;
                        if (element.wrapAfter) {
                            canvas.drawText("-", left, top, textPaint);
                        }
                    }
                }
            }

            top += metrics.bottom;
        }

        lineCount = authorLine.getSegmentCount();
        fontSize = getAuthorTextSize();
        fontColor = getDividerColor();

        top += dpToPx(16);
        if (lineCount > 0) {
            textPaint.setTextSize(fontSize);
            textPaint.setColor(fontColor);

            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float textHeight = (metrics.bottom - metrics.top) * 1.0f;

            for (int i = 0; i < lineCount && i < 2; i++) {
                if (i == 0) {
                    top -= metrics.top;
                } else {
                    top += textHeight;
                }

                line = authorLine.getSegment(i);
                left = rect.left + line.marginLeft;
                for (int j = 0; j < line.endIndex - line.startIndex + 1; j++) {
                    element = authorLine.getElement(line.startIndex + j);
                    if (element.isTextType() && element.width != 0) {
                        canvas.drawText(String.valueOf(element.character), left, top, textPaint);
                        left += element.width;
                        left += element.baseline;
                        if (element.wrapAfter) {
                            canvas.drawText("-", left, top, textPaint);
                        }
                    }
                }
            }

            top += metrics.bottom;
        }

        bottom = top;

        return bottom;
    }

    /**
     * Draws the quote image at the left padding with the subtitle text over it. It returns the
     * lower of the image bottom and the text bottom, so the next section clears both even when the
     * text is short or empty.
     */
    @Override
    public float drawSubtitle(Canvas canvas, float left, float top) {
        TextElement element;
        TextLine line;

        float bottom = 0.0f;

        int lineCount;
        int fontSize;
        int fontColor;

        Rect rect = getPadding();

        top += dpToPx(30);

        left = rect.left;
        int startQuotWidth = dpToPx(86);
        int startQuotHeight = dpToPx(65);
        // The 86 by 65 dp image starts 22 dp above the text top, so it overlaps the first text
        // line.
        int startQuotTop = (int) (top - dpToPx(22));

        RectF bitmapRect = new RectF(left, startQuotTop,
                left + startQuotWidth, startQuotTop + startQuotHeight);
        drawBitmapRes(canvas, R.drawable.template_ic_selection_quote_start_3, bitmapRect);

        lineCount = subtitleLine.getSegmentCount();
        fontSize = getSubtitleTextSize();
        fontColor = getBackgroundColor();

        if (lineCount > 0) {
            textPaint.setTextSize(fontSize);
            textPaint.setColor(fontColor);

            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float textHeight = (metrics.bottom - metrics.top) * 1.0f;

            for (int i = 0; i < lineCount; i++) {
                // Every line starts at the left padding; the layout's marginLeft is not applied
                // here.
                left = rect.left;
                if (i == 0) {
                    top -= metrics.top;
                } else {
                    // Lines after the first advance by subtitleLineSpacing times the font box
                    // height, so a spacing of 1.5 with a 25 px box gives 37.5 px.
                    top += subtitleLineSpacing * textHeight;
                }

                line = subtitleLine.getSegment(i);
                for (int j = 0; j < line.endIndex - line.startIndex + 1; j++) {
                    element = subtitleLine.getElement(line.startIndex + j);
                    if (element.isTextType() && element.width != 0) {
                        canvas.drawText(String.valueOf(element.character), left, top, textPaint);
                        left += element.width;
                        left += element.baseline;
                        if (element.wrapAfter) {
                            canvas.drawText("-", left, top, textPaint);
                        }
                    }
                }
            }

            top += metrics.bottom;
        }

        bottom = Math.max(bitmapRect.bottom, top);

        return bottom;
    }

    /**
     * Draws the date block 20 dp below top, then delegates to drawNoteLines and returns its
     * result. When the block has no lines, neither the margin nor any text is added, and
     * drawNoteLines starts at the incoming top.
     */
    @Override
    public float drawDescription(Canvas canvas, float left, float top) {

        TextElement element;
        TextLine line;

        int lineCount;
        int fontSize;
        int fontColor;

        Rect rect = getPadding();

        int marginTop = dpToPx(20);

        lineCount = dateLine.getSegmentCount();
        fontSize = getSummaryTextSize();
        fontColor = getTitleColor();

        if (lineCount > 0) {
            textPaint.setTextSize(fontSize);
            textPaint.setColor(fontColor);

            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float textHeight = (metrics.bottom - metrics.top) * 1.0f;

            // The top margin only applies when there is text to draw.
            float textTop = top + marginTop;
            for (int i = 0; i < lineCount; i++) {
                float textLeft = rect.left;
                if (i == 0) {
                    textTop -= metrics.top;
                } else {
                    textTop += dateLineSpacing * textHeight;
                }

                line = dateLine.getSegment(i);
                for (int j = 0; j < line.endIndex - line.startIndex + 1; j++) {
                    element = dateLine.getElement(line.startIndex + j);
                    if (element.isTextType() && element.width != 0) {
                        canvas.drawText(String.valueOf(element.character), textLeft, textTop, textPaint);
                        textLeft += element.width;
                        textLeft += element.baseline;
                        if (element.wrapAfter) {
                            canvas.drawText("-", textLeft, textTop, textPaint);
                        }
                    } else if (element.hasSupplementaryCodePoint()) {
                        // Supplementary code points go through drawTextAt, placed at the ascent
                        // above the baseline rather than on it. The pen then advances by the
                        // returned width plus the element's baseline value.
                        textLeft += drawTextAt(canvas, element.codePoint, textLeft, textTop + metrics.ascent);
                        textLeft += element.baseline;
                    }
                }
            }

            top = textTop + metrics.bottom;
        }

        return drawNoteLines(canvas, left, top);
    }

    @Override
    public void drawSeparator(Canvas canvas, float left, float top) {

    }

    @Override
    public float drawFooter(Canvas canvas, float left, float top) {
        return super.drawFooter(canvas, left, top);
    }

    /**
     * Builds a label chip of 12 sp text with 5 dp horizontal and 2 dp vertical padding, using this
     * template's label colour and background resources.
     */
    @Override
    protected View createLabelView(String labelText) {
        TextView textView = new TextView(context);
        textView.setText(labelText);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        int paddingHorizontal = BookUtils.dpToPx(context, 5);
        int paddingVertical = BookUtils.dpToPx(context, 2);
        textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        textView.setTextColor(getColorRes(R.color.note_editor_label_item_text_color_3));
        textView.setBackgroundResource(R.drawable.template_note_label_3);
        return textView;
    }
}
