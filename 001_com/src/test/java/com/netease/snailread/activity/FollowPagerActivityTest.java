package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;
import com.netease.view.PullToRefreshRecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs: one's follow lists in two tabs (whom one follows, one's fans), opened from the user page;
 * follow a fan back, unfollow someone after confirming.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowPagerActivityTest {
    private BackendStub stub;
    private Activity launcher;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // Ansel follows Ilse; Ilse and Pell follow Ansel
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

    private JSONObject request(String path) {
        JSONObject last = null;
        for (JSONObject r : stub.store().received("requests")) {
            if (r.optString("url").contains(path)) {
                last = r;
            }
        }
        return last;
    }

    private FollowPagerActivity open(boolean fans) throws Exception {
        FollowPagerActivity.start(launcher, "u-ansel-000000000000000000002001", fans);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        final FollowPagerActivity activity = Robolectric.buildActivity(FollowPagerActivity.class, intent).setup().get();
        waitFor(() -> activity.tabCounts[0] > -1 && activity.tabCounts[1] > -1);
        assertEquals(fans ? 1 : 0, activity.viewPager.getCurrentItem());
        return activity;
    }

    private static RecyclerView list(FollowPagerActivity activity, int tab) {
        Fragment page = activity.pagerAdapter.getFragment(tab);
        return ((PullToRefreshRecyclerView) page.getView().findViewById(R.id.pull_to_refresh_recycle_view)).getRecyclerView();
    }

    private static void tapFollow(RecyclerView list, int row) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.layout_follow_action).performClick();
    }

    @Test
    public void bothTabsCountTheirUsersAndAFanIsFollowedBack() throws Exception {
        final FollowPagerActivity activity = open(true);
        assertEquals(1, activity.tabCounts[0]);
        assertEquals(2, activity.tabCounts[1]);
        // the fans tab tells of the new fans
        final String told = String.format(activity.getString(R.string.activity_new_follow), 2);
        waitFor(() -> told.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        RecyclerView fans = list(activity, 1);
        int pell = -1;
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder h = null;
            final int row = i;
            waitFor(() -> fans.findViewHolderForAdapterPosition(row) != null);
            h = fans.findViewHolderForAdapterPosition(i);
            if ("Pell".equals(((android.widget.TextView) h.itemView.findViewById(R.id.tv_nick_name)).getText().toString())) {
                pell = i;
            }
        }
        assertTrue("Pell is not among the fans", pell >= 0);
        tapFollow(fans, pell);
        waitFor(() -> request("/follow/build.json") != null);
        assertTrue(request("/follow/build.json").toString().contains("u-pell-0000000000000000000002003"));
    }

    @Test
    public void unfollowAsksFirstThenSendsTheCancel() throws Exception {
        FollowPagerActivity activity = open(false);
        tapFollow(list(activity, 0), 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no confirmation", popup);
        assertEquals(null, request("/follow/cancel.json"));
        popup.getContentView().findViewById(R.id.ppw_three_two).performClick();
        waitFor(() -> request("/follow/cancel.json") != null);
        assertTrue(request("/follow/cancel.json").toString().contains("u-ilse-0000000000000000000002002"));
    }

    @Test
    public void aSessionStoredWithoutItsUserInfoStillListsTheFollowed() throws Exception {
        UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", null));
        RecyclerView followed = list(open(false), 0);
        waitFor(() -> followed.findViewHolderForAdapterPosition(0) != null
                && followed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_nick_name) != null);
    }
}
