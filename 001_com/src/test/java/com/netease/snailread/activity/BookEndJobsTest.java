package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs: the page after a book's last chapter, opened as the reader opens it (book id and price),
 * with the back-end stand-in serving: it lists the book's reviews and related books, and its
 * exchange entry leads to the exchange screen when the book cannot be exchanged here.
 */
@RunWith(RobolectricTestRunner.class)
public class BookEndJobsTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        stub.store().signIn(2002);
        UserInfo info = new UserInfo();
        info.setUuid("u-ilse-0000000000000000000002002");
        UserSession.getInstance().setLoginInfo(new Account("u-ilse-0000000000000000000002002", info));
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    private static BookEndActivity open(String bookId, int costCoins) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookEndActivity.class)
                .putExtra("book_id", bookId).putExtra("cost_coins", costCoins);
        return Robolectric.buildActivity(BookEndActivity.class, intent).setup().get();
    }

    @Test
    public void bookEndListsTheBooksReviewsAndRelatedBooks() throws Exception {
        // review 4001 is about book 1001
        final BookEndActivity activity = open("1001", 0);
        waitFor(() -> activity.reviews.size() == 1 && activity.guessLikeAdapter.getItemCount() > 0);
        assertEquals("On keeping a light", activity.reviews.get(0).getTitle());
    }

    @Test
    public void exchangeEntryOpensTheExchangeScreen() throws Exception {
        BookEndActivity activity = open("1003", 30);
        activity.exchangeShellView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ExchangeBookActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
