package com.netease.snailread.fragment.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The load states every list fragment of the app shows through BaseViewFragment: an empty answer
 * shows the empty view with its text, a failed one the retry view, and a tap on retry loads again.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseViewFragmentTest {

    /** A fragment on the base, as the search result tabs are: one list as its content. */
    public static class ListFragment extends BaseViewFragment {
        int retries;

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_search_reslut_book;
        }

        @Override
        protected void onRetry() {
            retries++;
            super.onRetry();
        }
    }

    private ListFragment fragment;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new ListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View content() {
        return fragment.findView(R.id.base_content);
    }

    @Test
    public void emptyAnswerShowsEmptyViewWithText() {
        fragment.showLoading();
        fragment.showEmptyText(R.drawable.empty_users, "No users found");

        View empty = fragment.findView(R.id.load_empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No users found", ((TextView) empty.findViewById(R.id.tv_empty_text)).getText().toString());
        assertEquals(View.GONE, fragment.findView(R.id.base_activity_loading_view).getVisibility());
        assertEquals(View.GONE, content().getVisibility());
    }

    @Test
    public void failedAnswerShowsRetryAndRetryLoadsAgain() {
        fragment.showLoading();
        fragment.showError();

        View error = fragment.findView(R.id.load_error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, content().getVisibility());

        error.performClick();
        assertEquals(1, fragment.retries);
        // retrying shows the loading view again
        assertEquals(View.VISIBLE, fragment.findView(R.id.base_activity_loading_view).getVisibility());

        fragment.hideLoading();
        fragment.showContent();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, content().getVisibility());
    }
}
