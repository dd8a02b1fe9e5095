package com.netease.snailread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.model.TextSearchInfo;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Job: search the text of the book being read, from the reading screen, and go back to a hit; an
 * empty search shows its message and searches nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentSearchActivityTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        UserSession.getInstance().setLoginInfo(new Account("reader-1", new UserInfo()));
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    /** The reading screen with book 1001 in (its chapters come from the stand-in). */
    private ReadBookNewActivity reading() throws Exception {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ReadBookNewActivity.startReadingById(launcher, "1001", null);
        final ReadBookNewActivity reader = Robolectric.buildActivity(ReadBookNewActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        waitFor(() -> reader.loadRecordId == -1 && reader.bookState != null);
        return reader;
    }

    private static ContentSearchActivity searchFrom(ReadBookNewActivity reader, String words) {
        ReadBookNewActivity.startContentSearch(reader, words);
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(ContentSearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ContentSearchActivity.class, intent).setup().get();
    }

    @Test
    public void aWordOfTheBookIsFoundAndAHitGoesBackToTheReader() throws Exception {
        ReadBookNewActivity reader = reading();
        final ContentSearchActivity search = searchFrom(reader, "lamp");
        assertEquals("lamp", search.searchInput.getText().toString());
        final LinearLayout preview = search.findViewById(R.id.ll_result_preview);
        waitFor(() -> search.noteSearchTaskId == -1 && preview.getChildCount() > 0);
        LinearLayout hits = preview.getChildAt(preview.getChildCount() - 1).findViewById(R.id.list_view_result);
        assertTrue(hits.getChildCount() > 0);
        View hit = hits.getChildAt(0);
        TextSearchInfo info = (TextSearchInfo) hit.getTag();
        assertTrue(info.snippet.toLowerCase().contains("lamp"));
        hit.performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        TextSearchInfo back = shadowOf(search).getResultIntent().getParcelableExtra("res_search_pos");
        assertNotNull(back);
        assertEquals(info.snippet, back.snippet);
    }

    @Test
    public void anEmptySearchShowsItsMessageAndSearchesNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentSearchActivity.class).putExtra("share_bookname", "1001");
        ContentSearchActivity search = Robolectric.buildActivity(ContentSearchActivity.class, intent).setup().get();
        EditText input = search.findViewById(R.id.edttxt_input_search_content);
        assertEquals("", input.getText().toString());
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(search.getString(R.string.content_search_input_is_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, search.bookSearchTaskId);
        assertEquals(-1, search.noteSearchTaskId);
    }
}
