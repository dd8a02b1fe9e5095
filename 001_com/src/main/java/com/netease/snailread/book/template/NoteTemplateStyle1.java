/*
 * Lays out and draws one style of quote share card onto a Canvas. measureHeight wraps five strings
 * from the card into the inherited line fields, each at a width derived from viewWidth and the
 * padding, then returns computeContentHeight(). The draw methods only read those laid-out lines,
 * so measureHeight must run before any of them. Each draw method takes a vertical offset, adds its
 * own top gap, places glyphs one at a time from the TextElement widths, and returns the y at which
 * the next section can start. The shared textPaint is given a new size and color at the start of
 * each text section.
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
import com.netease.snailread.book.cache2.BookUtils;
import com.netease.snailread.book.model.QuoteShareCard;

public class NoteTemplateStyle1 extends BaseBookRenderer {
    public NoteTemplateStyle1(Context context) {
        super(context);
    }

    @Override
    public int measureHeight(int avatarWidth, QuoteShareCard card) {
        // The book id, not the book name, is laid out as the title line, and the book name becomes
        // the author line. The chapter title is laid out at getSummaryTextSize and the share text
        // at getDateTextSize.
        String bookId = card.getBookId();
        String bookName = card.getBookName();
        String author = card.getAuthor();
        String chapter = card.getChapterTitle();
        String summary = card.buildShareText();

        Rect padding = getPadding();
        // With 30dp of padding on each side, every line here wraps within viewWidth minus 60dp;
        // the subtitle gets 96dp less than that.
        titleLine = EndPageDrawer.layoutText(bookId, getTitleTextSize(),
                viewWidth - padding.left - padding.right, 0.0f, 4);
        authorLine = EndPageDrawer.layoutText(bookName, getAuthorTextSize(),
                viewWidth - padding.left - padding.right, 0.0f, 4);
        final int indent = dpToPx(96);
        // The subtitle loses another 96dp of width because drawSubtitle starts its text to the
        // right of the 96dp quote icon.
        subtitleLine = EndPageDrawer.layoutText(author, getSubtitleTextSize(),
                viewWidth - padding.left - padding.right - indent, 0.0f, 8);
        dateLine = EndPageDrawer.layoutText(chapter, getSummaryTextSize(),
                viewWidth - padding.left - padding.right, 0.0f, 8);
        summaryLine = EndPageDrawer.layoutText(summary, getDateTextSize(),
                viewWidth - padding.left - padding.right, 0.0f, 1);

        // The height is computed only after all five line fields have been assigned, so this call
        // has to stay after the layouts.
        return computeContentHeight();
    }

    @Override
    public int getTopSpacing() {
        // The fixed gaps add up to 54+17+35+25 = 131dp. Sharing adds 50dp and quotes add 25dp, so
        // the result ranges from 131dp (also when bookInfo is null) to 206dp.
        int height = 0;
        height += dpToPx(54);
        height += dpToPx(17);
        height += dpToPx(35);
        height += dpToPx(25);
        int shareHeight = (bookInfo != null && bookInfo.isShareEnabled()) ? dpToPx(50) : 0;
        int quotesHeight = (bookInfo != null && bookInfo.hasQuotes()) ? dpToPx(25) : 0;
        height += shareHeight + quotesHeight;
        return height;
    }

    @Override
    public int getAccentColor() {
        // drawSummary uses this for the title text. getBackgroundColor returns the same ARGB, and
        // drawSubtitle uses that as the subtitle text color.
        return Color.argb(0xFF, 0x99, 0x84, 0x5C);
    }

    @Override
    public int getDividerColor() {
        return Color.argb(0xFF, 0xBD, 0xB1, 0x9B);
    }

    @Override
    public int getBackgroundColor() {
        return Color.argb(0xFF, 0x99, 0x84, 0x5C);
    }

    @Override
    public int getTitleColor() {
        return Color.argb(0xFF, 0x7D, 0x7D, 0x7D);
    }

    @Override
    public int getTextColor() {
        return getColorRes(R.color.note_editor_maker_text_color_1);
    }

    @Override
    public void drawBackground(Canvas canvas) {
        // The whole canvas is flooded with the style-1 resource color; getBackgroundColor plays no
        // part in the fill.
        int bgColor = getColorRes(R.color.note_editor_template_bg_color_1);
        canvas.drawColor(bgColor);
    }

    /**
     * This style draws no separator; drawDivider is empty too.
     */
    @Override
    public void drawSeparator(Canvas canvas, float offsetX, float offsetY) {

    }

    @Override
    public Rect getPadding() {
        // There is no top padding, so every section sets its own top gap from offsetY.
        return new Rect(dpToPx(30), 0, dpToPx(30), dpToPx(30));
    }

    @Override
    public int getTitleTextSize() {
        return spToPx(20f);
    }

    @Override
    public int getAuthorTextSize() {
        return spToPx(12f);
    }

    @Override
    public int getSubtitleTextSize() {
        return spToPx(14f);
    }

    @Override
    public int getSummaryTextSize() {
        return spToPx(17f);
    }

    @Override
    public float drawSummary(Canvas canvas, float offsetX, float offsetY) {
        // title
        int textSize = getTitleTextSize();
        int textColor = getAccentColor();
        int lines = titleLine.getSegmentCount();
        // The title block starts 35dp below the incoming offset.
        float y = offsetY + dpToPx(35);
        Rect padding = getPadding();
        float x = padding.left;
        if (lines > 0) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            Paint.FontMetrics bf = textPaint.getFontMetrics();
            float textHeight = bf.bottom - bf.top;
            // At most two title lines are drawn; the loop stops early when the layout produced
            // fewer.
            for (int line = 0; line < 2; ++line) {
                if (line >= lines) {
                    break;
                }

                if (line == 0) {
                    // On the first line, subtracting the negative top metric moves y from the top
                    // of the text box to the baseline. Each later line advances by the full font
                    // height times titleLineSpacing.
                    y -= bf.top;
                } else {
                    y += textHeight * titleLineSpacing;
                }

                TextLine lineLayout = titleLine.getSegment(line);
                float left = x + lineLayout.marginLeft;

                // Segment indices are inclusive, so a segment with startIndex 10 and endIndex 14
                // gives five elements.
                for (int i = 0; i < lineLayout.endIndex - lineLayout.startIndex + 1; ++i) {
                    // When the layout has more than two lines, the last element slot of the second
                    // line is replaced by "..." and that line stops, which marks the cut-off text.
                    if (lines > 2 && line == 1 && i == lineLayout.endIndex - lineLayout.startIndex) {
                        canvas.drawText("...", left, y, textPaint);
                        break;
                    }

                    TextElement element = titleLine.getElement(lineLayout.startIndex + i);
                    // Non-text or zero-width elements are skipped without moving x.
                    if (!element.isTextType() || element.width == 0) {
                        continue;
                    }

                    canvas.drawText(String.valueOf(element.character), left, y, textPaint);
                    // The pen moves right by the glyph width plus the element's baseline field.
                    left = left + element.width + element.baseline;
                    // A wrapAfter element gets a hyphen drawn right after it, at the advanced x;
                    // the hyphen's width is not added.
                    if (element.wrapAfter) {
                        canvas.drawText("-", left, y, textPaint);
                    }
                }
            }
            // Adding the bottom metric moves y from the last baseline to the bottom of the text
            // box.
            y += bf.bottom;
        }

        lines = authorLine.getSegmentCount();
        textSize = getAuthorTextSize();
        textColor = getDividerColor();
        // Only one author line is drawn. If the layout made more than one, the last slot of that
        // line becomes "...".
        y += dpToPx(18);
        if (lines > 0) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            Paint.FontMetrics bf = textPaint.getFontMetrics();
            float textHeight = bf.bottom - bf.top;
            for (int line = 0; line < 1; ++line) {
                if (line >= lines) {
                    break;
                }

                if (line == 0) {
                    y -= bf.top;
                } else {
                    y += textHeight * authorLineSpacing;
                }

                TextLine lineLayout = authorLine.getSegment(line);
                float left = x + lineLayout.marginLeft;

                for (int i = 0; i < lineLayout.endIndex - lineLayout.startIndex + 1; ++i) {
                    if (lines > 1 && line == 0 && i == lineLayout.endIndex - lineLayout.startIndex) {
                        canvas.drawText("...", left, y, textPaint);
                        break;
                    }

                    TextElement element = authorLine.getElement(lineLayout.startIndex + i);
                    if (!element.isTextType() || element.width == 0) {
                        continue;
                    }

                    canvas.drawText(String.valueOf(element.character), left, y, textPaint);
                    left = left + element.width + element.baseline;
                    if (element.wrapAfter) {
                        canvas.drawText("-", left, y, textPaint);
                    }
                }
            }
            y += bf.bottom;
        }

        // With both title and author empty, the result is offsetY + 35dp + 18dp.
        return y;
    }

    @Override
    public void drawDivider(Canvas canvas, float offsetX, float offsetY) {}

    @Override
    public float drawSubtitle(Canvas canvas, float offsetX, float offsetY) {
        Rect padding = getPadding();

        float y = offsetY + dpToPx(35);
        int iconWidth = dpToPx(96);
        int iconHeight = dpToPx(74);
        // The quote icon sits at x = 0, ignoring the left padding. It is 96dp by 74dp, and its top
        // is 35dp below the offset.
        drawBitmapRes(canvas, R.drawable.template_ic_selection_quote_start_1, new RectF(0.0f, y, iconWidth, y + iconHeight));
        // the text runs beside the quote icon, so the section ends below whichever is lower
        float iconBottom = y + iconHeight;

        int lines = subtitleLine.getSegmentCount();
        int textSize = getSubtitleTextSize();
        int textColor = getBackgroundColor();
        // Text starts at 96dp plus the left padding, 126dp with this style's padding. Unlike the
        // title, the segment's marginLeft is not added.
        float x = iconWidth + padding.left;
        if (lines > 0) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            Paint.FontMetrics bf = textPaint.getFontMetrics();
            float textHeight = bf.bottom - bf.top;
            // Every laid-out subtitle line is drawn, with no "..." truncation.
            for (int line = 0; line < lines; ++line) {
                if (line == 0) {
                    y -= bf.top;
                } else {
                    y += textHeight * subtitleLineSpacing;
                }

                TextLine lineLayout = subtitleLine.getSegment(line);
                float left = x;
                for (int i = 0; i < lineLayout.endIndex - lineLayout.startIndex + 1; ++i) {
                    TextElement element = subtitleLine.getElement(lineLayout.startIndex + i);
                    if (!element.isTextType() || element.width == 0) {
                        continue;
                    }

                    canvas.drawText(String.valueOf(element.character), left, y, textPaint);
                    left = left + element.width + element.baseline;
                    if (element.wrapAfter) {
                        canvas.drawText("-", left, y, textPaint);
                    }
                }
            }
            y += bf.bottom;
        }

        // Say density is 2 and offsetY is 0. The icon bottom is then 70 + 148 = 218px, so a single
        // short line ending near 110px still returns 218.
        return Math.max(y, iconBottom);
    }

    @Override
    public float drawDescription(Canvas canvas, float offsetX, float offsetY) {
        float x;
        Rect padding = getPadding();
        // The description begins 25dp below the offset, and its lines are spaced by
        // dateLineSpacing.
        float y = offsetY + dpToPx(25);

        int lines = dateLine.getSegmentCount();
        int textSize = getSummaryTextSize();
        int textColor = getTitleColor();
        x = padding.left;
        if (lines > 0) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            Paint.FontMetrics bf = textPaint.getFontMetrics();
            float textHeight = bf.bottom - bf.top;
            for (int line = 0; line < lines; ++line) {
                if (line == 0) {
                    y -= bf.top;
                } else {
                    y += textHeight * dateLineSpacing;
                }

                TextLine lineLayout = dateLine.getSegment(line);
                float left = x;
                for (int i = 0; i < lineLayout.endIndex - lineLayout.startIndex + 1; ++i) {
                    TextElement element = dateLine.getElement(lineLayout.startIndex + i);

                    if (element.isTextType() && element.width != 0) {
                        canvas.drawText(String.valueOf(element.character), left, y, textPaint);
                        left = left + element.width + element.baseline;
                        if (element.wrapAfter) {
                            canvas.drawText("-", left, y, textPaint);
                        }
                    } else if (element.hasSupplementaryCodePoint()) {
                        left = left + drawTextAt(canvas, element.codePoint, left, y + bf.ascent) + element.baseline;
                    }
                }
            }
            y += bf.bottom;
            // offsetY changes only when there was text. When dateLine is empty, drawNoteLines
            // starts at the original offset, without the 25dp gap.
            offsetY = y;
        }

        return drawNoteLines(canvas, offsetX, offsetY);
    }

    @Override
    protected View createLabelView(String label) {
        // Builds the tag chip at 12sp, with 5dp horizontal and 2dp vertical padding, using the
        // style-1 label color and background resources.
        TextView textView = new TextView(context);
        textView.setText(label);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int padding = BookUtils.dpToPx(context, 5);
        int paddingVertical = BookUtils.dpToPx(context, 2);
        textView.setPadding(padding, paddingVertical, padding, paddingVertical);
        textView.setTextColor(getColorRes(R.color.note_editor_label_item_text_color_1));
        textView.setBackgroundResource(R.drawable.template_note_label_1);

        return textView;
    }

    @Override
    public float drawFooter(Canvas canvas, float offsetX, float offsetY) {
        // Defers entirely to the base renderer's footer.
        return super.drawFooter(canvas, offsetX, offsetY);
    }
}
