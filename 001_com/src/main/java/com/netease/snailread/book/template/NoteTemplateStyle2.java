/*
 * Lays out and draws a second style of quote share card. It uses the same measure-then-draw flow:
 * measureHeight fills the inherited line fields, and each draw method turns an incoming y offset
 * into the y where the next section starts. Beyond the other style's flow, it tiles a background
 * bitmap over the content height. It stretches a nine-patch quote frame around the title and
 * author block, using horizontal bounds it tracks while drawing. It indents the subtitle 26dp on
 * each side and places opening and closing quote marks above and below it. measureHeight must run
 * before drawing, because drawBackground reads contentHeight and the other draw methods read the
 * laid-out lines.
 */
package com.netease.snailread.book.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.netease.commonreader.layout.TextElement;
import com.netease.commonreader.layout.TextLine;
import com.netease.snailread.R;
import com.netease.snailread.book.endpage.EndPageDrawer;
import com.netease.snailread.book.cache2.BookUtils;
import com.netease.snailread.book.model.QuoteShareCard;

public class NoteTemplateStyle2 extends BaseBookRenderer {
    public NoteTemplateStyle2(Context context) {
        super(context);
    }

    @Override
    public int measureHeight(int avatarWidth, QuoteShareCard card) {
        // As in the first style, the book id becomes the title line and the book name the author
        // line. The chapter is sized with getSummaryTextSize and the share text with
        // getDateTextSize.
        String bookId = card.getBookId();
        String bookName = card.getBookName();
        String author = card.getAuthor();
        String chapter = card.getChapterTitle();
        String summary = card.buildShareText();

        Rect padding = getPadding();
        // The indent is 26dp per side, 52dp in all. drawSubtitle starts its text 26dp in from the
        // left padding.
        final int indent = dpToPx(26) * 2;

        titleLine = EndPageDrawer.layoutText(bookId, getTitleTextSize(),
                viewWidth - padding.left - padding.right, 0.0f, 1);
        authorLine = EndPageDrawer.layoutText(bookName, getAuthorTextSize(),
                viewWidth - padding.left - padding.right, 0.0f, 1);
        subtitleLine = EndPageDrawer.layoutText(author, getSubtitleTextSize(),
                viewWidth - padding.left - padding.right - indent, 0.0f, 8);
        dateLine = EndPageDrawer.layoutText(chapter, getSummaryTextSize(),
                viewWidth - padding.left - padding.right, 0.0f, 8);
        summaryLine = EndPageDrawer.layoutText(summary, getDateTextSize(),
                viewWidth - padding.left - padding.right, 0.0f, 1);

        return computeContentHeight();
    }

    @Override
    public int getTopSpacing() {
        int height = 0;
        // The fixed gaps add up to 50+14+44+43 = 151dp. Sharing adds 50dp and quotes add 25dp, for
        // up to 226dp.
        height += dpToPx(50);
        height += dpToPx(14);
        height += dpToPx(44);
        height += dpToPx(43);
        int shareHeight = (bookInfo != null && bookInfo.isShareEnabled()) ? dpToPx(50) : 0;
        int quotesHeight = (bookInfo != null && bookInfo.hasQuotes()) ? dpToPx(25) : 0;
        height += shareHeight + quotesHeight;
        return height;
    }

    @Override
    public int getAccentColor() {
        // drawSummary uses this for the title; getTitleColor returns the same value for the
        // description text.
        return Color.argb(0xFF, 0x15, 0x15, 0x15);
    }

    @Override
    public int getDividerColor() {
        return Color.argb(0xFF, 0x99, 0x99, 0x99);
    }

    @Override
    public int getBackgroundColor() {
        return Color.argb(0xFF, 0x99, 0x99, 0x99);
    }

    @Override
    public int getTitleColor() {
        return Color.argb(0xFF, 0x15, 0x15, 0x15);
    }

    @Override
    public int getTextColor() {
        return getColorRes(R.color.note_editor_maker_text_color_2);
    }

    @Override
    public void drawBackground(Canvas canvas) {
        // loadBitmap is called on every draw. When it returns null, nothing is painted.
        Paint paint = new Paint();
        Bitmap bg = loadBitmap(R.drawable.template_note_bg_2);
        if (bg != null) {
            // REPEAT in both directions tiles the bitmap across the whole rectangle, from 0 to
            // viewWidth and from 0 to contentHeight.
            BitmapShader shader = new BitmapShader(bg, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(shader);
            canvas.drawRect(0, 0, viewWidth, contentHeight, paint);
            // The bitmap is recycled right after the single drawRect that uses it, so the shader
            // must not be kept for later draws.
            bg.recycle();
        }
    }

    @Override
    public void drawSeparator(Canvas canvas, float offsetX, float offsetY) {

    }

    @Override
    public Rect getPadding() {
        // There is no top padding; sections set their own top gaps.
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
        // horizontal extent of the first lines, used to size the header quote frame
        float titleLeft = 0;
        float titleRight = 0;
        // title
        int textSize = getTitleTextSize();
        int textColor = getAccentColor();
        int lines = titleLine.getSegmentCount();
        // The title starts 50dp below the offset. storedY keeps that top for the quote frame.
        float y = offsetY + dpToPx(50);
        Rect padding = getPadding();
        float x = padding.left;
        float storedY = y;
        if (lines > 0) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            Paint.FontMetrics bf = textPaint.getFontMetrics();
            float textHeight = bf.bottom - bf.top;
            for (int line = 0; line < 2; ++line) {
                if (line >= lines) {
                    break;
                }

                if (line == 0) {
                    y -= bf.top;
                } else {
                    // Title lines here are spaced by exactly one font height rather than
                    // titleLineSpacing.
                    y += textHeight * 1;
                }

                TextLine lineLayout = titleLine.getSegment(line);
                float left = x + lineLayout.marginLeft;

                // titleLeft is the first line's starting x, including the segment's marginLeft.
                titleLeft = line == 0 ? left : titleLeft;
                for (int i = 0; i < lineLayout.endIndex - lineLayout.startIndex + 1; ++i) {
                    if (lines > 2 && line == 1 && i == lineLayout.endIndex - lineLayout.startIndex) {
                        canvas.drawText("...", left, y, textPaint);
                        break;
                    }

                    TextElement element = titleLine.getElement(lineLayout.startIndex + i);
                    if (!element.isTextType() || element.width == 0) {
                        continue;
                    }

                    canvas.drawText(String.valueOf(element.character), left, y, textPaint);
                    left = left + element.width + element.baseline;
                    if (element.wrapAfter) {
                        canvas.drawText("-", left, y, textPaint);
                    }

                }
                // titleRight is where the pen stopped after the first line, either after its last
                // glyph or at the "..." position.
                titleRight = line == 0 ? left : titleRight;
            }
            y += bf.bottom;
        }

        lines = authorLine.getSegmentCount();
        textSize = getAuthorTextSize();
        textColor = getDividerColor();
        // There is a 14dp gap before the single author line, which is truncated with "..." when
        // the layout made more than one.
        y += dpToPx(14);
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
                    y += textHeight * 1;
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
                // The frame widens to the author line when that line ends further right than the
                // title's first line.
                titleRight = line == 0 && left > titleRight ? left : titleRight;
            }
            y += bf.bottom;
        }

        // quotes icon
        Bitmap quote = loadBitmap(R.drawable.template_ic_header_quote_2);
        if (quote != null) {
            byte[] chunk = quote.getNinePatchChunk();
            // The frame is drawn only when the loaded bitmap carries a valid nine-patch chunk;
            // otherwise the header has no frame.
            if (NinePatch.isNinePatchChunk(chunk)) {
                NinePatchDrawable drawable = new NinePatchDrawable(context.getResources(), quote, chunk, new Rect(), null);
                int h = quote.getHeight();
                int w = quote.getWidth();
                // The frame extends half the bitmap size past the text on each side, clamped to 0
                // and viewWidth horizontally but not vertically. Take titleLeft 60, titleRight
                // 400, w 40, h 30, storedY 100, y 200: that gives Rect(40, 85, 420, 215).
                Rect quoteRect = new Rect(Math.max(0, (int) (titleLeft - w / 2)), (int) (storedY - h / 2), Math.min(viewWidth, (int) (titleRight + w / 2)), (int) (y + h / 2));
                drawable.setBounds(quoteRect);
                drawable.draw(canvas);
            }
        }

        // The returned y is the bottom of the author text; the frame reaches h/2 below it.
        return y;
    }

    @Override
    public void drawDivider(Canvas canvas, float offsetX, float offsetY) {}

    @Override
    public float drawSubtitle(Canvas canvas, float offsetX, float offsetY) {
        Rect padding = getPadding();

        // top records the text's starting y, 44dp below the offset, to position the opening quote
        // mark.
        float top = offsetY + dpToPx(44);
        float y = top;
        int lines = subtitleLine.getSegmentCount();
        int textSize = getSubtitleTextSize();
        int textColor = getBackgroundColor();
        float x = padding.left + dpToPx(26);
        if (lines > 0) {
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);
            Paint.FontMetrics bf = textPaint.getFontMetrics();
            float textHeight = bf.bottom - bf.top;
            for (int line = 0; line < lines; ++line) {
                if (line == 0) {
                    y -= bf.top;
                } else {
                    // Subtitle lines are spaced by subtitleLineSpacing, and every laid-out line is
                    // drawn without truncation.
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

        // opening quote above the text start, closing quote below the text end
        x = padding.left;
        float x1 = x + dpToPx(16);
        float y1 = (int) top - dpToPx(17);
        drawBitmapRes(canvas, R.drawable.template_ic_selection_quote_start_2, new RectF(x, y1, x1, y1 + dpToPx(12)));
        float x2 = viewWidth - padding.right;
        float x3 = x2 - dpToPx(16);
        float y2 = (int) y + dpToPx(5);
        drawBitmapRes(canvas, R.drawable.template_ic_selection_quote_end_2, new RectF(x3, y2, x2, y2 + dpToPx(12)));

        // The closing quote reaches 17dp (5 + 12) below the returned y.
        return y;
    }

    @Override
    public float drawDescription(Canvas canvas, float offsetX, float offsetY) {
        float x;
        Rect padding = getPadding();
        // The description begins 43dp below the offset, and its lines are spaced by
        // subtitleLineSpacing.
        float y = offsetY + dpToPx(43);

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
                    y += textHeight * subtitleLineSpacing;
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
                        // Supplementary code points go through drawTextAt at the ascent line. The
                        // pen moves by its returned value plus the element's baseline.
                        left = left + drawTextAt(canvas, element.codePoint, left, y + bf.ascent) + element.baseline;
                    }
                }
            }
            y += bf.bottom;
            // As in the first style, when dateLine is empty, drawNoteLines starts at the original
            // offset, without the 43dp gap.
            offsetY = y;
        }

        return drawNoteLines(canvas, offsetX, offsetY);
    }

    @Override
    protected View createLabelView(String label) {
        // Same chip geometry as the first style, with the style-2 label color and background
        // resources.
        TextView textView = new TextView(context);
        textView.setText(label);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int padding = BookUtils.dpToPx(context, 5);
        int paddingVertical = BookUtils.dpToPx(context, 2);
        textView.setPadding(padding, paddingVertical, padding, paddingVertical);
        textView.setTextColor(getColorRes(R.color.note_editor_label_item_text_color_2));
        textView.setBackgroundResource(R.drawable.template_note_label_2);

        return textView;
    }

    @Override
    public float drawFooter(Canvas canvas, float offsetX, float offsetY) {
        // Defers entirely to the base renderer's footer.
        return super.drawFooter(canvas, offsetX, offsetY);
    }

}
