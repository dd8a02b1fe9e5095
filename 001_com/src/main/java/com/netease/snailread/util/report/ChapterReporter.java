package com.netease.snailread.util.report;

import com.netease.snailread.misc.FeedbackReporter;

/**
 * Reports from inside the reader about one chapter: a comment on it, or an error found in a note
 * on it. Each goes out as a FeedbackReporter report naming the book and the chapter.
 */
public class ChapterReporter extends FeedbackReporter {

    public int submitComment(String bookTitle, String bookId, String chapterTitle, String chapterId,
                             String comment, String imagePath) {
        return reportReport(bookTitle, chapterTitle, bookId, comment, chapterId, imagePath);
    }

    public int submitNote(String bookTitle, String bookId, String chapterTitle, String chapterId,
                          String note, String imagePath) {
        return reportErrorRecovery(bookTitle, chapterTitle, bookId, note, chapterId, imagePath);
    }
}
