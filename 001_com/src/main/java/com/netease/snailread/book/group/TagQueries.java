/*
 * Wraps BookNoteTable reads and writes, passing the current session token, and builds TagGroup
 * lists from query results. Each groupTagsBy method scans one tag array in order and opens a new
 * group whenever the year, month, day, book or chapter key differs from the previous tag's.
 * Grouping therefore depends on the order the table returns: tags with equal keys that are not
 * adjacent land in separate groups. exportBookContainer reads unprocessed tags, fills each one
 * through a per-book BookPageCache, and saves the filled tags back in one batch.
 */
package com.netease.snailread.book.group;

import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.cache.BookPageCache;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.database.BookCatalogDao;
import com.netease.snailread.database.BookDao;
import com.netease.snailread.database.BookNoteTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TagQueries {
    public static BookTag[] findTagsInRange(String bookId, String touchChapterId, int chaptersForward) {
        return BookNoteTable.queryByChapterRange(UserSession.getInstance().getToken(), bookId, touchChapterId, chaptersForward);
    }

    public static BookTag findTagById(long tagId) {
        return BookNoteTable.queryById(UserSession.getInstance().getToken(), tagId);
    }

    public static BookTag[] findTagsByBookAndType(String bookId, int actionType) {
        return BookNoteTable.queryLabeledPage(UserSession.getInstance().getToken(), bookId, actionType);
    }

    public static int countTagsByBook(String bookId) {
        return BookNoteTable.getNoteCount(UserSession.getInstance().getToken(), bookId);
    }

    /**
     * Groups by Calendar.YEAR in the default time zone and labels each group with the year
     * followed by 年. For example, modification times in 2021, 2021 and 2020 give "2021年" with two
     * tags and "2020年" with one.
     */
    public static List<TagGroup> groupTagsByYear(String bookId) {
        BookTag[] tags = BookNoteTable.queryByModifiedTime(UserSession.getInstance().getToken(), bookId, null, null);
        List<TagGroup> groups = new ArrayList<>();
        if (tags != null && tags.length > 0) {
            // -1 never equals a real year, so the first tag always opens a group.
            int lastYear = -1;

            TagGroup currentGroup = null;
            int tagCount = tags.length;

            for (int index = 0; index < tagCount; ++index) {
                BookTag tag = tags[index];
                // A fresh Calendar is made for each tag, using the default time zone and locale.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(tag.modificationTime);
                int year = calendar.get(1);
                if (year != lastYear || currentGroup == null) {
                    currentGroup = new TagGroup(year + "年", null, TagGroup.GroupType.ByYear);
                    currentGroup.year = year;
                    groups.add(currentGroup);
                    lastYear = year;
                }

                currentGroup.addTag(tag);
            }
        }

        return groups;
    }

    /**
     * Calendar.MONTH is zero-based, so the label adds one while group.month stays zero-based: a
     * March tag gives tagMonth 2, label "3月" and month 2.
     */
    public static List<TagGroup> groupTagsByMonth(String bookId, int year) {
        BookTag[] tags = BookNoteTable.queryByModifiedTime(UserSession.getInstance().getToken(), bookId, null, null);
        List<TagGroup> groups = new ArrayList<>();
        if (tags != null && tags.length > 0) {
            int lastYear = -1;
            int lastMonth = -1;
            TagGroup currentGroup = null;
            int tagCount = tags.length;

            for (int index = 0; index < tagCount; ++index) {
                BookTag tag = tags[index];
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(tag.modificationTime);
                int tagYear = calendar.get(1);
                int tagMonth = calendar.get(2);
                // The year is compared too, so March 2020 followed by March 2021 gives two "3月"
                // groups.
                if (tagYear != lastYear || tagMonth != lastMonth || currentGroup == null) {
                    currentGroup = new TagGroup(tagMonth + 1 + "月", null, TagGroup.GroupType.ByMonth);
                    currentGroup.year = tagYear;
                    currentGroup.month = tagMonth;
                    groups.add(currentGroup);
                    lastMonth = tagMonth;
                }

                currentGroup.addTag(tag);
                // lastYear is updated after every tag; a change of year has already opened a
                // group, so lastYear always matches the current group's year.
                lastYear = tagYear;
            }
        }

        return groups;
    }

    /**
     * Adds Calendar.DAY_OF_MONTH to the month key. A tag on 5 March gives the label "3月5日". The
     * day exists only in the label; the group stores year and zero-based month.
     */
    public static List<TagGroup> groupTagsByDay(String bookId, int year, int month) {
        BookTag[] tags = BookNoteTable.queryByModifiedTime(UserSession.getInstance().getToken(), bookId, null, null);
        List<TagGroup> groups = new ArrayList<>();
        if (tags != null && tags.length > 0) {
            int lastYear = -1;
            int lastMonth = -1;
            int lastDay = -1;
            TagGroup currentGroup = null;
            int tagCount = tags.length;

            for (int index = 0; index < tagCount; ++index) {
                BookTag tag = tags[index];
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(tag.modificationTime);
                int tagYear = calendar.get(1);
                int tagMonth = calendar.get(2);
                int tagDay = calendar.get(5);
                if (tagYear != lastYear || tagMonth != lastMonth || tagDay != lastDay || currentGroup == null) {
                    currentGroup = new TagGroup(tagMonth + 1 + "月" + tagDay + "日", null, TagGroup.GroupType.ByDay);
                    currentGroup.year = tagYear;
                    currentGroup.month = tagMonth;
                    groups.add(currentGroup);
                    lastDay = tagDay;
                }

                currentGroup.addTag(tag);
                lastYear = tagYear;
                lastMonth = tagMonth;
            }
        }

        return groups;
    }

    /**
     * With actionType -1, each run of tags sharing a bookId (compared case-insensitively) becomes
     * one ByBook group. Any other value splits each book further into ByChapter groups, using the
     * chapter map that BookFacade.buildBookTree returns for that book. stateText carries the cover
     * path of the BookState found under the key token + bookId.
     */
    public static List<TagGroup> groupTagsByChapter(String bookId, int actionType) {
        BookTag[] tags = BookNoteTable.queryByAccountAndBook(UserSession.getInstance().getToken(), bookId);
        List<TagGroup> groups = new ArrayList<>();
        String account = UserSession.getInstance().getToken();
        Map bookMap = BookDao.getBookMap(account);
        LinkedHashMap<String, List<BookCatalog>> chaptersByBook = BookCatalogDao.getChaptersByBook(account);
        if (tags != null && tags.length > 0) {
            // chapterId holds the bookId of the current run of tags, not a chapter id.
            String chapterId = null;
            String lastChapterId = null;
            HashMap<String, BookCatalog> bookChapters = null;
            BookState state = null;
            TagGroup currentGroup = null;
            int tagCount = tags.length;

            for (int index = 0; index < tagCount; ++index) {
                BookTag tag = tags[index];
                if (actionType == -1) {
                    // One group per book.
                    if (chapterId == null || !chapterId.equalsIgnoreCase(tag.bookId)) {
                        chapterId = tag.bookId;
                        if (bookMap != null && account != null) {
                            state = (BookState) bookMap.get(account + chapterId);
                        }

                        // The book group takes its label from the beginTitle of the first tag in
                        // the run.
                        currentGroup = new TagGroup(tag.beginTitle, null, TagGroup.GroupType.ByBook);
                        currentGroup.bookName = chapterId;
                        currentGroup.stateText = state != null ? state.coverPath : null;
                        groups.add(currentGroup);
                    }

                    currentGroup.addTag(tag);
                } else {
                    // One group per chapter; a tag without a known chapter stays in the current group.
                    if (chapterId == null || !chapterId.equalsIgnoreCase(tag.bookId)) {
                        chapterId = tag.bookId;
                        // Reset per book, so a book missing from chaptersByBook matches no
                        // chapters and every lookup below yields null.
                        bookChapters = null;
                        if (chaptersByBook != null) {
                            bookChapters = BookFacade.buildBookTree(chaptersByBook, chapterId, actionType);
                        }

                        // Clearing lastChapterId forces the first tag of each book to open a new
                        // chapter group.
                        lastChapterId = null;
                        currentGroup = null;
                        if (bookMap != null && account != null) {
                            state = (BookState) bookMap.get(account + chapterId);
                        }
                    }

                    BookCatalog chapter = null;
                    if (bookChapters != null) {
                        // A beginChapterId absent from the map leaves chapter null, with an empty
                        // label and a null chapterName.
                        chapter = bookChapters.get(tag.beginChapterId);
                    }

                    String currentChapterId = chapter != null ? chapter.chapterId : null;
                    // A new group opens when lastChapterId is null or a known chapter differs from
                    // the last one. A tag with an unknown chapter joins the current group instead.
                    // For example, chapters A, unknown, B give groups A (two tags) and B (one).
                    // While lastChapterId is null, each unknown-chapter tag opens its own group.
                    if (lastChapterId == null || currentChapterId != null && !lastChapterId.equals(currentChapterId)) {
                        currentGroup = new TagGroup(chapter != null ? chapter.title : "", null, TagGroup.GroupType.ByChapter);
                        currentGroup.bookName = chapterId;
                        currentGroup.chapterName = currentChapterId;
                        currentGroup.stateText = state != null ? state.coverPath : null;
                        groups.add(currentGroup);
                    } else {
                        // Carries the last known chapter forward so an unknown chapter does not
                        // reset lastChapterId to null.
                        currentChapterId = lastChapterId;
                    }

                    currentGroup.addTag(tag);
                    lastChapterId = currentChapterId;
                }
            }
        }

        return groups;
    }

    /**
     * Returns BookNoteTable.queryUnprocessed for the book; exportBookContainer uses this as its
     * input.
     */
    public static BookTag[] findRecentTags(String bookId) {
        return BookNoteTable.queryUnprocessed(UserSession.getInstance().getToken(), bookId);
    }

    public static BookTag[] findTypeTwoTags(String bookId) {
        return BookNoteTable.queryByAccountAndAction(UserSession.getInstance().getToken(), bookId, 2);
    }

    public static BookTag[] findTypeOneTags(String bookId) {
        return BookNoteTable.queryByAccountAndAction(UserSession.getInstance().getToken(), bookId, 1);
    }

    /**
     * The ids reach searchByMarkText in reverse order: bookIdLarge first, then bookIdSmall.
     */
    public static BookTag[] findTagsForBookPair(String bookIdSmall, String bookIdLarge) {
        return BookNoteTable.searchByMarkText(UserSession.getInstance().getToken(), bookIdLarge, bookIdSmall);
    }

    /**
     * Same reversed order as above, but through searchByText.
     */
    public static BookTag[] findFlaggedTags(String bookIdSmall, String bookIdLarge) {
        return BookNoteTable.searchByText(UserSession.getInstance().getToken(), bookIdLarge, bookIdSmall);
    }

    /**
     * markText is passed before bookId, matching the argument order used in findTagsForBookPair.
     */
    public static BookTag[] findMarkedTags(String bookId, String markText) {
        return BookNoteTable.searchByMarkText(UserSession.getInstance().getToken(), markText, bookId);
    }

    public static long insertTag(String bookId, BookTag tag) {
        return BookNoteTable.insertTag(UserSession.getInstance().getToken(), bookId, tag);
    }

    public static boolean updateTag(String bookId, BookTag tag) {
        return BookNoteTable.updateTag(UserSession.getInstance().getToken(), bookId, tag);
    }

    /**
     * Deletes by local id alone. Like hasTag and updateTagNote, it passes no session token.
     */
    public static boolean removeTag(long tagId) {
        return BookNoteTable.deleteById(tagId);
    }

    /**
     * Returns the result of BookNoteTable.removeLocalAndMarkServiced for the id.
     */
    public static boolean hasTag(long tagId) {
        return BookNoteTable.removeLocalAndMarkServiced(tagId);
    }

    /**
     * Stores summary and extendedNote on the tag through BookNoteTable.updateThumb.
     */
    public static boolean updateTagNote(long tagId, String summary, String extendedNote) {
        return BookNoteTable.updateThumb(tagId, summary, extendedNote);
    }

    public static boolean saveTags(List<BookTag> tags) {
        return BookNoteTable.saveTags(UserSession.getInstance().getToken(), tags);
    }

    public static boolean removeTags(List<Long> serviceIds) {
        return BookNoteTable.deleteByServiceIds(UserSession.getInstance().getToken(), serviceIds);
    }

    public static void exportBookContainer(String bookId) {
        BookTag[] tags = findRecentTags(bookId);
        List<BookTag> list = new ArrayList<>();
        if (tags != null && tags.length > 0) {
            String lastId = null;
            BookPageCache pageCache = null;
            int tagCount = tags.length;

            for (int index = 0; index < tagCount; ++index) {
                BookTag tag = tags[index];
                // Open one page cache per book, releasing the previous one.
                if (lastId == null || !lastId.equals(tag.bookId)) {
                    lastId = tag.bookId;
                    if (pageCache != null) {
                        pageCache.release();
                    }

                    // A cache is opened on every change of bookId, so tags of one book interleaved
                    // with another's reopen that book's cache.
                    pageCache = new BookPageCache(lastId, "application/prisbookcontainer");
                }

                // A tag for which fillTagDetails returns null is left out of the batch.
                BookTag filledTag = pageCache.fillTagDetails(tag);
                if (filledTag != null) {
                    list.add(filledTag);
                }
            }

            // Releases the cache of the last book, which the loop never releases itself.
            if (pageCache != null) {
                pageCache.release();
            }

            // An empty batch skips the write. The boolean result of saveTags is not checked.
            if (list.size() > 0) {
                saveTags(list);
            }
        }

    }
}
