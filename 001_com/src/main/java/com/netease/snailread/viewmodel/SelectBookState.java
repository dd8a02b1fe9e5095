package com.netease.snailread.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.snailread.book.model.BookState;
import com.netease.snailread.entity.BLIBaseRemark;
import com.netease.snailread.entity.BLIEntity;
import com.netease.snailread.entity.BLIWrapper;
import com.netease.snailread.entity.BookWrapper;

import java.util.ArrayList;

/**
 * A book in a pick list (the shelf, reading history, search results) with its check mark, and the
 * book list item it becomes once picked.
 */
public class SelectBookState implements Parcelable {

    private BookState bookState;

    /** The book list item for this book; made on first use when the book comes from elsewhere. */
    private BLIEntity item;

    private boolean disabled;
    private boolean checked;
    private boolean modified;
    private boolean onShelf;
    private String from;
    private String groupName;

    /** disabled: shown but cannot be picked (already in the list); checked: picked. */
    public SelectBookState(BookState bookState, boolean disabled, boolean checked) {
        this.bookState = bookState;
        this.disabled = disabled;
        this.checked = checked;
    }

    /** A book from the server; null when the wrapper carries no book info. */
    public static SelectBookState fromBook(BookWrapper book) {
        if (book == null || book.getBookInfo() == null) {
            return null;
        }
        return new SelectBookState(book.getBookInfo().fillBookState(null), false, false);
    }

    public static SelectBookState fromBookWrapper(BookWrapper book) {
        return fromBook(book);
    }

    /** A book already in a book list, with its item and remarks. */
    public static SelectBookState fromWrapper(BLIWrapper wrapper) {
        SelectBookState state = fromBook(wrapper.getBookWrapper());
        if (state == null) {
            state = new SelectBookState(new BookState(), false, false);
            if (wrapper.getItem() != null) {
                state.bookState.bookId = String.valueOf(wrapper.getItem().getBookId());
            }
        }
        state.item = wrapper.getItem();
        return state;
    }

    /** Order must match writeToParcel. */
    protected SelectBookState(Parcel in) {
        bookState = in.readParcelable(BookState.class.getClassLoader());
        item = in.readParcelable(BLIEntity.class.getClassLoader());
        disabled = in.readByte() != 0;
        checked = in.readByte() != 0;
        modified = in.readByte() != 0;
        onShelf = in.readByte() != 0;
        from = in.readString();
        groupName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bookState, flags);
        dest.writeParcelable(item, flags);
        dest.writeByte((byte) (disabled ? 1 : 0));
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (modified ? 1 : 0));
        dest.writeByte((byte) (onShelf ? 1 : 0));
        dest.writeString(from);
        dest.writeString(groupName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelectBookState> CREATOR = new Creator<SelectBookState>() {
        @Override
        public SelectBookState createFromParcel(Parcel source) {
            return new SelectBookState(source);
        }

        @Override
        public SelectBookState[] newArray(int size) {
            return new SelectBookState[size];
        }
    };

    public BookState getBookState() {
        return bookState;
    }

    public BookState getBook() {
        return bookState;
    }

    public String getBookId() {
        return bookState != null ? bookState.bookId : null;
    }

    /**
     * The book list item; for a book not yet in a list it is made here, stamped with the time it
     * was picked. A book id that is not a number throws NumberFormatException.
     */
    public BLIEntity getEntity() {
        if (item == null) {
            item = new BLIEntity();
            item.setBookId(Long.parseLong(getBookId()));
            long now = System.currentTimeMillis();
            item.setCreateTime(now);
            item.setUpdateTime(now);
        }
        return item;
    }

    public BLIEntity getItem() {
        return getEntity();
    }

    public void setBookListId(long bookListId) {
        getEntity().setBookListId(bookListId);
    }

    /** New remarks mark the item as changed, so that it is sent again. */
    public void setRemarks(ArrayList<BLIBaseRemark> remarks) {
        getEntity().setRemarks(remarks);
        modified = true;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSelected(boolean selected) {
        this.checked = selected;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isOnShelf() {
        return onShelf;
    }

    public void setOnShelf(boolean onShelf) {
        this.onShelf = onShelf;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
