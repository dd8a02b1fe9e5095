/*
 * Holds the content of a quote share card: book and chapter text, the quotes, flags for header,
 * author and sharing, and a QR code and cover bitmap. The setters store private bitmap copies that
 * the card owns, which clear recycles, and copy makes new ones for the duplicate. buildShareText
 * turns the title and creation date into the share line, and fromBookTag fills a card from a
 * BookTag plus the signed-in user's nickname.
 */
package com.netease.snailread.book.model;

import android.graphics.Bitmap;

import com.netease.snailread.bitmap.UserSession;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class QuoteShareCard {
    private String title;
    private List<String> quotes;
    private String chapterTitle;
    private String shareText;
    private String bookName;
    private String bookId;
    private Bitmap qrCode;
    private Bitmap cover;
    private String author;
    private long createTime;
    private boolean showHeader = true;
    private boolean showAuthor = false;
    private boolean shareEnabled = false;

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getQuotes() {
        return quotes;
    }

    public void setQuotes(List<String> quotes) {
        this.quotes = quotes;
    }

    /**
     * False for a null or empty list.
     */
    public boolean hasQuotes() {
        return (null != quotes) && quotes.size() > 0;
    }

    /**
     * Uses createTime when it is above zero and the current time otherwise, formatted with the
     * pattern below in the device's default locale, then fills title and date into the chosen
     * template. Any exception, such as a bad format, makes it return the empty string.
     */
    public String buildShareText() {
        String shareText = "";
        try {
            long time = getCreateTime() > 0 ? getCreateTime() : System.currentTimeMillis();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            String date = sdf.format(cal.getTime());
            String template = "%1$s，%2$s摘录";
            // The first template is used only when header and author are both off; because
            // showHeader starts true, the slash form is what a new card gets.
            if (showHeader || showAuthor) {
                template = "%1$s/%2$s";
            }

            shareText = String.format(template, getTitle(), date);
        } catch (Exception e) {
        }
        return shareText;
    }

    public void setShowAuthor(boolean show) {
        showAuthor = show;
    }

    public boolean isHeaderHidden() {
        return !showHeader;
    }

    public void setShowHeader(boolean show) {
        this.showHeader = show;
    }

    public Bitmap getQrCode() {
        return qrCode;
    }

    /**
     * Stores a mutable ARGB_8888 copy so the card owns its bitmap, and the caller's bitmap stays
     * the caller's to recycle; setCover does the same.
     */
    public void setQrCode(Bitmap qrCode) {
        this.qrCode = (null != qrCode) ? qrCode.copy(Bitmap.Config.ARGB_8888, true) : null;
    }

    public Bitmap getCover() {
        return cover;
    }

    public void setCover(Bitmap cover) {
        this.cover = (null != cover) ? cover.copy(Bitmap.Config.ARGB_8888, true) : null;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public void setShareEnabled(boolean enabled) {
        this.shareEnabled = enabled;
    }

    /**
     * Bitmaps pass through the setters and so are copied again, but the quotes list is the same
     * instance in both cards.
     */
    public QuoteShareCard copy() {
        QuoteShareCard card = new QuoteShareCard();
        card.setShowHeader(showHeader);
        card.setShowAuthor(showAuthor);
        card.setBookId(getBookId());
        card.setBookName(getBookName());
        card.setAuthor(getAuthor());
        card.setChapterTitle(getChapterTitle());
        card.setTitle(getTitle());
        card.setCreateTime(getCreateTime());
        card.setQrCode(getQrCode());
        card.setCover(getCover());
        card.setQuotes(getQuotes());
        card.setShareEnabled(isShareEnabled());

        return card;
    }

    /**
     * Recycles the owned bitmaps before dropping them, so any bitmap taken earlier from getQrCode
     * or getCover is unusable afterwards. Quotes and the show and share flags keep their values.
     */
    public void clear() {
        bookId = null;
        bookName = null;
        chapterTitle = null;
        author = null;
        title = null;
        createTime = 0;
        if (null != qrCode && !qrCode.isRecycled()) {
            qrCode.recycle();
        }

        if (null != cover && !cover.isRecycled()) {
            cover.recycle();
        }

        shareText = null;
        qrCode = null;
        cover = null;
    }

    /**
     * tag must be non-null. The title is the nickname from the current UserSession user info, and
     * the header is forced on, so buildShareText uses the slash template.
     */
    public static QuoteShareCard fromBookTag(BookTag tag, boolean shareEnabled) {
        QuoteShareCard card = new QuoteShareCard();
        card.setBookId(tag.beginTitle);
        card.setBookName(tag.ownerId);
        card.setAuthor(tag.selectText);
        card.setChapterTitle(tag.markText);
        card.setShowHeader(true);
        card.setCreateTime(tag.modificationTime);
        card.setTitle(UserSession.getInstance().getUserInfo().getNickname());
        card.setShareEnabled(shareEnabled);
        return card;
    }
}
