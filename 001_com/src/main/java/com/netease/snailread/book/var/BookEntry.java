package com.netease.snailread.book.var;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookTag;

/**
 * The book handed to the reader: its stored state (id, title, authors, file type, progress) plus
 * what the reading screen keeps beside it, the shelf state, the full-page setting and the tag or
 * chapter to open at.
 */
public class BookEntry implements Parcelable {

    public static final Creator<BookEntry> CREATOR = new BookEntryCreator();

    private final BookState state;
    private int shelfState;
    private boolean fullPage;
    private float readPosition;
    private int readIndex;
    private BookTag tag;
    private String summary;

    public BookEntry(BookState state) {
        this.state = state != null ? state : new BookState();
        this.readPosition = this.state.readPercent;
        this.readIndex = this.state.chapterIndex;
    }

    BookEntry(Parcel in) {
        this.state = in.readParcelable(BookState.class.getClassLoader());
        this.shelfState = in.readInt();
        this.fullPage = in.readInt() == 1;
        this.readPosition = in.readFloat();
        this.readIndex = in.readInt();
        this.tag = in.readParcelable(BookTag.class.getClassLoader());
        this.summary = in.readString();
    }

    /**
     * The stored state of the book, or a bare one with only the id when the book is not stored.
     */
    public static BookEntry fromBookId(String bookId) {
        BookState state = BookFacade.getLocalState(bookId);
        if (state == null) {
            state = new BookState();
            state.bookId = bookId;
        }
        return new BookEntry(state);
    }

    public BookState getState() {
        return state;
    }

    public String getBookId() {
        return state.bookId;
    }

    /** The book id is also the address the book is read from. */
    public String getUrl() {
        return state.bookId;
    }

    public String getTitle() {
        return state.title;
    }

    public void setTitle(String title) {
        state.title = title;
    }

    public String getAuthor() {
        return state.joinAuthors();
    }

    public String getFileType() {
        return state.mime;
    }

    public int getShelfState() {
        return shelfState;
    }

    public void setShelfState(int shelfState) {
        this.shelfState = shelfState;
    }

    public boolean isFullPage() {
        return fullPage;
    }

    public void setFullPage(boolean fullPage) {
        this.fullPage = fullPage;
    }

    public float getReadPosition() {
        return readPosition;
    }

    public void setReadPosition(float readPosition) {
        this.readPosition = readPosition;
    }

    public int getReadIndex() {
        return readIndex;
    }

    public BookTag getTag() {
        return tag;
    }

    public void setTag(BookTag tag) {
        this.tag = tag;
    }

    public String getSummary() {
        return summary != null ? summary : state.description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(state, flags);
        dest.writeInt(shelfState);
        dest.writeInt(fullPage ? 1 : 0);
        dest.writeFloat(readPosition);
        dest.writeInt(readIndex);
        dest.writeParcelable(tag, flags);
        dest.writeString(summary);
    }
}
