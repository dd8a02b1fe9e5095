package com.netease.snailread.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.activity.AnswerListActivity;
import com.netease.snailread.activity.BookDetailActivity;
import com.netease.snailread.activity.ReadTimeBuyActivity;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.entity.BannerEntity;
import com.netease.snailread.entity.BookEventEntity;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.skin.SkinManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The book desk's own views, used as BookDeskFragment uses them: the cover pager, the answers
 * panel under it and the reading-time popup.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDeskViewsTest {

    private Activity activity;
    private BackendStub stub;

    @Before
    public void setUp() {
        // the desk asks the back end for its answers, welfare and reading time
        stub = BackendStub.start();
        AppContext.setContext(RuntimeEnvironment.getApplication());
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    static BookState book(String id, String title, float percentage) {
        BookState state = new BookState();
        state.bookId = id;
        state.title = title;
        state.readPercentage = percentage;
        return state;
    }

    private void show(View view) {
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The attached page of the cover pager whose tag is the given book id. */
    private static View page(BookDeskCoverView coverView, String tag) {
        ViewGroup pager = (ViewGroup) coverView.findViewById(R.id.vp_book_cover);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (tag.equals(pager.getChildAt(i).getTag())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + tag);
    }

    @Test
    public void coverPagerShowsDeskBooksReportsClicksAndFollowsProgress() {
        BookDeskCoverView coverView = new BookDeskCoverView(activity);
        final List<String> events = new ArrayList<>();
        coverView.setCoverClickListener(new BookDeskCoverView.OnCoverClickListener() {
            @Override
            public void onClick(View v, int position, int state) {
                events.add("click " + position + " " + state);
            }
        });
        coverView.setCoverLongClickListener(new BookDeskCoverView.OnCoverLongClickListener() {
            @Override
            public void onLongClick(View v, int position, int state) {
                events.add("long " + position + " " + state);
            }
        });
        List<BookState> books = new ArrayList<>(Arrays.asList(book("1", "Dune", 0.25f), book("2", "Emma", 0f)));
        coverView.setBooks(books, 0);
        show(coverView);

        assertEquals("Dune", ((TextView) coverView.findViewById(R.id.tv_book_name)).getText().toString());
        View dune = page(coverView, "1");
        assertEquals("25.0%", ((TextView) dune.findViewById(R.id.tv_progress)).getText().toString());

        dune.findViewById(R.id.iv_book_cover).performClick();
        dune.findViewById(R.id.iv_book_cover).performLongClick();
        assertEquals(Arrays.asList("click 0 0", "long 0 0"), events);

        // reading on in the book moves the cover's progress
        coverView.updateBook(0, book("1", "Dune", 0.5f));
        assertEquals("50.0%", ((TextView) page(coverView, "1").findViewById(R.id.tv_progress)).getText().toString());
    }

    @Test
    public void moreThanThreeDeskBooksEndInTheShelfPage() {
        BookDeskCoverView coverView = new BookDeskCoverView(activity);
        final List<String> events = new ArrayList<>();
        coverView.setCoverClickListener(new BookDeskCoverView.OnCoverClickListener() {
            @Override
            public void onClick(View v, int position, int state) {
                events.add("click " + position + " " + state);
            }
        });
        coverView.setBooks(new ArrayList<>(Arrays.asList(book("1", "Dune", 0f), book("2", "Emma", 0f),
                book("3", "Ulysses", 0f), book("4", "Walden", 0f), book("5", "Beloved", 0f))), 0);
        show(coverView);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) coverView.findViewById(R.id.vp_book_cover);

        // three books and the shelf standing for the rest
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        show(coverView);
        page(coverView, "shelf").performClick();
        assertEquals(Collections.singletonList("click -1 2"), events);
    }

    @Test
    public void bookEventOpensItsLinkOnceAndIsThenUsedUp() throws Exception {
        BookDeskCoverView coverView = new BookDeskCoverView(activity);
        coverView.setBooks(new ArrayList<>(Collections.singletonList(book("7", "Walden", 0f))), 0);
        show(coverView);
        coverView.addBookEvent(new BookEventEntity(new JSONObject().put("id", 901).put("bookId", 7)
                .put("content", "New notes").put("url", "nesnailreader://bookdetail?bookId=7")));

        assertTrue(coverView.showNextEvent("7"));
        assertEquals("New notes", ((TextView) coverView.findViewById(R.id.tv_reading_info)).getText().toString());

        assertTrue(coverView.removeBookEvent("7"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7", opened.getStringExtra("book_id"));
        assertFalse(coverView.showNextEvent("7"));
    }

    @Test
    public void postFirstAnswerOpensTheBooksDefaultQuestion() {
        BookInfoEntity info = new BookInfoEntity();
        info.bookId = "7";
        info.title = "Walden";
        info.defaultQuestionId = 4242L;
        BookDeskDynamicView answers = new BookDeskDynamicView(activity);
        answers.bindBook(info.fillBookState(null));
        show(answers);

        answers.findViewById(R.id.tv_post_first).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnswerListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(4242L, opened.getLongExtra("extra_question_id", 0));
    }

    @Test
    public void postFirstAnswerDoesNothingForABookWithoutQuestion() {
        BookDeskDynamicView answers = new BookDeskDynamicView(activity);
        answers.bindBook(book("8", "Emma", 0f));
        show(answers);

        answers.findViewById(R.id.tv_post_first).performClick();

        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void timePopupListsWelfareThatOpensItsLinkAndBuyOpensPurchase() {
        BookDeskTimePopup popup = new BookDeskTimePopup(activity);
        popup.showWelfare(Arrays.asList(new BannerEntity("Free week", null, "nesnailreader://bookdetail?bookId=3"),
                new BannerEntity("Coins", null, "nesnailreader://bookdetail?bookId=4")));
        View content = popup.popupWindow.getContentView();
        LinearLayout welfare = (LinearLayout) content.findViewById(R.id.ll_welffare_container);

        assertEquals(2, welfare.getChildCount());
        assertEquals("Coins", ((TextView) welfare.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        welfare.getChildAt(1).performClick();
        assertEquals("4", shadowOf(activity).getNextStartedActivity().getStringExtra("book_id"));

        content.findViewById(R.id.bt_time_buy).performClick();
        assertEquals(ReadTimeBuyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
