package com.netease.snailread.view.book.menu;

import com.netease.snailread.entity.BookReview;

public interface BookMenuView{
    public void setBookInfo(String bookName, String bookAuthorName, String bookCoverUrl, String bookId);
    public void setBookMark(boolean hasBookMarked);
    public void setTopBookReview(BookReview bookReview);
    public void setOnMenuMoreListener(BookMoreMenu.MenuMoreListener listener);
}
