package com.netease.snailread.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.LoadMoreAdapter;
import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;
import com.netease.snailread.entity.AnswerWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions and answers, bound as their screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionsAndAnswersTest {

    static AnswerWrapper answer(String question, String summary, boolean verified) throws Exception {
        JSONObject json = new JSONObject();
        json.put("answer", new JSONObject().put("answerId", 7).put("summary", summary));
        json.put("question", new JSONObject().put("questionId", 3).put("question", question));
        json.put("userWrapper", new JSONObject().put("user",
                new JSONObject().put("uuid", "u9").put("nickName", "Cleo").put("authUser", verified)));
        return new AnswerWrapper(json);
    }

    /** The book desk's answer list: a header, the answers, and the load-more footer. */
    @Test
    public void deskDynamicsShowQuestionAndAnswerUnderTheHeader() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookDeskDynamicAdapter dynamicAdapter = new BookDeskDynamicAdapter(activity, R.layout.list_item_book_desk_dynamic);
        dynamicAdapter.setHeaderLayout(R.layout.list_header_book_dynamic);
        final List<String> events = new ArrayList<>();
        dynamicAdapter.setOnClickListener(new BookDeskDynamicAdapter.OnDynamicActionListener() {
            @Override
            public void onUserClick(AnswerWrapper wrapper) {
                events.add("user " + wrapper.getUser().getUser().getNickName());
            }

            @Override
            public void onQuestionClick(AnswerWrapper wrapper) {
                events.add("question " + wrapper.getQuestion().getQuestionId());
            }

            @Override
            public void onAnswerClick(AnswerWrapper wrapper) {
                events.add("answer " + wrapper.getAnswer().getAnswerId());
            }
        });
        List<AnswerWrapper> answers = new ArrayList<>();
        answers.add(answer("Why read slowly?", "To remember.", true));
        answers.add(answer("Which edition?", "Because.", false));
        LoadMoreAdapter<BookDeskDynamicAdapter> adapter = new LoadMoreAdapter<>(activity, dynamicAdapter);
        adapter.setData(answers);

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter.getWrapperAdapter());
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // header, two answers, footer
        assertEquals(4, adapter.getItemCount());
        assertNotNull(dynamicAdapter.getHeaderView().findViewById(R.id.tv_order));
        assertSame(dynamicAdapter.getHeaderView(), list.findViewHolderForAdapterPosition(0).itemView);
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        View second = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Why read slowly?", ((TextView) first.findViewById(R.id.tv_question)).getText().toString());
        assertEquals("To remember.", ((TextView) first.findViewById(R.id.tv_answer)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.view_verify).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.view_verify).getVisibility());
        assertEquals(WrapLoadingMoreAdapter.TYPE_LOAD_MORE, adapter.getItemViewType(3));

        first.findViewById(R.id.iv_avatar).performClick();
        first.findViewById(R.id.ll_from_question).performClick();
        second.findViewById(R.id.tv_answer).performClick();
        assertEquals("user Cleo", events.get(0));
        assertEquals("question 3", events.get(1));
        assertEquals("answer 7", events.get(2));
    }
}
