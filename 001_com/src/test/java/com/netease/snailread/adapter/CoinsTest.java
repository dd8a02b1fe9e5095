package com.netease.snailread.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapLoadingMoreAdapter;
import com.netease.snailread.adapter.coins.CanExchangeBookAdapter;
import com.netease.snailread.entity.AuthorEntity;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.BuyRecord;
import com.netease.snailread.listener2.OnItemClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Coins: the books that coins buy and the purchase records, bound as their screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    private static RecyclerView show(Activity activity, RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static BookWrapper book(String title, int costCoins, String... authors) {
        BookInfoEntity info = new BookInfoEntity();
        info.title = title;
        info.costCoins = costCoins;
        BookWrapper wrapper = new BookWrapper();
        wrapper.setBookInfo(info);
        if (authors.length > 0) {
            AuthorEntity[] entities = new AuthorEntity[authors.length];
            for (int i = 0; i < authors.length; i++) {
                entities[i] = new AuthorEntity();
                entities[i].name = authors[i];
            }
            wrapper.setAuthors(entities);
        }
        return wrapper;
    }

    @Test
    public void exchangeListShowsPriceAndAuthorsUnderItsHeader() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<BookWrapper> books = new ArrayList<>();
        books.add(book("Walden", 1250, "Thoreau", "Ed."));
        books.add(book("Unknown", 99));
        books.add(book("Anonymous", 500));
        books.get(2).setAuthors(new AuthorEntity[0]);
        CanExchangeBookAdapter adapter = new CanExchangeBookAdapter(activity, books);
        final Object[] clicked = new Object[2];
        adapter.setOnRecyclerViewItemClickListener(new OnItemClickListener<BookWrapper>() {
            @Override
            public void onItemClick(View view, int position, BookWrapper data) {
                clicked[0] = position;
                clicked[1] = data;
            }
        });
        WrapLoadingMoreAdapter<CanExchangeBookAdapter> wrapper = new WrapLoadingMoreAdapter<>(activity, adapter);
        RecyclerView list = show(activity, wrapper);
        wrapper.showLoadingMore();

        // header, three books, load-more footer
        assertEquals(5, wrapper.getItemCount());
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Walden", text(first, R.id.tv_title));
        assertEquals("Thoreau,Ed.", text(first, R.id.tv_author));
        assertEquals("12.50", text(first, R.id.tv_price));
        View second = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(activity.getString(R.string.search_author_null), text(second, R.id.tv_author));
        assertEquals("0.99", text(second, R.id.tv_price));
        assertNull(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title));
        // an empty author list reads as no author; the row's price is set as well
        list.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        View third = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(activity.getString(R.string.search_author_null), text(third, R.id.tv_author));
        assertEquals("5.00", text(third, R.id.tv_price));

        second.findViewById(R.id.btn_exchange).performClick();
        assertEquals(1, clicked[0]);
        assertSame(books.get(1), clicked[1]);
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
        RecyclerView list = show(activity, new BuyRecordAdapter(activity, records));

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

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
