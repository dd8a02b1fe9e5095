package com.netease.snailread.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.entity.readtrend.BookReviewRecommendWrapper;
import com.netease.snailread.entity.recommend.BaseRecommend;
import com.netease.snailread.entity.recommend.RecommendFactory;
import com.netease.snailread.skin.SkinManager;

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
 * The read trend feed, bound as ReadTrendFragment does: a book review card with its author, and
 * the taps on the card and on its author that the screen acts on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadTrendTest {

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void reviewCardShowsReviewAndAuthorAndReportsTaps() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookReviewRecommendWrapper wrapper = new BookReviewRecommendWrapper(new JSONObject()
                .put("recommend", new JSONObject().put("recommendId", 5).put("resourceType", "BookReview"))
                .put("user", new JSONObject().put("uuid", "u3").put("nickName", "Dee"))
                .put("followType", 1)
                .put("bookReview", new JSONObject().put("bookReviewId", 88).put("title", "On\n\n\nsand")
                        .put("summary", "A long look").put("bookCount", 2)));
        List<BaseRecommend> items = new ArrayList<>();
        items.add(RecommendFactory.create(wrapper));
        ReadTrendAdapter adapter = new ReadTrendAdapter(activity);
        adapter.setItems(items);
        final List<String> taps = new ArrayList<>();
        adapter.setOnItemClickListener(new ReadTrendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int type, Object data) {
                taps.add(position + " " + type + " " + data);
            }
        });
        View card = firstCard(activity, adapter);
        assertEquals("Dee", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        // a run of line breaks in the title is folded to one
        assertEquals("On\nsand", ((TextView) card.findViewById(R.id.tv_detail_title)).getText().toString());
        assertEquals("A long look", ((TextView) card.findViewById(R.id.tv_detail_des)).getText().toString());

        card.performClick();
        card.findViewById(R.id.title_bar).performClick();
        assertEquals(Arrays.asList("0 0 88", "0 3 u3"), taps);
    }

    /** A review by an author the reader does not follow (followType -1) offers the follow button. */
    @Test
    public void reviewByAnUnfollowedAuthorShowsTheFollowButton() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookReviewRecommendWrapper wrapper = new BookReviewRecommendWrapper(new JSONObject()
                .put("recommend", new JSONObject().put("recommendId", 6).put("resourceType", "BookReview"))
                .put("user", new JSONObject().put("uuid", "u4").put("nickName", "Eve"))
                .put("followType", -1)
                .put("bookReview", new JSONObject().put("bookReviewId", 89).put("title", "Tides")));
        List<BaseRecommend> items = new ArrayList<>();
        items.add(RecommendFactory.create(wrapper));
        ReadTrendAdapter adapter = new ReadTrendAdapter(activity);
        adapter.setItems(items);
        View card = firstCard(activity, adapter);
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_follow_btn).getVisibility());
    }

    /** Shows the adapter's list on the activity and gives its first card. */
    private static View firstCard(Activity activity, ReadTrendAdapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(0).itemView;
    }
}
