package com.netease.snailread.adapter.search;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.TestViews;
import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.fragment.search.SearchResultQuestionFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results, bound as the search screen's pages do.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {

    @Test
    public void bookResultsHighlightTheKeywordsAndPageOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<BookWrapper> books = new ArrayList<>();
        books.add(new BookWrapper(new JSONObject()
                .put("book", new JSONObject().put("title", "The Sea, the Sea").put("description", "A sea story"))
                .put("authors", new JSONArray().put(new JSONObject().put("name", "Murdoch")))));
        books.add(new BookWrapper(new JSONObject().put("book", new JSONObject().put("title", "Walden"))));
        SearchResultBookAdapter adapter = new SearchResultBookAdapter(activity, books);
        adapter.setKeywords(new String[]{"sea"});
        WrapLoadingMoreAdapter<RecyclerView.Adapter> loadMore = new WrapLoadingMoreAdapter<RecyclerView.Adapter>(activity, adapter);
        final int[] pages = new int[1];
        loadMore.setOnLoadMoreListener(new WrapLoadingMoreAdapter.LoadMoreCallback() {
            @Override
            public void onLoadMore() {
                pages[0]++;
            }

            @Override
            public void onRetry() {
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(loadMore);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, loadMore.getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        CharSequence title = ((TextView) first.findViewById(R.id.tv_name)).getText();
        assertEquals("The Sea, the Sea", title.toString());
        assertTrue(title instanceof Spanned && ((Spanned) title).getSpans(0, title.length(), Object.class).length > 0);
        assertEquals("Murdoch ", ((TextView) first.findViewById(R.id.tv_author)).getText().toString());
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(activity.getString(R.string.search_author_null),
                ((TextView) second.findViewById(R.id.tv_author)).getText().toString());
        // the footer came into view: the next page is asked for
        assertEquals(1, pages[0]);
    }

    /**
     * The question results at a phone's size: when a page has failed, a tap on the footer's retry
     * runs the search again and its question is listed once, the footer saying there is no more.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void retryAfterAFailedPageListsTheQuestionResultsOnce() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        BackendStub stub = BackendStub.start();
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            SearchResultQuestionFragment fragment = new SearchResultQuestionFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            fragment.search("stranger");
            final RecyclerView list = TestViews.findRecycler(fragment.getView());
            final String noMore = activity.getString(R.string.load_more_no_more);
            waitFor(() -> list.getAdapter().getItemCount() == 2 && noMore.equals(footerText(list)));

            // a page failed: the footer offers its retry, which is tapped
            ((WrapLoadingMoreAdapter<?>) list.getAdapter()).setLoadFailed();
            shadowOf(Looper.getMainLooper()).idle();
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            waitFor(() -> noMore.equals(footerText(list)));
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals("Who was the stranger on the supply boat?", ((TextView) list.findViewHolderForAdapterPosition(0)
                    .itemView.findViewById(R.id.tv_title)).getText().toString());
        } finally {
            stub.stop();
        }
    }

    private static String footerText(RecyclerView list) {
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return footer == null ? null : ((TextView) footer.itemView.findViewById(R.id.tv_load_more)).getText().toString();
    }
}
