package com.netease.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The pull-to-refresh list as the feed screens use it: a drag down at the top calls the refresh
 * listener, a drag up at the end calls the load-more side, and onRefreshComplete hides the header.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshRecyclerViewTest {

    private Activity activity;
    private PullToRefreshRecyclerView view;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PullToRefreshRecyclerView(activity);
        view.getRecyclerView().setLayoutManager(new LinearLayoutManager(activity));
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<View>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
                calls.add("up");
            }
        });
    }

    private void layout(int items) {
        view.getRecyclerView().setAdapter(new TextAdapter(items));
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            float y = fromY + (toY - fromY) * i / 5;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullDownAtTopRefreshesUntilComplete() {
        view.setMode(PullToRefreshBase.Mode.BOTH);
        layout(3);

        drag(100, 500);

        assertEquals("[down]", calls.toString());
        assertTrue(view.isRefreshing());
        assertEquals(View.VISIBLE, view.getHeaderLoadingLayout().getVisibility());
        assertTrue(view.getHeaderLoadingLayout().getLayoutParams().height > 0);

        view.onRefreshComplete();
        assertFalse(view.isRefreshing());
        assertEquals(0, view.getHeaderLoadingLayout().getLayoutParams().height);
        assertEquals(View.INVISIBLE, view.getHeaderLoadingLayout().getVisibility());
    }

    @Test
    public void pullUpAtEndLoadsMore() {
        view.setMode(PullToRefreshBase.Mode.BOTH);
        layout(3);

        drag(500, 100);

        assertEquals("[up]", calls.toString());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, view.getCurrentMode());
    }

    @Test
    public void shortPullOrDisabledModeDoesNotRefresh() {
        view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        layout(3);
        // 40 px of finger is 20 px of header, less than its 60 px
        drag(100, 140);
        // the start mode does not pull from the end
        drag(500, 100);
        view.setMode(PullToRefreshBase.Mode.DISABLED);
        drag(100, 600);

        assertTrue(calls.isEmpty());
        assertFalse(view.isRefreshing());
    }

    @Test
    public void pullStartsOnlyWhenTheFirstItemShowsFromItsTop() {
        view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        layout(40);
        view.getRecyclerView().scrollBy(0, 300);
        view.layout(0, 0, 480, 800);

        drag(100, 600);

        assertTrue(calls.isEmpty());
    }

    @Test
    public void labelsSetThroughTheProxyShowWhilePulling() {
        view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        view.getLoadingLayoutProxy().setRefreshingLabel("Refreshing now");
        layout(3);

        drag(100, 500);

        assertEquals("Refreshing now", view.getHeaderLoadingLayout().getText().toString());
    }

    @Test
    public void autoLoadMoreStartsOnceWhenScrolledToTheLastItem() {
        final List<String> loads = new ArrayList<>();
        layout(40);
        view.setOnLoadMoreListener(new PullToRefreshRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMoreStart() {
                loads.add("start");
            }

            @Override
            public void onLoadMoreEnd() {
                loads.add("end");
            }
        });
        view.setAutoLoadMoreAtBottom(true);
        view.setAutoLoadMoreAtBottom(true);

        RecyclerView rv = view.getRecyclerView();
        rv.scrollBy(0, 200);
        assertTrue(loads.isEmpty());
        rv.scrollBy(0, 100000);
        rv.scrollBy(0, 10);
        assertEquals("[start]", loads.toString());

        view.setLoadingMore(false);
        assertEquals("[start, end]", loads.toString());
    }

    @Test
    public void emptyViewLayoutShowsAndHides() {
        view.setEmptyViewLayout(com.netease.snailread.R.layout.custom_progress_dialog);
        view.setEmptyViewVisible(false);
        RecyclerViewWrapper wrapper = (RecyclerViewWrapper) view.getRefreshableView();
        assertEquals(2, wrapper.getChildCount());
        assertEquals(View.GONE, wrapper.getChildAt(1).getVisibility());
        view.setEmptyViewVisible(true);
        assertEquals(View.VISIBLE, wrapper.getChildAt(1).getVisibility());
    }

    static class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int count;

        TextAdapter(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(tv) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("item " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
