package com.netease.snailread.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.GroupWrapRecyclerViewBaseAdapter.BookGroup;
import com.netease.snailread.entity.BLWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Book lists, bound as their screens do: the book list manager's lists grouped under titles.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListsTest {

    static BLWrapper list(long id, String name, int count) throws Exception {
        return new BLWrapper(new JSONObject().put("bookList",
                new JSONObject().put("bookListId", id).put("name", name).put("itemCount", count)));
    }

    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 4000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void managerGroupsListsUnderTitlesAndKeepsPositionsAcrossChanges() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookListInCategoryAdapter adapter = new BookListInCategoryAdapter(activity,
                R.layout.list_item_booklist_manager, R.layout.list_item_group_title_book_shelf);
        adapter.addHeaderView(new View(activity));
        final List<BLWrapper> clicked = new ArrayList<>();
        adapter.setOnActionListener(new BookListInCategoryAdapter.OnActionListener() {
            @Override
            public void onItemClick(BLWrapper wrapper) {
                clicked.add(wrapper);
            }

            @Override
            public void onItemLongClick(BLWrapper wrapper) {
            }
        });
        List<BookGroup<BLWrapper, String>> groups = new ArrayList<>();
        groups.add(new BookGroup<>(new ArrayList<>(Arrays.asList(list(1, "Mine", 3), list(2, "Travel", 5))), "Pinned"));
        groups.add(new BookGroup<>(new ArrayList<>(Arrays.asList(list(3, "Poems", 9))), "Others"));
        adapter.setGroups(groups);
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new GridLayoutManager(activity, 1));
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);
        layout(recycler);

        // header, Pinned, Mine, Travel, Others, Poems
        assertEquals(6, adapter.getItemCount());
        assertEquals("Pinned", text(recycler, 1, R.id.tv_group_title));
        assertEquals("Travel", text(recycler, 3, R.id.tv_name));
        assertEquals("5", text(recycler, 3, R.id.tv_count));
        assertEquals("Others", text(recycler, 4, R.id.tv_group_title));
        recycler.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertSame(groups.get(1).getItem(0), clicked.get(0));

        // a new list goes to the front of its group, just under the title row
        adapter.addWrapperToGroup("Others", list(4, "Essays", 1));
        layout(recycler);
        assertEquals("Essays", text(recycler, 5, R.id.tv_name));
        assertEquals("Poems", text(recycler, 6, R.id.tv_name));

        // removing the last list of a group takes its title row too
        adapter.removeBookListById(1);
        adapter.removeBookListById(2);
        layout(recycler);
        assertEquals(4, adapter.getItemCount());
        assertEquals("Others", text(recycler, 1, R.id.tv_group_title));
        assertEquals("Essays", text(recycler, 2, R.id.tv_name));
    }
}
