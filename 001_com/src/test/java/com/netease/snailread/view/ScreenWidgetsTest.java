package com.netease.snailread.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.snailread.view.span.UrlClickSpan;
import com.netease.snailread.view.touch.TouchDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Widgets the screens build on: the paging list, the desk's rolling counter and pull-up panel,
 * the like toggle, the content frame that blocks touches while loading, the swipe-back
 * dispatcher, list dividers and links.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ScreenWidgetsTest {

    private Activity activity;
    private FrameLayout root;
    private long time;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        time = SystemClock.uptimeMillis();
    }

    private void layout() {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private void drag(View view, float x0, float y0, float x1, float y1) {
        time += 300;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            time += 16;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void pagingListAsksForTheNextPageOnceWhenScrolledToItsEnd() {
        final RefreshLoadMoreListView list = new RefreshLoadMoreListView(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        final List<String> calls = new ArrayList<>();
        // as the screens answer: show the footer while a page is on its way
        list.setLoadMoreListener(new RefreshLoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                calls.add("more");
                list.startLoadMore();
            }
        });
        root.addView(list, new FrameLayout.LayoutParams(480, 400));
        layout();
        assertTrue(calls.isEmpty());
        assertEquals(View.GONE, list.getLoadingFooter().getVisibility());

        list.setSelection(29);
        layout();
        assertEquals("[more]", calls.toString());
        assertTrue(list.isLoadingMore());
        assertEquals(View.VISIBLE, list.getLoadingFooter().getVisibility());

        // no second request while the page is on its way
        list.loadMore();
        assertEquals(1, calls.size());

        list.stopLoading();
        assertFalse(list.isLoadingMore());
        assertEquals(View.GONE, list.getLoadingFooter().getVisibility());
        list.loadMore();
        assertEquals(2, calls.size());
    }

    @Test
    public void numberViewRollsDigitByDigitToTheNewNumber() {
        NumberView number = new NumberView(activity);
        root.addView(number, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        number.showNumber(98, false);
        assertEquals("98", number.getText());
        layout();
        int twoDigits = number.getWidth();

        number.showNumber(102, true);
        assertTrue(number.isRolling());
        assertEquals(102, number.getNumber());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // the last digit has rolled, the others not yet
        assertEquals("92", number.getText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(number.isRolling());
        assertEquals("102", number.getText());
        layout();
        assertTrue(number.getWidth() > twoDigits);

        number.showNumber(7, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("7", number.getText());
    }

    @Test
    public void pullUpPanelOpensPastAThirdAndCollapses() {
        PullUpView panel = new PullUpView(activity);
        panel.addView(new View(activity), new FrameLayout.LayoutParams(480, 600));
        root.addView(panel, new FrameLayout.LayoutParams(480, 600));
        layout();
        final List<String> events = new ArrayList<>();
        panel.setMoveListener(new PullUpView.PullUpListener() {
            @Override
            public void onPullUpTriggered() {
                events.add("open");
            }

            @Override
            public void onPullUpCancelled() {
                events.add("cancel");
            }
        });

        drag(panel, 200, 500, 200, 400);
        assertFalse(panel.isPulledUp());
        drag(panel, 200, 550, 200, 250);
        assertTrue(panel.isPulledUp());
        assertEquals("[cancel, open]", events.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(600f, panel.getPullOffset(), 0.5f);

        panel.collapse();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(panel.isPulledUp());
        assertEquals(0f, panel.getPullOffset(), 0.5f);

        panel.setEnablePullUp(false);
        drag(panel, 200, 550, 200, 100);
        assertFalse(panel.isPulledUp());
    }

    @Test
    public void coverPagerGoesRoundPastItsEnds() {
        com.netease.snailread.view.loopviewpager.LoopViewPager pager = new com.netease.snailread.view.loopviewpager.LoopViewPager(activity);
        pager.setAdapter(new android.support.v4.view.PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(480, 400));
        layout();

        // back from the first page: the last one
        drag(pager, 100, 200, 400, 200);
        assertEquals(2, pager.getCurrentItem());
        // on from the last page: the first one
        drag(pager, 400, 200, 100, 200);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void likeToggleReportsOnlyChangesMadeBySetChecked() {
        NeteaseRadioButton like = new NeteaseRadioButton(activity);
        like.setBackgroundResource(com.netease.snailread.R.drawable.like_btn_bg);
        final List<Boolean> changes = new ArrayList<>();
        like.setOnCheckChangedListener(new NeteaseRadioButton.CheckChangeListener() {
            @Override
            public void onCheckChanged(boolean isChecked) {
                changes.add(isChecked);
            }
        });
        like.setCheckedWithoutEvent(true);
        like.setChecked(true);
        assertTrue(changes.isEmpty());
        like.setChecked(false);
        like.toggle();
        assertEquals("[false, true]", changes.toString());
        assertTrue(like.getBackground().getState().length > 0);
        // a click alone does not check it: the screen decides
        like.setCheckedWithoutEvent(false);
        like.performClick();
        assertFalse(like.isChecked());
    }

    @Test
    public void contentFrameBlocksTouchesWhileLoading() {
        CanControlDispatchEventFrameLayout frame = new CanControlDispatchEventFrameLayout(activity);
        final List<String> clicks = new ArrayList<>();
        View button = new View(activity);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add("click");
            }
        });
        frame.addView(button, new FrameLayout.LayoutParams(200, 200));
        root.addView(frame, new FrameLayout.LayoutParams(480, 800));
        layout();

        frame.setInterceptEvent(true);
        drag(frame, 50, 50, 50, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicks.isEmpty());
        frame.setInterceptTouchEvent(false);
        drag(frame, 50, 50, 50, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks.size());
    }

    @Test
    public void touchDispatcherSwallowsTouchesOfAnUntouchableScreenAndSwipesBack() {
        final boolean[] touchable = {false};
        final boolean[] swipe = {false};
        TouchDispatcher dispatcher = new TouchDispatcher(new TouchDispatcher.Listener() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public boolean isSwipeEnabled() {
                return swipe[0];
            }

            @Override
            public boolean isTouchable() {
                return touchable[0];
            }
        });
        assertTrue(dispatcher.dispatch(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        touchable[0] = true;
        assertFalse(dispatcher.dispatch(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0)));

        swipe[0] = true;
        int width = activity.getWindow().getDecorView().getWidth();
        assertFalse(dispatcher.dispatch(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 2, 300, 0)));
        assertTrue(dispatcher.dispatch(MotionEvent.obtain(time, time + 16, MotionEvent.ACTION_MOVE, 60, 302, 0)));
        assertTrue(dispatcher.dispatch(MotionEvent.obtain(time, time + 32, MotionEvent.ACTION_UP, width * 0.8f, 302, 0)));
        assertTrue(activity.isFinishing());

        dispatcher.release();
        assertFalse(dispatcher.dispatch(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0)));
    }

    @Test
    public void dividerSitsBetweenItemsButNotAfterTheLast() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.addItemDecoration(new RecyclerViewDivider(activity, LinearLayoutManager.VERTICAL, 3, 0xFFE0E0E0));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = new View(parent.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(v) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        root.addView(list, new FrameLayout.LayoutParams(480, 800));
        layout();
        assertEquals(0, list.getChildAt(0).getTop());
        assertEquals(53, list.getChildAt(1).getTop());
        assertEquals(106, list.getChildAt(2).getTop());
        Rect last = new Rect();
        list.getLayoutManager().calculateItemDecorationsForChild(list.getChildAt(2), last);
        assertEquals(0, last.bottom);
    }

    @Test
    public void bottomMenuReportsItemPositionsAndCancelAsZero() {
        final List<Integer> picks = new ArrayList<>();
        ActionMenu menu = DialogBuilder.create(activity)
                .setTitle(com.netease.snailread.R.string.user_main_ppw_delete_recommend)
                .addItem(com.netease.snailread.R.string.user_main_ppw_confirm, -1, -1)
                .addItem(com.netease.snailread.R.string.delete_comment)
                .setCancelText(com.netease.snailread.R.string.user_main_ppw_cancel)
                .setOnItemClickListener(new ActionMenu.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        picks.add(pos);
                    }
                })
                .build();
        menu.show(root);
        ViewGroup options = (ViewGroup) menu.menuContainer.findViewById(com.netease.snailread.R.id.layout_options);
        List<TextView> items = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            if (options.getChildAt(i) instanceof TextView) {
                items.add((TextView) options.getChildAt(i));
            }
        }
        assertEquals(3, items.size());
        assertEquals(activity.getString(com.netease.snailread.R.string.delete_comment), items.get(1).getText().toString());
        items.get(1).performClick();
        items.get(2).performClick();
        assertEquals("[2, 0]", picks.toString());
        assertEquals(View.VISIBLE, menu.menuContainer.findViewById(com.netease.snailread.R.id.layout_ppw_title).getVisibility());
    }

    @Test
    public void feedbackPictureKeepsTheLinesDrawnOnIt() {
        DrawLineGraphView draw = new DrawLineGraphView(activity);
        root.addView(draw, new FrameLayout.LayoutParams(200, 200));
        layout();
        final List<String> strokes = new ArrayList<>();
        draw.setOnTouchActionListener(new DrawLineGraphView.OnScrollListener() {
            @Override
            public void onScrollStart() {
                strokes.add("start");
            }

            @Override
            public void onScrollEnd() {
                strokes.add("end");
            }
        });
        // without a picture nothing is drawn
        drag(draw, 10, 100, 190, 100);
        assertTrue(strokes.isEmpty());

        android.graphics.Bitmap white = android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888);
        white.eraseColor(android.graphics.Color.WHITE);
        draw.setBitmap(white);
        drag(draw, 10, 100, 190, 100);
        assertEquals("[start, end]", strokes.toString());
        android.graphics.Bitmap marked = draw.getBitmap();
        assertEquals(200, marked.getWidth());
        assertEquals(android.graphics.Color.WHITE, marked.getPixel(100, 20));
        assertEquals(0xFFE53935, marked.getPixel(100, 100));
    }

    private AutoWrapLayout wrapLayout(boolean collapsible) {
        android.util.AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(com.netease.snailread.R.attr.awl_itemSpacing, "10px")
                .addAttribute(com.netease.snailread.R.attr.awl_lineSpacing, "5px")
                .addAttribute(com.netease.snailread.R.attr.awl_collapsible, String.valueOf(collapsible))
                .build();
        AutoWrapLayout layout = new AutoWrapLayout(activity, attrs);
        for (int i = 0; i < 4; i++) {
            View tag = new View(activity);
            tag.setMinimumWidth(100);
            tag.setMinimumHeight(40);
            layout.addView(tag);
        }
        root.addView(layout, new FrameLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout();
        return layout;
    }

    @Test
    public void autoWrapLayoutWrapsTagsAndCollapsesToOneLine() {
        AutoWrapLayout layout = wrapLayout(false);
        // 100 + 10 + 100 fits 300; the third tag starts the second line
        assertEquals(85, layout.getHeight());
        assertEquals(110, layout.getChildAt(1).getLeft());
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(45, layout.getChildAt(2).getTop());

        root.removeAllViews();
        AutoWrapLayout collapsed = wrapLayout(true);
        assertEquals(40, collapsed.getHeight());
        final List<Boolean> states = new ArrayList<>();
        collapsed.setOnExtendStateChangedListener(new AutoWrapLayout.OnExtendStateChangedListener() {
            @Override
            public void onExpandStateChanged(boolean expanded) {
                states.add(expanded);
            }
        });
        collapsed.setExpand(true);
        layout();
        assertEquals(85, collapsed.getHeight());
        assertEquals("[true]", states.toString());
    }

    @Test
    public void readerMenusReportTheChosenBookAndShareTarget() {
        BookDeskSelectView desk = new BookDeskSelectView(activity);
        final List<String> chosen = new ArrayList<>();
        desk.setOnDeskSelectListener(new BookDeskSelectView.OnDeskSelectListener() {
            @Override
            public void onDeskSelected(com.netease.snailread.book.model.BookState book) {
                chosen.add(book.title);
            }
        });
        List<com.netease.snailread.book.model.BookState> books = new ArrayList<>();
        for (String title : new String[]{"Walden", "Emma", "Ulysses"}) {
            com.netease.snailread.book.model.BookState book = new com.netease.snailread.book.model.BookState();
            book.title = title;
            books.add(book);
        }
        desk.show(books);
        assertTrue(desk.isShowing());
        // a title line, then one row per book
        assertEquals(4, desk.getListView().getChildCount());
        desk.getListView().getChildAt(2).performClick();
        assertEquals("[Emma]", chosen.toString());
        assertFalse(desk.isShowing());

        ActionPopupView share = new ActionPopupView(activity);
        final List<Integer> actions = new ArrayList<>();
        share.setOnClickedListener(new ActionPopupView.OnActionClickListener() {
            @Override
            public void onActionClicked(int action) {
                actions.add(action);
            }
        });
        share.prepare();
        assertEquals(4, share.getItemCount());
        share.getItemView(1).performClick();
        share.getItemView(3).performClick();
        assertEquals(java.util.Arrays.asList(ActionPopupView.ACTION_TIMELINE, ActionPopupView.ACTION_CANCEL), actions);
    }

    @Test
    public void shelfShowsItsBooksInThreeColumnsAndChecksThemInSelectMode() {
        BookShelfView shelf = new BookShelfView(activity);
        root.addView(shelf, new FrameLayout.LayoutParams(480, 800));
        List<com.netease.snailread.book.model.BookState> books = new ArrayList<>();
        for (String title : new String[]{"Walden", "Emma", "Ulysses", "Dubliners"}) {
            com.netease.snailread.book.model.BookState book = new com.netease.snailread.book.model.BookState();
            book.bookId = title;
            book.title = title;
            books.add(book);
        }
        shelf.setDataWithBookState(books);
        layout();
        RecyclerView grid = shelf.getRecyclerView();
        assertEquals(4, grid.getChildCount());
        // three in the first row, the fourth below the first
        assertEquals(grid.getChildAt(0).getLeft(), grid.getChildAt(3).getLeft());
        assertTrue(grid.getChildAt(3).getTop() > grid.getChildAt(0).getTop());
        View check = grid.getChildAt(0).findViewById(com.netease.snailread.R.id.cb_check);
        assertEquals(View.GONE, check.getVisibility());

        shelf.setSelectMode(true);
        layout();
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(com.netease.snailread.R.id.cb_check).getVisibility());

        shelf.clearData();
        layout();
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void linkSpanOpensItsAddress() {
        TextView text = new TextView(activity);
        SpannableString s = new SpannableString("Read the terms");
        UrlClickSpan span = new UrlClickSpan("https://reader.example/terms.html");
        s.setSpan(span, 9, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(s);
        span.onClick(text);
        assertEquals("https://reader.example/terms.html",
                shadowOf(activity.getApplication()).getNextStartedActivity().getData().toString());
    }
}
