/*
 * Reader widget that inflates the book layout and hosts two children: the BookPageView, which
 * renders and turns pages, and the BookImageView, which shows a tapped image at full size. Most
 * public methods forward straight to the page view; the image view is involved only for back
 * presses, shadow settings, saving images and showing images. ImageShowHandler links an image tap
 * on the page to the image view, and ImageSaveCallback sends saved images to actionListener. Every
 * constructor runs initView, so both children exist before any other method is called.
 */
package com.netease.commonreader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.commonreader.BookAnnotations;
import com.netease.commonreader.KeyValue;
import com.netease.commonreader.OpeningBookException;
import com.netease.commonreader.PageRenderer;
import com.netease.commonreader.ParagraphSource;
import com.netease.commonreader.R;
import com.netease.commonreader.TextLine;
import com.netease.commonreader.TextRenderer;
import com.netease.commonreader.TypefaceProvider;
import com.netease.commonreader.layout.Annotation2;
import com.netease.commonreader.layout.LayoutInfo;
import com.netease.commonreader.layout.ReadProgress;

import java.util.List;

public class ReadBookView extends FrameLayout {
    
    public static int MODE_NORMAL = 0;
    public static int MODE_SELECT = 1;
    
    /**
     * Located by id in the inflated layout; nearly every public method here delegates to it.
     */
    private BookPageView pageView;
    /**
     * Package-private so that ImageShowHandler can make it visible and pass it the tapped image.
     */
    BookImageView imageView;
    
    private View rootView;
    /**
     * The host callback set by setActionListener and read by ImageSaveCallback when an image is
     * saved; it is null until set.
     */
    PageRenderer actionListener;
    
    public ReadBookView(Context context) {
        super(context);
        initView();
    }
    
    public ReadBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    public ReadBookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    
    /**
     * The layout is inflated without a parent and then added with explicit MATCH_PARENT params, so
     * it fills this frame and findViewById can reach both children.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.reader_sdk_read_book_layout, null);
        addView(rootView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        
        // These casts require the layout ids to name a BookPageView and a BookImageView; any other
        // view type raises a ClassCastException here.
        pageView = (BookPageView) findViewById(R.id.book_page_view);
        imageView = (BookImageView) findViewById(R.id.book_image_view);
        // imageSaveListener has a field initializer, which runs before the constructor body, so it
        // is already set when initView passes it on.
        imageView.setOnSaveImageListener(imageSaveListener);
        // Image taps on the page are routed to ImageShowHandler, which reveals imageView with the
        // tapped image.
        pageView.setOnClickBookImageListener(new ImageShowHandler(this));
    }
    
    /**
     * Passes the bookmarks, start line and renderer to the page view, which opens the book.
     */
    public void openBook(List<KeyValue> marks, TextLine curPostion, TextRenderer textRenderer) {
        pageView.openBook(marks, curPostion, textRenderer);
    }
    
    public void setBookTitle(String title) {
        pageView.setBookTitle(title);
    }
    
    public boolean isReady() {
        return pageView.isReady();
    }

    /**
     * The task is handed to the page view, which decides when it runs.
     */
    public void whenLoaded(Runnable task) {
        pageView.whenLoaded(task);
    }
    
    /**
     * Font loading can throw OpeningBookException, which is passed through unchanged from the page
     * view.
     */
    public void loadFont(String fontName, float fontSize) throws OpeningBookException {
        pageView.loadFont(fontName, fontSize);
    }
    
    public void setBookSource(LayoutInfo dataSource) throws OpeningBookException {
        pageView.setBookSource(dataSource);
    }
    
    public void setPageZoom(float zoomFactor) throws OpeningBookException {
        pageView.setPageZoom(zoomFactor);
    }
    
    public void cancelSelection() {
        pageView.cancelSelection();
    }
    
    public void refreshPage() {
        pageView.refreshPage();
    }

    /** The engine reloads the notes of the chapters it has laid out, then the page redraws. */
    public void reloadNotes() {
        pageView.pageFactory.reloadNotes();
        pageView.refreshPage();
    }
    
    public void pausePage() {
        pageView.pausePage();
    }
    
    public void resumePage() {
        pageView.resumePage();
    }
    
    public boolean isTurning() {
        return pageView.isTurning();
    }
    
    public boolean canTurnPage() {
        return pageView.canTurnPage();
    }
    
    public void goToChapter(String chapterId) {
        pageView.goToChapter(chapterId);
    }
    
    public String getChapterTitleAt(float progress) {
        return pageView.getChapterTitleAt(progress);
    }
    
    /**
     * Page moves can throw OpeningBookException from the page view; no bounds checks are added
     * here.
     */
    public void nextPage() throws OpeningBookException {
        pageView.nextPage();
    }
    
    public void prevPage() throws OpeningBookException {
        pageView.prevPage();
    }
    
    public void lastPage() throws OpeningBookException {
        pageView.lastPage();
    }
    
    /**
     * sectionId and percentage are passed through unchanged, leaving any range checks to the page
     * view.
     */
    public void goToPosition(String sectionId, int percentage) throws OpeningBookException {
        pageView.goToPosition(sectionId, percentage);
    }
    
    public TextLine getBookProgress() throws OpeningBookException {
        return pageView.getBookProgress();
    }
    
    public String getCurrentChapterId() throws OpeningBookException {
        return pageView.getCurrentChapterId();
    }
    
    /** The current page's words, as a bookmark of the page shows them. */
    public String getPageWords() {
        return pageView.pageFactory.getPageWords();
    }
    
    public Bitmap getCurrentPageSnapshot() {
        return pageView.getCurrentPageSnapshot();
    }
    
    public void setBookMarks(List<KeyValue> bookMarks, TextLine progress) throws OpeningBookException {
        pageView.setBookMarks(bookMarks, progress);
    }
    
    public void startPageFlip() {
        pageView.startPageFlip();
    }
    
    public void stopPageFlip() {
        pageView.stopPageFlip();
    }
    
    /**
     * Stored here for ImageSaveCallback and also handed to the page view, so saved images and page
     * actions reach the same listener.
     */
    public void setActionListener(PageRenderer pageRenderer) {
        this.actionListener = pageRenderer;
        pageView.setActionListener(pageRenderer);
    }
    
    public void setNoteAndMarkHelp(BookAnnotations provider) {
        pageView.setNoteAndMarkHelp(provider);
    }
    
    public void setTypefaceHelp(TypefaceProvider provider) {
        pageView.setTypefaceHelp(provider);
    }
    
    public void setPageCountHelp(ParagraphSource provider) {
        pageView.setPageCountHelp(provider);
    }
    
    /**
     * A back press goes first to a visible image viewer, which is hidden with its animation and
     * consumes the press; otherwise the page view decides. The result is false only when the page
     * view does not consume the press.
     */
    public boolean handleBackPress() {
        boolean backConsumed = true;
        if (imageView.getVisibility() == View.VISIBLE) {
            imageView.hideWithAnimation();
        } else if (!pageView.handleBackPress()) {
            backConsumed = false;
        }
        return backConsumed;
    }
    
    public void clearSelectedNote() {
        pageView.clearSelectedNote();
    }
    
    public int getEditSelectWordMode() {
        return pageView.getEditSelectWordMode();
    }
    
    public void selectChapter(String chapterId) {
        pageView.selectChapter(chapterId);
    }
    
    /**
     * Only the page view is recycled; imageView is left as it is.
     */
    public void recycle() {
        pageView.recycle();
    }
    
    public void setSpecialBookNote(Annotation2 note) {
        pageView.setSpecialBookNote(note);
    }
    
    public boolean isNoteSelected() {
        return pageView.isNoteSelected();
    }
    
    public boolean isEditing() {
        return pageView.isEditing();
    }
    
    public Annotation2 getSpecialNote() {
        return pageView.getSpecialNote();
    }
    
    public ReadProgress getCurPagePosition() {
        return pageView.getCurPagePosition();
    }
    
    public boolean isSearching() {
        return pageView.isSearching();
    }
    
    public boolean isPageEmpty() {
        return pageView.isPageEmpty();
    }
    
    public void clearSearch() {
        pageView.clearSearch();
    }
    
    public void reloadBook() {
        pageView.reloadBook();
    }
    
    public void setReadBackgroundDrawable(Drawable drawable) {
        pageView.setReadBackgroundDrawable(drawable);
    }
    
    public void setReadBackgroundColor(int color) {
        pageView.setReadBackgroundColor(color);
    }
    
    public void setTitleColor(int color) {
        pageView.setTitleColor(color);
    }
    
    public void setTextColor(int color) {
        pageView.setTextColor(color);
    }
    
    public void setStatusTextColor(int color) {
        pageView.setStatusTextColor(color);
    }
    
    public void setHighlightColor(int color) {
        pageView.setHighlightColor(color);
    }
    
    public void setSpecialHighlightColor(int color) {
        pageView.setSpecialHighlightColor(color);
    }
    
    public void setTagUnderlineHeight(float curTagUnderHeight) {
        pageView.setTagUnderlineHeight(curTagUnderHeight);
    }
    
    public void setStatusTextSize(float size) {
        pageView.setStatusTextSize(size);
    }
    
    /**
     * The float argument is passed as is to the page view's area test; isOnLeft, isOnRight,
     * isOnTop and isOnBottom do the same.
     */
    public boolean isOnTextArea(float targetPage) {
        return pageView.isOnTextArea(targetPage);
    }
    
    public boolean isOnLeft(float targetPage) {
        return pageView.isOnLeft(targetPage);
    }
    
    public boolean isOnRight(float targetPage) {
        return pageView.isOnRight(targetPage);
    }
    
    public boolean isOnTop(float targetPage) {
        return pageView.isOnTop(targetPage);
    }
    
    public boolean isOnBottom(float targetPage) {
        return pageView.isOnBottom(targetPage);
    }
    
    public void setNormalImageFrameWidth(float width) {
        pageView.setNormalImageFrameWidth(width);
    }
    
    public void setPageMargins(float left, float top, float right, float bottom) {
        pageView.setPageMargins(left, top, right, bottom);
    }
    
    public void setTitlePageLineGap(float gap) {
        pageView.setTitlePageLineGap(gap);
    }
    
    public void setTitleAndDottedLineGap(float gap) {
        pageView.setTitleAndDottedLineGap(gap);
    }
    
    public void setBookMarkIcon(Drawable icon) {
        pageView.setBookMarkIcon(icon);
    }
    
    public void setLeftTextSelectCursor(Drawable cursor) {
        pageView.setLeftTextSelectCursor(cursor);
    }
    
    public void setRightTextSelectCursor(Drawable cursor) {
        pageView.setRightTextSelectCursor(cursor);
    }
    
    public void setMarkIcon(Drawable markIcon) {
        pageView.setMarkIcon(markIcon);
    }
    
    public void setPageNoteIcon(Drawable noteIcon) {
        pageView.setPageNoteIcon(noteIcon);
    }
    
    public void setCommentIcon(Bitmap bitmap) {
        pageView.setCommentIcon(bitmap);
    }
    
    public void setNormalImageWidthColor(int color) {
        pageView.setNormalImageWidthColor(color);
    }
    
    public void setSearchColor(int color) {
        pageView.setSearchColor(color);
    }
    
    public void setTitlePageBg(int color) {
        pageView.setTitlePageBg(color);
    }
    
    /**
     * The shadow colour goes to both the page's images and the full-size image viewer, so the two
     * match.
     */
    public void setImageShadowColor(int color) {
        pageView.setImageShadowColor(color);
        imageView.setImageShadowColor(color);
    }
    
    public void setMarkColor(int color) {
        pageView.setMarkColor(color);
    }
    
    public void setSelectedColor(int color) {
        pageView.setSelectedColor(color);
    }
    
    public void setLiDotBitmap(Bitmap bitmap) {
        pageView.setLiDotBitmap(bitmap);
    }
    
    public void setLineSpaceFactor(int type) {
        pageView.setLineSpaceFactor(type);
    }
    
    public void setTextSize(float size) {
        pageView.setTextSize(size);
    }
    
    public void setLineSpace(float space) {
        pageView.setLineSpace(space);
    }
    
    public void setFlipDirection(int dir) {
        pageView.setFlipDirection(dir);
    }
    
    public void setPageAnimation(int animation) {
        pageView.setPageAnimation(animation);
    }
    
    public void setTextIndentEnabled(boolean enable) {
        pageView.setTextIndentEnabled(enable);
    }
    
    public void setLeftRightAllNextPageClickEnabled(boolean enable) {
        pageView.setLeftRightAllNextPageClickEnabled(enable);
    }
    
    /**
     * As with the shadow colour, the flag reaches both views: the page view's image shadows and
     * the viewer's setImageNeedShadow.
     */
    public void setBookImageShadowEnabled(boolean enable) {
        pageView.setBookImageShadowEnabled(enable);
        imageView.setImageNeedShadow(enable);
    }
    
    public int getPageNumber(boolean isWholeBook) {
        return pageView.getPageNumber(isWholeBook);
    }
    
    public PointF getCurrentPagePercentInChapter() {
        return pageView.getCurrentPagePercentInChapter();
    }
    
    public Annotation2 getCurrentSelectedNote() {
        return pageView.getCurrentSelectedNote();
    }

    /**
     * The page view's Rect is returned directly, with no copy made here.
     */
    public android.graphics.Rect getSelectionBounds() {
        return pageView.getSelectionBounds();
    }
    
    public void setSearchEnabled(boolean enabled) {
        pageView.setSearchEnabled(enabled);
    }
    
    public void setSurfaceFormat(int format) {
        pageView.setSurfaceFormat(format);
    }
    
    public boolean isLoading() {
        return pageView.isLoading();
    }
    
    /**
     * This is built during instance initialization, before initView runs. Because the callback
     * holds this ReadBookView, each save reads actionListener as it stands at that moment.
     */
    private BookImageView.OnSaveImageListener imageSaveListener = new ImageSaveCallback(this);
}
