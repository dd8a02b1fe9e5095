package com.netease.snailread.adapter.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the app's list adapters rest on: adapter positions around the header and footer rows,
 * group title rows, and the load-more footer's states.
 */
@RunWith(RobolectricTestRunner.class)
public class WrapAdaptersTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** A list of words, one simple_list_item_1 row each. */
    static class WordAdapter extends WrapRecyclerViewBaseAdapter<String> {
        WordAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        @Override
        protected RvViewHolder createViewHolder(View itemView, int viewType) {
            return new WordHolder(itemView, viewType);
        }

        static class WordHolder extends RvViewHolder<String> {
            TextView text;

            WordHolder(View itemView, int viewType) {
                super(itemView, viewType);
            }

            @Override
            protected void initViews(View itemView) {
                text = (TextView) itemView.findViewById(android.R.id.text1);
            }

            @Override
            protected void bindData(String item, int position) {
                text.setText(item);
            }
        }
    }

    /** Books under shelf titles; a title row shows "#title". */
    static class ShelfAdapter extends GroupWrapRecyclerViewBaseAdapter<String, String> {
        ShelfAdapter(Context context, int groupLayout) {
            super(context, android.R.layout.simple_list_item_1, groupLayout);
        }

        @Override
        protected RvViewHolder createViewHolder(View itemView, int viewType) {
            return new ShelfHolder(itemView, viewType);
        }

        class ShelfHolder extends ViewGroupViewHolder {
            TextView text;

            ShelfHolder(View itemView, int viewType) {
                super(itemView, viewType);
            }

            @Override
            protected void initGroupView(View groupView) {
                text = (TextView) groupView.findViewById(android.R.id.text1);
            }

            @Override
            protected void initViews(View itemView) {
                text = (TextView) itemView.findViewById(android.R.id.text1);
            }

            @Override
            protected void bindGroupTitle(Object title) {
                text.setText("#" + title);
            }

            @Override
            protected void bindItem(String item) {
                text.setText(item);
            }
        }
    }

    static class Pager implements WrapLoadingMoreAdapter.LoadMoreCallback {
        int loads;
        int retries;

        @Override
        public void onLoadMore() {
            loads++;
        }

        @Override
        public void onRetry() {
            retries++;
        }
    }

    private RecyclerView show(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        layout(recyclerView);
        return recyclerView;
    }

    private static void layout(RecyclerView recyclerView) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 4000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String textAt(RecyclerView recyclerView, int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        TextView text = (TextView) holder.itemView.findViewById(android.R.id.text1);
        return text.getText().toString();
    }

    @Test
    public void headerAndFooterShiftTheItems() {
        WordAdapter adapter = new WordAdapter(context);
        adapter.setData(new ArrayList<>(Arrays.asList("a", "b", "c")));
        View header = new View(context);
        adapter.addHeaderView(header);
        adapter.addFooterView(new View(context));

        assertEquals(5, adapter.getItemCount());
        assertEquals(WrapRecyclerViewBaseAdapter.TYPE_HEADER, adapter.getItemViewType(0));
        assertEquals(WrapRecyclerViewBaseAdapter.TYPE_ITEM, adapter.getItemViewType(1));
        assertEquals(WrapRecyclerViewBaseAdapter.TYPE_FOOTER, adapter.getItemViewType(4));
        assertNull(adapter.getItem(0));
        assertEquals("a", adapter.getItem(1));
        assertEquals("c", adapter.getItem(3));
        assertNull(adapter.getItem(4));
        assertEquals(2, adapter.toDataPosition(3));

        RecyclerView list = show(adapter, new LinearLayoutManager(context));
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView == header);
        assertEquals("a", textAt(list, 1));
        assertEquals("c", textAt(list, 3));

        adapter.setHeaderEnabled(false);
        assertEquals(4, adapter.getItemCount());
        assertEquals("a", adapter.getItem(0));
    }

    @Test
    public void headerAndFooterSpanTheWholeGrid() {
        WordAdapter adapter = new WordAdapter(context);
        adapter.setData(new ArrayList<>(Arrays.asList("a", "b", "c", "d")));
        adapter.addHeaderView(new View(context));
        GridLayoutManager grid = new GridLayoutManager(context, 3);
        show(adapter, grid);
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
    }

    @Test
    public void groupsShowATitleRowBeforeTheirItems() {
        ShelfAdapter adapter = new ShelfAdapter(context, android.R.layout.simple_list_item_1);
        List<GroupWrapRecyclerViewBaseAdapter.BookGroup<String, String>> groups = new ArrayList<>();
        groups.add(new GroupWrapRecyclerViewBaseAdapter.BookGroup<>(new ArrayList<>(Arrays.asList("b1", "b2")), "reading"));
        groups.add(new GroupWrapRecyclerViewBaseAdapter.BookGroup<>(new ArrayList<String>(), "empty"));
        groups.add(new GroupWrapRecyclerViewBaseAdapter.BookGroup<>(new ArrayList<>(Arrays.asList("c1")), "done"));
        adapter.addHeaderView(new View(context));
        adapter.setGroups(groups);

        // header, #reading, b1, b2, #done, c1: the empty group has no title row
        assertEquals(6, adapter.getItemCount());
        assertEquals(GroupWrapRecyclerViewBaseAdapter.TYPE_GROUP_TITLE, adapter.getItemViewType(1));
        assertEquals(WrapRecyclerViewBaseAdapter.TYPE_ITEM, adapter.getItemViewType(3));
        assertEquals(GroupWrapRecyclerViewBaseAdapter.TYPE_GROUP_TITLE, adapter.getItemViewType(4));
        assertEquals("c1", adapter.getGroupItem(5));
        assertNull(adapter.getGroupItem(4));
        assertEquals(Arrays.asList(2, 0), asList(adapter.toGroupPosition(5)));

        RecyclerView list = show(adapter, new LinearLayoutManager(context));
        assertEquals("#reading", textAt(list, 1));
        assertEquals("b2", textAt(list, 3));
        assertEquals("#done", textAt(list, 4));

        adapter.setShowGroupFooter(true);
        assertEquals(7, adapter.getItemCount());
        assertEquals(Arrays.asList(1, -1), asList(adapter.toGroupPosition(4)));
    }

    @Test
    public void noGroupLayoutMeansNoTitleRows() {
        ShelfAdapter adapter = new ShelfAdapter(context, -1);
        List<GroupWrapRecyclerViewBaseAdapter.BookGroup<String, String>> groups = new ArrayList<>();
        groups.add(new GroupWrapRecyclerViewBaseAdapter.BookGroup<>(new ArrayList<>(Arrays.asList("b1", "b2")), "reading"));
        groups.add(new GroupWrapRecyclerViewBaseAdapter.BookGroup<>(new ArrayList<>(Arrays.asList("c1")), "done"));
        adapter.setGroups(groups);
        assertEquals(3, adapter.getItemCount());
        assertEquals("c1", adapter.getGroupItem(2));
    }

    private static List<Integer> asList(int[] values) {
        return Arrays.asList(values[0], values[1]);
    }

    @Test
    public void footerAsksForTheNextPageOnceUntilDataComes() {
        WordAdapter inner = new WordAdapter(context);
        inner.setData(new ArrayList<>(Arrays.asList("a", "b")));
        WrapLoadingMoreAdapter<WordAdapter> wrapper = new WrapLoadingMoreAdapter<>(context, inner);
        Pager pager = new Pager();
        wrapper.setOnLoadMoreListener(pager);

        assertEquals(3, wrapper.getItemCount());
        assertEquals(WrapLoadingMoreAdapter.TYPE_LOAD_MORE, wrapper.getItemViewType(2));
        RecyclerView list = show(wrapper, new LinearLayoutManager(context));
        assertEquals(1, pager.loads);
        assertEquals(WrapLoadingMoreAdapter.STATE_LOADING, wrapper.getState());
        assertEquals(context.getString(R.string.load_more_loading), footerText(list, 2));

        // laid out again while the page is on its way: no second request
        list.getAdapter().notifyItemChanged(2);
        layout(list);
        assertEquals(1, pager.loads);

        // the page comes in: the footer, still in view, asks for the following one
        List<String> more = new ArrayList<>(inner.getData());
        more.add("c");
        inner.setData(more);
        layout(list);
        assertEquals(2, pager.loads);
        assertEquals(4, wrapper.getItemCount());
    }

    @Test
    public void footerShowsNoMoreAndRetriesAfterAFailure() {
        WordAdapter inner = new WordAdapter(context);
        inner.setData(new ArrayList<>(Arrays.asList("a")));
        LoadMoreAdapter<WordAdapter> wrapper = new LoadMoreAdapter<>(context, inner);
        Pager pager = new Pager();
        wrapper.setOnLoadMoreListener(pager);
        RecyclerView list = show(wrapper.getWrapperAdapter(), new LinearLayoutManager(context));
        assertEquals(1, pager.loads);

        // the screen stops the spinner after a failed request: no new request until the list changes
        wrapper.hideLoadingMore();
        layout(list);
        assertEquals(1, pager.loads);
        assertEquals(WrapLoadingMoreAdapter.STATE_READY, wrapper.getState());

        wrapper.setLoadFailed();
        layout(list);
        assertEquals(context.getString(R.string.load_more_failed_retry), footerText(list, 1));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, pager.retries);
        assertEquals(WrapLoadingMoreAdapter.STATE_LOADING, wrapper.getState());
        layout(list);
        assertEquals(context.getString(R.string.load_more_loading), footerText(list, 1));

        wrapper.showNoMore();
        layout(list);
        assertEquals(context.getString(R.string.load_more_no_more), footerText(list, 1));
        // no-more and loading footers do not retry on a click
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, pager.retries);
        assertEquals(1, pager.loads);

        wrapper.showEmpty();
        assertEquals(1, wrapper.getItemCount());
        assertFalse(wrapper.hasFooter());
    }

    @Test
    public void footerWaitsForAFullFirstPage() {
        WordAdapter inner = new WordAdapter(context);
        inner.setData(new ArrayList<>(Arrays.asList("a", "b")));
        WrapLoadingMoreAdapter<WordAdapter> wrapper = new WrapLoadingMoreAdapter<>(context, inner, 3);
        assertFalse(wrapper.hasFooter());
        assertEquals(2, wrapper.getItemCount());
        inner.setData(new ArrayList<>(Arrays.asList("a", "b", "c")));
        assertTrue(wrapper.hasFooter());
        assertEquals(4, wrapper.getItemCount());
    }

    private static String footerText(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_load_more)).getText().toString();
    }
}
