package com.netease.snailread.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.GroupWrapRecyclerViewBaseAdapter;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.viewmodel.SelectBookState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The book desk's shelf, bound as its screen does: books in a three-column grid, selected in edit
 * mode.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDeskTest {

    static SelectBookState book(String id, String title) {
        BookState state = new BookState();
        state.bookId = id;
        state.title = title;
        return new SelectBookState(state, false, false);
    }

    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 3000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shelfGridSelectsBooksInEditModeAndRemovesThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookShelfAdapter adapter = new BookShelfAdapter(activity, R.layout.view_book_shelf_item);
        final List<String> events = new ArrayList<>();
        adapter.setOnActionListener(new BookShelfAdapter.OnBookActionListener() {
            @Override
            public void onBookClicked(SelectBookState book) {
                events.add("open " + book.getBookState().title);
            }

            @Override
            public void onBookCheckChanged(SelectBookState book, boolean checked) {
                events.add((checked ? "check " : "uncheck ") + book.getBookState().title);
            }
        });
        List<SelectBookState> books = new ArrayList<>(Arrays.asList(book("1", "Dune"), book("2", "Emma"),
                book("3", "Ulysses"), book("4", "Walden")));
        adapter.setData(books);
        RecyclerView list = new RecyclerView(activity);
        GridLayoutManager grid = new GridLayoutManager(activity, 3);
        list.setLayoutManager(grid);
        list.setAdapter(adapter);
        layout(list);

        View dune = list.findViewHolderForAdapterPosition(0).itemView;
        View walden = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Dune", ((TextView) dune.findViewById(R.id.tv_book_title)).getText().toString());
        // three to a row: the fourth book starts the second row
        assertEquals(dune.getLeft(), walden.getLeft());
        assertTrue(walden.getTop() > dune.getTop());
        assertEquals(View.GONE, dune.findViewById(R.id.cb_check).getVisibility());
        dune.performClick();
        assertEquals("open Dune", events.get(0));

        adapter.setEditMode(true);
        layout(list);
        CheckBox emmaCheck = (CheckBox) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_check);
        assertEquals(View.VISIBLE, emmaCheck.getVisibility());
        emmaCheck.setPressed(true);
        emmaCheck.performClick();
        assertEquals("check Emma", events.get(1));
        assertTrue(books.get(1).isChecked());
        // a check set while binding is not a user's choice and is not reported
        adapter.notifyItemChanged(1);
        layout(list);
        assertEquals(2, events.size());

        adapter.removeBooks(Arrays.asList(books.get(1), books.get(3)));
        layout(list);
        assertEquals(2, adapter.getItemCount());
        assertSame(books.get(1), list.findViewHolderForAdapterPosition(1).itemView.getTag());
        assertEquals("Ulysses", books.get(1).getBookState().title);
    }

    /** Adding books to the shelf: books grouped under titles, checked across groups by book id. */
    @Test
    public void groupedBooksAreCheckedTogetherByBookId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AddBooksOnShelfAdapter adapter = new AddBooksOnShelfAdapter(activity, R.layout.list_item_group_item_book_shelf,
                R.layout.list_item_group_title_book_shelf);
        final List<String> events = new ArrayList<>();
        adapter.addOnActionListener(new AddBooksOnShelfAdapter.OnActionListener() {
            @Override
            public void onBookClick(SelectBookState book) {
                events.add("open " + book.getBookState().title);
            }

            @Override
            public void onBookCheckChanged(SelectBookState book, boolean checked) {
                events.add((checked ? "check " : "uncheck ") + book.getBookState().title);
            }
        });
        List<GroupWrapRecyclerViewBaseAdapter.BookGroup<SelectBookState, String>> groups = new ArrayList<>();
        groups.add(new GroupWrapRecyclerViewBaseAdapter.BookGroup<>(
                new ArrayList<>(Arrays.asList(book("1", "Dune"), book("2", "Emma"))), "Reading"));
        groups.get(0).getItem(0).getBookState().authors = new ArrayList<>(Arrays.asList("Herbert"));
        groups.add(new GroupWrapRecyclerViewBaseAdapter.BookGroup<>(
                new ArrayList<>(Arrays.asList(book("2", "Emma"))), "Recent"));
        adapter.setGroups(groups);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 3));
        list.setAdapter(adapter);
        layout(list);

        // Reading, Dune, Emma, Recent, Emma
        assertEquals(5, adapter.getItemCount());
        assertEquals("Reading", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_group_title)).getText().toString());
        assertEquals("Recent", ((TextView) list.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.tv_group_title)).getText().toString());
        // title rows take the whole width of the grid
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(3));

        // a click on a row toggles its box; the same book in the other group is checked too
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        layout(list);
        assertEquals("check Emma", events.get(0));
        assertTrue(groups.get(1).getItem(0).isChecked());
        assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.cb_check)).isChecked());

        // a row bound again to a book without authors shows no author
        TextView author = (TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_book_author);
        assertEquals("Herbert", author.getText().toString());
        groups.get(0).getItem(0).getBookState().authors = null;
        list.setItemAnimator(null);
        adapter.notifyItemChanged(1);
        layout(list);
        assertEquals("", author.getText().toString());
    }
}
