package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.entity.BLIBaseRemark;
import com.netease.snailread.entity.BLITextRemark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Jobs: the recommendation editor returns its text as remarks, a book review opens by its id from
 * the back-end stand-in, the reading time-out page reports back, and the event-bus test screen
 * shows the time it posts.
 */
@RunWith(RobolectricTestRunner.class)
public class OldVersionEditorsTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        // a reading-time manager of the test's own: no free-time quota or time left from another test
        ReadTimeManager.getInstance().release();
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void recommendationTextComesBackAsATextRemark() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditRecommendActivity.class).putExtra("book_id", "1001");
        EditRecommendActivity activity = Robolectric.buildActivity(EditRecommendActivity.class, intent).setup().get();
        activity.editText.setText("  A book for long nights.  ");
        activity.onRightClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1001", result.getStringExtra("res_book_id"));
        ArrayList<BLIBaseRemark> remarks = result.getParcelableArrayListExtra("res_book_remarks");
        assertEquals(1, remarks.size());
        assertEquals("A book for long nights.", ((BLITextRemark) remarks.get(0)).getContent());
    }

    @Test
    public void emptyRecommendationReturnsNoRemarks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditRecommendActivity.class).putExtra("book_id", "1001");
        EditRecommendActivity activity = Robolectric.buildActivity(EditRecommendActivity.class, intent).setup().get();
        activity.onRightClick();
        assertEquals(null, shadowOf(activity).getResultIntent().getParcelableArrayListExtra("res_book_remarks"));
    }

    @Test
    public void reviewDetailLoadsTheReviewById() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReviewDetailActivity.class).putExtra("bookreview_id", 4001L);
        final BookReviewDetailActivity activity = Robolectric.buildActivity(BookReviewDetailActivity.class, intent).setup().get();
        waitFor(() -> activity.bookReviewWrapper != null);
        assertEquals("On keeping a light", activity.bookReviewWrapper.getReview().getTitle());
        assertEquals("On keeping a light", ((TextView) activity.findViewById(R.id.tv_review_title)).getText().toString());
    }

    @Test
    public void timeoutPageShowsProgressAndBackCancels() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookTimeoutActivity.class)
                .putExtra("book_id", "1001").putExtra("read_progress", 0.1234f);
        BookTimeoutActivity activity = Robolectric.buildActivity(BookTimeoutActivity.class, intent).setup().get();
        assertEquals("12.34%", ((TextView) activity.findViewById(R.id.tv_read_progress)).getText().toString());
        assertFalse(activity.findViewById(R.id.tv_get_freetime).isShown());
        activity.findViewById(R.id.ll_bar_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void busTestScreenShowsThePostedTime() {
        TestViewBaseActivity activity = Robolectric.buildActivity(TestViewBaseActivity.class).setup().get();
        long before = System.currentTimeMillis();
        activity.contentView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = activity.contentView.getText().toString();
        assertNotNull(shown);
        assertTrue(Long.parseLong(shown) >= before);
    }
}
