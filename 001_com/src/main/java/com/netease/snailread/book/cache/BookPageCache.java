/*
 * Converts reading positions, bookmarks and notes between two forms: the percent-based form used
 * by ReadProgress, BookMark and BookNoteEntity, and the page-and-character form of the reader's
 * layout model, using one opened EPUB source. Chapter lookups go through loadChapterRef, and
 * loadLayout then lays the chapter out once and keeps it in layoutCache. A percent is mapped to a
 * character offset over the chapter's pages. locateOffset turns that offset into a page index and
 * an in-page offset, left in two shared fields that callers read right after the call. release
 * must be the last call, since it nulls both the source and the cache.
 */
package com.netease.snailread.book.cache;

import android.text.TextUtils;

import com.netease.commonreader.layout.Annotation2;
import com.netease.commonreader.layout.Chapter;
import com.netease.commonreader.layout.TextPage;
import com.netease.http.cache.CacheManager;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.cache2.SoftValueCache;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.model.BookChapter;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.parser.BookSource;
import com.netease.snailread.book.parser.EpubParser;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.entity.BookMark;
import com.netease.snailread.entity.BookNoteEntity;
import com.netease.snailread.entity.BookNoteWrapper;
import com.netease.snailread.entity.ReadProgress;

import org.json.JSONObject;

import java.util.List;

public class BookPageCache
{
    /**
     * Source opened in the constructor with the book's hidden cache directory; every chapter
     * lookup and layout goes through it, and it is null after release.
     */
    private BookSource bookDataSource;

    /**
     * Laid-out chapters keyed by chapter id, filled by loadLayout so a chapter is parsed once
     * while its entry stays cached.
     */
    private SoftValueCache<String, Chapter> layoutCache;

    /**
     * Output of locateOffset: page index within the chapter, meaningful only right after a
     * successful call.
     */
    private int paragraphIndex;

    /**
     * Output of locateOffset: character offset inside the page at paragraphIndex.
     */
    private int charOffset;

    private String bookPath;

    public BookPageCache(final String bookId, final String bookName)
    {
        bookDataSource = new EpubParser();
        // The book id doubles as the path handed to CacheManager and to the parser.
        bookPath = bookId;
        String cacheDir = CacheManager.getHiddenBookDir(bookPath);
        if (bookDataSource != null)
        {
            bookDataSource.open(cacheDir, null, bookPath, false, false);
        }
        layoutCache = new SoftValueCache<>();
    }

    private Chapter loadLayout(BookChapter reference)
    {
        // A cache hit returns the earlier layout as is; a miss parses and stores it, and a failed
        // parse returns null without caching, so it is tried again next time.
        Chapter chapter = layoutCache.get(reference.chapterId);
        if (chapter == null)
        {
            chapter = bookDataSource.parseChapter(reference);
            if (chapter != null)
            {
                // The title is set to the chapter id, and later callers read getTitle back as the
                // chapter id.
                chapter.setTitle(reference.chapterId);
                chapter.setIndex(reference.index);

                layoutCache.put(reference.chapterId, chapter);
            }
        }

        return chapter;
    }

    /**
     * Maps a synced progress (chapter id plus percent within that chapter) onto the book's local
     * state; returns null when the chapter can't be found, laid out or located, otherwise the
     * BookFacade state filled with chapter, page and offset.
     */
    public BookState buildBookState(ReadProgress value)
    {
        BookState result = BookFacade.getLocalState(value.bookId);
        boolean success = false;
        do
        {
            // find chapter id
            BookChapter chapterRef = loadChapterRef(String.valueOf(value.articleId));
            if (chapterRef == null)
            {
                break;
            }

            Chapter chapter = loadLayout(chapterRef);
            if (chapter == null)
            {
                break;
            }

            // calculate global offset
            int totalOffset = 0;
            // Each page counts its characters, with an empty page counting as 1 so it still takes
            // a slot; pages of 10, 0 and 20 characters give 31.
            for (int i = 0; i < chapter.getPageCount(); ++i)
            {
                TextPage page = chapter.getPage(i);
                totalOffset += page.getCharCount() == 0 ? 1 : page.getCharCount();
            }

            // Rounds to nearest: with 31 and percent 0.5 this is (int)(15.5 + 0.5) = 16, and the
            // minus one below makes it the zero-based offset 15, which locateOffset places on page
            // 2 at offset 4.
            int globalOffset = (int) (totalOffset * value.percent + 0.5f);

            if (!locateOffset(chapter, globalOffset > 0 ? (globalOffset - 1) : globalOffset))
            {
                break;
            }

            // fill result
            result.bookId = value.bookId;
            result.chapterId = chapter.getTitle();
            result.chapterIndex = chapter.getIndex();
            result.protocolPercent = value.percent;
            // The whole-book percent weighs chapters equally: percent 0.5 in chapter index 3 of 10
            // gives 0.05 + 0.3 = 0.35.
            result.readPercent = (result.protocolPercent / bookDataSource.getChapterCount()) + (float) chapter.getIndex() / bookDataSource.getChapterCount();

            result.readTime = value.updateTime;

            // Reads the fields that locateOffset has just set.
            result.paragraph = paragraphIndex;
            result.word = charOffset;

            success = true;
        }
        while (false);

        return success ? result : null;
    }

    /**
     * Fills word and read counts from the book's catalog: chapters before the current one count in
     * full, the current one by its percent, and later ones not at all. The state is stored through
     * BookFacade only on success, and without a catalog wordCount is -1. readPercent is set to the
     * raw percent in both cases.
     */
    public BookState buildBookStats(ReadProgress value)
    {
        BookState result = BookFacade.getLocalState(value.bookId);
        result.readSpeed = (int) value.readSpeed;

        long wordCount = 0;
        long hasReadCount = 0;

        boolean success = false;
        do
        {
            BookCatalog[] catalogs = BookFacade.getCatalog(value.bookId);
            if (catalogs == null)
            {
                break;
            }

            boolean ready2count = true;
            // Example: catalog counts of 100, 200 and 300, with the second chapter current at 0.5,
            // give wordCount 600 and hasReadCount 100 + 100 = 200.
            for (BookCatalog catalog : catalogs)
            {
                wordCount += catalog.wordCount;
                if (ready2count && !value.articleId.equals(catalog.chapterId))
                {
                    hasReadCount += catalog.wordCount;
                }
                else if (value.articleId.equals(catalog.chapterId))
                {
                    hasReadCount += (int) (value.percent * catalog.wordCount);
                    ready2count = false;
                }
                else
                {
                    // Once the current chapter has passed, ready2count stays false and later
                    // chapters only add to wordCount.
                    ready2count = false;
                }
            }

            result.wordCount = wordCount;
            result.totalHasReadCount = hasReadCount;
            result.readSpeed = (int) value.readSpeed;
            BookFacade.updateState(value.bookId, result);

            success = true;
        }
        while (false);

        if (!success)
        {
            result.wordCount = -1;
        }

        result.readPercent = value.percent;

        return result;
    }

    /**
     * Converts a synced bookmark into the local model and resolves its page and in-page offset;
     * returns null if the chapter can't be found, laid out or located. The result's percent is
     * divided by the chapter count, while the offset search uses the entity's percent as a
     * fraction within the chapter.
     */
    public com.netease.snailread.book.model.BookMark toNoteModel(BookMark entity)
    {
        com.netease.snailread.book.model.BookMark result = new com.netease.snailread.book.model.BookMark();
        result.bookId = entity.bookId;
        result.percent = entity.percent / bookDataSource.getChapterCount();
        result.remark = entity.clientBookMarkId;
        result.createTime = entity.createTime;
        result.serverTime = entity.createTime;
        result.localId = entity.bookMarkId;

        result.markText = entity.markText;
        result.color = entity.remark;

        boolean success = false;

        do
        {
            BookChapter chapterRef = loadChapterRef(entity.articleId);
            if (chapterRef == null)
            {
                break;
            }

            Chapter chapter = loadLayout(chapterRef);
            if (chapter == null)
            {
                break;
            }

            result.chapterId = chapter.getTitle();
            result.chapterIndex = chapter.getIndex();

            // calculate global offset
            int totalOffset = 0;
            for (int i = 0; i < chapter.getPageCount(); ++i)
            {
                TextPage page = chapter.getPage(i);
                totalOffset += page.getCharCount() == 0 ? 1 : page.getCharCount();
            }

            // Uses the same rounding and minus-one step as buildBookState, so a bookmark and a
            // progress with equal percent land on the same page and offset.
            int globalOffset = (int) (totalOffset * entity.percent + 0.5f);

            if (!locateOffset(chapter, globalOffset > 0 ? (globalOffset - 1) : globalOffset))
            {
                break;
            }

            // The chapter title is the fallback mark text when no page text can be taken below.
            result.markText = chapterRef.title;

            result.paragraph = paragraphIndex;
            result.word = charOffset;

            // paragraph holds a page index here, so the page is fetched by it.
            TextPage page = chapter.getPage(result.paragraph);
            if (page != null)
            {
                int count = page.getCharCount();
                if (count > result.word)
                {
                    // Takes at most 15 characters starting at word: with 40 characters and word 10
                    // it takes 10..25; with word 30 it takes 30..40, the rest of the page.
                    if (result.word + 15 - 1 < count)
                    {
                        result.markText = page.getPlainText().substring(result.word, result.word + 15);
                    }
                    else
                    {
                        result.markText = page.getPlainText().substring(result.word, count);
                    }
                }
            }

            success = true;
        }
        while (false);

        return success ? result : null;
    }

    /**
     * Copies fields without touching the book source or layout; the percent is kept unscaled and
     * chapterIndex is set to -1 rather than resolved.
     */
    public com.netease.snailread.book.model.BookMark toNoteModelDirect(BookMark entity)
    {
        com.netease.snailread.book.model.BookMark result = new com.netease.snailread.book.model.BookMark();
        result.bookId = entity.bookId;
        result.percent = entity.percent;
        result.remark = entity.clientBookMarkId;
        result.createTime = entity.createTime;
        result.serverTime = entity.createTime;
        result.localId = entity.bookMarkId;

        result.markText = entity.markText;
        result.color = entity.remark;

        result.chapterId = entity.articleId;
        result.chapterIndex = -1;
        return result;
    }

    /**
     * Inverse of toNoteModel: turns a page index and in-page offset back into a percent within the
     * chapter. When the chapter can't be found or laid out, percent is 0 and the other copied
     * fields are still returned. userId comes from the user currently held by UserSession.
     */
    public BookMark toNoteEntity(com.netease.snailread.book.model.BookMark model)
    {
        BookMark result = new BookMark();

        result.bookId = model.bookId;
        result.articleId = model.chapterId;
        result.clientBookMarkId = model.remark;
        result.userId = UserSession.getInstance().getUserInfo().getUserId();
        result.createTime = model.createTime;
        result.markText = model.markText;
        result.remark = model.color;

        do
        {
            BookChapter chapterRef = bookDataSource.findChapter(model.chapterId);
            if (chapterRef == null)
            {
                result.percent = 0.0f;
                break;
            }

            Chapter chapter = loadLayout(chapterRef);
            if (chapter == null)
            {
                result.percent = 0.0f;
                break;
            }

            // When prepareChapter returns a chapter, its id replaces the one copied from the
            // model.
            BookChapter currentChapterRef = bookDataSource.prepareChapter(chapterRef, new Object[] {});
            if (currentChapterRef != null)
            {
                result.articleId = currentChapterRef.chapterId;
            }

            // calculate global offset
            int totalOffset = 0;
            // beginOffset counts the characters before the target page, with empty pages as 1, and
            // then adds the in-page offset; totalOffset covers the whole chapter across this loop
            // and the next.
            int beginOffset = 0;
            for (int i = 0; i < model.paragraph; ++i)
            {
                TextPage page = chapter.getPage(i);
                int charCount = page.getCharCount();
                if (charCount == 0)
                {
                    charCount = 1;
                    beginOffset += 1;
                }
                else
                {
                    beginOffset += page.getCharCount();
                }
                totalOffset += charCount;
            }

            beginOffset += model.word;

            for (int i = model.paragraph; i < chapter.getPageCount(); ++i)
            {
                TextPage page = chapter.getPage(i);
                int charCount = page.getCharCount();
                if (charCount == 0)
                {
                    charCount = 1;
                }
                totalOffset += charCount;
            }

            if (totalOffset > 0)
            {
                // The plus one undoes the minus one of buildBookState and toNoteModel: pages 10, 0
                // and 20 with paragraph 2 and word 4 give beginOffset 15 and percent 16/31, which
                // maps back to page 2, offset 4.
                result.percent = (float) (beginOffset + 1) / (float) totalOffset;
            }
            else
            {
                result.percent = 0.0f;
            }
        }
        while (false);

        return result;
    }

    /**
     * Returns null when the wrapper or its note is null; otherwise returns the note's tag with
     * each label name added in order.
     */
    public static BookTag toBookTag(BookNoteWrapper entity)
    {
        BookTag result = null;
        if (entity != null && entity.bookNote != null)
        {
            result = entityToTag(entity.bookNote);
            if (entity.labelNames != null && entity.labelNames.length > 0)
            {
                for (String labelName : entity.labelNames)
                {
                    result.addLabel(labelName);
                }
            }
        }

        return result;
    }

    public BookNoteWrapper toNoteWrapper(BookTag model)
    {
        BookNoteWrapper result = new BookNoteWrapper();
        result.bookNote = tagToEntity(model);
        // Labels are copied into an array only when there are some, so for an empty or null list
        // labelNames keeps the wrapper's default.
        if (model.labels != null && model.labels.size() > 0)
        {
            String[] labels = new String[model.labels.size()];
            for (int i = 0; i < labels.length; ++i)
            {
                labels[i] = model.labels.get(i);
            }

            result.labelNames = labels;
        }

        return result;
    }

    /**
     * The field pairs here are mirrored by tagToEntity; for example, paragraph ids go to remark
     * and summary, and the note id goes to actionTime.
     */
    public static BookTag entityToTag(BookNoteEntity entity)
    {
        BookTag result = new BookTag();

        result.bookId = entity.bookId;
        result.selectText = entity.markText;
        result.markText = entity.remark;
        result.createTime = entity.createTime;
        result.modificationTime = entity.updateTime;
        result.scale = entity.percent;
        result.action = 0;
        result.visible = true;
        result.actionTime = entity.bookNoteId;
        result.clientId = entity.clientBookNoteId;

        result.type = entity.type;
        result.beginChapterId = entity.articleId;
        result.endChapterId = entity.articleId;

        result.version = entity.templateId;
        result.remark = entity.startParagraphId;
        result.summary = entity.endParagraphId;

        result.beginWord = entity.startParagraphPosition;
        // endParagraphPosition sits one past the last character and endWord on the last character:
        // 12 becomes 11, and tagToEntity adds the one back; 0 becomes 0.
        result.endWord = entity.endParagraphPosition > 0 ? (entity.endParagraphPosition - 1) : 0;

        return result;
    }

    public static BookNoteEntity tagToEntity(BookTag model)
    {
        BookNoteEntity result = new BookNoteEntity();

        result.bookNoteId = model.actionTime;
        result.markText = model.selectText;
        result.bookId = model.bookId;
        result.articleId = model.beginChapterId;
        result.remark = model.markText;
        result.createTime = model.createTime;
        result.updateTime = model.modificationTime;
        result.clientBookNoteId = model.clientId;
        result.status = 0;

        result.type = model.type;
        result.templateId = model.version;
        result.percent = model.scale;

        result.startParagraphId = model.remark;
        result.endParagraphId = model.summary;

        result.startParagraphPosition = model.beginWord;
        // Adds back the one taken off in entityToTag.
        result.endParagraphPosition = model.endWord + 1;

        result.startPosition = 0;
        result.endPosition = 0;

        return result;
    }

    /**
     * Fills book, author and chapter details only when beginTitle is empty; a null tag, or one
     * that already has a title, yields null. Authors are joined with commas and the trailing comma
     * is removed, giving for example "A,B".
     */
    public BookTag fillTagDetails(BookTag tag)
    {
        if (tag != null && TextUtils.isEmpty(tag.beginTitle))
        {
            tag.beginTitle = bookDataSource.getBook().getBookId();

            List<String> authors = bookDataSource.getBook().getAuthors();
            if (authors != null && authors.size() > 0)
            {
                StringBuilder builder = new StringBuilder();
                for (String author : authors)
                {
                    builder.append(author);
                    builder.append(",");
                }
                builder.deleteCharAt(builder.length() - 1);

                tag.ownerId = builder.toString();
            }

            BookChapter chapterRef = loadChapterRef(tag.beginChapterId);
            if (chapterRef != null)
            {
                tag.endTitle = chapterRef.title;
                tag.endChapterId = tag.beginChapterId;
                tag.beginChapterIndex = chapterRef.index;
                tag.endChapterIndex = tag.beginChapterIndex;
            }
        }
        else
        {
            tag = null;
        }

        return tag;
    }

    /**
     * Resolves the begin and end page indexes from the paragraph ids kept in remark and summary,
     * filling in details first if needed. visible works as a pending flag: it is cleared on
     * success, so a second call on the same tag returns null, as does a failed lookup.
     */
    public BookTag fillTagPages(BookTag tag)
    {
        boolean success = false;
        do
        {
            if (tag == null || !tag.visible)
            {
                break;
            }

            if (TextUtils.isEmpty(tag.beginTitle))
            {
                fillTagDetails(tag);
            }

            BookChapter chapterRef = loadChapterRef(tag.beginChapterId);
            if (chapterRef == null)
            {
                break;
            }

            Chapter chapter = loadLayout(chapterRef);
            if (chapter == null)
            {
                break;
            }

            tag.beginParagraph = chapter.indexOfPage(tag.remark);
            tag.endParagraph = chapter.indexOfPage(tag.summary);
            tag.visible = false;

            success = true;
        }
        while (false);

        return success ? tag : null;
    }

    /**
     * Walks the pages summing their counts (empty as 1) until the running total passes
     * globalOffset, then stores the page index and the offset within it; with pages 10, 0 and 20,
     * offset 15 gives page 2, offset 4. An offset exactly at a page's end moves to the start of
     * the next page: offset 10 gives page 1, offset 0. Returns false, leaving the fields
     * unchanged, if the offset lies past the chapter or at the end of the last page.
     */
    private boolean locateOffset(Chapter chapter, int globalOffset)
    {
        boolean success = false;

        int pageCount = chapter.getPageCount();
        int totalCounts = 0;
        for (int i = 0; i < pageCount; ++i)
        {
            TextPage page = chapter.getPage(i);
            int charCount = page.getCharCount();
            if (charCount == 0)
            {
                charCount = 1;
            }

            if (totalCounts + charCount == globalOffset)
            {
                int nCount = 0;
                // The next page's count becomes at least 1, so this loop runs once; nCount stays 0
                // only when there is no next page.
                do
                {
                    nCount = 0;
                    if (++i >= pageCount)
                    {
                        break;
                    }

                    page = chapter.getPage(i);

                    nCount = page.getCharCount();
                    if (nCount == 0)
                    {
                        nCount = 1;
                    }
                }
                while (nCount == 0);

                if (nCount > 0)
                {
                    paragraphIndex = i;
                    charOffset = 0;
                    success = true;
                }

                break;
            }
            else if (totalCounts + charCount > globalOffset)
            {
                paragraphIndex = i;
                charOffset = globalOffset - totalCounts;
                success = true;
                break;
            }

            totalCounts += charCount;
        }
        return success;
    }

    /**
     * Frees the parser and the cache; the instance can't be used afterwards.
     */
    public void release()
    {
        if (bookDataSource != null)
        {
            bookDataSource.release();
            bookDataSource = null;
        }
        layoutCache.clear();
        layoutCache = null;
    }

    /**
     * Catalog entries are tried first and normalized, with the catalog title copied onto the
     * normalized chapter; otherwise the chapter is looked up directly by id, and the result may be
     * null.
     */
    private BookChapter loadChapterRef(String chapterId)
    {
        BookChapter chapter = bookDataSource.findCatalogChapter(chapterId);
        if (chapter == null)
        {
            chapter = bookDataSource.findChapter(chapterId);
        }
        else
        {
            BookChapter newChapter = bookDataSource.normalizeChapter(chapter);
            newChapter.title = chapter.title;
            return newChapter;
        }

        return chapter;
    }

    /**
     * Serializes an annotation's paragraph ids, offsets and percent to JSON, with start and end
     * positions fixed at 0 as in tagToEntity; returns null for a null annotation or when building
     * the JSON throws.
     */
    public static String toPositionJson(Annotation2 annotation)
    {
        String result = null;
        if (annotation != null)
        {
            try
            {
                JSONObject obj = new JSONObject();
                obj.put("startPosition", 0);
                obj.put("endPosition", 0);
                obj.put("startParagraphId", annotation.startParagraphId);
                obj.put("endParagraphId", annotation.endParagraphId);
                obj.put("startParagraphPosition", annotation.startOffset);
                obj.put("endParagraphPosition", annotation.endOffset);
                obj.put("percent", annotation.percent);
                result = obj.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }
}
