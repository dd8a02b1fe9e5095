package com.netease.commonreader.page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.netease.commonreader.AnnotationListener;
import com.netease.commonreader.ParagraphSource;
import com.netease.commonreader.R;
import com.netease.commonreader.TextRenderer;
import com.netease.commonreader.TypefaceProvider;
import com.netease.commonreader.core.layout.Annotation;
import com.netease.commonreader.layout.Chapter;
import com.netease.commonreader.layout.ChapterIndex;
import com.netease.commonreader.layout.PageInfo;
import com.netease.commonreader.layout.PagePair;
import com.netease.commonreader.layout.ReadProgress;
import com.netease.commonreader.layout.ReaderStyle;
import com.netease.commonreader.layout.TextElement;
import com.netease.commonreader.layout.TextLine;
import com.netease.commonreader.layout.TextPage;
import com.netease.commonreader.core.util.DensityUtil;
import com.netease.commonreader.log.ReaderLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分页辅助类
 */
public class PageRenderer implements PageView {
    private float paddingLeft;
    private float paddingTop;
    private float paddingRight;
    private float paddingBottom;
    private float heightFactor;
    private int highlightColor;
    private float textSize;
    private float footerTop;
    private float lineHeight;
    private float rotation;
    private float extraSpacing;
    private int pageCount;
    private int textAlign;
    private int rightMargin;
    private int boldColor;
    private boolean nightMode;
    private boolean verticalMode;
    private TextRenderer textRenderer;
    private AnnotationListener annotations;
    private TypefaceProvider typefaceProvider;
    ParagraphSource paragraphSource;
    PageRefreshListener refreshListener;
    private Annotation bookModel;
    int targetPageIndex;
    int targetOffset;
    ChapterLoadTask chapterLoadTask;
    private int selectionMode = -1;
    private boolean drawBackground = true;
    private int dragState = 0;
    boolean autoIndent = true;
    boolean canGoNext = true;
    boolean underline = false;
    HashMap<String, String> chapterTitles = new HashMap<>();
    private Context context;
    private ChapterNavigator chapterNavigator;
    private Bitmap pageBitmap;
    private Paint textPaint;
    private int viewWidth;
    private int viewHeight;
    private Paint titlePaint;
    private Paint extraPaint;
    private Annotation activeSelection;
    private Paint boldPaint;
    private Paint highlightPaint;
    private Drawable startHandle;
    private Drawable endHandle;
    private List<RectF> highlightRects;
    private int contentWidth;
    private PagePair currentPage;
    private PagePair previousPage;
    private PagePair nextPage;
    ReaderStyle readerStyle;

    private static class Anchor {
        private int index = -1;
        private int count = 0;
        private String chapterKey = "";
    }

    /**
     * start holds an element's charIndex and end its element index in the page, as filled by
     * findPrevEnglish and findNextEnglish.
     */
    class Range {
        int start;
        int end;
    }

    /**
     * Returns the index of the last segment at or before {@code start} whose type is not 10, 39, 41 or 42,
     * or -1 if there is none.
     */
    private int findLastTextIndex(List<TextLine> segmentList, int start) {
        for (; start >= 0; start--) {
            byte type = segmentList.get(start).type;
            if (type != 10 && type != 39 && type != 41 && type != 42) {
                return start;
            }
        }
        start = -1;
        return start;
    }

    /**
     * dx and dy are ignored. Only the text of a selection in mode 0 or 2 is refreshed.
     */
    @Override
    public void scrollBy(float dx, float dy) {
        if ((this.selectionMode == 0 || this.selectionMode == 2) && this.activeSelection != null) {
            this.activeSelection.text = this.getSelectedText(this.activeSelection);
        }
    }

    public String getSelectedText(Annotation model) {
        String selectionText = "";

        try {
            StringBuffer buffer = new StringBuffer();
            Chapter chapter = this.currentPage.left.segments.getFirst().chapter;
            TextPage page;
            // Single page: elements startIndex to endIndex. Across pages: the first page from
            // startIndex to its last element, middle pages whole, and the last page from 0 to
            // endIndex.
            if (this.activeSelection.startLine == this.activeSelection.endLine) {
                page = chapter.getPage(this.activeSelection.startLine);
                buffer.append(page.getTextRange(this.activeSelection.startIndex, this.activeSelection.endIndex));
            } else {
                for (int i = this.activeSelection.startLine; i <= this.activeSelection.endLine; ++i) {
                    page = chapter.getPage(i);
                    if (i == this.activeSelection.startLine) {
                        buffer.append(page.getTextRange(this.activeSelection.startIndex, page.getElementCount() - 1));
                    } else if (i == this.activeSelection.endLine) {
                        buffer.append(page.getTextRange(0, this.activeSelection.endIndex));
                    } else {
                        buffer.append(page.getPlainText());
                    }
                }
            }

            selectionText = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return selectionText;
    }

    @Override
    public void flush() {
        this.activeSelection = null;
        this.selectionMode = -1;
        this.chapterLoadTask = null;
        this.dragState = 0;
        this.highlightRects.clear();
        this.startHandle.setBounds(0, 0, 0, 0);
        this.endHandle.setBounds(0, 0, 0, 0);
        this.autoIndent = true;
        this.canGoNext = true;
    }

    @Override
    public Annotation getCurrentMark() {
        return this.activeSelection;
    }

    @Override
    public Annotation getSelectedMark() {
        // A selection is created only when none is active. A mark that findMark matches is reused
        // in mode 1; otherwise the new one is used in mode 0. Later calls return the same object
        // until flush.
        Annotation selection = this.createSelection();
        if (this.activeSelection == null) {
            Annotation existingMark = this.currentPage.left.findMark(selection);
            if (existingMark == null) {
                this.activeSelection = selection;
                this.selectionMode = 0;
            } else {
                this.activeSelection = existingMark;
                this.selectionMode = 1;
            }
        }

        return this.activeSelection;
    }

    @Override
    public ReadProgress getPageMetrics() {
        return new ReadProgress(this.createSelection());
    }

    /**
     * A zero-length annotation at the first segment of the left page: start and end fields are
     * equal, and chapterId doubles as sectionId.
     */
    private Annotation createSelection() {
        Annotation selection = new Annotation();
        selection.type = 1;
        selection.chapterId = this.currentPage.getLeftText();
        selection.startPage = this.currentPage.left.getFirstParagraph().getIndex();
        selection.startLine = this.currentPage.left.getFirstSegment().pageIndex;
        selection.startOffset = this.currentPage.left.getFirstSegment().startIndex;
        selection.sectionId = selection.chapterId;
        selection.endPage = selection.startPage;
        selection.endLine = selection.startLine;
        selection.endOffset = selection.startOffset;
        selection.startParagraphId = this.currentPage.left.getFirstParagraph().getPageId(selection.startLine);
        selection.endParagraphId = selection.startParagraphId;
        return selection;
    }

    @Override
    public void saveMark(String note) {
        try {
            if (this.activeSelection != null) {
                // An empty note keeps whatever note the selection already had.
                if (!TextUtils.isEmpty(note)) {
                    this.activeSelection.note = note;
                }

                // Mode 2 merges every overlapping annotation except the selection itself. Mode 0
                // skips bookModel instead, and is the only mode that adds the selection to the
                // page. Merged annotations leave the chapter and go to deleteMarks before the
                // update or add is reported.
                if (this.selectionMode == 2) {
                    List<Annotation> markList1 = new ArrayList<>();
                    Chapter chapterModel = this.currentPage.left.segments.getFirst().chapter;
                    List<Annotation> bookList = chapterModel.findOverlapping(this.activeSelection);
                    if (bookList != null) {
                        for (Annotation tempModel : bookList) {
                            if (tempModel != this.activeSelection) {
                                Annotation.merge(this.activeSelection, tempModel);
                                // Text is re-read from the page after each merge so it follows the
                                // merged range.
                                this.activeSelection.text = this.getSelectedText(this.activeSelection);
                                chapterModel.removeAnnotation(tempModel);
                                markList1.add(tempModel);
                            }
                        }
                    }

                    this.activeSelection.percent = this.currentPage.left.getOffsetYAt(this.activeSelection) / this.chapterNavigator.getChapterCount();
                    if (this.annotations != null) {
                        this.annotations.deleteMarks(markList1);
                        this.annotations.updateMark(this.activeSelection);
                    }
                } else if (this.selectionMode == 1) {
                    if (this.annotations != null) {
                        this.annotations.updateMark(this.activeSelection);
                    }
                } else if (this.selectionMode == 0) {
                    List<Annotation> markList2 = new ArrayList<>();
                    Chapter chapter = this.currentPage.left.segments.getFirst().chapter;
                    List<Annotation> overlappingMarks = chapter.findOverlapping(this.activeSelection);
                    if (overlappingMarks != null) {
                        for (Annotation model : overlappingMarks) {
                            if (model != this.bookModel) {
                                Annotation.merge(this.activeSelection, model);
                                this.activeSelection.text = this.getSelectedText(this.activeSelection);
                                chapter.removeAnnotation(model);
                                markList2.add(model);
                            }
                        }
                    }

                    this.activeSelection.percent = this.currentPage.left.getOffsetYAt(this.activeSelection) / this.chapterNavigator.getChapterCount();
                    this.currentPage.left.addMark(this.activeSelection);
                    if (this.annotations != null) {
                        this.annotations.deleteMarks(markList2);
                        this.annotations.addMark(this.activeSelection);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void deleteSelection() {
        if (this.activeSelection != null) {
            this.currentPage.left.removeMark(this.activeSelection);
            if (this.annotations != null) {
                this.annotations.deleteMark(this.activeSelection);
            }
        }
    }

    /**
     * Copies into page the first page whose segments contain charIdx on page segmentIdx. Both
     * bounds are inclusive. If nothing matches, page is left unchanged.
     */
    private void locatePage(Chapter chapter, PageInfo page, int segmentIdx, int charIdx, float totalCharsInBook) {
        List<PageInfo> pageInfoList = chapter.getPageInfoList();
        boolean candidatePage = false;

        for (int i = 0; i < pageInfoList.size(); ++i) {
            PageInfo pageInfo = pageInfoList.get(i);
            List<TextLine> list = pageInfo.getSegmentList();

            for (int j = 0; j < list.size(); ++j) {
                TextLine segment = list.get(j);
                if (segment.pageIndex == segmentIdx && charIdx >= segment.startIndex && charIdx <= segment.endIndex) {
                    page.copyFrom(pageInfo);
                    candidatePage = true;
                    break;
                }
            }

            if (candidatePage) {
                return;
            }
        }
    }

    @Override
    public void setTextAlign(int value) {
        this.textAlign = value;
    }

    @Override
    public void setNightMode(boolean value) {
        this.nightMode = value;
    }

    @Override
    public void setVerticalMode(boolean value) {
        this.verticalMode = value;
    }

    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    @Override
    public void setBoldColor(int boldColor) {
        this.boldColor = boldColor;
        // Paints take the new colour at once. The other setters only store values.
        this.boldPaint.setColor(this.boldColor);
    }

    @Override
    public void setPadding(float left, float top, float right, float bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    @Override
    public void setHighlightColor(int color) {
        this.highlightColor = color;
        this.highlightPaint.setColor(color);
    }

    @Override
    public void setScrollSpeed(float heightFactor) {
        this.heightFactor = heightFactor;
    }

    @Override
    public void setZoom(float zoom) {
    }

    /**
     * Walks backwards from charIdx - 1 while elements are ENGLISH. It crosses into earlier
     * segments only while they belong to page rangeSegIdx. charIdx and j are offsets from the
     * segment's startIndex. Returns null when the element just before is not English. Otherwise
     * the range describes the farthest English element reached.
     */
    private Range findPrevEnglish(List<TextLine> segmentList, int segmentIdx, int charIdx, int rangeSegIdx) {
        Range ret = null;
        for (int i = segmentIdx; i >= 0; i--) {
            TextLine range = segmentList.get(i);
            if (range.pageIndex == rangeSegIdx) {
                TextPage page = range.chapter.getPage(range.pageIndex);
                int start = i == segmentIdx ? charIdx - 1 : range.endIndex - range.startIndex;

                for (int j = start; j >= 0; j--) {
                    TextElement textElement = page.getElement(range.startIndex + j);
                    if (textElement.type != TextElement.ElementType.ENGLISH) {
                        return ret;
                    }

                    if (ret == null) {
                        ret = new Range();
                    }

                    ret.start = textElement.charIndex;
                    ret.end = range.startIndex + j;
                }
            } else {
                break;
            }
        }
        return ret;
    }

    /**
     * Forward twin of findPrevEnglish, starting at charIdx + 1. end is exclusive, so every element
     * from startIndex to endIndex is visited. The result describes the last consecutive English
     * element on page rangeSegIdx.
     */
    private Range findNextEnglish(List<TextLine> segmentList, int segmentIdx, int charIdx, int rangeSegIdx) {
        Range ret = null;
        int size = segmentList.size();

        for (int i = segmentIdx; i < size; i++) {
            TextLine range = segmentList.get(i);
            if (range.pageIndex == rangeSegIdx) {
                TextPage page = range.chapter.getPage(range.pageIndex);
                int end = range.endIndex - range.startIndex + 1;
                int start = i == segmentIdx ? charIdx + 1 : 0;

                for (int j = start; j < end; j++) {
                    TextElement textElement = page.getElement(range.startIndex + j);
                    if (textElement.type != TextElement.ElementType.ENGLISH) {
                        return ret;
                    }

                    if (ret == null) {
                        ret = new Range();
                    }

                    ret.start = textElement.charIndex;
                    ret.end = range.startIndex + j;
                }
            } else {
                break;
            }
        }

        return ret;
    }

    @Override
    public void setDragState(int dragState) {
        this.dragState = dragState;
    }

    @Override
    public int getDragState() {
        return dragState;
    }

    @Override
    public int getSelectionMode() {
        return this.selectionMode;
    }

    private void drawSpecialPage(Canvas canvas, PageInfo page, int position, boolean skipText, int saveCount) {
        try {
            Chapter chapter = page.getSegmentList().get(0).chapter;
            String text = chapter.getPage(0).getPlainText();
            switch (chapter.getType()) {
                // -1003 is the type createLoadingChapter sets. That page gets only the loading
                // text, never page content.
                case -1003:
                    drawLoadingPage(context, canvas, viewWidth, viewHeight);
                    break;
                case -1001:
                    drawLoadFailedPage(context, canvas, viewWidth, viewHeight);
                    // The canvas is restored to saveCount before the text is drawn, so transforms
                    // saved after that count do not apply to it. Background drawing is turned off
                    // for this call and then put back, so the special page stays visible under the
                    // text.
                    if (!skipText) {
                        if (saveCount > 0) {
                            canvas.restoreToCount(saveCount);
                        }
                        boolean drawBackground = this.drawBackground;
                        setDrawBackground(false);
                        drawPageContent(canvas, text, page, chapter.getType(), null);
                        setDrawBackground(drawBackground);
                    }
                    break;
                default:
                    textRenderer.drawSpecialPage(canvas, viewWidth, viewHeight, chapter.getId(), chapter.getType());
                    if (!skipText) {
                        if (saveCount > 0) {
                            canvas.restoreToCount(saveCount);
                        }
                        boolean drawBackground = this.drawBackground;
                        setDrawBackground(false);
                        drawPageContent(canvas, text, page, chapter.getType(), null);
                        setDrawBackground(drawBackground);
                    }
                    break;
            }
        } catch (Exception e) {
            // Errors are only logged, so a page can be left partly drawn.
            ReaderLog.e("NEBookPageFactory", "drawSpecialPage err = " + e.getMessage());
        }
    }

    private void drawLoadFailedPage(Context context, Canvas canvas, int width, int height) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.reader_sdk_load_failed_retry, null);
        layout.setBackgroundColor(context.getResources().getColor(R.color.reader_sdk_translucent));
        // measure(0, 0) passes UNSPECIFIED specs, so the layout takes its natural size. It is
        // centred horizontally and placed 164dp from the top. The height argument is not used.
        layout.measure(0, 0);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        int top = DensityUtil.dp2px(context, 164.0F);
        int left = (width - layout.getMeasuredWidth()) / 2;
        // save and restore keep the translation from affecting later drawing.
        canvas.save();
        canvas.translate(left, top);
        layout.draw(canvas);
        canvas.restore();
    }

    private void drawLoadingPage(Context context, Canvas canvas, int width, int height) {
        Resources resources = context.getResources();
        String loadingText = resources.getString(R.string.reader_sdk_book_loading);
        float textSize = resources.getDimension(R.dimen.reader_sdk_book_special_page_blank_tip_word_size);
        int color = context.getResources().getColor(R.color.reader_sdk_book_special_page_blank_tip_word_color);
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setColor(color);
        // height / 2 is integer division. The value is the text baseline, so the text sits just
        // above the vertical centre.
        float y = height / 2;
        canvas.drawText(loadingText, width / 2, y, paint);
    }

    /**
     * One page of type 31 holding the title, or the fallback text when the title is empty. Type
     * -1003 makes drawSpecialPage show the loading page and lets refreshIfLoading pick it up.
     */
    private Chapter createLoadingChapter(ChapterIndex index) {
        String title;
        if (textRenderer.useStringResources()) {
            title = textRenderer.getString(index.titleKey, new Object[0]);
        } else {
            title = index.title;
        }
        String text = TextUtils.isEmpty(title) ? "\u6b63\u5728\u52a0\u8f7d..." : title;
        Chapter chapter = new Chapter();
        TextPage page = new TextPage(text);
        page.setType((byte) 31);
        chapter.addPage(page);
        chapter.setType(-1003);
        return chapter;
    }

    @Override
    public void refreshIfLoading(boolean z) {
        if (currentPage.left.getChapter().getType() == -1003) {
            refreshPages(z);
        }
    }

    @Override
    public void updateChapterType(String chapterId, int type) {
        Chapter chapter = currentPage.left.segments.get(0).chapter;
        // Only a chapter that is not loaded yet and has this id changes type.
        if (!chapter.isLoaded() && chapter.getId().equals(chapterId)) {
            chapter.setType(type);
        }
    }

    public void updateChapterType(String chapterId, int type, int direction) {
        PageInfo page = null;
        // -1 targets the previous page and 1 the next. Any other direction changes nothing.
        if (direction == -1) {
            page = previousPage.left;
        } else if (direction == 1) {
            page = nextPage.left;
        }
        if (page != null) {
            Chapter chapter = page.segments.get(0).chapter;
            if (!chapter.isLoaded() && chapter.getId().equals(chapterId)) {
                chapter.setType(type);
            }
        }
    }

    @Override
    public boolean isLoadFailedPage(float x, float y) {
        // The tap coordinates are ignored. Any tap counts while the left page is of type -1001.
        return currentPage.hasLeftPage() && currentPage.left.getChapterType() == -1001;
    }

    @Override
    public Bitmap getPageBitmap() {
        // Created lazily and reused, and recreated only after it has been recycled. RGB_565 has no
        // alpha and takes 2 bytes per pixel, so 1080x1920 is about 4 MB.
        if (pageBitmap == null || pageBitmap.isRecycled()) {
            pageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
        }
        return pageBitmap;
    }

    @Override
    public boolean extendSelection(boolean forward) {
        boolean found = false;
        if (forward) {
            // Forward looks at the next page of the chapter and moves the end to its first
            // selectable element. Backward looks at the previous page and moves the start to its
            // last selectable element. Pages without elements are skipped. Needs an active
            // selection and an existing neighbour page, or get throws.
            for (TextLine line : currentPage.left.getChapter().getPageInfoList().get(currentPage.left.indexInChapter + 1).segments) {
                TextPage page = line.chapter.getPage(line.pageIndex);
                if (page.getElementCount() != 0) {
                    int index = line.startIndex;
                    while (index <= line.endIndex) {
                        TextElement element = page.getElement(index);
                        if (!element.isSelectable()) {
                            index++;
                            continue;
                        }
                        activeSelection.endLine = line.pageIndex;
                        activeSelection.endOffset = element.charIndex;
                        activeSelection.endIndex = index;
                        activeSelection.endParagraphId = line.chapter.getPageId(activeSelection.endLine);
                        found = true;
                        break;
                    }
                    if (found) {
                        return found;
                    }
                }
            }
            return found;
        }
        List<TextLine> segments = currentPage.left.getChapter().getPageInfoList().get(currentPage.left.indexInChapter - 1).segments;
        int i = segments.size() - 1;
        found = false;
        for (; i >= 0; i--) {
            TextLine line = segments.get(i);
            TextPage page = line.chapter.getPage(line.pageIndex);
            if (page.getElementCount() != 0) {
                int index = line.endIndex;
                while (index >= line.startIndex) {
                    TextElement element = page.getElement(index);
                    if (!element.isSelectable()) {
                        index--;
                        continue;
                    }
                    activeSelection.startLine = line.pageIndex;
                    activeSelection.startOffset = element.charIndex;
                    activeSelection.startIndex = index;
                    activeSelection.startParagraphId = line.chapter.getPageId(activeSelection.startLine);
                    found = true;
                    break;
                }
                if (found) {
                    break;
                }
            }
        }
        return found;
    }

    @Override
    public void setAutoIndent(boolean autoIndent) {
        this.autoIndent = autoIndent;
    }

    @Override
    public void setCanGoNext(boolean canGoNext) {
        this.canGoNext = canGoNext;
    }

    @Override
    public int getTotalChars() {
        return this.currentPage.left.getTotalChars();
    }

    @Override
    public int getPageType() {
        // Without a current left page this reports -1003, the same type a loading chapter has.
        return this.currentPage != null && this.currentPage.hasLeftPage() ? this.currentPage.left.getChapterType() : -1003;
    }

    @Override
    public float getProgress() {
        return this.currentPage != null && this.currentPage.left != null ? this.calcProgress(this.currentPage.left) : 0.0F;
    }

    /**
     * Fraction of the chapter before the first segment of the page, from 0 to 1. Returns 0 for a
     * null page or one without segments.
     */
    private float calcProgress(PageInfo model) {
        float progress = 0.0F;
        if (model != null) {
            List<TextLine> valuesList = model.getSegmentList();
            if (valuesList != null && valuesList.size() != 0) {
                TextLine line = valuesList.get(0);
                int lines = line.pageIndex;
                int i = 0;
                int j = 0;
                Chapter chapter = line.chapter;

                int charCount;
                for (charCount = 0; charCount < lines; ++charCount) {
                    TextPage page = chapter.getPage(charCount);
                    if (page.getCharCount() == 0) {
                        ++i;
                        ++j;
                    } else {
                        i += page.getCharCount();
                        j += page.getCharCount();
                    }
                }

                charCount = i + line.startIndex;

                for (int k = lines; k < chapter.getPageCount(); ++k) {
                    TextPage page = chapter.getPage(k);
                    if (page.getCharCount() == 0) {
                        ++j;
                    } else {
                        j += page.getCharCount();
                    }
                }

                if (j > 0) {
                    // The +1 counts the first visible character as read. Empty pages count as one
                    // character in both sums. With pages of 10, 0 and 20 characters and the first
                    // segment on page 2 at startIndex 4: charCount is 10+1+4 = 15, j is 31, and
                    // progress is 16/31, about 0.52.
                    progress = (float) (charCount + 1) / j;
                }
            }
        }

        return progress;
    }

    @Override
    public ChapterIndex getChapterForPos(float progress) {
        // Progress 1.0 would index one past the end and is clamped to the last chapter. With 20
        // chapters, 0.5 gives 10 and 1.0 gives 19.
        int result = (int) (this.chapterNavigator.getChapterCount() * progress);
        if (result == this.chapterNavigator.getChapterCount()) {
            --result;
        }

        return this.chapterNavigator.getChapterAt(result);
    }

    @Override
    public void setUnderline(boolean value) {
        this.underline = value;
        this.readerStyle.setUnderline(value);
    }

    @Override
    public int indexOfPage(boolean toEnd) {
        if (this.currentPage != null && this.currentPage.hasLeftPage()) {
            // toEnd measures up to the last segment's endIndex, otherwise up to the first
            // segment's startIndex. Returns -1 when there is no left page.
            return toEnd ? this.offsetBeforeLine(this.currentPage.left.getLastSegment().pageIndex, this.currentPage.left.getLastSegment().endIndex) : this.offsetBeforeLine(this.currentPage.left.getFirstSegment().pageIndex, this.currentPage.left.getFirstSegment().startIndex);
        } else {
            return -1;
        }
    }

    /**
     * Characters of all pages before lineIndex, plus charIndex. Empty pages add nothing here,
     * unlike calcProgress and seekToOffset. With pages of 10, 0 and 20 characters, (2, 4) gives
     * 14. A lineIndex past the last page gives the whole chapter's count.
     */
    private int offsetBeforeLine(int lineIndex, int charIndex) {
        int count = 0;
        Chapter chapter = this.loadChapter(this.chapterNavigator.getChapterAt(this.currentPage.getLeftIndex()), false);
        int pageCount = chapter.getPageCount();

        for (int i = 0; i < pageCount; ++i) {
            TextPage page = chapter.getPage(i);
            if (i == lineIndex) {
                count += charIndex;
                break;
            }

            count += page.getCharCount();
        }

        return count;
    }

    /**
     * Same sum as offsetBeforeLine divided by the chapter total. With pages of 10 and 20
     * characters, (1, 5) gives 15/30 = 0.5.
     */
    private float ratioOfLine(int lineIndex, int charIndex) {
        int chapterChars = 0;
        Chapter chapter = this.loadChapter(this.chapterNavigator.getChapterAt(this.currentPage.getLeftIndex()), false);
        int pageCount = chapter.getPageCount();
        int totalChars = 0;

        TextPage page;
        for (int i = 0; i < pageCount; ++i) {
            page = chapter.getPage(i);
            if (i == lineIndex) {
                chapterChars += charIndex;
            } else if (i < lineIndex) {
                chapterChars += page.getCharCount();
            }

            totalChars += page.getCharCount();
        }

        return chapterChars * 1.0F / totalChars;
    }

    @Override
    public void setTextRenderer(TextRenderer textRenderer) {
        this.textRenderer = textRenderer;
        // The title and extra paints must exist before a renderer is set.
        Typeface typeface = this.getDefaultTypeface();
        this.titlePaint.setTypeface(typeface);
        this.extraPaint.setTypeface(typeface);
    }

    @Override
    public void setAnnotations(AnnotationListener annotations) {
        this.annotations = annotations;
    }

    @Override
    public void setTypefaceProvider(TypefaceProvider typefaceProvider) {
        this.typefaceProvider = typefaceProvider;
    }

    @Override
    public void setParagraphSource(ParagraphSource source) {
        this.paragraphSource = source;
    }

    public void setRefreshListener(PageRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Finds the page holding the given character offset of the chapter and stores it in
     * {@link #targetPageIndex} and {@link #targetOffset}; empty pages count as one character.
     */
    private boolean seekToOffset(Chapter chapter, int offset) {
        int pageCount = chapter.getPageCount();
        int index = 0;

        for (int consumed = 0; index < pageCount; ++index) {
            int charCount = chapter.getPage(index).getCharCount();
            if (charCount == 0) {
                charCount = 1;
            }

            // Offset sits exactly at the end of this page. The target moves to the start of the
            // next page instead, because an empty page counts as 1 and the loop below stops on the
            // first following page. With pages of 5, 0 and 3 characters (counted 5, 1, 3), offset
            // 5 gives page 1 with offset 0, and offset 7 gives page 2 with offset 1. An offset at
            // the very end of the last page returns false.
            if (consumed + charCount == offset) {
                charCount = 0;

                // charCount is reset to 0 so this runs at least once. Every page yields at least
                // 1, so it stops on the first page after index, or runs off the end and leaves
                // charCount at 0.
                while (charCount == 0 && ++index < pageCount) {
                    charCount = chapter.getPage(index).getCharCount();
                    if (charCount == 0) {
                        charCount = 1;
                    }
                }

                if (charCount > 0) {
                    this.targetPageIndex = index;
                    this.targetOffset = 0;
                    return true;
                }

                return false;
            }

            if (consumed + charCount > offset) {
                this.targetPageIndex = index;
                this.targetOffset = offset - consumed;
                return true;
            }

            consumed += charCount;
        }

        return false;
    }
}
