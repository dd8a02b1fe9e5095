package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs: the books one can buy with coins (from the book end or a link), the books already
 * exchanged, and the coin rule: without enough coins no exchange is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinExchangeScreensTest {
    private BackendStub stub;
    private Activity launcher;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private boolean sent(String path) {
        for (JSONObject r : stub.store().received("requests")) {
            if (r.optString("url").contains(path)) {
                return true;
            }
        }
        return false;
    }

    private Intent started(Class<?> expected) {
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void exchangeListShowsTheCoinBooksAndTooFewCoinsSendNoExchange() throws Exception {
        ExchangeBookActivity.start(launcher);
        final ExchangeBookActivity activity = Robolectric.buildActivity(ExchangeBookActivity.class,
                started(ExchangeBookActivity.class)).setup().get();
        waitFor(() -> !activity.books.isEmpty());
        for (com.netease.snailread.entity.BookWrapper w : activity.books) {
            assertTrue(w.getBook().costCoins > 0);
        }
        // the stand-in's account holds no coins
        activity.showExchangeDialog(activity.books.get(0), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.activity_can_exchange_coins_not_enough), ShadowToast.getTextOfLatestToast());
        assertFalse(sent("/coin/exchange.json"));
    }

    @Test
    public void exchangedListOpensFromTheExchangeScreenAndShowsItIsEmpty() throws Exception {
        ExchangeBookActivity.start(launcher);
        ExchangeBookActivity exchange = Robolectric.buildActivity(ExchangeBookActivity.class,
                started(ExchangeBookActivity.class)).setup().get();
        exchange.onRightClick();
        Intent intent = shadowOf(exchange).getNextStartedActivity();
        assertEquals(HadExchangedBookActivity.class.getName(), intent.getComponent().getClassName());
        final HadExchangedBookActivity activity = Robolectric.buildActivity(HadExchangedBookActivity.class, intent).setup().get();
        waitFor(() -> sent("/coin/data/exchanged.json") && activity.findViewById(R.id.bt_exchange_book) != null);
        assertTrue(activity.bookList.isEmpty());
        // its button leads back to the books one can exchange
        activity.findViewById(R.id.bt_exchange_book).performClick();
        assertEquals(ExchangeBookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
