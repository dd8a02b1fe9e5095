package com.netease.snailread.adapter.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.activity.AnswerListActivity;
import com.netease.snailread.activity.BookDetailActivity;
import com.netease.snailread.activity.UserMainPageActivity;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.QuestionWrapper;
import com.netease.snailread.entity.UserWrapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The hints shown while a search is typed, bound as the search screen does: each section's last
 * entry is its "more" row, and a tap on a hint opens the book, question or user it names.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHintsTest {

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
    }

    static BookWrapper book(String id, String title) throws Exception {
        return new BookWrapper(new JSONObject().put("book", new JSONObject().put("bookId", id).put("title", title)));
    }

    static QuestionWrapper question(long id, String text) throws Exception {
        return new QuestionWrapper(new JSONObject().put("question",
                new JSONObject().put("questionId", id).put("markText", text)));
    }

    static UserWrapper user(String uuid, String nickName) throws Exception {
        return new UserWrapper(new JSONObject().put("user", new JSONObject().put("uuid", uuid).put("nickName", nickName)));
    }

    @Test
    public void hintsShowEachSectionWithItsMoreRowAndOpenWhatTheyName() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<BookWrapper> books = new ArrayList<>(Arrays.asList(book("b1", "Dune"), book("", "")));
        List<QuestionWrapper> questions = new ArrayList<>(Arrays.asList(question(77, "Why sand?"), question(0, "")));
        List<UserWrapper> users = new ArrayList<>(Arrays.asList(user("u3", "Dee"), user("", "")));
        SearchHintAdapter adapter = new SearchHintAdapter(activity, books, users, new ArrayList<BookReview>(), questions);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // Dune, more books, question, more questions, Dee, more users
        assertEquals(6, adapter.getItemCount());
        View dune = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Dune", ((TextView) dune.findViewById(R.id.tv_book_title)).getText().toString());
        assertEquals("Unknown author", ((TextView) dune.findViewById(R.id.tv_book_author)).getText().toString());
        assertEquals(activity.getString(R.string.search_hint_book_more),
                ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_content)).getText().toString());
        View question = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Question: Why sand?", ((TextView) question.findViewById(R.id.tv_question)).getText().toString());
        View dee = list.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("Dee", ((TextView) dee.findViewById(R.id.tv_user_name)).getText().toString());

        dune.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("b1", opened.getStringExtra("book_id"));

        question.performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnswerListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(77L, opened.getLongExtra("extra_question_id", 0));

        dee.performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserMainPageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("u3", opened.getStringExtra("user_uuid"));
    }
}
