package com.netease.snailread.view.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.netease.snailread.book.group.TagGroup;
import com.netease.snailread.book.model.BookTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The notes grid of a book: notes grouped by chapter, a header row before each group, and a tap on
 * a note cell gives that note.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteGridLayoutTest {

    private static BookTag note(long id, String chapter) {
        BookTag tag = new BookTag();
        tag.tagId = id;
        tag.beginTitle = chapter;
        return tag;
    }

    @Test
    public void notesAreGroupedAndATapGivesTheNote() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoteGridLayout grid = new NoteGridLayout(activity);
        activity.setContentView(grid);
        grid.setColumns(2, false, true);
        List<TagGroup> groups = new ArrayList<>();
        groups.add(new TagGroup("Chapter 1", new ArrayList<>(Arrays.asList(note(11, "Chapter 1"), note(12, "Chapter 1"), note(13, "Chapter 1"))), TagGroup.GroupType.ByChapter));
        groups.add(new TagGroup("Chapter 2", new ArrayList<>(Arrays.asList(note(21, "Chapter 2"))), TagGroup.GroupType.ByChapter));
        final List<Long> tapped = new ArrayList<>();
        grid.setOnItemClickListener(new NoteGridLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, TagGroup group, BookTag note, int column) {
                tapped.add(note.tagId);
            }
        });
        grid.setNotes(groups, -1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();

        // placeholder, header, 3 notes, header, 1 note
        assertEquals(7, grid.adapter.getItemCount());
        assertNull(grid.adapter.getNoteAt(1));
        assertEquals(12L, grid.adapter.getNoteAt(3).tagId);
        assertEquals(21L, grid.adapter.getNoteAt(6).tagId);
        assertEquals("Chapter 2", grid.adapter.getNoteGroupAt(5).getLabel());
        assertEquals(Arrays.asList(11L, 12L, 13L, 21L), grid.getNoteIdsInOrder());

        View cell = grid.recyclerView.getLayoutManager().findViewByPosition(3);
        assertNotNull(cell);
        cell.performClick();
        assertEquals(Arrays.asList(12L), tapped);
    }
}
