package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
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
import android.widget.TextView;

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
        stub.store().signIn(2001);
        UserInfo me = new UserInfo();
        me.setUuid("u-ansel-000000000000000000002001");
        UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", me));
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    @Test
    public void aSearchFromTheReaderLooksThroughTheBooksTextAndNotes() throws Exception {
        // as the reading screen starts it: the words, the book, request 104
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        ContentSearchActivity.start(reader, "lamp", "1001", 104);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(104, started.requestCode);
        Intent intent = started.intent;
        final ContentSearchActivity search = Robolectric.buildActivity(ContentSearchActivity.class, intent).setup().get();
        assertEquals("lamp", search.searchInput.getText().toString());
        // both searches (text and notes) answer
        waitFor(() -> search.tagSearchTaskId == -1 && search.textSearchTaskId == -1);
        TextView web = search.findViewById(R.id.tv_search_baidu);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_baidu_category).getVisibility());
        assertTrue(web.getText().toString().contains("lamp"));
        // the words go on to a web search
        web.performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(next.getComponent().getClassName().endsWith("BrowserActivity"));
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
        assertEquals(-1, search.tagSearchTaskId);
        assertEquals(-1, search.textSearchTaskId);
    }
}
