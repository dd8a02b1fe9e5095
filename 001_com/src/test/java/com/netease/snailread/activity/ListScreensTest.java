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
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.view.AskQuestionDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs: a subject's list of entries (opened from a link), the people one may invite to answer a
 * question, and the guide that offers hot read leaders to follow.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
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
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    private int sent(String path) {
        int n = 0;
        for (JSONObject r : stub.store().received("requests")) {
            if (r.optString("url").contains(path)) {
                n++;
            }
        }
        return n;
    }

    private <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void subjectListShowsTheEntriesOfTheModule() throws Exception {
        // the book store's banner 302 (module 3) gathers two book reviews
        FeatureListActivity.start(launcher, "Readers' reviews", "3", "302");
        final FeatureListActivity activity = started(FeatureListActivity.class);
        waitFor(() -> activity.requestId == -1);
        assertTrue(activity.recyclerView.getAdapter() != null);
        assertEquals(2, activity.getItems().size());
        assertEquals(4001, ((com.netease.snailread.entity.BookReview) activity.getItems().get(0)).getBookReviewId());
    }

    @Test
    public void aSubjectLinkWithoutItsModuleCloses() {
        FeatureListActivity.start(launcher, "Subjects", null, "401");
        assertTrue(started(FeatureListActivity.class).isFinishing());
    }

    @Test
    public void inviteListsOtherReadersAndATapInvitesOne() throws Exception {
        stub.store().signIn(2001);
        UserInfo me = new UserInfo();
        me.setUuid("u-ansel-000000000000000000002001");
        UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", me));
        AskQuestionDialog.removeTag("u-ilse-0000000000000000000002002");
        AskQuestionDialog.removeTag("u-pell-0000000000000000000002003");

        InviteActivity.start(launcher, "1001");
        final InviteActivity activity = started(InviteActivity.class);
        activity.showLoadingPage();
        waitFor(() -> activity.requestId == -1 && !activity.users.isEmpty());
        // the content shown once the list is in takes touches again
        assertFalse(((com.netease.snailread.view.CanControlDispatchEventFrameLayout) activity.findViewById(R.id.base_content)).isInterceptEvent());
        // the list is asked for once
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent("/question/invite/list.json"));
        for (com.netease.snailread.entity.UserWrapper w : activity.users) {
            assertFalse("u-ansel-000000000000000000002001".equals(w.getUser().getUuid()));
        }

        new InviteItemListener(activity).onItemClicked(activity.users.get(0).getUser());
        assertTrue(AskQuestionDialog.containsTag(activity.users.get(0).getUser().getUuid()));
        assertEquals(activity.getString(R.string.activity_invite_title_with_count, 1), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aFurtherPageOfARankIsInsertedAfterItsBooks() throws Exception {
        SubjectBookActivity2.startAsRank(launcher, "201", "2", "Fiction", "hot");
        SubjectBookActivity2 activity = started(SubjectBookActivity2.class);
        com.netease.snailread.callback.DataRepository.getInstance().cancelTask(activity.requestId);
        final int[] inserted = {-1};
        activity.loadingMoreAdapter.registerAdapterDataObserver(new android.support.v7.widget.RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
            }
        });
        String page = "{\"moreEntries\":[{\"book\":{\"bookId\":\"1001\"}},{\"book\":{\"bookId\":\"1003\"}}]}";
        SubjectBookCallback callback = new SubjectBookCallback(activity);
        callback.onGetBookStoreRankBook(activity.requestId, new com.netease.snailread.entity.ContentRankResult(new JSONObject(page)), false);
        callback.onGetBookStoreRankBook(activity.requestId, new com.netease.snailread.entity.ContentRankResult(new JSONObject(page)), true);
        assertEquals(4, activity.rankBooks.size());
        assertEquals(2, inserted[0]);
    }
}
