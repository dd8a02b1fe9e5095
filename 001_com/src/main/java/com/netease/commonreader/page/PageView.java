/*
 * Contract for a paginated reading view. Callers supply the chapter index, text renderer,
 * annotations, paragraph source, typeface provider, book progress and download tracker, then open
 * a book and move by page, chapter, bookmark, chapter progress or percentage. It also covers
 * drawing the current, previous and next pages onto a Canvas, text and layout styling, selection
 * and mark editing, and hit tests that report tapped links, images and comments.
 */
package com.netease.commonreader.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.netease.commonreader.BookAnnotations;
import com.netease.commonreader.ReadingPosition;
import com.netease.commonreader.core.layout.BookProgress;
import com.netease.commonreader.ParagraphSource;
import com.netease.commonreader.ProgressListener;
import com.netease.commonreader.TextLine;
import com.netease.commonreader.TextRenderer;
import com.netease.commonreader.TypefaceProvider;
import com.netease.commonreader.cache.DownloadTracker;
import com.netease.commonreader.layout.Chapter;
import com.netease.commonreader.core.layout.ChapterEntry;
import com.netease.commonreader.layout.ChapterIndex;
import com.netease.commonreader.layout.LayoutConfig;
import com.netease.commonreader.layout.Annotation2;
import com.netease.commonreader.layout.ReadProgress;
import com.netease.commonreader.layout.ReadingState;

import java.util.List;

public interface PageView {

    String getTappedLink();

    boolean turnToNextPage();

    void deleteSelection();

    String getTappedImageId();

    Rect getSelectionBounds();

    Rect getTappedCommentRect();

    boolean isTappedImageFitWidth();

    void clearTappedComment();

    void rebuildAnnotations();

    void relayout();

    void clearTappedImage();

    int getColumnIndex();

    int getTotalChars();

    Bitmap getPageBitmap();

    int getColumnCount();

    float getScale();

    void invalidateAll();


    /**
     * Returns ReadingState records, the type ChapterLoadTask fills with a chapter id, a page count
     * and a style.
     */
    List<ReadingState> getPageCounts();

    int getDragState();

    int getPageType();

    void clearSelection();

    PointF getPageRangeInChapter();

    Annotation2 getCurrentMark();

    void setInfoTextSize(float size);

    void shiftLines(float offset, float x, float y);

    void setPadding(float left, float top, float right, float bottom);

    /**
     * Takes the drag point (x, y) together with the LayoutConfig it applies to.
     */
    void setScrollOffset(float offsetX, float offsetY, LayoutConfig layoutConfig);

    void goToPercentage(float fraction, boolean preload);

    void setPageTextColor(int index);

    void setViewSize(int viewWidth, int viewHeight);

    void setBookmarkBitmap(Bitmap bookmarkBitmap);

    void drawOn(Canvas canvas);

    void setPageBackground(Drawable pageBackground);

    void setCurrentMark(Annotation2 mark);


    /**
     * ChapterIndex is also the type ChapterNavigator reads its chapter list from.
     */
    void setSource(ChapterIndex source);
    ReadingPosition getReadingPosition();
    void setBookProgress(BookProgress bookProgress);
    void setDownloadTracker(DownloadTracker downloadTracker);

    void setTextRenderer(TextRenderer textRenderer);

    void setAnnotations(BookAnnotations annotations);

    /**
     * The ParagraphSource both loads chapters through a ChapterCallback and stores the page counts
     * returned by getPageCounts.
     */
    void setParagraphSource(ParagraphSource source);

    void setTypefaceProvider(TypefaceProvider provider);

    void saveMark(String note);

    void goToChapterProgress(String uri, float progress);

    void updateChapterType(String chapterId, int type);

    void goToBookmark(String uri, int chapterIndex, int paragraphIndex, int offset, boolean byCharOffset, boolean reload);

    /**
     * The listener receives the chapter id and page count through ProgressListener.onResult.
     */
    void loadChapter(String uri, ProgressListener listener);

    void goToChapter(String uri, boolean reload);

    void setAutoIndent(boolean autoIndent);

    boolean isHit(float x, float y);

    /**
     * Returns the paragraph and element at the given progress (0 to 1) through the chapter.
     */
    int[] getCharOffsets(String uri, float progress, Chapter chapter);

    Annotation2 getSelectedMark();

    void setTextAlign(int value);

    void setIndicatorBitmap(Bitmap indicatorBitmap);

    void setStartHandle(Drawable startHandle);

    void setFooterEnabled(boolean footerEnabled);

    /**
     * Unlike setPadding, each single-side padding setter returns a boolean.
     */
    boolean setPaddingBottom(float padding);

    boolean isLoadFailedPage(float x, float y);

    boolean drawPreviousPage(Canvas canvas);

    int selectWordAt(float x, float y);

    ReadProgress getPageMetrics();

    void setTextColor(int color);

    void setNoteIconPressed(Drawable noteIconPressed);

    void setOverlayEnabled(boolean overlayEnabled);

    boolean setPaddingRight(float padding);

    boolean drawNextPage(Canvas canvas);

    int selectMarkAt(float x, float y);

    void reset();

    void setHighlightColor(int color);

    void setNoteIcon(Drawable noteIcon);

    void refreshIfLoading(boolean notifyRefresh);

    /**
     * Returns a boolean, as the single-side padding setters do.
     */
    boolean setPageMargin(float margin);

    int hitTest(float x, float y);

    void resetSelection();

    void setInfoTextColor(int color);

    void setEndHandle(Drawable endHandle);

    void reopenCurrentChapter(boolean notifyRefresh);

    boolean setPaddingLeft(float padding);

    float getProgress();

    void scrollBy(float dx, float dy);

    void setBoldColor(int boldColor);

    boolean setPaddingTop(float padding);

    boolean extendSelection(boolean forward);

    void release();

    void setTextSize(float size);

    void setLineSpacingPercent(int lineSpacingPercent);

    void setNightMode(boolean nightMode);

    boolean isOnMark(float x, float y);

    int openBook();

    int getLineHeightAt(float x, float y);

    void setInfoSpacing(float spacing);

    void setDragState(int dragState);

    void setUnderline(boolean value);

    float distanceTo(float x, float y);

    String getCurrentText();

    void setRotation(float rotation);

    void setSelectionColor(int color);

    void setVerticalMode(boolean vertical);

    void setLineGap(float gap);

    void setRightMargin(int rightMargin);

    void setCanGoNext(boolean canGoNext);

    boolean isInLastChapter();

    void setScrollSpeed(float heightFactor);

    void setHighlightBorderColor(int color);

    void setIndentEnabled(boolean indentEnabled);

    boolean isAnimating();

    int indexOfPage(boolean toEnd);

    void setZoom(float zoom);

    void setMarkColor(int markColor);

    boolean isAtBookStart();

    /**
     * Returns a ChapterEntry, the same type ChapterNavigator hands back, for a progress value.
     */
    ChapterEntry getChapterForPos(float progress);

    void goToPreviousChapter();


    int getPageForOffset(float offset);

    void clearCache();

    void setSelectionHandleColor(int color);

    void setPageStyle(int pageStyle);

    boolean isEmptyPage();

    boolean isInFirstChapter();

    boolean isAtBookEnd();

    boolean turnToPreviousPage();

    int getSelectionMode();

    boolean isBusy();

    int getChapterIndex();


    String getTappedComment();

    Rect getNoteIconBounds();

    Bitmap getTappedImage();

    Rect getTappedImageRect();

}
