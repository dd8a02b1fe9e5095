package com.netease.commonreader.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.netease.commonreader.BookAnnotations;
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
import com.netease.commonreader.core.layout.Mark;
import com.netease.commonreader.layout.ReadProgress;
import com.netease.commonreader.layout.ReadingState;

import java.util.List;

/**
 * Everything a reader page exposes: paging, scrolling, selection, marks, hit-testing, drawing and
 * appearance settings. Its collaborators are supplied through setters: chapter index, download
 * tracker, text renderer, annotations, paragraph source and typeface provider.
 */
public interface PageView {

    String getChapterId();

    boolean isFullScreen();

    void resetPosition();

    String getTitle();

    Rect getMarginRect();

    Rect getContentRect();

    boolean isLoaded();

    void nextPage();

    void prevPage();

    void relayout();

    void recycle();

    int getLineSpacing();

    int getTextSize();

    Bitmap getPageBitmap();

    int getLineCount();

    float getBrightness();

    void invalidateAll();

    TextLine getTextLine();

    List<ReadingState> getParagraphList();

    int getCurrentPage();

    int getPageCount();

    void clearSelection();

    PointF getTouchPoint();

    Mark getCurrentMark();

    void setBrightness(float brightness);

    void setShadow(float shadowWidth, float shadowOffsetY, float shadowOffsetX);

    void setPadding(float lastScrollOffset, float leftPadding, float firstPadding, float lastPadding);

    /**
     * Takes the last and first scroll offsets together with the LayoutConfig they apply to.
     */
    void setScrollOffset(float lastScrollOffset, float firstScrollOffset, LayoutConfig layoutConfig);

    void setFontScale(float textScale, boolean relayout);

    void setTheme(int theme);

    void setSelection(int start, int end);

    void setBackgroundBitmap(Bitmap bitmap);

    void drawOn(Canvas canvas);

    void setBackgroundDrawable(Drawable backgroundDrawable);

    void setCurrentMark(Mark mark);

    void setSource(ChapterIndex source);

    void setDownloadTracker(DownloadTracker tracker);

    void setTextRenderer(TextRenderer textRenderer);

    void setAnnotations(BookAnnotations annotations);

    void setParagraphSource(ParagraphSource source);

    void setTypefaceProvider(TypefaceProvider provider);

    void loadBook(String url);

    void setFontScaleFor(String uri, float textScale);

    void setChapterPage(String uri, int page);

    void drawHighlight(String uri, int start, int end, int pending, boolean doubleCount, boolean abortPending);

    void loadChapter(String uri, ProgressListener listener);

    void setChapterLoaded(String uri, boolean loaded);

    void setAnimating(boolean isAnimating);

    boolean isHit(float x, float y);

    /**
     * Returns per-character offsets for content laid out at the given text width within a chapter.
     */
    int[] getCharOffsets(String content, float textWidth, Chapter page);

    Mark getCurrentAnnotation();

    void setTextSize(int textSize);

    void setForegroundBitmap(Bitmap bitmap);

    void setShadowDrawable(Drawable drawable);

    void setShowTitle(boolean show);

    boolean scrollTo(float offset);

    boolean isInSelection(float x, float y);

    boolean drawPage(Canvas canvas);

    int getRegionAt(float x, float y);

    ReadProgress getReadProgress();

    void setTextColor(int color);

    void setBatteryDrawable(Drawable drawable);

    void setShowBattery(boolean show);

    boolean scrollBy(float distance);

    boolean drawOverlay(Canvas canvas);

    int getLineAt(float x, float y);

    void resetZoom();

    void setMaxHeight(int maxHeight);

    void setSelectionDrawable(Drawable drawable);

    void setShowTime(boolean show);

    boolean canScrollBackward(float distance);

    int getCharIndexAt(float x, float y);

    void invalidate();

    void setTitleColor(int color);

    void setMarkDrawable(Drawable drawable);

    void setShowPageNumber(boolean show);

    boolean canScrollForward(float distance);

    float getProgress();

    void setTouchPoint(float x, float y);

    void setBackgroundColor(int color);

    boolean fling(float velocity);

    boolean refreshLayout(boolean force);

    void release();

    void setTextScale(float textScale);

    void setLineSpacing(int lineSpacing);

    void setNightMode(boolean nightMode);

    boolean isOnMark(float x, float y);

    int getTheme();

    int getParagraphAt(float x, float y);

    void setLineSpacingMultiplier(float multiplier);

    void setParagraphIndent(int indent);

    void setFullScreen(boolean fullScreen);

    float calculateOffset(float x, float y);

    String getCurrentContent();

    void setParagraphSpacing(float spacing);

    void setMarginLeft(int margin);

    void setVerticalMode(boolean vertical);

    void setAlpha(float alpha);

    void setMarginTop(int margin);

    void setSelectionMode(boolean selectionMode);

    boolean isReady();

    void setScrollY(float y);

    void setMarginRight(int margin);

    void setShowStatusBar(boolean show);

    boolean isAnimating();

    int getPageOffset(boolean fromEnd);

    void setFlingVelocity(float velocity);

    void setMarginBottom(int margin);

    boolean isFirstPage();

    ChapterEntry findChapterAt(float position);

    void reload();

    void goToPage(int page);

    int getPageForOffset(float offset);

    void cancelLoading();

    void setStatusBarHeight(int height);

    void setBatteryLevel(int level);

    boolean isLastPage();

    boolean hasPreviousPage();

    boolean hasNextPage();

    boolean isSelecting();

    int getScrollY();

    boolean isRecycled();

    int getChapterIndex();

    void stopAnimation();

    String getBookUrl();

    Rect getPaddingRect();

    Bitmap getCurrentPageBitmap();

    Rect getBackgroundRect();

}
