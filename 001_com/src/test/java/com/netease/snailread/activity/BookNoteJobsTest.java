package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.database.AccountDao;
import com.netease.snailread.database.BookNoteTable;
import com.netease.snailread.database.DatabaseHelper;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.view.book.NoteGridLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs: the book-note list (the books the user has notes in, synced from the back-end stand-in:
 * Ansel has note 5001 in book 1001) and, from it, the note manager of one book showing its notes.
 */
@RunWith(RobolectricTestRunner.class)
public class BookNoteJobsTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        stub.store().signIn(2001);
        UserInfo info = new UserInfo();
        info.setUuid("u-ansel-000000000000000000002001");
        UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", info));
        // the app's database outlives each test in this JVM: start from no local notes and no sync
        DatabaseHelper.getInstance().delete(BookNoteTable.TABLE_NAME, null, null);
        AccountDao.setLastSyncNote("u-ansel-000000000000000000002001", 0);
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    @Test
    public void noteListSyncsTheBooksWithNotesAndOpensTheBooksNotes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookNoteListActivity.class);
        final BookNoteListActivity activity = Robolectric.buildActivity(BookNoteListActivity.class, intent).setup().get();
        waitFor(() -> activity.adapter.getItemCount() == 1);
        RecyclerView list = activity.findViewById(R.id.recycler_view_book_list);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BookNoteManageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("target_book_id"));

        final BookNoteManageActivity manage = Robolectric.buildActivity(BookNoteManageActivity.class, next).setup().get();
        final NoteGridLayout grid = manage.findViewById(R.id.gl_note_manage_note_container);
        waitFor(() -> grid.getNoteIdsInOrder() != null && grid.getNoteIdsInOrder().size() == 1);
    }

    @Test
    public void noteManagerInSelectModeHandsThePickedNoteToItsCaller() throws Exception {
        // the note list syncs Ansel's notes into the local store the manager reads
        final BookNoteListActivity list = Robolectric.buildActivity(BookNoteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookNoteListActivity.class)).setup().get();
        waitFor(() -> list.adapter.getItemCount() == 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookNoteManageActivity.class)
                .putExtra("target_book_id", "1001").putExtra("intent_select_mode", true);
        final BookNoteManageActivity manage = Robolectric.buildActivity(BookNoteManageActivity.class, intent).setup().get();
        final NoteGridLayout grid = manage.findViewById(R.id.gl_note_manage_note_container);
        waitFor(() -> grid.getNoteIdsInOrder() != null && grid.getNoteIdsInOrder().size() == 1);
        Intent edit = null;
        for (View v : clickables(grid, new java.util.ArrayList<View>())) {
            // taps closer together than the app's double-tap guard are dropped
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            v.performClick();
            edit = shadowOf(manage).getNextStartedActivity();
            if (edit != null) {
                break;
            }
        }
        assertNotNull(edit);
        assertEquals(NoteEditActivity.class.getName(), edit.getComponent().getClassName());
        // the editor's OK result (the note to insert) goes on to the manager's caller
        Intent picked = new Intent().putExtra("result_insert_mark_only", true);
        shadowOf(manage).receiveResult(edit, android.app.Activity.RESULT_OK, picked);
        assertTrue(manage.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(manage).getResultCode());
        assertTrue(shadowOf(manage).getResultIntent().getBooleanExtra("result_insert_mark_only", false));
    }

    private static java.util.List<View> clickables(View view, java.util.List<View> found) {
        shadowOf(Looper.getMainLooper()).idle();
        if (view.hasOnClickListeners()) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                clickables(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
