package com.netease.snailread.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.UserWrapper;
import com.netease.view.LayerLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists of people, bound as their screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialListsTest {

    static UserWrapper user(String uuid, String nickName, boolean authUser, int followType) throws Exception {
        JSONObject json = new JSONObject();
        json.put("uuid", uuid);
        json.put("nickName", nickName);
        json.put("authUser", authUser);
        UserWrapper wrapper = new UserWrapper();
        wrapper.setUser(new UserInfo(json));
        wrapper.setFollowType(followType);
        return wrapper;
    }

    static RecyclerView show(Activity activity, RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void followListShowsEachUsersFollowStateAndReportsClicks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<UserWrapper> users = new ArrayList<>();
        users.add(user("u1", "Ann", true, -1));
        users.add(user("u2", "Bob", false, 1));
        FollowPageAdapter adapter = new FollowPageAdapter(activity, R.layout.list_item_follower, users);
        final List<String> events = new ArrayList<>();
        adapter.setOnActionListener(new FollowPageAdapter.OnActionListener() {
            @Override
            public void onFollowClick(UserWrapper entry) {
                events.add("follow " + entry.getUser().getNickName());
            }

            @Override
            public void onItemClick(UserWrapper entry) {
                events.add("open " + entry.getUser().getNickName());
            }
        });
        WrapLoadingMoreAdapter<FollowPageAdapter> wrapper = new WrapLoadingMoreAdapter<>(activity, adapter);
        RecyclerView list = show(activity, wrapper);
        wrapper.showNoMore();

        assertEquals(3, wrapper.getItemCount());
        View ann = list.findViewHolderForAdapterPosition(0).itemView;
        View bob = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Ann", ((TextView) ann.findViewById(R.id.tv_nick_name)).getText().toString());
        assertEquals(View.VISIBLE, ann.findViewById(R.id.iv_user_read_leader_icon).getVisibility());
        assertEquals(View.GONE, bob.findViewById(R.id.iv_user_read_leader_icon).getVisibility());
        // the layer shown is the follow type plus one: -1 not followed, 1 following each other
        assertEquals(0, ((LayerLayout) ann.findViewById(R.id.layout_follow_action)).getLayerIndex());
        assertEquals(2, ((LayerLayout) bob.findViewById(R.id.layout_follow_action)).getLayerIndex());

        bob.findViewById(R.id.layout_follow_action).performClick();
        ann.performClick();
        assertEquals("follow Bob", events.get(0));
        assertEquals("open Ann", events.get(1));
        assertSame(users.get(0), ann.getTag());
    }

    /** The read leaders: title, follower and recommendation counts, and the follow button by state. */
    @Test
    public void readLeadersShowCountsAndFollowState() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HotReadLeaderAdapter adapter = new HotReadLeaderAdapter(activity, R.layout.list_item_hot_read_leader);
        final List<String> events = new ArrayList<>();
        adapter.setOnActionListener(new HotReadLeaderAdapter.OnActionListener() {
            @Override
            public void onUserClick(UserWrapper user) {
                events.add("open " + user.getUser().getNickName());
            }

            @Override
            public void onFollowClick(UserWrapper user) {
                events.add("follow " + user.getUser().getNickName());
            }
        });
        UserWrapper dee = new UserWrapper(new JSONObject()
                .put("user", new JSONObject().put("uuid", "u3").put("nickName", "Dee"))
                .put("userIdentity", new JSONObject().put("title", "Poet").put("followerCount", 12).put("reviewCount", 3))
                .put("followType", -1));
        UserWrapper eli = new UserWrapper(new JSONObject()
                .put("user", new JSONObject().put("uuid", "u4").put("nickName", "Eli"))
                .put("followType", 1));
        List<UserWrapper> leaders = new ArrayList<>();
        leaders.add(dee);
        leaders.add(eli);
        adapter.setData(leaders);
        WrapLoadingMoreAdapter<HotReadLeaderAdapter> wrapper = new WrapLoadingMoreAdapter<>(activity, adapter);
        RecyclerView list = show(activity, wrapper);

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Dee", ((TextView) first.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("Poet", ((TextView) first.findViewById(R.id.tv_user_desc)).getText().toString());
        assertEquals("12" + activity.getString(R.string.fragment_leadread_follower_count) + "   3"
                        + activity.getString(R.string.fragment_leadread_recommend_count),
                ((TextView) first.findViewById(R.id.tv_follower_and_recommend)).getText().toString());
        String[] followTypes = activity.getResources().getStringArray(R.array.follow_types);
        TextView follow = (TextView) first.findViewById(R.id.layout_follow_action);
        assertEquals(followTypes[0], follow.getText().toString());
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals(followTypes[2], ((TextView) second.findViewById(R.id.layout_follow_action)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.tv_user_desc).getVisibility());
        assertEquals("", ((TextView) second.findViewById(R.id.tv_follower_and_recommend)).getText().toString());

        follow.performClick();
        second.performClick();
        assertEquals("follow Dee", events.get(0));
        assertEquals("open Eli", events.get(1));
    }
}
