package com.netease.commonreader.page;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.commonreader.BookAnnotations;
import com.netease.commonreader.TextRenderer;
import com.netease.commonreader.cache.LruMemoryCache;
import com.netease.commonreader.cache.PageRangeStore;
import com.netease.commonreader.css.style.CssStyle;
import com.netease.commonreader.layout.Annotation2;
import com.netease.commonreader.layout.Chapter;
import com.netease.commonreader.engine.layout.ChapterEntry;
import com.netease.commonreader.layout.LayoutInfo;
import com.netease.commonreader.layout.PagePair;
import com.netease.commonreader.layout.TextElement;
import com.netease.commonreader.layout.TextLine;
import com.netease.commonreader.layout.TextPage;
import com.netease.commonreader.hyphen.BreakMask;
import com.netease.commonreader.log.ReaderLog;
import java.util.List;

public class PageRenderer implements PageView {
    private int lineCount;
    private BookAnnotations bookContext;
    String chapterId;
    private Annotation2 bookModel;
    PageRefreshListener loadListener;
    private int currentChapterIndex = -1;
    private int currentPageIndex = -1;
    /**
     * Stays -1 until setFontScaleFor keeps a progress for a chapter whose offset is not -1000.
     */
    private float progressValue = -1.0F;
    private PageRangeStore annotationStore;
    private Annotation2 activeSelection;
    boolean released = false;
    private Paint titlePaint;
    private float lineHeight;
    private float padding;
    private float textSize;
    private float contentHeight;
    private Paint boldPaint;
    private float lineSpacing;
    private float columnGap;
    /**
     * Used as a percentage in line layout: 100 leaves the line padding unscaled, and 50 halves it.
     */
    private int maxPages = 100;
    private float scrollOffset;
    boolean canGoNext = true;
    boolean canGoPrevious = true;
    boolean autoIndent = false;
    private Paint backgroundPaint;
    private float indent;
    private List<String> chapterKeys;
    private ChapterNavigator chapterIndex2;
    private PagePair currentHolder;
    private Paint footerPaint;
    private Paint bodyPaint;
    private String pageTitle;
    private LruCache<String, Bitmap> bitmapCache;
    private LruMemoryCache<String, Chapter> chapterCache;
    private TextRenderer imageLoader;
    private boolean styleIndex;
    private PagePair currentPage;

    /**
     * 向前查找上一个断点位置
     */
    private int findPreviousBreak(BreakMask mask, int index) {
        // Index 0 is never tested. It is returned both for a break at 0 and when no break is
        // found. For example, index 5 with breaks at 0 and 2 returns 2.
        int i = index - 1;
        while (i > 0) {
            if (mask.isBreak(i)) return i;
            i--;
        }
        return 0;
    }

    /**
     * 判断文本是否以"\u56fe"或"figure"开头
     */
    private boolean hasImage(String text) {
        boolean flag = false;
        if (text != null) {
            if (text.startsWith("\u56fe")) {
                flag = true;
            } else if (text.length() >= 6 &&
                    text.substring(0, 6).equalsIgnoreCase("figure"))
                flag = true;
        }
        return flag;
    }

    class Range {
        int start;
        int end;
    }

    private void layoutLines(TextPage page, Chapter chapter, int offset) {
        CssStyle style = page.getStyle(styleIndex);
        //排版行内的文本
        float lineSpacing = 0.0f;
        if (style.hasLineHeight()) {
            lineSpacing = style.getLineHeight();
        } else {
            lineSpacing = 0.0f;
        }

        float marginLeft = 0;
        if (style.hasMarginLeft()) {
            marginLeft = style.getMarginLeft();
        }

        if (style.hasMarginRight()) {
            style.getMarginRight();
        }

        float borderLeft = 0;
        if (style.hasBorderLeft()) {
            borderLeft = style.getBorderLeft();
        }

        if (style.hasBorderRight()) {
            style.getBorderRight();
        }

        float paddingLeft = 0;
        if (style.hasPaddingLeft()) {
            paddingLeft = style.getPaddingLeft();
        }

        if (style.hasPaddingRight()) {
            style.getPaddingRight();
        }

        TextElement textElement;
        float lineWidth = 0;
        float charHeight = 0;
        float yOffset = 0;
        float yOffset2 = 0;
        float maxDescent = 0;

        int lineStart = 0;
        int count = page.getElementCount();
        float initOffset = 0.0f;
        Paint paint;
        int indent = 0;
        // A tab indents by four widths of "a" in the page's normal paint, whatever the element's
        // own font.
        float token = getCachedPaint(style, true).measureText("a");
        for (int i = 0; i < count; i++) {
            textElement = page.getElement(i);
            if (textElement.isText()) {
                paint = getCachedPaint(textElement.getStyle(styleIndex), textElement.isBold());
                textElement.width = paint.measureText(String.valueOf(textElement.ch));

                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                yOffset2 = fontMetrics.descent;
                textElement.descent = fontMetrics.descent;
                textElement.ascent = -fontMetrics.ascent;
                charHeight = fontMetrics.descent - fontMetrics.ascent;
                textElement.height = charHeight;
            }
            // Non-text elements add their own width. Their height and descent are those of the
            // last text element measured before them.
            lineWidth += textElement.width;
            if (charHeight > yOffset) yOffset = charHeight;
            if (yOffset2 > maxDescent) maxDescent = yOffset2;
            // The '\n' element is the last element of the line it closes. Indent, width and height
            // then restart for the next line.
            if (textElement.ch == '\n') {
                // Half of the spare line height goes above the line and half below. When the
                // style's line height is no taller than the tallest character, lineHeight is used
                // instead. With maxPages at 100, the factor is 1. For example, line height 30 and
                // tallest char 20 give 5 above and 5 below.
                float scale = lineSpacing > yOffset ? (lineSpacing - yOffset) / 2 : this.lineHeight;
                float topPadding = scale * ((float) maxPages / 100);
                float botPadding = scale * ((float) maxPages / 100);
                TextLine line = new TextLine(lineStart, i, offset, indent + marginLeft + borderLeft + paddingLeft, initOffset, lineWidth, yOffset, maxDescent, botPadding, topPadding);
                line.setChapter(chapter);
                page.addLine(line);
                lineStart = i + 1;
                indent = 0;
                lineWidth = 0;

                yOffset = 0;
                maxDescent = 0;
            } else if (textElement.ch == '\t') {
                indent += token * 4;
            }
        }

        // Text after the last '\n' becomes a final line ending at the last element. A page with no
        // elements gets no line.
        if (lineStart < count) {
            float scale = lineSpacing > yOffset ? (lineSpacing - yOffset) / 2 : this.lineHeight;
            float topPadding = scale * ((float) maxPages / 100);
            float botPadding = scale * ((float) maxPages / 100);
            TextLine line = new TextLine(lineStart, count - 1, offset, indent + marginLeft + borderLeft + paddingLeft, initOffset, lineWidth, yOffset, maxDescent, botPadding, topPadding);
            line.setChapter(chapter);
            page.addLine(line);
        }
    }

    /**
     * 根据不同的元素类型，调整元素的CSS样式值
     *
     * @param page
     */
    private void applyStyleDefaults(TextPage page) {
        // Factors are font size, line height, top padding and bottom margin, each as a multiple of
        // the size. Types not listed keep their style as it is.
        switch (page.getType()) {
            case 0:
            case 15:
            case 21:
            case 38:
            case 42:
                scaleStyleSizes(page, 1.0f, 1.9f, 0, 1.8f);
                break;
            case 31:
                scaleStyleSizes(page, 1.6f, 1.3f, 1.2f, 2.6f);
                break;
            case 32:
                scaleStyleSizes(page, 1.3f, 1.3f, 0, 1.0f);
                break;
            case 33:
                scaleStyleSizes(page, 1.1f, 1.3f, 0, 1.0f);
                break;
            case 34:
                scaleStyleSizes(page, 1.1f, 1.3f, 0, 1.0f);
                break;
            case 35:
                scaleStyleSizes(page, 1.1f, 1.3f, 0, 1.0f);
                break;
            case 36:
                scaleStyleSizes(page, 1.1f, 1.3f, 0, 1.0f);
                break;
            default:
                break;
        }
    }

    /*--------------------------布局基本信息-------------------------------*/

    /**
     * 单位转换，根据类型计算当前对象参数值，目前只支持px和em
     *
     * @param page
     * @param factorH //字号的转换系数
     * @param factorI //行高的转换系数
     * @param factorT //上边距的转换系数
     * @param factorB //下边距的转换系数
     */
    private void scaleStyleSizes(TextPage page, float factorH, float factorI, float factorT, float factorB) {
        CssStyle style = page.getStyle(styleIndex);
        float fontSize = 0;
        if (style.hasFontSize()) {
            Pair<Float, String> fontSizeSet = style.getFontSizeSpec();
            if (fontSizeSet != null && fontSizeSet.first > 0) {
                if (fontSizeSet.second.equals("px")) {
                    fontSize = fontSizeSet.first;
                } else if (fontSizeSet.second.equals("em")) {
                    fontSize = fontSizeSet.first * this.textSize;
                }
            }
        }
        // Without a usable px or em size, the font size is the base text size times factorH. The
        // lengths below resolve their em units against this font size, not the base size. For
        // example, with textSize 16 and a font of 1.5em, a 0.5em margin becomes 12.
        if (fontSize <= 0) fontSize = this.textSize * factorH;

        if (style.hasLineHeight()) {
            Pair<Float, String> lineHeightSet = style.getLineHeightSpec();
            style.setLineHeight(resolveLength(lineHeightSet, fontSize));
        }

        if (style.hasTextIndent()) {
            Pair<Float, String> textIndentSet = style.getTextIndentSpec();
            style.setTextIndent(resolveLength(textIndentSet, fontSize));
        }

        if (style.hasMarginLeft()) {
            Pair<Float, String> sizeSet = style.getMarginLeftSpec();
            style.setMarginLeft(resolveLength(sizeSet, fontSize));
        }

        if (style.hasMarginRight()) {
            Pair<Float, String> sizeSet = style.getMarginRightSpec();
            style.setMarginRight(resolveLength(sizeSet, fontSize));
        }

        if (style.hasMarginTop()) {
            Pair<Float, String> sizeSet = style.getMarginTopSpec();
            style.setMarginTop(resolveLength(sizeSet, fontSize));
        }

        if (style.hasMarginBottom()) {
            Pair<Float, String> sizeSet = style.getMarginBottomSpec();
            style.setMarginBottom(resolveLength(sizeSet, fontSize));
        }

        if (style.hasPaddingLeft()) {
            Pair<Float, String> sizeSet = style.getPaddingLeftSpec();
            style.setPaddingLeft(resolveLength(sizeSet, fontSize));
        }

        if (style.hasPaddingRight()) {
            Pair<Float, String> sizeSet = style.getPaddingRightSpec();
            style.setPaddingRight(resolveLength(sizeSet, fontSize));
        }

        if (style.hasPaddingTop()) {
            Pair<Float, String> sizeSet = style.getPaddingTopSpec();
            style.setPaddingTop(resolveLength(sizeSet, fontSize));
        }

        if (style.hasPaddingBottom()) {
            Pair<Float, String> sizeSet = style.getPaddingBottomSpec();
            style.setPaddingBottom(resolveLength(sizeSet, fontSize));
        }

        // Defaults are filled in only for values the style does not set. Top padding gets a
        // default only on type 31, so factorT is ignored for the other types.
        if (!style.hasLineHeight()) {
            style.setLineHeight(fontSize * factorI);
        }

        if (page.getType() == 31 && !style.hasPaddingTop()) {
            style.setPaddingTop(fontSize * factorT);
        }

        if (!style.hasMarginBottom()) {
            style.setMarginBottom(fontSize * factorB);
        }
    }

    /**
     * 将px或em单位的长度转换为像素值
     *
     * @param fontSize
     * @param selfSize
     * @return
     */
    private float resolveLength(Pair<Float, String> fontSize, float selfSize) {
        if (fontSize != null && fontSize.first > 0) {
            if (fontSize.second.equals("px")) {
                return fontSize.first;
            } else if (fontSize.second.equals("em")) {
                return fontSize.first * selfSize;
            }
        }
        return 0;
    }

    /**
     * 计算元素的字号
     *
     * @param page
     * @return
     */
    private float resolveFontSize(CssStyle page) {
        float fontSize = 0;
        if (page.hasFontSize()) {
            Pair<Float, String> fontSizeSet = page.getFontSizeSpec();
            if (fontSizeSet != null && fontSizeSet.first > 0) {
                if (fontSizeSet.second.equals("px")) {
                    fontSize = fontSizeSet.first;
                } else if (fontSizeSet.second.equals("em")) {
                    fontSize = fontSizeSet.first * this.textSize;
                }
            } else {
                // Keywords are used only when the explicit size is missing or not positive. They
                // step the base size by -6 to +6. The smaller steps never go below 1; a base size
                // of 5 with keyword 1 gives 1.
                switch (page.getFontSizeKeyword()) {
                    case 1:
                        fontSize = this.textSize - 6;
                        if (fontSize <= 0) fontSize = 1;
                        break;
                    case 2:
                        fontSize = this.textSize - 4;
                        if (fontSize <= 0) fontSize = 1;
                        break;
                    case 4:
                        fontSize = this.textSize - 2;
                        if (fontSize <= 0) fontSize = 1;
                        break;
                    case 8:
                        fontSize = this.textSize;
                        break;
                    case 16:
                        fontSize = this.textSize + 2;
                        break;
                    case 32:
                        fontSize = this.textSize + 4;
                        break;
                    case 64:
                        fontSize = this.textSize + 6;
                        break;
                }
            }
        }
        // A size that is still zero, including from a unit other than px or em, falls back to a
        // multiple of the base size chosen by tag type.
        if (fontSize <= 0) {
            switch (page.getTagType()) {
                case 6:
                    fontSize = this.textSize * 1.6f;
                    break;
                case 7:
                    fontSize = this.textSize * 1.3f;
                    break;
                case 8:
                    fontSize = this.textSize * 1.1f;
                    break;
                case 9:
                    fontSize = this.textSize * 1.1f;
                    break;
                case 10:
                    fontSize = this.textSize * 1.1f;
                    break;
                case 11:
                    fontSize = this.textSize * 1.1f;
                    break;
                default:
                    fontSize = this.textSize * 1.0f;
                    break;
            }
        }
        return fontSize;
    }

    /**
     * Writes the result into the indent field instead of returning it.
     */
    private void applyIndent(TextPage page) {
        switch (page.getType()) {
            case 0:
            case 15:
                CssStyle style = page.getStyle(styleIndex);
                // CSS text-indent wins over the automatic indent. The automatic indent is two
                // characters of the first element's font size, or twice the base size when that
                // element or its style is missing. A 16px font gives 32.
                if (style.hasTextIndent() && this.autoIndent) {
                    this.indent = style.getTextIndent();
                } else if (this.autoIndent) {
                    TextElement element = page.getElement(0);
                    if (element != null && element.getStyle(styleIndex) != null)
                        this.indent = resolveFontSize(element.getStyle(styleIndex)) * 2;
                    else
                        this.indent = this.textSize * 2;
                } else {
                    this.indent = 0;
                }
                break;
            case 21:
                this.indent = 0;
                break;
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                style = page.getStyle(styleIndex);
                if (style.hasTextIndent()) {
                    this.indent = style.getTextIndent();
                } else {
                    this.indent = 0;
                }
                break;
            case 38:
                this.indent = 0;
                break;
            default:
                this.indent = 0;
                break;
        }
    }


    /*--------------------------处理图片相关-------------------------------*/

    private TextLine buildImageBlock(TextPage page, float width, float height) {

        float[] size = null;
        // The intrinsic size is fetched only when the stored width or height is 0. The stored
        // values are then scaled to the available width and height.
        if (page.getLeftPadding() == 0 || page.getRightPadding() == 0) {
            size = getImageSize(page.getImageSource());
            page.setImageSize(size[0], size[1]);
        }
        size = fitImageSize(page.getLeftPadding(), page.getRightPadding(), width, height);

        float leftPadding = 0;
        CssStyle style = page.getStyle(styleIndex);
        if (style.hasMarginTop()) {
            float padding = style.getMarginTop();
            leftPadding += padding;
        }
        float bottomPadding = 0;
        if (style.hasMarginBottom()) {
            float padding = style.getMarginBottom();
            bottomPadding += padding;
        } else {
            bottomPadding += this.lineSpacing;
        }

        // The bottom gap comes from margin-bottom, then the lineSpacing field, then lineHeight
        // when both are 0.
        if (bottomPadding == 0) bottomPadding = lineHeight;

        // Here padding is the field, not the block locals above. An image that exactly fills the
        // content height drops its bottom gap so it fits one page.
        if (size[1] + 2 * padding == this.contentHeight) {
            bottomPadding = 0;
        }

        TextLine line = new TextLine(0, 0, 0, 0, 0, size[0] + 2 * padding, size[1] + 2 * padding, 0, leftPadding, bottomPadding);
        return line;
    }

    /*--------------------------加载缓存相关-------------------------------*/

    /**
     * 获取图片尺寸
     *
     * @param imgChapterId
     * @return
     */
    private float[] getImageSize(String imgChapterId) {
        return imageLoader.measureText(imgChapterId);
    }

    /**
     * 按比例缩放图片尺寸，使其不超过最大宽高
     */
    private float[] fitImageSize(float width, float height, float maxWidth, float maxHeight) {
        // Only shrinks, and keeps the aspect ratio using the larger overflow. For example, 800x600
        // into 400x400 gives ratios 2 and 1.5, so the result is 400x300.
        float scaleX = width / maxWidth;
        float scaleY = height / maxHeight;
        if ((scaleX > 1) || (scaleY > 1)) {
            if (scaleX > scaleY) {
                width = maxWidth;
                height = height / scaleX;
            } else {
                width = width / scaleY;
                height = maxHeight;
            }
        }
        return new float[]{width, height};
    }

    /**
     * 取得图片，先查缓存，未命中或已回收时重新加载并放入缓存
     */
    private Bitmap loadBitmap(String imgChapterId, float maxWidth, float maxHeight) {
        if (TextUtils.isEmpty(imgChapterId)) return null;
        Bitmap bitmap = bitmapCache.get(imgChapterId);
        // A recycled bitmap is treated as a miss and loaded again. A null result is not cached, so
        // the next call tries again.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = imageLoader.renderText(imgChapterId, maxWidth, maxHeight);
            if (bitmap != null) bitmapCache.put(imgChapterId, bitmap);
        }
        return bitmap;
    }

    /**
     * The book-level annotation is added before the chapter's own annotations.
     */
    private void addDecorations(Chapter chapter) {
        if (bookModel != null) chapter.addAnnotation(bookModel);
        if (bookContext != null) {//获取该章节的标注并添加到章节中
            List<Annotation2> annons = bookContext.getAnnotations(chapter.getChapterId(), chapter.getChapterIndex());
            if (annons != null) {
                for (Annotation2 a : annons) {
                    chapter.addAnnotation(a);
                }
            }
        }
    }

    @Override
    public void prevPage() {
        // Only chapters listed in chapterKeys and still in the cache get their annotations
        // rebuilt.
        for (int i = 0; i < chapterKeys.size(); i++) {
            String key = chapterKeys.get(i);
            Chapter c = chapterCache.get(key);
            if (c != null) {
                c.clearAnnotations();
                addDecorations(c);
            }
        }
        // After the annotations are rebuilt, the selection is replaced by the match found on the
        // left page. If there is no match, the old object is kept.
        if (activeSelection != null) {
            Annotation2 ann = currentHolder.left.findAnnotation(activeSelection);
            if (ann != null) activeSelection = ann;
        }
    }

    /**
     * 重新加载所有笔记
     */
    @Override
    public void relayout() {
        // The store is created on first use. It is refilled only when a book context exists.
        if (annotationStore == null) {
            annotationStore = new PageRangeStore();
        }
        if (bookContext != null) {//重新加载所有的笔记
            annotationStore.replaceAll(bookContext);
        }
    }

    @Override
    public void setShowPageNumber(boolean reset) {
        if (currentHolder.hasLeftPage()) {
            String chapterId = currentHolder.getLeftText();
            int index = currentHolder.getLeftIndex();
            Chapter chapter;
            try {
                // A negative index means the chapter is looked up by its id.
                if (index < 0) {
                    chapter = loadChapterFor(chapterIndex2.findChapterById(chapterId), false);
                } else {
                    chapter = loadChapterFor(chapterIndex2.getChapterAt(index), false);
                }
                if (chapter != null && chapter.isLoaded()) {
                    showPage(chapter, 0, 0, false);
                    // The listener is told only when reset is set and the chapter was loaded.
                    if (reset) loadListener.onRefresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void clearSelection() {
        if (currentHolder.hasLeftPage()) {
            String chapterId = currentHolder.getLeftText();
            int index = currentHolder.getLeftIndex();
            int optionA = 0;
            // These are read before the chapter loads. If the chapter turns out not loaded, both
            // fall back to 0 and the page opens at its start.
            int optionB = currentHolder.left.getFirstSegment().paragraphIndex;
            int optionC = currentHolder.left.getFirstSegment().startElement;
            Chapter chapter;
            try {
                if (index < 0) {
                    chapter = loadChapterFor(chapterIndex2.findChapterById(chapterId), false);
                } else {
                    chapter = loadChapterFor(chapterIndex2.getChapterAt(index), false);
                }
                if (chapter != null) {
                    if (chapter.isLoaded()) {
                        optionA = optionC;
                    } else {
                        optionB = optionA;
                    }
                    showPage(chapter, optionB, optionA, false);
                    loadListener.onRefresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void clearCache() {
        // Opens the chapter after the right page's chapter at its start. Nothing happens when
        // there is none.
        ChapterEntry entry = chapterIndex2.nextChapter(currentHolder.getRightIndex());
        if (entry != null)
            drawHighlight(entry.id, entry.index, 0, 0, false, false);
    }

    @Override
    public void goToPreviousChapter() {
        // Opens the chapter before the left page's chapter at its start.
        ChapterEntry entry = chapterIndex2.previousChapter(currentHolder.getLeftIndex());
        if (entry != null)
            drawHighlight(entry.id, entry.index, 0, 0, false, false);
    }


    /**
     * 定位到一个章节
     */
    @Override
    public void setChapterLoaded(String title, boolean z2) {
        try {
            ChapterEntry item = chapterIndex2.findChapterById(title);
            if (item != null) {
                scrollOffset = 0;
                // Scroll offset and history are reset before loading, so even a failed load leaves
                // them cleared.
                clearHistory();
                Chapter chapter = loadChapterFor(item, z2);
                if (chapter != null) {
                    // With z2 set, the source list is cleared before showing. The chapter always
                    // opens at its start.
                    if (z2) setSource((List) null);
                    int char_end = 0, page_end = 0;
                    if (chapter.getOffset() != -1000) {
                    }
                    showPage(chapter, char_end, page_end, z2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ReaderLog.error("NEBookPageFactory", "goToChapter error:" + e.getMessage());
        }
    }

    /**
     * 定位书签
     *
     * @param startTitle 章节id
     * @param mred       章节序号，小于0时按章节id查找
     * @param mgreen     段落序号
     * @param tgreen     段落中的位置
     * @param bfinal     是否按元素偏移查找段落中的位置
     * @param z2         传给章节加载的标志
     */
    @Override
    public void drawHighlight(String startTitle, int mred, int mgreen, int tgreen, boolean bfinal, boolean z2) {
        try {
            ChapterEntry item;
            if (mred < 0) {
                item = chapterIndex2.findChapterById(startTitle);
            } else {
                item = chapterIndex2.getChapterAt(mred);
            }
            // The requested position is stored before loading, so it is kept even when loading
            // fails.
            chapterId = startTitle;
            currentChapterIndex = mgreen;
            currentPageIndex = tgreen;
            Chapter chapter = loadChapterFor(item, z2);
            if (chapter != null) {
                if (z2) setSource((List) null);
                int page_end = mgreen, char_end = tgreen;
                // Only a chapter whose offset is -1000 keeps the requested paragraph and element;
                // any other value makes the jump land at paragraph 0, element 0.
                if (chapter.getOffset() != -1000) {
                    page_end = 0;
                    char_end = 0;
                }
                // With bfinal set, tgreen is a character offset. It becomes the index of the first
                // text element on that page whose charOffset equals it. If no element matches, the
                // raw offset is passed on as an element index.
                if (bfinal) {
                    TextPage page = chapter.getPage(page_end);
                    for (int j = 0; j < page.getElementCount(); j++) {
                        TextElement ele = page.getElement(j);
                        if (ele.isText()) {
                            if (ele.charOffset == char_end) {
                                char_end = j;
                                break;
                            }
                        }
                    }
                }
                showPage(chapter, page_end, char_end, z2);
            }
        } catch (Exception e) {
            ReaderLog.error("NEBookPageFactory", "goToBookMark error : " + e.getMessage());
        }
    }

    /**
     * 跳转到章节中的指定进度
     */
    @Override
    public void setFontScaleFor(String percentage, float z2) {
        try {
            Chapter chapter = loadChapterFor(chapterIndex2.findChapterById(percentage), false);
            if (chapter != null) {
                scrollOffset = 0;
                // A zero or negative progress opens the chapter at paragraph 0, element 0.
                clearHistory();
                int pi = 0, ei = 0;
                if (z2 > 0) {
                    // With offset -1000, the progress is turned into a paragraph and element right
                    // away. Otherwise the chapter id and progress are kept in fields, and the page
                    // opens at its start.
                    if (chapter.getOffset() == -1000) {
                        int[] marks = getCharOffsets(percentage, z2, chapter);
                        if (marks != null) {
                            pi = marks[0];
                            ei = marks[1];
                        }
                    } else {
                        chapterId = percentage;
                        progressValue = z2;
                    }
                }

                showPage(chapter, pi, ei, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setFontScale(float f, boolean z) {
        try {
            // f is a fraction of the whole book. With 10 chapters and f = 0.35, nextId is 3 and
            // offset is 0.5, the fraction into that chapter.
            int nextId = (int) (chapterIndex2.getChapterCount() * f);
            // f = 1.0 would give an index one past the last chapter. It is pulled back to the last
            // chapter, with an offset of 1.0.
            if (nextId == chapterIndex2.getChapterCount()) nextId--;
            float offset = (chapterIndex2.getChapterCount() * f - nextId);

            ChapterEntry item = chapterIndex2.getChapterAt(nextId);
            scrollOffset = 0;
            clearHistory();
            setFontScaleFor(item.id, offset);
            // Preloads the chapters next to the pages just shown, without displaying them.
            if (z) {
                loadChapterFor(chapterIndex2.nextChapter(currentHolder.left.getLastParagraph().getChapterIndex()), false);
                loadChapterFor(chapterIndex2.previousChapter(currentHolder.left.getFirstParagraph().getChapterIndex()), false);
            }
        } catch (Exception e) {
            ReaderLog.error("NEBookPageFactory", "goToPercentage error : " + e.getMessage());
        }
    }

    @Override
    public boolean isAnimating() {
        // After release this returns false. Otherwise it always returns true, whether or not a
        // record was made.
        if (released) return false;
        // A record is made only when the left page's first paragraph index is -1000. Its text is
        // taken from the first segment's elements, start to end inclusive, and only text elements
        // count. Type 10 pages store empty text.
        if (currentHolder.hasLeftPage() && currentHolder.left.getFirstParagraphIndex() == -1000) {
            LayoutInfo disc = new LayoutInfo();
            disc.chapterId = currentHolder.left.getFirstParagraph().getChapterId();
            disc.chapterIndex = currentHolder.left.getFirstParagraph().getChapterIndex();
            disc.paragraphIndex = currentHolder.left.getFirstSegment().paragraphIndex;
            disc.elementIndex = currentHolder.left.getFirstSegment().startElement;
            TextPage page = currentHolder.left.getFirstParagraph().getPage(currentHolder.left.getFirstSegment().paragraphIndex);
            if (page.getType() != 10) {
                String text = page.getPlainText();
                if (text != null) {
                    StringBuffer buffer = new StringBuffer();
                    for (int i = currentHolder.left.getFirstSegment().startElement; i < currentHolder.left.getFirstSegment().endElement + 1; i++) {
                        TextElement ele = page.getElement(i);
                        if (ele != null && ele.isText()) buffer.append(ele.ch);
                    }
                    disc.text = buffer.toString();
                } else {
                    disc.text = "";
                }
            } else {
                disc.text = "";
            }
            // The vertical start offset is divided by the number of chapters.
            disc.percent = currentHolder.left.getStartOffsetY() / chapterIndex2.getChapterCount();
            if (annotationStore != null) {
                annotationStore.add(disc);
            }
            if (bookContext != null) {
                bookContext.addSpan(disc);
            }
        }
        return true;
    }

    @Override
    public boolean isBusy() {
        if (currentHolder.hasLeftPage()) {
            // Removes entries covering the left page, from the first segment's start to the last
            // segment's end. The removed list goes to the book context. The method always returns
            // true.
            List<LayoutInfo> spans = annotationStore.removeRange(currentHolder.left.getFirstParagraph().getChapterId(), currentHolder.left.getFirstParagraph().getChapterIndex(),
                    currentHolder.left.getFirstSegment().paragraphIndex, currentHolder.left.getFirstSegment().startElement,
                    currentHolder.left.getLastSegment().paragraphIndex, currentHolder.left.getLastSegment().endElement);
            if (spans != null && bookContext != null) bookContext.setSpans(spans);
        }
        return true;
    }

    @Override
    public boolean isEmptyPage() {
        return hasAnnotationAt(currentHolder);
    }


    private boolean hasAnnotationAt(PagePair holder) {
        // Without a left page there is nothing to match, so the answer is false.
        if (holder.hasLeftPage()) {
            return annotationStore.containsRange(holder.left.getFirstParagraph().getChapterId(), holder.left.getFirstParagraph().getChapterIndex(),
                    holder.left.getFirstSegment().paragraphIndex, holder.left.getFirstSegment().startElement,
                    holder.left.getLastSegment().paragraphIndex, holder.left.getLastSegment().endElement);
        }
        return false;
    }

}
