package com.netease.snailread.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.BuyRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager pages (the welcome guide) and the read-time purchase records, bound as their screens do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagesAndRecordsTest {

    @Test
    public void guidePagesShowTitleTextAndPicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginGuideViewPagerAdapter adapter = new LoginGuideViewPagerAdapter();
        adapter.activity = activity;
        adapter.titles = new String[]{"Read", "Share"};
        adapter.descriptions = new String[]{"Books everywhere", "Notes with friends"};
        adapter.images = new int[]{R.drawable.banner_default, R.drawable.book_review_pic_default};

        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, adapter.getCount());
        View page = findPage(pager, "Read");
        assertNotNull(page);
        assertEquals("Books everywhere", ((TextView) page.findViewById(R.id.tv_login_guide_content)).getText().toString());
        assertNotNull(((ImageView) page.findViewById(R.id.iv_login_guide_image)).getDrawable());

        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findPage(pager, "Share"));
    }

    private static View findPage(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            TextView titleView = (TextView) child.findViewById(R.id.tv_login_guide_title);
            if (titleView != null && title.equals(titleView.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    private static BuyRecord record(String id, String status) {
        BuyRecord record = new BuyRecord();
        record.category = "Read time 30 days";
        record.id = id;
        record.money = "6.00";
        record.time = "2026-12-01";
        record.status = status;
        return record;
    }

    @Test
    public void purchaseRecordsColourTheirStatusAndCopyTheirId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<BuyRecord> records = new ArrayList<>();
        records.add(record("A-1", "\u672a\u4f7f\u7528"));   // not used
        records.add(record("A-2", "\u4f7f\u7528\u4e2d"));   // in use
        records.add(record("A-3", "\u5df2\u4f7f\u7528"));   // used up
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new BuyRecordAdapter(activity, records));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, list.getAdapter().getItemCount());
        int[] colours = {R.color.activity_record_item_status_not_use, R.color.activity_record_item_status_using,
                R.color.activity_record_item_status_have_used};
        for (int i = 0; i < 3; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView status = (TextView) row.findViewById(R.id.tv_buy_status);
            assertEquals(records.get(i).status, status.getText().toString());
            assertEquals(activity.getResources().getColor(colours[i]), status.getCurrentTextColor());
            assertEquals("6.00", ((TextView) row.findViewById(R.id.tv_buy_money)).getText().toString());
        }

        TextView id = (TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_buy_id);
        assertTrue(id.performLongClick());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("A-2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
