package com.netease.snailread.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.snailread.entity.BLEntity;
import com.netease.snailread.entity.BLIEntity;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.entity.BookReviewWrapper;
import com.netease.snailread.enumeration.VisibilityScope;
import com.netease.snailread.font.FontInfo;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the user writes and collects, kept on the device: reviews, book lists with their items,
 * and the font records.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialDaoTest {

    @Before
    public void setUp() throws Exception {
        DaoTestSupport.freshDatabase();
    }

    private static BookReviewWrapper review(long id, String title) throws Exception {
        return new BookReviewWrapper(new JSONObject().put("review",
                new JSONObject().put("bookReviewId", id).put("title", title).put("createTime", id)));
    }

    @Test
    public void reviewsAreAddedUpdatedAndListedByScope() throws Exception {
        assertTrue(BookReviewDBTable.addBookReview(review(1, "On lamps"), "u1", VisibilityScope.OWNER));
        assertTrue(BookReviewDBTable.addBookReview(review(2, "On boats"), "u1", VisibilityScope.OTHER));
        // adding a review that is there already updates it
        assertTrue(BookReviewDBTable.addBookReview(review(1, "On lamps, again"), "u1", VisibilityScope.OWNER));

        List<BookReviewWrapper> all = BookReviewDBTable.getBookReviews("u1", VisibilityScope.ALL);
        assertEquals(2, all.size());
        List<BookReviewWrapper> mine = BookReviewDBTable.getBookReviews("u1", VisibilityScope.OWNER);
        assertEquals(1, mine.size());
        assertEquals("On lamps, again", mine.get(0).getReview().getTitle());
        assertNull(BookReviewDBTable.getBookReviews("u2", VisibilityScope.ALL));
    }

    @Test
    public void bookListsAndTheirItemsAreSavedListedAndRemoved() throws Exception {
        BLWrapper list = new BLWrapper(new JSONObject().put("bookList",
                new JSONObject().put("bookListId", 31).put("name", "Sea books")));
        assertTrue(BookListTable.saveBookList(list, "u1", VisibilityScope.OWNER));
        list.getBookList().setName("Sea and coast");
        assertTrue(BookListTable.updateBookList(list, "u1", VisibilityScope.OWNER));
        List<BLWrapper> lists = BookListTable.getBookLists("u1", VisibilityScope.OWNER);
        assertEquals(1, lists.size());
        assertEquals("Sea and coast", lists.get(0).getBookList().getName());

        BLIEntity item = new BLIEntity();
        item.setBookListId(31);
        item.setBookId(1001);
        assertTrue(BookListItemTable.addListItems(Arrays.asList(item), "u1"));
        assertEquals(1001, BookListItemTable.getListItemsByListId(31, "u1").get(0).getBookId());
        assertTrue(BookListItemTable.clearListItems(31, "u1"));
        assertNull(BookListItemTable.getListItemsByListId(31, "u1"));

        assertTrue(BookListTable.removeBookListById(31, "u1"));
        assertTrue(BookListTable.getBookLists("u1", VisibilityScope.OWNER) == null
                || BookListTable.getBookLists("u1", VisibilityScope.OWNER).isEmpty());
    }

    @Test
    public void fontRecordsAreStoredUpdatedAndDeleted() {
        FontInfo font = new FontInfo();
        font.setId(5);
        font.setName("Song");
        font.setSize(2048);
        assertTrue(FontDao.insertFont(font));
        assertTrue(FontDao.updateDownloaded(5, true));
        assertTrue(FontDao.queryById(5).isDownloaded());
        assertEquals(1, FontDao.queryAll().size());
        assertTrue(FontDao.deleteById(5));
        assertNull(FontDao.queryById(5));
        assertFalse(FontDao.queryAll() != null);
    }
}
