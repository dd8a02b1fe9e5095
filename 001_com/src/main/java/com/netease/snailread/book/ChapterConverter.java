/*
 * Converts saved bookmarks (BookMark) to the engine's LayoutInfo spans and back, and saves them
 * through BookFacade. Each LayoutInfo keeps its BookMark in payload, set by toChapter or
 * saveChapter. saveChapters relies on that link to hand the same models back for update.
 */
package com.netease.snailread.book;

import com.netease.commonreader.layout.LayoutInfo;
import com.netease.snailread.book.cache2.BookUtils;
import com.netease.snailread.book.model.BookMark;
import com.netease.snailread.book.var.BookFacade;

import java.util.ArrayList;
import java.util.List;

public class ChapterConverter {
    public List<LayoutInfo> loadChapters(String bookId) {
        List<LayoutInfo> layoutChapters = new ArrayList<>();
        BookMark[] models = BookFacade.getActiveBookMarks(bookId);
        if (models != null) {
            for (BookMark model : models) {
                layoutChapters.add(toChapter(model));
            }
        }
        return layoutChapters;
    }

    public void saveChapter(LayoutInfo chapter, String bookId) {
        BookMark model = toModel(chapter, bookId);
        // Without this link, saveChapters would fail on the cast or pass null for this span.
        chapter.payload = model;
        BookFacade.addBookMark(bookId, model);
    }

    public void saveChapters(List<LayoutInfo> chapters, String bookId) {
        List<BookMark> models = new ArrayList<>();
        for (LayoutInfo chapter : chapters) {
            models.add((BookMark) chapter.payload);
        }
        BookFacade.updateBookMarkAction(bookId, models);
    }

    public LayoutInfo toChapter(BookMark model) {
        LayoutInfo chapter = new LayoutInfo();
        chapter.label = model.markText;
        chapter.key = model.chapterId;
        chapter.startIndex = model.chapterIndex;
        // endIndex carries the paragraph and kind the word; toModel maps them back.
        chapter.endIndex = model.paragraph;
        chapter.kind = model.word;
        chapter.ratio = model.percent;
        chapter.payload = model;
        return chapter;
    }

    public BookMark toModel(LayoutInfo chapter, String bookId) {
        BookMark model = new BookMark();
        model.bookId = bookId;
        model.markText = chapter.label;
        model.chapterId = chapter.key;
        model.chapterIndex = chapter.startIndex;
        model.paragraph = chapter.endIndex;
        model.word = chapter.kind;
        model.percent = chapter.ratio;
        // A new bookmark gets equal create and modification times, a fresh client id in remark,
        // and status 1.
        model.createTime = System.currentTimeMillis();
        model.modificationTime = model.createTime;
        model.remark = BookUtils.generateClientId();
        model.status = 1;
        return model;
    }
}
