package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.push.PushConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs: a user's main page (profile, follow) and the message manager's tabs with their unread
 * counts, opened from the intents the app uses with the back-end stand-in serving.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
        com.netease.net.client.NetClient.getOkHttpClient().connectionPool().evictAll();
    }

    private void signIn(long userId, String uuid) {
        stub.store().signIn(userId);
        UserSession.getInstance().setLoginInfo(new Account(uuid, new UserInfo(stub.store().user(userId))));
    }

    @Test
    public void userMainPageShowsTheUserAndFollowsThem() throws Exception {
        // Pell follows Ansel only
        signIn(2003, "u-pell-0000000000000000000002003");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMainPageActivity.class)
                .putExtra("user_uuid", "u-ilse-0000000000000000000002002").putExtra("from_other", true);
        final UserMainPageActivity page = Robolectric.buildActivity(UserMainPageActivity.class, intent).setup().get();
        waitFor(() -> page.userWrapper != null);
        assertEquals("u-ilse-0000000000000000000002002", page.userWrapper.getUserInfo().getUuid());
        // her review is listed
        waitFor(() -> !page.trendList.isEmpty());
        assertEquals(-1, page.followState);
        page.btnFollow.performClick();
        waitFor(() -> page.followRequestId == -1);
        assertEquals(0, page.followState);
        boolean sent = false;
        for (JSONObject r : stub.store().received("requests")) {
            sent |= r.optString("url").contains("/follow/build.json");
        }
        assertTrue(sent);
        // Send message opens the chat with her
        page.findViewById(R.id.btn_send_message).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals("u-ilse-0000000000000000000002002", chat.getStringExtra(com.netease.nim.uikit.session.activity.P2PMessageActivity.EXTRA_ACCOUNT));
    }

    @Test
    public void messageManagerShowsItsTabsAndUnreadCounts() throws Exception {
        signIn(2001, "u-ansel-000000000000000000002001");
        MessageManagerActivity manager = Robolectric.buildActivity(MessageManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageManagerActivity.class)).setup().get();
        // a pushed remind arrives: the remind tab shows the unread count
        PushConfig.getInstance().addPageCount(3);
        int unread = PushConfig.getInstance().getPageCount();
        manager.refreshBadges();
        TextView remindCounter = manager.tabIndicator.getChildAt(0).findViewById(R.id.tv_counter);
        assertEquals(View.VISIBLE, remindCounter.getVisibility());
        assertEquals(com.netease.snailread.util.JsonUtils.formatCount(unread), remindCounter.getText().toString());
        PushConfig.getInstance().resetPage();
        assertEquals(3, manager.tabIndicator.getChildCount());
    }

    @Test
    public void messageCenterShowsTheRecentContacts() {
        signIn(2001, "u-ansel-000000000000000000002001");
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(center.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container));
    }

    @Test
    public void ownUserPageListsTheDynamicsAndSendsARecommendedBook() throws Exception {
        signIn(2001, "u-ansel-000000000000000000002001");
        // Ansel shares his review among his dynamics (his seeded book recommendation is no row of this page)
        final boolean[] added = new boolean[1];
        ResponseCallback onAdded = new ResponseCallback() {
            @Override
            public void onAddRecommend(int tag, RecommendWrapper rw) {
                added[0] = true;
            }
        };
        DataRepository.getInstance().addListener(onAdded);
        DataRepository.getInstance().requestAddRecommend("4001", "BookReview", "Worth a winter.");
        waitFor(() -> added[0]);
        DataRepository.getInstance().removeListener(onAdded);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMainPageActivity.class)
                .putExtra("user_uuid", "u-ansel-000000000000000000002001");
        final UserMainPageActivity page = Robolectric.buildActivity(UserMainPageActivity.class, intent).setup().get();
        waitFor(() -> page.userWrapper != null && page.trendRequestId == -1 && !page.trendList.isEmpty());
        // the shared review is the one dynamic the page's list shows under its header
        ListView list = page.listView;
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("On keeping a light", ((TextView) row.findViewById(R.id.tv_detail_title)).getText().toString());
        // its title opens the review
        row.findViewById(R.id.tv_detail_title).performClick();
        Intent review = shadowOf(page).getNextStartedActivity();
        assertEquals(BookReviewDetailActivity.class.getName(), review.getComponent().getClassName());
        // sending a recommendation opens the send-moment screen on a book
        page.tvSendRecommend.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SendMomentsActivity.class.getName(), next.getComponent().getClassName());
        SendMomentsActivity send = Robolectric.buildActivity(SendMomentsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(send.getSupportFragmentManager().findFragmentById(R.id.fl_container)
                instanceof com.netease.snailread.fragment.MomentsAddBookFragment);
    }
}
