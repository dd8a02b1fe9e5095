package com.netease.snailread.fragment;

import static com.netease.snailread.TestWaits.waitForWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.netease.common.AppContext;
import com.netease.snailread.activity.HomeMainActivity;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.recommend.AnswerRecommend;
import com.netease.snailread.entity.recommend.BannerRecommend;
import com.netease.snailread.entity.recommend.BookGroupRecommend;
import com.netease.snailread.entity.recommend.BookReviewRecommend;
import com.netease.snailread.entity.recommend.UserGroupRecommend;
import com.netease.snailread.prefs.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs: the home screen's tabs (HomeMainActivity), each loading its data from the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        // this test's background tasks (AsyncTask) run on a thread of their own: a task that an
        // earlier test left behind cannot hold them up, nor can this test's hold up a later one
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    private void signIn(long userId, String uuid) {
        stub.store().signIn(userId);
        UserSession.getInstance().setLoginInfo(new Account(uuid, new UserInfo(stub.store().user(userId))));
    }

    private Fragment openTab(int tab) {
        AppPreferences.setHomeType(tab);
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeMainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getUserVisibleHint() && f.isResumed()).findFirst().orElse(null);
    }

    @Test
    public void bookDeskShowsTheBooksOnTheUsersDesk() throws Exception {
        signIn(2001, "u-ansel-000000000000000000002001");
        final BookDeskFragment desk = (BookDeskFragment) openTab(2);
        // u-ansel's desk holds 1001 and 1003
        waitForWithClock(() -> desk.bookStates.size() == 2);
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("1001", "1003")),
                new java.util.HashSet<>(java.util.Arrays.asList(desk.bookStates.get(0).bookId, desk.bookStates.get(1).bookId)));
        // the covers lie over the book's answers, which only a pull uncovers
        assertTrue(desk.coverView.getParent() == desk.pullUpView);
        assertTrue(desk.dynamicView.getParent() != desk.pullUpView);
    }

    @Test
    public void bookStoreShowsTheStoresBannersAndSubjects() throws Exception {
        final BookStoreFragment store = (BookStoreFragment) openTab(1);
        // the stand-in's store page: two banners, three subjects
        waitForWithClock(() -> !store.subjectEntries.isEmpty());
        assertEquals(2, store.bannerEntries.size());
        assertEquals(3, store.subjectEntries.size());
        // a tap on the first banner opens its book; one on "Lighthouses" (after the banners and the header) its books
        android.support.v7.widget.RecyclerView list = com.netease.snailread.TestViews.findRecycler(store.getView());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.netease.snailread.R.id.iv_book_class_cover).performClick();
        assertEquals("1001", shadowOf(store.getActivity()).getNextStartedActivity().getStringExtra("book_id"));
        list.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(com.netease.snailread.R.id.iv_book_class_cover).performClick();
        android.app.Activity subject = Robolectric.buildActivity(com.netease.snailread.activity.SubjectBookActivity2.class,
                shadowOf(store.getActivity()).getNextStartedActivity()).setup().get();
        final android.support.v7.widget.RecyclerView books = com.netease.snailread.TestViews.findRecycler(subject.getWindow().getDecorView());
        waitForWithClock(() -> books.findViewHolderForAdapterPosition(1) != null && "The Lighthouse Keeper's Almanac".contentEquals(
                ((android.widget.TextView) books.findViewHolderForAdapterPosition(1).itemView.findViewById(com.netease.snailread.R.id.tv_book_title)).getText()));
    }

    @Test
    public void readTrendListsTheFollowedUsersMomentsAndARowOpensItsScreen() throws Exception {
        signIn(2001, "u-ansel-000000000000000000002001");
        final ReadTrendFragment trend = (ReadTrendFragment) openTab(0);
        // Ansel follows Ilse: her review 4002 first, then his answer 7001 and review 4001, the
        // readers to follow (Pell), the books Ilse keeps (1002) and the store's two banners
        final java.util.List<Class<?>> kinds = java.util.Arrays.asList(BookReviewRecommend.class, AnswerRecommend.class,
                BookReviewRecommend.class, UserGroupRecommend.class, BookGroupRecommend.class, BannerRecommend.class, BannerRecommend.class);
        waitForWithClock(() -> trend.items.stream().map(Object::getClass).collect(java.util.stream.Collectors.toList()).equals(kinds));
        assertEquals(1, ((AnswerRecommend) trend.items.get(1)).getQuestionType()); // the answer row's "1 answers" (its question's answer count)
        // a tap on the first row opens the review
        com.netease.snailread.TestViews.findRecycler(trend.getView()).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(trend.getActivity()).getNextStartedActivity();
        assertEquals(com.netease.snailread.activity.BookReviewDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4002L, next.getLongExtra("bookreview_id", -1));
    }

    /**
     * The answer row in the read trend list: a like raises its like count, and coming back from
     * the answer's question, which the visit has viewed once more, the row shows the question's
     * new view count.
     */
    @Test
    public void readTrendAnswerRowShowsItsLikeAndItsQuestionsNewCounts() throws Exception {
        signIn(2001, "u-ansel-000000000000000000002001");
        final ReadTrendFragment trend = (ReadTrendFragment) openTab(0);
        final android.support.v7.widget.RecyclerView list = com.netease.snailread.TestViews.findRecycler(trend.getView());
        waitForWithClock(() -> trend.items.size() > 1 && trend.items.get(1) instanceof AnswerRecommend);
        list.scrollToPosition(1);
        waitForWithClock(() -> list.findViewHolderForAdapterPosition(1) != null);
        android.view.View row = list.findViewHolderForAdapterPosition(1).itemView;
        android.widget.TextView counts = row.findViewById(com.netease.snailread.R.id.tv_review_data);
        assertEquals("5 views · 1 answers", counts.getText().toString());
        // liked by Pell before, now by Ansel too
        row.findViewById(com.netease.snailread.R.id.iv_like_count).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((android.widget.TextView) row.findViewById(com.netease.snailread.R.id.tv_like_count)).getText().toString());

        row.performClick();
        Intent question = shadowOf(trend.getActivity()).getNextStartedActivity();
        final android.app.Activity answers = Robolectric.buildActivity(com.netease.snailread.activity.AnswerListActivity.class, question).setup().get();
        final android.widget.TextView title = answers.findViewById(com.netease.snailread.R.id.tv_question);
        waitForWithClock(() -> "Who was the stranger on the supply boat?".contentEquals(title.getText()));
        answers.finish();
        shadowOf(trend.getActivity()).receiveResult(question, shadowOf(answers).getResultCode(), shadowOf(answers).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6 views · 1 answers", counts.getText().toString());
    }

    /**
     * The review rows in the read trend list show each review's views and likes: a like tap raises
     * the likes, and coming back from a review, viewed and liked there, the row shows both anew.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void readTrendReviewRowsShowTheirViewsAndTheirLikes() throws Exception {
        signIn(2001, "u-ansel-000000000000000000002001");
        final ReadTrendFragment trend = (ReadTrendFragment) openTab(0);
        final android.support.v7.widget.RecyclerView list = com.netease.snailread.TestViews.findRecycler(trend.getView());
        waitForWithClock(() -> trend.items.size() > 2 && trend.items.get(2) instanceof BookReviewRecommend
                && list.findViewHolderForAdapterPosition(0) != null);
        // Ilse's review 4002: viewed 3 times, liked by none; Ansel likes it
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        android.widget.TextView views = row.findViewById(com.netease.snailread.R.id.tv_review_data);
        android.widget.TextView likes = row.findViewById(com.netease.snailread.R.id.tv_like_count);
        assertEquals("3 views", views.getText().toString());
        row.findViewById(com.netease.snailread.R.id.iv_like_count).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 views", views.getText().toString());
        assertEquals("1", likes.getText().toString());

        // Ansel's review 4001: viewed 12 times, liked by Ilse; he opens it and likes it there too
        list.scrollToPosition(2);
        waitForWithClock(() -> list.findViewHolderForAdapterPosition(2) != null);
        row = list.findViewHolderForAdapterPosition(2).itemView;
        views = row.findViewById(com.netease.snailread.R.id.tv_review_data);
        likes = row.findViewById(com.netease.snailread.R.id.tv_like_count);
        assertEquals("12 views", views.getText().toString());
        assertEquals("1", likes.getText().toString());
        row.performClick();
        Intent review = shadowOf(trend.getActivity()).getNextStartedActivity();
        final com.netease.snailread.activity.BookReviewDetailActivity detail = Robolectric.buildActivity(
                com.netease.snailread.activity.BookReviewDetailActivity.class, review).setup().get();
        final android.support.v7.widget.RecyclerView page = detail.findViewById(com.netease.snailread.R.id.recyclerview_bookreview);
        final android.view.View footer = ((com.netease.snailread.adapter.BookReviewDetailAdapter) page.getAdapter()).getFooterView();
        final android.widget.TextView author = ((com.netease.snailread.adapter.BookReviewDetailAdapter) page.getAdapter())
                .getHeaderView().findViewById(com.netease.snailread.R.id.tv_name);
        final android.widget.TextView detailLikes = footer.findViewById(com.netease.snailread.R.id.tv_like_count);
        waitForWithClock(() -> "Ansel".contentEquals(author.getText()) && "1 likes".contentEquals(detailLikes.getText()));
        footer.findViewById(com.netease.snailread.R.id.bt_like).performClick();
        detail.finish();
        shadowOf(trend.getActivity()).receiveResult(review, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13 views", views.getText().toString());
        assertEquals("2", likes.getText().toString());
    }

    @Test
    public void userMenuShowsTheSignedInUser() throws Exception {
        signIn(2001, "u-ansel-000000000000000000002001");
        final UserLeftMenuFragment menu = (UserLeftMenuFragment) openTab(3);
        android.widget.TextView nick = (android.widget.TextView) menu.getView().findViewById(com.netease.snailread.R.id.tv_nick_name);
        waitForWithClock(() -> "Ansel".contentEquals(nick.getText()));
    }
}
