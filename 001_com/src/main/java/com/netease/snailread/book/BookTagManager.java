/*
 * Serves a book's notes to the reading engine and saves the marks the engine reports. findRanges
 * goes through loadTags, which reads a chapter's BookTag rows from TagQueries once, caches them by
 * chapter id and returns Annotation2 wrappers whose data points back to each BookTag. addMark,
 * updateMark and deleteMark follow that link back and write through TagQueries. Adds and updates
 * also post a DataRepository message with the tag id. The cached list changes only if that chapter
 * has already been loaded. The range, span and selection callbacks keep no state.
 */
package com.netease.snailread.book;

import android.graphics.Rect;

import com.netease.commonreader.BookAnnotations;
import com.netease.commonreader.layout.Annotation2;
import com.netease.commonreader.layout.LayoutInfo;
import com.netease.snailread.book.group.TagQueries;
import com.netease.snailread.book.cache2.BookUtils;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.callback.DataRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The book's notes for the reading screen, and the engine's note store (BookAnnotations): the
 * engine asks it for a chapter's notes as it lays the chapter out and reports the marks it adds,
 * changes and deletes. Bookmarks (the engine's spans) are kept by the screen, not here.
 */
public class BookTagManager implements BookAnnotations {

    /**
     * Stamped on each tag by createTag, used for insertTag, and passed as resId by findRanges.
     */
    private String bookId;

    /**
     * Tags keyed by chapter id. No method here removes an entry, so a chapter whose query returned
     * non-null is not read from TagQueries again.
     */
    HashMap<String, List<BookTag>> tagCache = new HashMap<>();

    public BookTagManager(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Builds new wrappers on each call, each linked to its cached BookTag through data. A null
     * result from TagQueries caches nothing and yields an empty list, so the next call queries
     * again.
     */
    public List<Annotation2> loadTags(String resId, String pageId, int type) {
        List<Annotation2> wrappers = new ArrayList<>();
        List<BookTag> models = tagCache.get(pageId);
        if (models == null) {
            BookTag[] bookTags = TagQueries.findTagsInRange(resId, pageId, type);
            if (bookTags != null) {
                models = new ArrayList<>();
                for (BookTag model : bookTags) {
                    models.add(model);
                    wrappers.add(toItem(model));
                }
                tagCache.put(pageId, models);
            }
        } else {
            for (BookTag model : models) {
                wrappers.add(toItem(model));
            }
        }

        return wrappers;
    }

    public void deleteTag(Annotation2 tag) {
        // data must hold a BookTag, as toItem, addTagFromItem and syncTag leave it. The tag is
        // taken from the list of its start chapter, the same key addTag files it under.
        BookTag model = (BookTag) tag.data;
        List<BookTag> models = tagCache.get(model.beginChapterId);
        if (models != null) {
            models.remove(model);
        }
        TagQueries.hasTag(model.tagId);
    }

    /**
     * The three mark strings overwrite the tag's fields even when null, which is what updateMark
     * passes.
     */
    public void updateTag(String bookId, BookTag tag, String bs, String be, String reference) {
        tag.startMark = bs;
        tag.endMark = be;
        tag.reference = reference;
        tag.status = 1;
        tag.modificationTime = System.currentTimeMillis();
        TagQueries.updateTag(bookId, tag);
        DataRepository.getInstance().postMessage(201, tag.tagId);
    }

    /**
     * The engine's current text and position are copied in first, so the stored row matches the
     * edited annotation.
     */
    public void updateTagByItem(String bookId, Annotation2 bw, String bs, String be, String reference) {
        BookTag tag = (BookTag) bw.data;
        fillFromItem(tag, bw);
        updateTag(bookId, tag, bs, be, reference);
    }

    /**
     * The tag enters the cached list before insertTag returns its id, but as the same object, so
     * the cache sees the id once it is set. If the chapter is not cached yet, the tag is left for
     * loadTags to read from TagQueries.
     */
    public void addTag(BookTag tag, String bs, String be, String reference) {
        tag.startMark = bs;
        tag.endMark = be;
        tag.reference = reference;
        tag.clientId = BookUtils.generateClientId();
        tag.status = 1;
        tag.createTime = System.currentTimeMillis();
        tag.modificationTime = tag.createTime;

        List<BookTag> models = tagCache.get(tag.beginChapterId);
        if (models != null) {
            models.add(tag);
        }
        tag.tagId = TagQueries.insertTag(bookId, tag);
        DataRepository.getInstance().postMessage(202, tag.tagId);
    }

    public void addTagFromItem(Annotation2 bw, String bs, String be, String reference) {
        BookTag model = createTag(bw);
        // data is set before addTag so that a later updateMark sees a BookTag and updates this tag
        // rather than adding a second one.
        bw.data = model;
        addTag(model, bs, be, reference);
    }

    /**
     * Inverse of toItem, field for field: startLine 12 becomes beginParagraph 12, and
     * startParagraphId becomes remark. bookId, ids and times are left as they are.
     */
    public void fillFromItem(BookTag tag, Annotation2 bw) {
        tag.selectText = bw.text;
        tag.markText = bw.note;

        tag.beginChapterId = bw.chapterId;
        tag.endChapterId = bw.sectionId;

        tag.beginChapterIndex = bw.startPage;
        tag.beginParagraph = bw.startLine;
        tag.beginWord = bw.startOffset;

        tag.endChapterIndex = bw.endPage;
        tag.endParagraph = bw.endLine;
        tag.endWord = bw.endOffset;

        tag.scale = bw.percent;

        tag.remark = bw.startParagraphId;
        tag.summary = bw.endParagraphId;

        tag.type = bw.type;
    }

    public Annotation2 toItem(BookTag tag) {
        Annotation2 bw = new Annotation2();
        bw.text = tag.selectText;
        bw.note = tag.markText;

        bw.chapterId = tag.beginChapterId;
        bw.sectionId = tag.endChapterId;

        bw.startPage = tag.beginChapterIndex;
        bw.startLine = tag.beginParagraph;
        bw.startOffset = tag.beginWord;

        bw.endPage = tag.endChapterIndex;
        bw.endLine = tag.endParagraph;
        bw.endOffset = tag.endWord;

        bw.percent = tag.scale;

        bw.startParagraphId = tag.remark;
        bw.endParagraphId = tag.summary;

        bw.type = tag.type;
        bw.data = tag;
        return bw;
    }

    /**
     * Same mapping as fillFromItem on a new tag, plus this manager's bookId. addTag sets the ids
     * and times later.
     */
    public BookTag createTag(Annotation2 bw) {
        BookTag tag = new BookTag();
        tag.bookId = bookId;
        tag.selectText = bw.text;
        tag.markText = bw.note;

        tag.beginChapterId = bw.chapterId;
        tag.endChapterId = bw.sectionId;

        tag.beginChapterIndex = bw.startPage;
        tag.beginParagraph = bw.startLine;
        tag.beginWord = bw.startOffset;

        tag.endChapterIndex = bw.endPage;
        tag.endParagraph = bw.endLine;
        tag.endWord = bw.endOffset;

        tag.scale = bw.percent;

        tag.remark = bw.startParagraphId;
        tag.summary = bw.endParagraphId;

        tag.type = bw.type;
        return tag;
    }

    /**
     * Copies only text, note and the paragraph, word and paragraph-id bounds. Chapter ids, chapter
     * indexes, scale and type stay unchanged, and nothing is saved or posted.
     */
    public void syncTag(BookTag model, Annotation2 wrapper) {
       if(model == null || wrapper == null){
           return;
       }

       model.selectText = wrapper.text;
       model.markText = wrapper.note;

       model.beginParagraph = wrapper.startLine;
       model.endParagraph = wrapper.endLine;

       model.beginWord = wrapper.startOffset;
       model.endWord = wrapper.endOffset;

       model.remark = wrapper.startParagraphId;
       model.summary = wrapper.endParagraphId;
       wrapper.data = model;
   }

    /** The notes of a chapter, as the engine lays it out (uri is the chapter id). */
    @Override
    public List<Annotation2> findRanges(String uri, int offset) {
        // The book id goes in as resId and the engine's offset as the query type.
        return loadTags(bookId, uri, offset);
    }

    @Override
    public void addMark(Annotation2 info) {
        addTagFromItem(info, null, null, null);
    }

    @Override
    public void updateMark(Annotation2 info) {
        // Data that is not a BookTag, null included, was never saved here, so the mark is added as
        // new.
        if (info.data instanceof BookTag) {
            updateTagByItem(bookId, info, null, null, null);
        } else {
            addMark(info);
        }
    }

    @Override
    public void deleteMark(Annotation2 info) {
        deleteTag(info);
    }

    @Override
    public void deleteMarks(List<Annotation2> infos) {
        for (Annotation2 info : infos) {
            deleteTag(info);
        }
    }

    @Override
    public void addMarks(List<Annotation2> info) {
        for (Annotation2 item : info) {
            addMark(item);
        }
    }

    @Override
    public void removeMark(Annotation2 info) {
        deleteTag(info);
    }

    @Override
    public void selectMark(Annotation2 info) {
    }

    @Override
    public boolean hasSelection() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // True only until some chapter's query returns non-null; a cached empty list still counts.
        return tagCache.isEmpty();
    }

    @Override
    public void addRange(int start, int end, Rect state, Annotation2 info) {
    }

    @Override
    public void drawRange(int start, int end, Rect state, Annotation2 info) {
    }

    @Override
    public void updateRange(int start, int end, Rect state, Annotation2 info) {
    }

    /** Bookmarks are the screen's: none are kept with the notes. */
    @Override
    public List<LayoutInfo> getSpans() {
        return null;
    }

    @Override
    public void addSpan(LayoutInfo info) {
    }

    @Override
    public void setSpans(List<LayoutInfo> info) {
    }
}
