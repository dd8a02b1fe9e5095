package com.netease.snailread.viewmodel;

import com.netease.snailread.entity.UserInfo;

import java.util.List;

/**
 * What the book desk shows under the current book: how many answers it has, how many are new, and
 * up to three of the users who answered.
 */
public class BookDeskViewModel {

    private final String bookId;
    private final int answerCount;
    private final int newAnswerCount;
    /** null when the book has no answers. */
    private final List<UserInfo> users;

    public BookDeskViewModel(String bookId, int answerCount, int newAnswerCount, List<UserInfo> users) {
        this.bookId = bookId;
        this.answerCount = answerCount;
        this.newAnswerCount = newAnswerCount;
        this.users = users;
    }

    public String getBookId() {
        return bookId;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public int getNewAnswerCount() {
        return newAnswerCount;
    }

    public List<UserInfo> getUsers() {
        return users;
    }
}
