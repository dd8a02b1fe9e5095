package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static com.netease.snailread.TestWaits.waitForWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.book.group.TagQueries;
import com.netease.snailread.book.model.BookTag;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs: the note editor (a note written in the reader goes back to it, a new note is saved to
 * its book and synced once by the note manager, a note is deleted and leaves the manager),
 * opened from the intents the app uses; an empty note shows its message and saves nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteScreensTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        // notes are kept per account
        stub.store().signIn(2001);
        UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", new UserInfo(stub.store().user(2001))));
        // the app's database outlives each test in this JVM: start from no local notes and no sync
        DatabaseHelper.getInstance().delete(BookNoteTable.TABLE_NAME, null, null);
        AccountDao.setLastSyncNote("u-ansel-000000000000000000002001", 0);
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
        com.netease.net.client.NetClient.getOkHttpClient().connectionPool().evictAll();
    }

    private static BookTag newTag() {
        BookTag tag = new BookTag();
        tag.bookId = "1001";
        tag.selectText = "The lamp was lit at dusk.";
        // a chapter of 1001 (its article id), as notes written in the reader carry
        tag.beginChapterId = "100101";
        tag.endChapterId = "100101";
        return tag;
    }

    private static Intent editIntent(BookTag tag, int from) {
        return new Intent(RuntimeEnvironment.getApplication(), NoteEditActivity.class)
                .putExtra("book_note", tag).putExtra("mode_edit", true).putExtra("from", from);
    }

    private static NoteEditActivity open(Intent intent) {
        NoteEditActivity activity = Robolectric.buildActivity(NoteEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void write(NoteEditActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.edtTxt_note_editor_content)).setText(text);
    }

    @Test
    public void noteWrittenInTheReaderGoesBackToIt() {
        NoteEditActivity activity = open(editIntent(newTag(), 2));
        write(activity, "Dusk, again.");
        activity.findViewById(R.id.btn_note_editor_save).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        BookTag back = shadowOf(activity).getResultIntent().getParcelableExtra("book_note");
        assertEquals("Dusk, again.", back.markText);
    }

    @Test
    public void newNoteIsSavedToItsBookAndSyncedOnce() throws Exception {
        NoteEditActivity activity = open(editIntent(newTag(), 1));
        write(activity, "Keep the lamp.");
        activity.findViewById(R.id.btn_note_editor_save).performClick();
        BookTag saved = TagQueries.findTagById(activity.noteTag.tagId);
        assertNotNull(saved);
        assertEquals("Keep the lamp.", saved.markText);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookNoteManageActivity.class.getName(), next.getComponent().getClassName());
        // the note manager it opens syncs on a pull: the note goes up and Ansel's notes of 1001
        // come down; the manager lists the note once, also after a second pull
        BookNoteManageActivity manage = Robolectric.buildActivity(BookNoteManageActivity.class, next).setup().get();
        final NoteGridLayout grid = manage.findViewById(R.id.gl_note_manage_note_container);
        final String synced = manage.getString(R.string.note_manage_sync_success);
        for (int pull = 0; pull < 2; pull++) {
            waitForWithClock(() -> !grid.isRefreshing());
            ShadowToast.reset();
            grid.requestLoadMore();
            waitForWithClock(() -> synced.equals(ShadowToast.getTextOfLatestToast()));
            waitForWithClock(() -> grid.getNoteIdsInOrder() != null && grid.getNoteIdsInOrder().size() == TagQueries.countTagsByBook("1001"));
            int copies = 0;
            for (long noteId : grid.getNoteIdsInOrder()) {
                copies += "Keep the lamp.".equals(TagQueries.findTagById(noteId).markText) ? 1 : 0;
            }
            assertEquals(1, copies);
        }
    }

    @Test
    public void emptyNoteShowsItsMessageAndSavesNothing() {
        NoteEditActivity activity = open(editIntent(newTag(), 2));
        write(activity, "   ");
        activity.findViewById(R.id.btn_note_editor_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.note_editor_input_content_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deletedNoteLeavesTheBookAndItsManager() throws Exception {
        BookTag tag = newTag();
        tag.markText = "To be removed.";
        tag.type = 2;
        long id = TagQueries.insertTag(tag.bookId, tag);
        BookNoteManageActivity manage = Robolectric.buildActivity(BookNoteManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookNoteManageActivity.class).putExtra("target_book_id", "1001")).setup().get();
        final NoteGridLayout grid = manage.findViewById(R.id.gl_note_manage_note_container);
        final android.widget.TextView count = manage.findViewById(R.id.tv_fragment_note_count);
        waitFor(() -> grid.getNoteIdsInOrder() != null && grid.getNoteIdsInOrder().contains(id));
        assertEquals("1条", count.getText().toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteEditActivity.class)
                .putExtra("note_id", id).putExtra("mode_edit", false).putExtra("from", 0);
        NoteEditActivity activity = open(intent);
        activity.findViewById(R.id.imgBtn_note_editor_delete).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.rv_menu_confirm_yes).performClick();
        assertTrue(activity.isFinishing());
        BookTag left = TagQueries.findTagById(id);
        assertTrue(left == null || left.action != 0);
        // the manager below follows: the note leaves its list and its count
        waitFor(() -> !grid.getNoteIdsInOrder().contains(id));
        assertEquals("0条", count.getText().toString());
    }

    @Test
    public void selectionOfANoteGoneFromTheBookStillOpensItsPreview() {
        BookTag tag = newTag();
        tag.markText = "Gone soon.";
        tag.type = 2;
        tag.visible = true;
        long id = TagQueries.insertTag(tag.bookId, tag);
        NoteEditActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), NoteEditActivity.class)
                .putExtra("note_id", id).putExtra("note_id_list", new java.util.ArrayList<>(java.util.Collections.singletonList(id)))
                .putExtra("mode_edit", false).putExtra("from", 0));
        TagQueries.removeTag(id);
        activity.findViewById(R.id.tv_note_editor_selection).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookContentPreviewActivity.class.getName(), next.getComponent().getClassName());
    }

    private static long savedNote(String text, String label) {
        BookTag tag = newTag();
        tag.markText = text;
        tag.type = 2;
        tag.labels = new java.util.ArrayList<>(java.util.Collections.singletonList(label));
        return TagQueries.insertTag(tag.bookId, tag);
    }

    @Test
    public void noteSearchFindsTheNoteByItsText() throws Exception {
        long id = savedNote("A wintry harbour at dawn.", "lamp");
        savedNote("Nothing about it.", "other");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteSearchActivity.class)
                .putExtra("search_content", "wintry");
        final NoteSearchActivity activity = Robolectric.buildActivity(NoteSearchActivity.class, intent).setup().get();
        waitFor(() -> activity.mGlSearchResult.getNoteIdsInOrder() != null
                && !activity.mGlSearchResult.getNoteIdsInOrder().isEmpty());
        assertEquals(java.util.Collections.singletonList(id), activity.mGlSearchResult.getNoteIdsInOrder());
    }

    @Test
    public void labelSearchListsTheNotesWithTheLabel() throws Exception {
        // the chip "harbour" lists the note labelled "harbour", not the one whose text says it
        savedNote("Harbour lights at night.", "lamp");
        long id = savedNote("The beacon turns all night.", "harbour");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteLabelSearchActivity.class)
                .putExtra("search_content", "harbour");
        final NoteLabelSearchActivity activity = Robolectric.buildActivity(NoteLabelSearchActivity.class, intent).setup().get();
        final android.widget.TextView count = activity.findViewById(R.id.tv_label_result_count);
        waitFor(() -> count.getText().length() > 0);
        assertEquals(String.format(activity.getString(R.string.note_search_label_result_count), 1), count.getText().toString());
        assertEquals(java.util.Collections.singletonList(id), activity.resultGrid.getNoteIdsInOrder());
    }

    @Test
    public void labelIsAddedToTheNoteAndTheNoteIsShared() throws Exception {
        NoteEditActivity activity = open(editIntent(newTag(), 1));
        write(activity, "Keep the lamp.");
        activity.findViewById(R.id.rl_input_label).performClick();
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edtTxt_label)).setText(" beacon ");
        input.findViewById(R.id.tv_ok).performClick();
        activity.findViewById(R.id.btn_note_editor_save).performClick();
        BookTag saved = TagQueries.findTagById(activity.noteTag.tagId);
        assertEquals(java.util.Collections.singletonList("beacon"), saved.labels);
        // the saved note, opened to read, is shared: its share image is asked for and handed on
        final NoteEditActivity view = open(new Intent(RuntimeEnvironment.getApplication(), NoteEditActivity.class)
                .putExtra("note_id", saved.tagId).putExtra("mode_edit", false).putExtra("from", 0));
        view.rootView.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        view.rootView.layout(0, 0, 1080, 1920);
        view.findViewById(R.id.imgBtn_note_editor_share).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        android.widget.GridView targets = menu.getContentView().findViewById(R.id.gridview_share_target);
        targets.performItemClick(null, 0, 0);
        assertTrue(view.shareImageRequestId != -1);
        waitFor(() -> view.shareImageRequestId == -1);
        assertEquals(-1, view.shareTarget);
    }
}
