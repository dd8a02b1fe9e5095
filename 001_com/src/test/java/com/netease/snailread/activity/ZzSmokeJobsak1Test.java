package com.netease.snailread.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.netease.common.AppContext;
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

import java.io.PrintWriter;
import java.io.StringWriter;

/** Temporary diagnostic (jobsak1): opens each screen; removed before the report. */
@RunWith(RobolectricTestRunner.class)
public class ZzSmokeJobsak1Test {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        stub.store().signIn(2001);
        UserSession.getInstance().setLoginInfo(new Account("u-ansel", new UserInfo()));
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    private void open(Class<? extends Activity> c, Intent extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        if (extras != null) i.putExtras(extras);
        try {
            Activity a = Robolectric.buildActivity(c, i).setup().get();
            for (int k = 0; k < 20; k++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
            System.out.println("SMOKE OK " + c.getSimpleName() + " finishing=" + a.isFinishing());
        } catch (Throwable t) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String s = sw.toString();
            System.out.println("SMOKE FAIL " + c.getSimpleName() + "\n" + s.substring(0, Math.min(s.length(), 2500)));
        }
    }

    @Test
    public void smoke() {
        Intent e;
        e = new Intent(); e.putExtra("book_id", "1001"); open(BookDetailActivity.class, e);
        e = new Intent(); e.putExtra("book_id", "1001"); e.putExtra("cost_coins", 0); open(BookEndActivity.class, e);
        e = new Intent(); e.putExtra("book_list_id", 3001L); open(BookListBookActivity.class, e);
        e = new Intent(); e.putExtra("book_list_id", "3001"); open(BookListCommentActivity.class, e);
        open(BookListEditActivity.class, null);
        open(BookListManageActivity.class, null);
        e = new Intent(); e.putExtra("key_uuid", "u-ansel"); open(BookListSetActivity.class, e);
        e = new Intent(); e.putExtra("bookreview_id", 4001L); open(BookReviewDetailActivity.class, e);
        open(BookReviewEditActivity.class, null);
        open(BookReviewManagerActivity.class, null);
        open(BookShelfActivity.class, null);
        open(BookNoteListActivity.class, null);
        e = new Intent(); e.putExtra("target_book_id", "1001"); open(BookNoteManageActivity.class, e);
        e = new Intent(); e.putExtra("bookId", "1001"); e.putExtra("shelfBookType", 3); open(BookMomentsActivity.class, e);
        open(AboutActivity.class, null);
        open(AccountManagerActivity.class, null);
        open(AddBookToListActivity.class, null);
        e = new Intent(); e.putExtra("extra_quesiont_id", 6001L); open(AnswerEditActivity.class, e);
        e = new Intent(); e.putExtra("extra_question_id", 6001L); open(AnswerListActivity.class, e);
        e = new Intent(); e.putExtra("resource_id", "4001"); e.putExtra("resource_type", "BookReview"); open(BookCommentListActivity.class, e);
    }
}
