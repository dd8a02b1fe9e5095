package com.netease.snailread.view.book.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.netease.snailread.R;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.skin.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's "more" menu: the first three targets share the book (WeChat friends, WeChat moments,
 * Weibo), the fourth removes the page's bookmark when the page is marked.
 */
@RunWith(RobolectricTestRunner.class)
public class BookMoreMenuTest {

    @Test
    public void shareTargetsAndTheBookmarkItemReachTheListener() {
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookMoreMenu menu = new BookMoreMenu(activity);
        activity.setContentView(menu);
        final List<String> calls = new ArrayList<>();
        menu.setOnMenuMoreListener(new BookMoreMenu.MenuMoreListener() {
            public void onBookDetailClick(String bookId) { calls.add("detail:" + bookId); }
            public void onReviewClick(BookReview review) { calls.add("review"); }
            public void onShareTargetSelected(int targetType) { calls.add("share:" + targetType); }
            public void onBookmarkToggle() { calls.add("bookmark"); }
            public void onDeleteClick() { calls.add("delete"); }
            public void onReportClick() { calls.add("report"); }
            public void onCancelClick() { calls.add("cancel"); }
            public void onMenuDismiss() { calls.add("dismiss"); }
        });
        menu.setBookMark(true);
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = (GridView) menu.findViewById(R.id.gridview_share_target);
        for (int i = 0; i < 4; i++) {
            grid.performItemClick(null, i, i);
        }
        assertEquals("[share:1, share:2, share:3, bookmark]", calls.toString());
    }
}
