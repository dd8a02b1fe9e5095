package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.entity.BookWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs: a book's catalogue (from the back-end stand-in), its copyright page (publisher, ISBN,
 * category from the book it is given) and its moments page with its two tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class BookInfoScreensJobsTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void catalogListsTheBooksChapters() throws Exception {
        BookState state = new BookState();
        state.bookId = "1001";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCatalogActivity.class).putExtra("data", state);
        final BookCatalogActivity activity = Robolectric.buildActivity(BookCatalogActivity.class, intent).setup().get();
        waitFor(() -> activity.catalogItems.size() > 0);
        assertEquals("January: The Lamp", activity.catalogItems.get(0).title);
    }

    @Test
    public void copyrightShowsThePublisherIsbnAndCategory() throws Exception {
        BookWrapper wrapper = new BookWrapper(new JSONObject("{\"book\":{\"bookId\":\"1001\",\"title\":\"Almanac\",\"isbn\":\"9780000010010\"},"
                + "\"category\":{\"categoryId\":11,\"name\":\"Fiction\"},\"provider\":{\"providerId\":1,\"name\":\"Stand-in Press\"}}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCopyrightActivity.class).putExtra("book_wrapper", wrapper);
        BookCopyrightActivity activity = Robolectric.buildActivity(BookCopyrightActivity.class, intent).setup().get();
        assertEquals("Stand-in Press", ((TextView) activity.findViewById(R.id.tv_provider_content)).getText().toString());
        assertEquals("9780000010010", ((TextView) activity.findViewById(R.id.tv_isbn)).getText().toString());
        assertEquals("Fiction", ((TextView) activity.findViewById(R.id.tv_category_content)).getText().toString());
    }

    @Test
    public void momentsSwitchesBetweenItsTwoTabs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookMomentsActivity.class)
                .putExtra("bookId", "1001").putExtra("shelfBookType", 3);
        BookMomentsActivity activity = Robolectric.buildActivity(BookMomentsActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager_container);
        activity.findViewById(R.id.tv_fans).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tv_fans).isSelected());
    }
}
