package com.netease.snailread.view.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.adapter.AllDynamicsAdapter;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.util.DateFormatUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Moments as the feed shows them: a book recommendation with its author, text, time and book card,
 * whose parts report the taps the screen acts on.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentFeedTest {

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void bookMomentShowsAuthorTextTimeAndBookAndReportsTaps() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long created = System.currentTimeMillis() - 3600 * 1000L;
        RecommendWrapper moment = RecommendWrapper.fromJson(new JSONObject()
                .put("recommend", new JSONObject().put("recommendId", 31).put("recommend", "  Worth the sand  ")
                        .put("resourceType", "Book").put("createTime", created))
                .put("user", new JSONObject().put("uuid", "u3").put("nickName", "Dee"))
                .put("bookWrapper", new JSONObject().put("book", new JSONObject().put("bookId", "b1").put("title", "Dune")))
                .put("readerCount", 12)
                .put("followType", 1));
        AllDynamicsAdapter adapter = new AllDynamicsAdapter(activity);
        final List<String> taps = new ArrayList<>();
        adapter.setActionListener(new DynamicBaseView.DynamicActionListener() {
            public void onUserClick(RecommendWrapper wrapper) { taps.add("user " + wrapper.getUserNickName()); }
            public void onItemClick(RecommendWrapper wrapper, int viewType) { taps.add("item " + viewType); }
            public void onContentClick(RecommendWrapper wrapper) { taps.add("content"); }
            public void onFollowClick(RecommendWrapper wrapper) { taps.add("follow"); }
            public void onReportClick(RecommendWrapper wrapper) { taps.add("report"); }
            public void onDeleteClick(RecommendWrapper wrapper) { taps.add("delete"); }
            public void onCommentClick(RecommendWrapper wrapper) { taps.add("comment"); }
            public void onLikeChanged(RecommendWrapper wrapper, boolean liked) { taps.add("like " + liked); }
        });
        adapter.setItems(new ArrayList<>(Collections.singletonList(moment)));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        View item = list.findViewHolderForAdapterPosition(0).itemView;
        assertSame(DynamicBookView.class, item.getClass());
        assertEquals("Dee", text(item, R.id.tv_name));
        assertEquals("Worth the sand", text(item, R.id.tv_content));
        assertEquals(DateFormatUtil.formatTimestamp(activity, created), text(item, R.id.tv_timestamp));
        assertFalse(text(item, R.id.tv_timestamp).isEmpty());
        assertEquals("Dune", text(item, R.id.tv_book_name));
        assertEquals(String.format(activity.getString(R.string.dynamics_reading_people_count), "12"),
                text(item, R.id.tv_reader_count));

        item.findViewById(R.id.tv_name).performClick();
        // the book card
        ((View) item.findViewById(R.id.tv_book_name).getParent()).performClick();
        item.findViewById(R.id.ll_comment).performClick();
        assertEquals("user Dee", taps.get(0));
        assertEquals("item 0", taps.get(1));
        assertEquals("comment", taps.get(2));
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
