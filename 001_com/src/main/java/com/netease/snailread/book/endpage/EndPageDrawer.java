/*
 * Lays out short strings into lines and draws full-page prompts (error, off-shelf, time-out,
 * charge and review pages) onto a Canvas using skin colours and drawables. The page methods
 * position pictures, buttons and text top-down, each step starting from the bottom edge the
 * previous step returns. Text goes through drawTextInRect or drawWrappedText into layoutText,
 * which builds a TextPage of TextLine segments. layoutText also writes per-element data that
 * drawing reads back: width, baseline (extra space after the element) and wrapAfter (draw a
 * hyphen). Caller-supplied RectF objects receive the bounds of the buttons, links and banner bar
 * so the caller can read them after drawing.
 */
package com.netease.snailread.book.endpage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.netease.commonreader.core.layout.TextChunk;
import com.netease.commonreader.layout.TextElement;
import com.netease.commonreader.layout.TextLine;
import com.netease.commonreader.layout.TextPage;
import com.netease.http.cache.CacheManager;
import com.netease.snailread.R;
import com.netease.snailread.book.hyphen.HyphenPositions;
import com.netease.snailread.book.hyphen.Hyphenator;
import com.netease.snailread.entity.BannerEntity;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.ImageUtil;
import com.netease.snailread.util.JsonUtils;

import java.util.Vector;

/**
 * Every member is static and each drawing method makes its own Paint, so calls keep no state in
 * this class between them.
 */
public class EndPageDrawer {

    /**
     * Works in two passes: it groups elements into unbreakable chunks, then packs chunks into
     * lines, justifying every full line and hyphenating English words that overflow. The indent
     * narrows only the first line. align affects only the last line: 4 puts it at the right, 1
     * centres it, and any other value leaves it at the left. The returned page's elements are
     * changed in place, so it should be drawn as returned.
     */
    public static TextPage layoutText(String text, float textSize, float lineWidth, float indent, int align) {
        TextPage textPage = new TextPage(text);
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        // Room for a drawn hyphen is reserved when an English word is split at the end of a line.
        float hyphenWidth = paint.measureText("-");
        int lineStart = 0;
        int elementCount = textPage.getElementCount();
        // Holds chunks in text order. The line pass may replace one chunk with two, which is why
        // it tracks its own size.
        Vector vector = new Vector();
        TextChunk chunk = null;
        // group the elements into chunks that are not broken across lines
        for (int index = 0; index < elementCount; index++) {
            TextElement element = textPage.getElement(index);
            // Text-type elements are measured by their single char, supplementary code points by
            // their surrogate pair, and any other element keeps the width TextPage gave it.
            if (element.isTextType()) {
                element.width = paint.measureText(String.valueOf(element.character));
            } else if (element.hasSupplementaryCodePoint()) {
                element.width = paint.measureText(new String(Character.toChars(element.codePoint)));
            }
            // Letters build one chunk so a word is only split by hyphenation later. A pending
            // left-punctuation chunk is converted to ENGLISH, keeping an opening mark attached to
            // the word that follows.
            if (element.type == TextElement.ElementType.ENGLISH) {
                if (chunk == null) {
                    chunk = new TextChunk();
                    chunk.charType = TextChunk.LineCharType.ENGLISH;
                    chunk.addElement(element, index);
                } else if (chunk.charType == TextChunk.LineCharType.LEFT_PUNCTUATION) {
                    chunk.charType = TextChunk.LineCharType.ENGLISH;
                    chunk.addElement(element, index);
                } else if (chunk.charType != TextChunk.LineCharType.ENGLISH) {
                    vector.add(chunk);
                    chunk = new TextChunk();
                    chunk.charType = TextChunk.LineCharType.ENGLISH;
                    chunk.addElement(element, index);
                } else if (chunk.totalWidth + element.width > (vector.size() == 0 ? lineWidth - indent : lineWidth)) {
                    vector.add(chunk);
                    chunk = new TextChunk();
                    chunk.charType = TextChunk.LineCharType.ENGLISH;
                    chunk.addElement(element, index);
                } else {
                    chunk.addElement(element, index);
                }
            } else if (element.type == TextElement.ElementType.DIGIT) {
                if (chunk == null) {
                    chunk = new TextChunk();
                    chunk.charType = TextChunk.LineCharType.DIGIT;
                    chunk.addElement(element, index);
                } else if (chunk.charType == TextChunk.LineCharType.LEFT_PUNCTUATION) {
                    chunk.charType = TextChunk.LineCharType.DIGIT;
                    chunk.addElement(element, index);
                } else if (chunk.charType != TextChunk.LineCharType.DIGIT) {
                    vector.add(chunk);
                    chunk = new TextChunk();
                    chunk.charType = TextChunk.LineCharType.DIGIT;
                    chunk.addElement(element, index);
                } else if (chunk.totalWidth + element.width > (vector.size() == 0 ? lineWidth - indent : lineWidth)) {
                    vector.add(chunk);
                    chunk = new TextChunk();
                    chunk.charType = TextChunk.LineCharType.DIGIT;
                    chunk.addElement(element, index);
                } else {
                    chunk.addElement(element, index);
                }
            } else if (element.type == TextElement.ElementType.PUNCTUATION) {
                if (chunk == null) {
                    chunk = new TextChunk();
                    chunk.charType = TextChunk.LineCharType.PUNCTUATION;
                    chunk.addElement(element, index);
                } else {
                    // A comma (fullwidth or ASCII) or a period between two digits stays inside the
                    // number, e.g. 3.14 or 1,000.
                    if (chunk.charType == TextChunk.LineCharType.DIGIT && (element.character == '\uff0c' || element.character == ',' || element.character == '.') && index < elementCount - 1 && textPage.getElement(index + 1).isDigit()) {
                        if (chunk.totalWidth + element.width <= (vector.size() == 0 ? lineWidth - indent : lineWidth)) {
                            chunk.addElement(element, index);
                            continue;
                        }
                    }
                    // Punctuation right after a number's last digit, or at the end of the text, is
                    // kept with the number.
                    if (chunk.charType == TextChunk.LineCharType.DIGIT && (index == elementCount - 1 || (index < elementCount - 1 && !textPage.getElement(index + 1).isDigit()))) {
                        if (chunk.totalWidth + element.width <= (vector.size() == 0 ? lineWidth - indent : lineWidth)) {
                            chunk.addElement(element, index);
                            continue;
                        }
                    }
                    // A right single quote or a period between two letters stays inside the
                    // English word.
                    if (chunk.charType == TextChunk.LineCharType.ENGLISH && (element.character == '\u2019' || element.character == '.') && index < elementCount - 1 && textPage.getElement(index + 1).isEnglish()) {
                        if (chunk.totalWidth + element.width <= (vector.size() == 0 ? lineWidth - indent : lineWidth)) {
                            chunk.addElement(element, index);
                            continue;
                        }
                    }
                    // Punctuation that ends an English word, or ends the text, is kept with the
                    // word.
                    if (chunk.charType == TextChunk.LineCharType.ENGLISH && (index == elementCount - 1 || (index < elementCount - 1 && !textPage.getElement(index + 1).isEnglish()))) {
                        if (chunk.totalWidth + element.width <= (vector.size() == 0 ? lineWidth - indent : lineWidth)) {
                            chunk.addElement(element, index);
                            continue;
                        }
                    }
                    // A NORMAL chunk takes any following punctuation that fits.
                    if (chunk.charType == TextChunk.LineCharType.NORMAL) {
                        if (chunk.totalWidth + element.width <= (vector.size() == 0 ? lineWidth - indent : lineWidth)) {
                            chunk.addElement(element, index);
                            continue;
                        }
                    }
                    // No case applied, so the mark becomes a PUNCTUATION chunk, which the line
                    // pass refuses to start a line with when it can.
                    vector.add(chunk);
                    chunk = new TextChunk();
                    chunk.charType = TextChunk.LineCharType.PUNCTUATION;
                    chunk.addElement(element, index);
                }
            } else if (element.type == TextElement.ElementType.LEFT_PUNCTUATION) {
                if (chunk == null) {
                    chunk = new TextChunk();
                    chunk.charType = TextChunk.LineCharType.LEFT_PUNCTUATION;
                    chunk.addElement(element, index);
                } else {
                    vector.add(chunk);
                    chunk = new TextChunk();
                    chunk.charType = TextChunk.LineCharType.LEFT_PUNCTUATION;
                    chunk.addElement(element, index);
                }
            } else if (chunk == null) {
                chunk = new TextChunk();
                chunk.charType = TextChunk.LineCharType.NORMAL;
                chunk.addElement(element, index);
            } else {
                // An apostrophe or hyphen between letters stays inside the word, within the width
                // limit.
                if (chunk.charType == TextChunk.LineCharType.ENGLISH && (element.character == '\'' || element.character == '-') && index < elementCount - 1 && textPage.getElement(index + 1).isEnglish()) {
                    if (chunk.totalWidth + element.width <= (vector.size() == 0 ? lineWidth - indent : lineWidth)) {
                        chunk.addElement(element, index);
                        continue;
                    }
                }
                // Other elements get one chunk each unless they follow an opening mark, so a line
                // can break between any two of them.
                if (chunk.charType == TextChunk.LineCharType.LEFT_PUNCTUATION) {
                    chunk.charType = TextChunk.LineCharType.NORMAL;
                    chunk.addElement(element, index);
                } else {
                    vector.add(chunk);
                    chunk = new TextChunk();
                    chunk.charType = TextChunk.LineCharType.NORMAL;
                    chunk.addElement(element, index);
                }
            }
        }
        // Flushes the chunk still open when the loop ends. For empty text the vector stays empty.
        if (chunk != null) {
            vector.add(chunk);
        }
        // break the chunks into lines
        int size = vector.size();
        // usedWidth starts at the indent so the first line is narrower. To end a line early, the
        // loop moves chunkIndex backward; the for-increment then resumes at the first chunk of the
        // next line.
        int firstChunk = 0;
        float usedWidth = indent;
        for (int chunkIndex = 0; chunkIndex < size; chunkIndex++) {
            TextChunk current = (TextChunk) vector.get(chunkIndex);
            // Only a chunk that would overflow the line ends it. Otherwise its width is added
            // below.
            if (current.totalWidth + usedWidth > lineWidth) {
                if (current.charType == TextChunk.LineCharType.PUNCTUATION) {
                    // keep punctuation from starting a line by moving preceding chunks down with it
                    int count = 0;
                    // Walks back from the chunk before the overflowing punctuation, skipping up to
                    // two punctuation chunks, to find chunks that can move down with it so the
                    // next line doesn't open with punctuation.
                    int prevIndex = chunkIndex - 1;
                    float prevWidth = 0.0f;
                    while (true) {
                        boolean moveBack;
                        float newWidth;
                        if (prevIndex >= 0 && count < 3) {
                            TextChunk prev = (TextChunk) vector.get(prevIndex);
                            prevWidth += prev.totalWidth;
                            if (prev.charType != TextChunk.LineCharType.PUNCTUATION) {
                                // When the current chunk is the second one, the only earlier chunk
                                // is the first, and nothing is moved.
                                if (chunkIndex == 1) {
                                    moveBack = false;
                                    newWidth = usedWidth;
                                } else if (current.totalWidth + prevWidth > lineWidth) {
                                    moveBack = false;
                                    newWidth = usedWidth;
                                } else {
                                    // Width left on this line once the walked chunks move down.
                                    // Example: usedWidth 95, previous chunk 10 gives 85. A result
                                    // of 0 or less means nothing would stay behind, so nothing
                                    // moves.
                                    newWidth = usedWidth - prevWidth;
                                    moveBack = newWidth > 0.0f;
                                }
                            } else {
                                // count is the number of punctuation chunks skipped. At the third
                                // one in a row, walking stops and the whole group moves down if
                                // any width stays behind.
                                if (count != 2) {
                                    count++;
                                    prevIndex--;
                                    continue;
                                }
                                newWidth = usedWidth - prevWidth;
                                moveBack = newWidth > 0.0f;
                            }
                        } else {
                            moveBack = false;
                            newWidth = usedWidth;
                        }
                        // The line now ends before prevIndex, and its width shrinks by the moved
                        // chunks, so the justification below uses the shortened line.
                        if (moveBack) {
                            chunkIndex = prevIndex - 1;
                            usedWidth = newWidth;
                        } else {
                            // Without a move, the line ends at the previous chunk and the
                            // punctuation opens the next line.
                            chunkIndex--;
                        }
                        break;
                    }
                } else if (current.charType == TextChunk.LineCharType.ENGLISH) {
                    // try to hyphenate the word at the end of the line
                    int breakIndex = 0;
                    float newWidth = usedWidth + hyphenWidth;
                    for (int offset = 0; offset < current.endIndex - current.startIndex + 1; offset++) {
                        TextElement element = textPage.getElement(current.startIndex + offset);
                        // breakIndex becomes the count of leading letters that fit together with a
                        // hyphen. Example: usedWidth 70, hyphen 5, letters 6 wide, lineWidth 100:
                        // 75, 81, 87, 93, 99, then 105 overflows, giving breakIndex 4 and newWidth
                        // 99.
                        if (element.width + newWidth > lineWidth) {
                            breakIndex = offset;
                            break;
                        }
                        newWidth += element.width;
                    }
                    // A breakIndex of 0 means not even one letter fits beside a hyphen, so the
                    // word goes down whole.
                    if (breakIndex == 0) {
                        chunkIndex--;
                    } else {
                        StringBuffer stringBuffer = new StringBuffer();
                        for (int offset = 0; offset < current.endIndex - current.startIndex + 1; offset++) {
                            stringBuffer.append(textPage.getElement(current.startIndex + offset).character);
                        }
                        // The Hyphenator sees the whole chunk's letters. isHyphenAt(i) is read as:
                        // a break is allowed before letter i.
                        HyphenPositions hyphenPositions = Hyphenator.getInstance().hyphenate(stringBuffer.toString());
                        // The best case is a break allowed exactly where the space runs out.
                        if (hyphenPositions.isHyphenAt(breakIndex)) {
                            TextChunk head = new TextChunk();
                            head.charType = TextChunk.LineCharType.ENGLISH;
                            for (int offset = 0; offset < breakIndex; offset++) {
                                TextElement element = textPage.getElement(current.startIndex + offset);
                                head.addElement(element, current.startIndex + offset);
                                // For the last letter of the head: if it is already '-', no extra
                                // hyphen is drawn and the reserved width is given back. Otherwise
                                // wrapAfter makes drawWrappedText draw one.
                                if (offset == breakIndex - 1) {
                                    if (element.character == '-') {
                                        newWidth -= hyphenWidth;
                                    } else {
                                        element.wrapAfter = true;
                                    }
                                }
                            }
                            TextChunk tail = new TextChunk();
                            tail.charType = TextChunk.LineCharType.ENGLISH;
                            for (; breakIndex < current.endIndex - current.startIndex + 1; breakIndex++) {
                                tail.addElement(textPage.getElement(current.startIndex + breakIndex), current.startIndex + breakIndex);
                            }
                            // The head replaces the chunk and the tail is inserted after it, and
                            // size++ keeps the loop bound in step. chunkIndex stays on the head,
                            // so the line ends there and the tail opens the next line.
                            vector.remove(chunkIndex);
                            vector.add(chunkIndex, head);
                            vector.add(chunkIndex + 1, tail);
                            usedWidth = newWidth;
                            size++;
                        } else {
                            // Otherwise the nearest earlier allowed break is used. A result of 0
                            // means there is none.
                            int hyphenIndex = findBreakBefore(hyphenPositions, breakIndex);
                            if (hyphenIndex > 0) {
                                // Removes the widths of letters that now move to the tail.
                                // Example: breakIndex 4, hyphenIndex 2 subtracts letters 2 and 3.
                                for (int offset = hyphenIndex; offset < breakIndex; offset++) {
                                    newWidth -= textPage.getElement(current.startIndex + offset).width;
                                }
                                TextChunk head = new TextChunk();
                                head.charType = TextChunk.LineCharType.ENGLISH;
                                for (int offset = 0; offset < hyphenIndex; offset++) {
                                    TextElement element = textPage.getElement(current.startIndex + offset);
                                    head.addElement(element, current.startIndex + offset);
                                    if (offset == hyphenIndex - 1) {
                                        if (element.character == '-') {
                                            newWidth -= hyphenWidth;
                                        } else {
                                            element.wrapAfter = true;
                                        }
                                    }
                                }
                                TextChunk tail = new TextChunk();
                                tail.charType = TextChunk.LineCharType.ENGLISH;
                                for (; hyphenIndex < current.endIndex - current.startIndex + 1; hyphenIndex++) {
                                    tail.addElement(textPage.getElement(current.startIndex + hyphenIndex), current.startIndex + hyphenIndex);
                                }
                                vector.remove(chunkIndex);
                                vector.add(chunkIndex, head);
                                vector.add(chunkIndex + 1, tail);
                                usedWidth = newWidth;
                                size++;
                            } else {
                                chunkIndex--;
                            }
                        }
                    }
                } else {
                    // DIGIT, NORMAL, LEFT_PUNCTUATION and the leftover cases are never split. The
                    // overflowing chunk starts the next line.
                    chunkIndex--;
                }
                // The line runs from lineStart to the last element of the chunk now at chunkIndex,
                // with its width in usedWidth.
                TextLine line = new TextLine(lineStart, ((TextChunk) vector.get(chunkIndex)).endIndex, 0, 0.0f, 0.0f, usedWidth, 0.0f, 0.0f, 0.0f, 0.0f);
                // lineStart 0 marks the first line, whose indent becomes a left margin.
                if (lineStart == 0) {
                    line.setHorizontalPadding(true);
                    line.marginLeft += indent;
                    line.marginRight -= indent;
                }
                // remaining is the line's unused width. A leading or trailing space has its width
                // zeroed, so drawWrappedText skips it, and that width is added to what gets
                // spread.
                float remaining = lineWidth - usedWidth;
                TextElement firstElement = textPage.getElement(line.startIndex);
                TextElement lastElement = textPage.getElement(line.endIndex);
                float spare;
                // A leading space's chunk is left out of the gap count.
                if (firstElement.character == ' ') {
                    firstChunk++;
                    spare = firstElement.width + remaining;
                    firstElement.width = 0.0f;
                } else {
                    spare = remaining;
                }
                int lastChunk;
                // The trailing space's chunk is left out too, so no gap is added before it.
                if (lastElement.character == ' ') {
                    spare += lastElement.width;
                    lastElement.width = 0.0f;
                    lastChunk = chunkIndex - 1;
                } else {
                    lastChunk = chunkIndex;
                }
                // justify the line by spreading the spare width over the gaps between chunks
                int gaps = lastChunk - firstChunk;
                if (gaps > 0) {
                    float spacing = spare / gaps;
                    for (int gap = 0; gap < gaps; gap++) {
                        // The baseline field here carries the extra advance drawn after the
                        // chunk's last element.
                        textPage.getElement(((TextChunk) vector.get(gap + firstChunk)).endIndex).baseline = spacing;
                    }
                    // The margin grows by remaining only when a line is justified. A line with one
                    // chunk keeps its natural width.
                    line.marginRight += remaining;
                }
                textPage.addSegment(line);
                // The next line starts at the chunk after chunkIndex. Every branch above leaves a
                // chunk there.
                lineStart = ((TextChunk) vector.get(chunkIndex + 1)).startIndex;
                firstChunk = chunkIndex + 1;
                // Lines after the first get no indent.
                usedWidth = 0.0f;
            } else {
                usedWidth = current.totalWidth + usedWidth;
            }
        }
        // The last line is not justified. Its edge spaces are trimmed and align places it.
        if (usedWidth > 0.0f) {
            TextLine line = new TextLine(lineStart, elementCount - 1, 0, 0.0f, 0.0f, usedWidth, 0.0f, 0.0f, 0.0f, 0.0f);
            if (lineStart == 0) {
                line.setHorizontalPadding(true);
                line.marginLeft += indent;
                line.marginRight -= indent;
            }
            float remaining = lineWidth - usedWidth;
            TextElement firstElement = textPage.getElement(line.startIndex);
            TextElement lastElement = textPage.getElement(line.endIndex);
            if (firstElement.character == ' ') {
                remaining += firstElement.width;
                firstElement.width = 0.0f;
            }
            if (lastElement.character == ' ') {
                remaining += lastElement.width;
                lastElement.width = 0.0f;
            }
            // 4 aligns the last line to the right, 1 centers it
            if (align == 4) {
                line.marginLeft = remaining;
            } else if (align == 1) {
                line.marginLeft = remaining / 2.0f;
            }
            textPage.addSegment(line);
        }
        // Segments were added in order, so segment i is the i-th line.
        return textPage;
    }

    /**
     * Draws the reload page: a 160x132 dp picture 164 dp from the top, then a 180x40 dp button
     * centred horizontally. buttonRect receives the button's bounds; when it is null the button is
     * drawn but its label is not.
     */
    public static void drawErrorPage(Context context, Canvas canvas, int width, int height, boolean pressed, RectF buttonRect) {
        canvas.drawColor(SkinManager.getInstance().getSkinResources().getColor("menu_main_bg_color"));
        Paint paint = new Paint();
        float imageTop = (float) JsonUtils.dpToPx(context, 164.0f);
        Drawable image = loadDrawable(context, R.drawable.illustration_error);
        float imageWidth = (float) JsonUtils.dpToPx(context, 160.0f);
        // The button top is the picture's bottom plus 40 dp, i.e. 164 + 132 + 40 = 336 dp in
        // pixels.
        float buttonTop = drawDrawableBox(canvas, image, (((float) width) - imageWidth) / 2.0f, imageTop, imageWidth, (float) JsonUtils.dpToPx(context, 132.0f), paint, null) + ((float) JsonUtils.dpToPx(context, 40.0f));
        Drawable button = SkinManager.getInstance().getSkinResources().getDrawable("common_btn_bg_h80");
        // Only the pressed state is set. A not-pressed call leaves whatever state the skin
        // drawable already holds.
        if (pressed) {
            button.setState(new int[]{android.R.attr.state_pressed});
        }
        float buttonWidth = (float) JsonUtils.dpToPx(context, 180.0f);
        drawDrawableBox(canvas, button, (((float) width) - buttonWidth) / 2.0f, buttonTop, buttonWidth, (float) JsonUtils.dpToPx(context, 40.0f), paint, buttonRect);
        String text = context.getResources().getString(R.string.book_reload_text);
        int textColor = SkinManager.getInstance().getSkinResources().getColor("book_end_btn_text_color");
        drawTextInRect(canvas, text, JsonUtils.spToPx(context, 16.0f), textColor, buttonRect, paint);
    }

    /**
     * Draws the free-time page: a centred prompt, a button with its label, a text link below it,
     * and the banner bar when bannerEntity is given. buttonRect is required, since the link
     * position is read from its bottom.
     */
    public static void drawFreeTimePrompt(Context context, Canvas canvas, int width, int height, boolean pressed, boolean secondPressed, RectF buttonRect, RectF secondRect, BannerEntity bannerEntity, RectF bannerRect) {
        canvas.drawColor(SkinManager.getInstance().getSkinResources().getColor("menu_main_bg_color"));
        Paint paint = new Paint();
        // Centres a block assumed to be 137 dp tall, using integer division on pixels.
        float promptTop = (float) ((height - JsonUtils.dpToPx(context, 137.0f)) / 2);
        String prompt = context.getResources().getString(R.string.book_timeout_freetime_prompt);
        int promptSize = JsonUtils.spToPx(context, 14.0f);
        // drawWrappedText returns the bottom of the last drawn line, so the prompt may wrap and
        // the button still sits 20 dp below it.
        float buttonTop = drawWrappedText(canvas, prompt, promptSize, SkinManager.getInstance().getSkinResources().getColor("menu_main_desc_text_color"), width, 1, 0.0f, promptTop, paint) + ((float) JsonUtils.dpToPx(context, 20.0f));
        Drawable button = SkinManager.getInstance().getSkinResources().getDrawable("common_btn_bg_h80");
        if (pressed) {
            button.setState(new int[]{android.R.attr.state_pressed});
        }
        float buttonWidth = (float) JsonUtils.dpToPx(context, 180.0f);
        float buttonHeight = (float) JsonUtils.dpToPx(context, 40.0f);
        float buttonLeft = (((float) width) - buttonWidth) / 2.0f;
        drawDrawableBox(canvas, button, buttonLeft, buttonTop, buttonWidth, buttonHeight, paint, buttonRect);
        String buttonText = context.getResources().getString(R.string.book_timeout_get_freetime_text);
        int buttonTextColor = SkinManager.getInstance().getSkinResources().getColor("book_end_btn_text_color");
        int buttonTextSize = JsonUtils.spToPx(context, 16.0f);
        drawTextInRect(canvas, buttonText, buttonTextSize, buttonTextColor, buttonRect, paint);
        float secondTop = buttonRect.bottom + ((float) JsonUtils.dpToPx(context, 20.0f));
        // The link gets the button's size 20 dp below it. With a null secondRect, drawTextInRect
        // skips the link text.
        if (secondRect != null) {
            secondRect.set(buttonLeft, secondTop, buttonLeft + buttonWidth, secondTop + buttonHeight);
        }
        String secondText = context.getResources().getString(R.string.book_timeout_buy_readtime_text_2);
        drawTextInRect(canvas, secondText, buttonTextSize, SkinManager.getInstance().getSkinResources().getColor("menu_sub_highlight_text_color"), secondRect, paint);
        drawEventBar(context, canvas, bannerEntity, bannerRect, width, height);
    }

    /**
     * Draws the free-time-over page: two stacked prompts, a button, then a review link with an
     * arrow. reviewRect must not be null, since its fields are written directly.
     */
    public static void drawWriteReviewPrompt(Context context, Canvas canvas, int width, int height, boolean pressed, boolean reviewPressed, RectF buttonRect, RectF reviewRect, BannerEntity bannerEntity, RectF bannerRect) {
        canvas.drawColor(SkinManager.getInstance().getSkinResources().getColor("menu_main_bg_color"));
        Paint paint = new Paint();
        float promptTop = (float) ((height - JsonUtils.dpToPx(context, 154.0f)) / 2);
        String prompt = context.getResources().getString(R.string.book_timeout_freetimeout_prompt);
        int promptSize = JsonUtils.spToPx(context, 17.0f);
        float secondPromptTop = drawWrappedText(canvas, prompt, promptSize, SkinManager.getInstance().getSkinResources().getColor("book_menu_list_item_text_color"), width, 1, 0.0f, promptTop, paint) + ((float) JsonUtils.dpToPx(context, 16.0f));
        String secondPrompt = context.getResources().getString(R.string.book_timeout_freetimeout_prompt_2);
        int secondPromptSize = JsonUtils.spToPx(context, 14.0f);
        // The second prompt starts 16 dp below the first one's bottom, and the button 20 dp below
        // the second.
        float buttonTop = drawWrappedText(canvas, secondPrompt, secondPromptSize, SkinManager.getInstance().getSkinResources().getColor("book_catalog_mark_other_text_color"), width, 1, 0.0f, secondPromptTop, paint) + ((float) JsonUtils.dpToPx(context, 20.0f));
        Drawable button = SkinManager.getInstance().getSkinResources().getDrawable("common_btn_bg_h80");
        if (pressed) {
            button.setState(new int[]{android.R.attr.state_pressed});
        }
        float buttonWidth = (float) JsonUtils.dpToPx(context, 180.0f);
        float buttonBottom = drawDrawableBox(canvas, button, (((float) width) - buttonWidth) / 2.0f, buttonTop, buttonWidth, (float) JsonUtils.dpToPx(context, 40.0f), paint, buttonRect);
        String buttonText = context.getResources().getString(R.string.book_timeout_buy_readtime_text_2);
        int buttonTextColor = SkinManager.getInstance().getSkinResources().getColor("book_end_btn_text_color");
        drawTextInRect(canvas, buttonText, JsonUtils.spToPx(context, 16.0f), buttonTextColor, buttonRect, paint);
        float reviewTop = buttonBottom + ((float) JsonUtils.dpToPx(context, 24.0f));
        String reviewText = context.getResources().getString(R.string.book_timeout_write_book_review);
        int reviewTextSize = JsonUtils.spToPx(context, 14.0f);
        int reviewTextColor = SkinManager.getInstance().getSkinResources().getColor("menu_sub_highlight_text_color");
        // The link's width is the sum of its character widths, truncated to an int after each
        // addition.
        float[] widths = new float[reviewText.length()];
        paint.setTextSize((float) reviewTextSize);
        paint.getTextWidths(reviewText, widths);
        int textWidth = 0;
        for (float charWidth : widths) {
            textWidth = (int) (charWidth + textWidth);
        }
        // reviewRect spans the centred text horizontally and runs from its top to the bottom that
        // drawWrappedText returns.
        reviewRect.top = reviewTop;
        reviewRect.left = (float) ((width - textWidth) / 2);
        reviewRect.right = (float) ((width + textWidth) / 2);
        reviewRect.bottom = drawWrappedText(canvas, reviewText, reviewTextSize, reviewTextColor, width, 1, 0.0f, reviewTop, paint);
        int arrowWidth = JsonUtils.dpToPx(context, 10.0f);
        int arrowHeight = JsonUtils.dpToPx(context, 10.0f);
        // The arrow sits 4 dp to the right of the text's right edge.
        int arrowLeft = ((width + textWidth) / 2) + JsonUtils.dpToPx(context, 4.0f);
        Drawable arrow = SkinManager.getInstance().getSkinResources().getDrawable("double_arrow_nor");
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The arrow is centred on one line's height. paint still holds the review text size that
        // drawWrappedText set.
        float arrowTop = (fontMetrics.bottom - fontMetrics.top) / 2.0f + reviewTop - arrowHeight / 2;
        arrow.setBounds(arrowLeft, (int) arrowTop, arrowWidth + arrowLeft, arrowHeight + (int) arrowTop);
        arrow.draw(canvas);
        drawEventBar(context, canvas, bannerEntity, bannerRect, width, height);
    }

    /**
     * Draws the off-shelf page: the unshelve picture 164 dp from the top and a centred hint 24 dp
     * below it. No bounds are reported.
     */
    public static void drawOffShelfPage(Context context, Canvas canvas, int width, int height) {
        canvas.drawColor(SkinManager.getInstance().getSkinResources().getColor("menu_main_bg_color"));
        Paint paint = new Paint();
        float imageTop = (float) JsonUtils.dpToPx(context, 164.0f);
        String hint = context.getResources().getString(R.string.activity_readbook_book_off_shelf_hint);
        int hintSize = JsonUtils.spToPx(context, 15.0f);
        int hintColor = SkinManager.getSkinResources().getColor("menu_main_desc_text_color");
        Drawable image = loadDrawable(context, R.drawable.book_unshelve);
        float imageWidth = (float) JsonUtils.dpToPx(context, 160.0f);
        drawWrappedText(canvas, hint, hintSize, hintColor, width, 1, 0.0f, drawDrawableBox(canvas, image, (((float) width) - imageWidth) / 2.0f, imageTop, imageWidth, (float) JsonUtils.dpToPx(context, 132.0f), paint, null) + ((float) JsonUtils.dpToPx(context, 24.0f)), paint);
    }

    /**
     * Draws centred text inside rectF and does nothing when rectF is null. Vertical centring
     * assumes a single line; wrapped text extends downward past the centre.
     */
    private static void drawTextInRect(Canvas canvas, String str, int textSize, int color, RectF rectF, Paint paint) {
        if (rectF != null) {
            paint.setTextSize((float) textSize);
            paint.setColor(color);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float textHeight = fontMetrics.bottom - fontMetrics.top;
            drawWrappedText(canvas, str, textSize, color, (int) rectF.width(), 1, rectF.left, rectF.top + ((rectF.height() - textHeight) / 2.0f), paint);
        }
    }

    /**
     * Lays out str with layoutText at maxWidth and no indent, draws it with its top edge at top,
     * and returns the bottom edge of the last line. If there are no lines, top is returned
     * unchanged.
     */
    private static float drawWrappedText(Canvas canvas, String str, int textSize, int color, int maxWidth, int align, float left, float top, Paint paint) {
        float y;
        TextPage layoutText = layoutText(str, (float) textSize, (float) maxWidth, 0.0f, align);
        int segmentCount = layoutText.getSegmentCount();
        if (segmentCount > 0) {
            paint.setTextSize((float) textSize);
            paint.setColor(color);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float lineHeight = fontMetrics.bottom - fontMetrics.top;
            int lineIndex = 0;
            y = top;
            while (lineIndex < segmentCount) {
                // fontMetrics.top is negative, so subtracting it puts the first baseline one
                // ascent below top. Later baselines step down by 1.2 times the line height.
                if (lineIndex == 0) {
                    y -= fontMetrics.top;
                } else {
                    y += 1.2f * lineHeight;
                }
                TextLine segment = layoutText.getSegment(lineIndex);
                // marginLeft holds the offset layoutText chose for indent or alignment.
                float x = left + segment.marginLeft;
                for (int offset = 0; offset < (segment.endIndex - segment.startIndex) + 1; offset++) {
                    TextElement element = layoutText.getElement(segment.startIndex + offset);
                    // Zero-width elements are the trimmed spaces. Only text-type elements are
                    // drawn.
                    if (element.isTextType() && element.width != 0.0f) {
                        canvas.drawText(String.valueOf(element.character), x, y, paint);
                        // Advances by the glyph width plus any justification gap stored after it.
                        x = x + element.width + element.baseline;
                        // The hyphen is drawn after the advance, so it follows the letter.
                        if (element.wrapAfter) {
                            canvas.drawText("-", x, y, paint);
                        }
                    }
                }
                lineIndex++;
            }
            // Adds the descent so the returned value is the bottom of the last line.
            y += fontMetrics.bottom;
        } else {
            y = top;
        }
        return y;
    }

    /**
     * Sets the drawable's bounds (truncated to ints), copies them into rectF when given, and
     * returns top + height as the box's bottom for stacking the next item.
     */
    private static float drawDrawableBox(Canvas canvas, Drawable drawable, float left, float top, float width, float height, Paint paint, RectF rectF) {
        if (rectF != null) {
            rectF.set(left, top, left + width, top + height);
        }
        drawable.setBounds((int) left, (int) top, (int) (left + width), (int) (top + height));
        drawable.draw(canvas);
        return top + height;
    }

    /**
     * Loads from the app's own resources, not the skin, so these pictures don't follow skin
     * changes.
     */
    private static Drawable loadDrawable(Context context, @DrawableRes int resId) {
        return context.getResources().getDrawable(resId);
    }

    /**
     * Scans down from index - 1 and stops before position 0, because a break there would leave an
     * empty head. Returns 0 when no allowed break exists.
     */
    private static int findBreakBefore(HyphenPositions hyphenPositions, int index) {
        for (int position = index - 1; position > 0; position--) {
            if (hyphenPositions.isHyphenAt(position)) {
                return position;
            }
        }
        return 0;
    }

    /**
     * Draws the charge page from dimension resources: a one-line description, a button centred
     * vertically, and a review hint with an arrow, then the banner bar. buttonRect and reviewRect
     * are both required.
     */
    public static void drawRequireChargePage(Context context, Canvas canvas, int width, int height, boolean pressed, RectF buttonRect, boolean reviewPressed, RectF reviewRect, BannerEntity bannerEntity, RectF bannerRect) {
        canvas.drawColor(SkinManager.getSkinResources().getColor("menu_main_bg_color"));
        Resources resources = context.getResources();
        Paint paint = new Paint();
        float promptTextSize = resources.getDimension(R.dimen.book_timeout_prompt_text_size);
        float buttonTextSize = resources.getDimension(R.dimen.book_timeout_gettime_btn_text_size);
        float hintMarginTop = resources.getDimension(R.dimen.book_timeout_hint_margin_top);
        float buttonWidth = resources.getDimension(R.dimen.book_timeout_button_width);
        float buttonHeight = resources.getDimension(R.dimen.book_timeout_button_height);
        float hintMarginBottom = resources.getDimension(R.dimen.book_timeout_hint_margin_bottom);
        int arrowWidth = JsonUtils.dpToPx(context, 10.0f);
        int arrowHeight = JsonUtils.dpToPx(context, 10.0f);
        int descColor = SkinManager.getSkinResources().getColor("menu_main_desc_text_color");
        int buttonTextColor = SkinManager.getSkinResources().getColor("book_end_btn_text_color");
        int highlightColor = SkinManager.getSkinResources().getColor("menu_sub_highlight_text_color");
        String buttonText = resources.getString(R.string.book_timeout_buy_readtime_text);
        String description = resources.getString(R.string.activity_book_require_charge_description);
        String reviewHint = resources.getString(R.string.activity_book_write_bookreview_hint);
        paint.setTextSize(promptTextSize);
        paint.setColor(descColor);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        // Places the description so the button lands at the vertical centre. Example: height 1000,
        // button 100, text 40, margin 20: descriptionTop = 450 - 40 - 20 = 390, and buttonTop =
        // 390 + 60 = 450 = (1000 - 100) / 2.
        float descriptionTop = (((((float) height) - buttonHeight) / 2.0f) - textHeight) - hintMarginBottom;
        float[] widths = new float[description.length()];
        paint.getTextWidths(description, widths);
        int length = widths.length;
        int descriptionWidth = 0;
        for (int index = 0; index < length; index++) {
            descriptionWidth = (int) (((float) descriptionWidth) + widths[index]);
        }
        // The description is drawn as a single line with drawText and is never wrapped. It is
        // centred by its summed width.
        canvas.drawText(description, (float) ((width - descriptionWidth) / 2), descriptionTop - fontMetrics.top, paint);
        float buttonTop = descriptionTop + (textHeight + hintMarginBottom);
        Drawable button = SkinManager.getSkinResources().getDrawable("common_btn_bg_h80");
        if (pressed) {
            button.setState(new int[]{android.R.attr.state_pressed});
        }
        float buttonLeft = (((float) width) - buttonWidth) / 2.0f;
        buttonRect.set(buttonLeft, buttonTop, buttonWidth + buttonLeft, buttonTop + buttonHeight);
        button.setBounds((int) buttonRect.left, (int) buttonRect.top, (int) buttonRect.right, (int) buttonRect.bottom);
        button.draw(canvas);
        paint.setTextSize(buttonTextSize);
        paint.setColor(buttonTextColor);
        Paint.FontMetrics buttonMetrics = paint.getFontMetrics();
        float[] buttonWidths = new float[buttonText.length()];
        paint.getTextWidths(buttonText, buttonWidths);
        int buttonLength = buttonWidths.length;
        int buttonTextWidth = 0;
        for (int index = 0; index < buttonLength; index++) {
            buttonTextWidth = (int) (((float) buttonTextWidth) + buttonWidths[index]);
        }
        // The label's baseline is placed so its line box is centred in the button.
        canvas.drawText(buttonText, (float) ((width - buttonTextWidth) / 2), ((buttonTop + (buttonHeight / 2.0f)) - ((buttonMetrics.bottom - buttonMetrics.top) / 2.0f)) - buttonMetrics.top, paint);
        float reviewTop = buttonTop + (buttonHeight + hintMarginTop);
        paint.setTextSize(promptTextSize);
        paint.setColor(highlightColor);
        Paint.FontMetrics reviewMetrics = paint.getFontMetrics();
        float[] reviewWidths = new float[reviewHint.length()];
        paint.getTextWidths(reviewHint, reviewWidths);
        int reviewLength = reviewWidths.length;
        int reviewTextWidth = 0;
        for (int index = 0; index < reviewLength; index++) {
            reviewTextWidth = (int) (((float) reviewTextWidth) + reviewWidths[index]);
        }
        float reviewBaseline = reviewTop - reviewMetrics.top;
        // The link's rect reaches 10 px above the text. Its bottom is the text's bottom plus
        // arrowWidth plus 10 px.
        reviewRect.set((float) ((width - reviewTextWidth) / 2), reviewTop - 10.0f, (float) ((width + reviewTextWidth) / 2), reviewMetrics.bottom - reviewMetrics.top + reviewTop + arrowWidth + 10.0f);
        canvas.drawText(reviewHint, (float) ((width - reviewTextWidth) / 2), reviewBaseline, paint);
        int arrowLeft = ((width + reviewTextWidth) / 2) + JsonUtils.dpToPx(context, 4.0f);
        Drawable arrow = SkinManager.getSkinResources().getDrawable("double_arrow_nor");
        // The arrow is centred on the hint's line height, 4 dp to the right of the text.
        float arrowTop = (reviewMetrics.bottom - reviewMetrics.top) / 2.0f + reviewTop - arrowHeight / 2;
        arrow.setBounds(arrowLeft, (int) arrowTop, arrowLeft + arrowWidth, (int) arrowTop + arrowHeight);
        arrow.draw(canvas);
        drawEventBar(context, canvas, bannerEntity, bannerRect, width, height);
    }

    /**
     * Draws a 54 dp banner bar at the bottom of the page, where bottom is the page height. It
     * holds a divider, a head label, an optional round icon, and the banner title followed by an
     * arrow. It does nothing without a banner or a canvas.
     */
    private static void drawEventBar(Context context, Canvas canvas, BannerEntity bannerEntity, RectF rectF, float width, float bottom) {
        if (bannerEntity != null && canvas != null) {
            Resources resources = context.getResources();
            int dividerColor = SkinManager.getSkinResources().getColor("book_menu_divider_color");
            int barHeight = JsonUtils.dpToPx(context, 54.0f);
            float padding = (float) JsonUtils.dpToPx(context, 15.0f);
            float barTop = bottom - ((float) barHeight);
            // Left, top and bottom are set now. right is set last, once the drawn content's end is
            // known.
            if (rectF != null) {
                rectF.left = 0.0f;
                rectF.top = barTop;
                rectF.bottom = bottom;
            }
            Paint paint = new Paint();
            paint.setColor(dividerColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2.0f);
            // A divider runs across the bar's top edge, inset 15 dp on each side.
            canvas.drawLine(padding, barTop, width - padding, barTop, paint);
            Paint textPaint = new Paint();
            int headColor = SkinManager.getSkinResources().getColor("book_menu_list_item_text_color");
            float headSize = (float) JsonUtils.spToPx(context, 15.0f);
            String string = resources.getString(R.string.activity_readbook_event_head_text);
            textPaint.setTextSize(headSize);
            textPaint.setColor(headColor);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float textHeight = fontMetrics.bottom - fontMetrics.top;
            // The head label is centred vertically in the bar and starts at the left padding.
            float headTop = (bottom - ((float) (barHeight / 2))) - (textHeight / 2.0f);
            float measureText = textPaint.measureText(string);
            canvas.drawText(string, padding, headTop - fontMetrics.top, textPaint);
            float x = padding + measureText;
            String iconUrl = bannerEntity.getIconUrl();
            // The icon is drawn only when the URL is non-empty and its cached file decodes. Any
            // exception leaves bitmap null, and the icon and its spacing are skipped.
            if (!TextUtils.isEmpty(iconUrl)) {
                Bitmap bitmap = null;
                int iconSize = JsonUtils.dpToPx(context, 22.0f);
                try {
                    bitmap = ImageUtil.decodeSafely(CacheManager.getCacheFilePath(iconUrl));
                } catch (Exception e) {
                }
                if (bitmap != null) {
                    // Flag 1 is ANTI_ALIAS_FLAG, which smooths the circle's edge.
                    Paint iconPaint = new Paint(1);
                    BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    if (iconSize != 0) {
                        Matrix matrix = new Matrix();
                        // The bitmap is scaled by its width to the icon size. Example: a 132 px
                        // wide bitmap for a 66 px icon gives 0.5.
                        float scale = (((float) iconSize) * 1.0f) / ((float) bitmap.getWidth());
                        matrix.setScale(scale, scale);
                        bitmapShader.setLocalMatrix(matrix);
                    }
                    iconPaint.setShader(bitmapShader);
                    float iconLeft = x + ((float) JsonUtils.dpToPx(context, 8.0f));
                    float iconCenterY = bottom - ((float) (barHeight / 2));
                    float centerX = (float) (iconSize / 2);
                    float centerY = (float) (iconSize / 2);
                    float radius = (float) (iconSize / 2);
                    canvas.save();
                    // Translating moves the circle, centred at (r, r), to start 8 dp after the
                    // label and sit centred on the bar's middle. save/restore undo the shift.
                    canvas.translate(iconLeft, iconCenterY - ((float) (iconSize / 2)));
                    canvas.drawCircle(centerX, centerY, radius, iconPaint);
                    canvas.restore();
                    x = iconLeft + ((float) iconSize);
                    if (bitmap != null) {
                        try {
                            // The bitmap is recycled right after drawing, so each call decodes it
                            // again.
                            bitmap.recycle();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            String title = bannerEntity.getTitle();
            // The title starts 8 dp after the icon, or after the label when there is no icon. The
            // arrow follows 8 dp after the title, and x then holds the arrow's left edge.
            if (!TextUtils.isEmpty(title)) {
                int titleColor = SkinManager.getSkinResources().getColor("book_event_entry_text_color");
                float titleSize = (float) JsonUtils.spToPx(context, 13.0f);
                textPaint.setColor(titleColor);
                textPaint.setTextSize(titleSize);
                Paint.FontMetrics titleMetrics = textPaint.getFontMetrics();
                float titleHeight = titleMetrics.bottom - titleMetrics.top;
                float titleLeft = x + ((float) JsonUtils.dpToPx(context, 8.0f));
                float titleWidth = textPaint.measureText(title);
                canvas.drawText(title, titleLeft, (bottom - ((float) (barHeight / 2))) - (titleHeight / 2.0f) - titleMetrics.top, textPaint);
                x = titleLeft + (((float) JsonUtils.dpToPx(context, 8.0f)) + titleWidth);
                int arrowSize = JsonUtils.dpToPx(context, 10.0f);
                Drawable arrow = SkinManager.getSkinResources().getDrawable("double_arrow_nor");
                float arrowTop = bottom - barHeight / 2 - arrowSize / 2;
                arrow.setBounds((int) x, (int) arrowTop, (int) x + arrowSize, arrowSize + (int) arrowTop);
                arrow.draw(canvas);
            }
            // The rect's right edge ends at the arrow's left edge when a title was drawn.
            // Otherwise it ends at the icon's or the label's end.
            if (rectF != null) {
                rectF.right = x;
            }
        }
    }
}
