package com.netease.snailread.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.book.model.BookTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Notes and their labels, bound as the page's note list does.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    static BookTag note(String markText, String... labels) {
        BookTag tag = new BookTag();
        tag.markText = markText;
        tag.labels = labels.length == 0 ? null : new ArrayList<>(Arrays.asList(labels));
        return tag;
    }

    @Test
    public void pageNotesShowTheirTextAndLabels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageNoteListAdapter adapter = new PageNoteListAdapter(activity);
        final List<BookTag> clicked = new ArrayList<>();
        adapter.setOnActionListener(new PageNoteListAdapter.OnActionListener() {
            @Override
            public void onTagClick(BookTag tag) {
                clicked.add(tag);
            }
        });
        List<BookTag> notes = new ArrayList<>();
        notes.add(note("Worth reading twice", "quote", "nature"));
        notes.add(note(null));
        adapter.setData(notes);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Worth reading twice", ((TextView) first.findViewById(R.id.tv_note_content)).getText().toString());
        ViewGroup labels = (ViewGroup) first.findViewById(R.id.layout_labels);
        assertEquals(View.VISIBLE, labels.getVisibility());
        assertEquals(2, labels.getChildCount());
        assertEquals("nature", ((TextView) labels.getChildAt(1)).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.label_fg_color_2), ((TextView) labels.getChildAt(0)).getCurrentTextColor());
        assertEquals(View.GONE, second.findViewById(R.id.tv_note_content).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.layout_labels).getVisibility());

        second.performClick();
        assertSame(notes.get(1), clicked.get(0));

        // a row bound again to a note with other labels shows only those
        notes.set(0, note("Worth reading twice", "travel"));
        list.setItemAnimator(null);
        adapter.notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, labels.getChildCount());
        assertEquals("travel", ((TextView) labels.getChildAt(0)).getText().toString());
    }
}
