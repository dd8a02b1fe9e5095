package com.netease.snailread.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.netease.common.AppContext;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.group.TagQueries;
import com.netease.snailread.database.AccountDao;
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

// TEMPORARY probe by notesync; deleted before the report
@RunWith(RobolectricTestRunner.class)
public class NotesyncProbe {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        stub.store().signIn(2001);
        UserInfo info = new UserInfo();
        info.setUuid("u-ansel");
        UserSession.getInstance().setLoginInfo(new Account("u-ansel", info));
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    @Test
    public void probe() throws Exception {
        System.err.println("PROBE lastSync=" + AccountDao.getLastSyncNote(UserSession.getInstance().getToken())
                + " token=" + UserSession.getInstance().getToken()
                + " local1001=" + TagQueries.countTagsByBook("1001") + " all=" + TagQueries.countTagsByBook(null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookNoteListActivity.class);
        final BookNoteListActivity activity = Robolectric.buildActivity(BookNoteListActivity.class, intent).setup().get();
        for (int i = 0; i < 100; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        System.err.println("PROBE items=" + activity.adapter.getItemCount() + " reqId=" + activity.bookListRequestId
                + " lastSync=" + AccountDao.getLastSyncNote(UserSession.getInstance().getToken())
                + " local1001=" + TagQueries.countTagsByBook("1001"));
        for (org.json.JSONObject o : stub.store().received("requests")) System.err.println("PROBE req " + o);
        Intent next = new Intent(RuntimeEnvironment.getApplication(), BookNoteManageActivity.class).putExtra("target_book_id", "1001");
        final BookNoteManageActivity manage = Robolectric.buildActivity(BookNoteManageActivity.class, next).setup().get();
        final NoteGridLayout grid = manage.findViewById(com.netease.snailread.R.id.gl_note_manage_note_container);
        for (int i = 0; i < 60; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        System.err.println("PROBE grid=" + grid.getNoteIdsInOrder());
    }
}
