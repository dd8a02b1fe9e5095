package com.netease.snailread.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.LoadMoreAdapter;
import com.netease.snailread.entity.base.ActionItem;
import com.netease.snailread.entity.base.AnswerAction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages: the reminders of what others did, bound as the reminder list does.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void likedAnswerReminderShowsWhoWhatAndWhereAndReportsTheClickedArea() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionItem liked = ActionItem.parseAction(new JSONObject()
                .put("actionMessage", new JSONObject().put("resourceType", "Answer").put("actionType", "Like")
                        .put("createTime", 1700000000000L))
                .put("actionUser", new JSONObject().put("uuid", "u5").put("nickName", "Fay"))
                .put("answer", new JSONObject().put("answerId", 8).put("summary", "Read it aloud"))
                .put("question", new JSONObject().put("questionId", 2).put("question", "How to start?")));
        assertTrue(liked instanceof AnswerAction);
        RemindAdapter adapter = new RemindAdapter(activity, R.layout.list_item_remind);
        final List<Integer> areas = new ArrayList<>();
        adapter.setOnActionListener(new RemindAdapter.OnActionListener() {
            @Override
            public void onAction(ActionItem item, int area) {
                areas.add(area);
            }
        });
        List<ActionItem> items = new ArrayList<>();
        items.add(liked);
        LoadMoreAdapter<RemindAdapter> wrapper = new LoadMoreAdapter<>(activity, adapter);
        wrapper.setData(items);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(wrapper.getWrapperAdapter());
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Fay", text(row, R.id.tv_action_user));
        assertEquals(activity.getString(R.string.fragment_remind_like_answer_text), text(row, R.id.tv_msg_content));
        assertEquals(String.format(activity.getString(R.string.fragment_remind_your_answer), "Read it aloud"),
                text(row, R.id.tv_action_target));
        assertEquals(String.format(activity.getString(R.string.fragment_remind_question), "How to start?"),
                text(row, R.id.tv_orig_title));

        row.findViewById(R.id.tv_action_user).performClick();
        row.findViewById(R.id.rl_orig_target).performClick();
        row.performClick();
        assertEquals(Integer.valueOf(2), areas.get(0));
        assertEquals(Integer.valueOf(3), areas.get(1));
        assertEquals(Integer.valueOf(0), areas.get(2));
    }

    /** A like on a review that came without the review: the like is shown, the origin box is not. */
    @Test
    public void likedReviewReminderWithoutTheReviewShowsTheLikeOnly() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionItem liked = ActionItem.parseAction(new JSONObject()
                .put("actionMessage", new JSONObject().put("resourceType", "BookReview").put("actionType", "Like"))
                .put("actionUser", new JSONObject().put("uuid", "u5").put("nickName", "Fay")));
        RemindAdapter adapter = new RemindAdapter(activity, R.layout.list_item_remind);
        List<ActionItem> items = new ArrayList<>();
        items.add(liked);
        adapter.setData(items);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(activity.getString(R.string.fragment_remind_like_book_review_text), text(row, R.id.tv_msg_content));
        assertEquals(View.GONE, row.findViewById(R.id.rl_orig_target).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
