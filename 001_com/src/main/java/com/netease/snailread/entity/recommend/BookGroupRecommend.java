/*
 * Turns a book-group recommendation into a title plus a list of BookItem entries, one per book
 * wrapper and in the wrapper's order. Each BookItem is built by fromWrapper, which copies cover,
 * title and description from the book info and takes the name of the first author when there is
 * one. The BookItem setters return the item itself, so these copies are chained in a single
 * expression.
 */
package com.netease.snailread.entity.recommend;

import com.netease.snailread.entity.AuthorEntity;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.readtrend.BookGroupRecommendWrapper;

import java.util.ArrayList;
import java.util.List;

public class BookGroupRecommend extends BaseRecommend {

    private List<BookItem> books;
    private String title;

    public BookGroupRecommend(BookGroupRecommendWrapper wrapper) {
        super(wrapper);
        List<BookWrapper> wrappers = wrapper.getBookWrappers();
        // The list is presized to the wrapper count; an empty wrapper list leaves books empty but
        // not null.
        books = new ArrayList<>(wrappers.size());
        title = wrapper.getRecommend().getContent();
        for(BookWrapper w : wrappers) {
            books.add(BookItem.fromWrapper(w));
        }
    }

    public List<BookItem> getBooks() {
        return books;
    }

    public String getTitle() {
        return title;
    }


    public static class BookItem {

        /**
         * bookId is fixed at construction; every other field can be replaced through the chaining
         * setters.
         */
        private final String bookId;
        private String cover;
        private String title;
        private String author;
        private String intro;

        public static BookItem fromWrapper(BookWrapper wrapper) {
            final BookInfoEntity bookInfo = wrapper.getBookInfo();
            BookItem bookItem = new BookItem(wrapper.getBookInfo().bookId);
            bookItem.setCover(bookInfo.imageUrl)
                    .setTitle(bookInfo.title)
                    .setIntro(bookInfo.description);
            // Only the first author is used. When the array is null, empty, or starts with a null
            // entry, author stays null. For example, an author array of {null, X} gives no author
            // even though X is present.
            AuthorEntity[] authors = wrapper.getAuthors();
            if(authors != null && authors.length > 0) {
                final AuthorEntity author = authors[0];
                if(author != null) {
                    bookItem.setAuthor(wrapper.getAuthors()[0].name);
                }
            }
            return bookItem;
        }

        public BookItem(String bookId) {
            this.bookId = bookId;
        }

        public String getAuthor() {
            return author;
        }

        public BookItem setAuthor(String author) {
            this.author = author;
            return this;
        }

        public String getCover() {
            return cover;
        }

        public BookItem setCover(String cover) {
            this.cover = cover;
            return this;
        }

        public String getBookId() {
            return bookId;
        }

        public BookItem setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public String getIntro() {
            return intro;
        }

        public BookItem setIntro(String intro) {
            this.intro = intro;
            return this;
        }
    }
}
