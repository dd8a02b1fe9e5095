package com.netease.snailread.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.BookReviewBookItem;
import com.netease.snailread.entity.BookReviewItem;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.entity.IntPair;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Book lists' reviews and their comments, bound as their screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewsAndCommentsTest {

    static RecyclerView show(Activity activity, RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The review page: each content item in its own row, unknown kinds as an "update" row. */
    @Test
    public void reviewContentShowsEachItemKindAndCanShowOnlyItsBooks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<BookReviewItem> items = new ArrayList<>();
        items.add(BookReviewItem.fromJson(new JSONObject().put("resourceType", "Text").put("text", "first\rsecond")));
        items.add(BookReviewItem.fromJson(new JSONObject().put("resourceType", "Book").put("bookWrapper",
                new JSONObject().put("readerCount", 42).put("book", new JSONObject().put("title", "Walden")))));
        items.add(BookReviewItem.fromJson(new JSONObject().put("resourceType", "Video")));
        BookReviewDetailAdapter adapter = new BookReviewDetailAdapter(activity);
        final List<Object> events = new ArrayList<>();
        adapter.setOnActionListener(new BookReviewDetailAdapter.OnBookReviewActionListener() {
            @Override
            public void onItemClick(BookReviewItem bookReviewItem) {
                events.add(bookReviewItem);
            }

            @Override
            public void onBookItemClick(BookReviewBookItem bookReviewBookItem) {
                events.add("book " + bookReviewBookItem.getBookWrapper().getBookInfo().title);
            }

            @Override
            public void onUpdateClick() {
                events.add("update");
            }
        });
        adapter.setHeaderLayout(R.layout.list_item_book_store_head);
        adapter.setData(items);
        RecyclerView list = show(activity, adapter);

        assertEquals(4, adapter.getItemCount());
        assertEquals("first\nsecond", text(list, 1, R.id.tv_content));
        assertEquals("Walden", text(list, 2, R.id.tv_book_title));
        assertEquals(activity.getString(R.string.activity_bookreview_detail_reading_count, "42"), text(list, 2, R.id.tv_reader_count));
        assertTrue(list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_update) != null);
        assertFalse(adapter.isSupportedType("Video"));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_update).performClick();
        assertSame(items.get(0), events.get(0));
        assertEquals("update", events.get(1));

        adapter.setBooksOnly(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getItemCount());
        assertSame(items.get(1), adapter.getItem(1));
        adapter.setBooksOnly(false);
        assertEquals(4, adapter.getItemCount());
    }

    static CommentWrapper reply(String nickName, String content) throws Exception {
        return new CommentWrapper(new JSONObject()
                .put("comment", new JSONObject().put("commentId", 5).put("content", content))
                .put("user", new JSONObject().put("uuid", "u-" + nickName).put("nickName", nickName)));
    }

    /** A comment's replies: the loaded replies, with the "see all" row at its place in between. */
    @Test
    public void repliesSkipTheSeeAllRowAndCountWhatIsNotLoaded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommentReplyAdapter adapter = new CommentReplyAdapter();
        final List<String> events = new ArrayList<>();
        adapter.setOnClickListener(new CommentReplyAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(View view, int i, int position, int index) {
                events.add("reply " + position);
            }

            @Override
            public void onReplyAllClick(View view, int i, int position) {
                events.add("all " + i + " " + position);
            }

            @Override
            public void onReplyLongClick(int i, int position) {
            }
        });
        List<CommentWrapper> replies = new ArrayList<>();
        replies.add(reply("Ann", "Nice"));
        replies.add(reply("Bob", "Agreed"));
        replies.add(new CommentWrapper(new JSONObject().put("comment", new JSONObject().put("commentId", 5).put("content", "Later"))
                .put("user", new JSONObject().put("nickName", "Cy")).put("repliedUser", new JSONObject().put("nickName", "Ann"))));
        adapter.setData(12, 2, replies, 4, "u-me", new HashMap<IntPair, Boolean>());
        RecyclerView list = show(activity, adapter);

        // Ann, Bob, "see all", Cy
        assertEquals(4, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals(2, CommentReplyAdapter.toDataPosition(3, 2));
        assertEquals(1, CommentReplyAdapter.toDataPosition(1, 2));
        assertEquals(-1, CommentReplyAdapter.toDataPosition(-1, -1));
        assertEquals(activity.getString(R.string.book_detail_comment_more_reply_prompt, 9), text(list, 2, R.id.tv_all_reply));
        String cy = ((TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_expandable)
                .findViewById(R.id.expandable_text)).getText().toString();
        assertEquals("Cy Reply Ann" + activity.getString(R.string.comment_reply_colon_full_width) + "Later", cy);

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("all 4 2", events.get(0));
    }
}
