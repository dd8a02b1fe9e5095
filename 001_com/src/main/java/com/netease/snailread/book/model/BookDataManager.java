package com.netease.snailread.book.model;

import com.netease.http.cache.CacheManager;
import com.netease.snailread.book.parser.BookSource;
import com.netease.snailread.book.parser.EpubParser;
import com.netease.snailread.book.var.BookEntry;

/**
 * The book open in the reading screen: its entry, the book source its chapters are read from
 * (opened when the mime type is set), and where the screen was asked to open it (a note, or a
 * chapter position), plus the reading speed and shelf state it reports back.
 */
public class BookDataManager {

    private static BookDataManager instance;

    private final BookEntry entry;
    private final String bookFilePath;
    private MimeType mimeType;
    private BookSource source;
    private String styleSheet;
    private BookTag targetNote;
    private String targetChapterId;
    private int targetChapterIndex = -1;
    private int targetParagraph;
    private int targetWord;
    private int readSpeed;
    private int shelfState;

    private BookDataManager(BookEntry entry) {
        this.entry = entry;
        this.bookFilePath = CacheManager.getBookRootPath() + entry.getBookId() + ".epub";
    }

    /**
     * Makes the entry the open book, releasing the one open before.
     */
    public static synchronized void init(BookEntry entry) {
        if (instance != null) {
            instance.release();
        }
        instance = new BookDataManager(entry);
    }

    public static synchronized BookDataManager getInstance() {
        return instance;
    }

    /**
     * Sets the kind of book and opens its chapters: a chapter-container book is read through the
     * EPUB source, with the style sheet named by setStyleSheet.
     */
    public void setMimeType(MimeType mimeType) {
        this.mimeType = mimeType;
        if (source != null) {
            source.release();
            source = null;
        }
        if (mimeType == null || mimeType.isContainer()) {
            EpubParser parser = new EpubParser();
            parser.setChapterBase(styleSheet);
            parser.open(bookFilePath, entry.getTitle(), entry.getBookId(), true, false);
            source = parser;
        }
    }

    public MimeType getMimeType() {
        return mimeType;
    }

    public void setStyleSheet(String styleSheet) {
        this.styleSheet = styleSheet;
        if (source instanceof EpubParser) {
            ((EpubParser) source).setChapterBase(styleSheet);
        }
    }

    /** The open book's chapters, or null before the source is open. */
    public BookInfo getBookInfo() {
        return source != null ? source.getBook() : null;
    }

    public BookSource getSource() {
        return source;
    }

    public BookChapter getChapter(String chapterId) {
        return source != null ? source.findChapter(chapterId) : null;
    }

    public String getBookFilePath() {
        return bookFilePath;
    }

    public String getTitle() {
        return entry.getTitle();
    }

    public String getBookName() {
        return entry.getTitle();
    }

    public String getBookAuthor() {
        return entry.getAuthor();
    }

    public void setTargetNote(BookTag note) {
        this.targetNote = note;
    }

    public BookTag getTargetNote() {
        return targetNote;
    }

    public void setTargetPosition(String chapterId, int chapterIndex, int paragraph, int word) {
        this.targetChapterId = chapterId;
        this.targetChapterIndex = chapterIndex;
        this.targetParagraph = paragraph;
        this.targetWord = word;
    }

    public String getTargetChapterId() {
        return targetChapterId;
    }

    public int getTargetChapterIndex() {
        return targetChapterIndex;
    }

    public int getTargetParagraph() {
        return targetParagraph;
    }

    public int getTargetWord() {
        return targetWord;
    }

    /** The reading progress through the book, 0 to 1, from the entry's stored state. */
    public float getReadPosition() {
        return entry.getState().readPercent;
    }

    public void setReadSpeed(int wordsPerMinute) {
        this.readSpeed = wordsPerMinute;
    }

    public int getReadSpeed() {
        return readSpeed;
    }

    public void setShelfState(int shelfState) {
        this.shelfState = shelfState;
        entry.setShelfState(shelfState);
    }

    public int getShelfState() {
        return shelfState;
    }

    /** Closes the book source; the manager stays until another book is opened. */
    public void release() {
        if (source != null) {
            source.release();
            source = null;
        }
    }
}
