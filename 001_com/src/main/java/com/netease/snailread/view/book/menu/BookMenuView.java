/*
 * Contract for a book menu that shows the book's identity, its bookmark state and top review, and
 * passes more-menu actions to a listener.
 */
package com.netease.snailread.view.book.menu;

import com.netease.snailread.entity.BookReview;

public interface BookMenuView{
    public void setBookInfo(String bookId, String bookCoverUrl, String bookName, String bookAuthorName);
    public void setBookMark(boolean hasBookMarked);
    public void setTopBookReview(BookReview bookReview);
    public void setOnMenuMoreListener(BookMoreMenu.MenuMoreListener listener);
}
