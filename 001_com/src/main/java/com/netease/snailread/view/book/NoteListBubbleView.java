package com.netease.snailread.view.book;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.netease.snailread.R;
import com.netease.snailread.adapter.PageNoteListAdapter;
import com.netease.snailread.book.model.BookTag;

import java.util.List;

/**
 * Bubble listing the notes of a spot of the page when several notes share it. A tap on a note goes
 * to the tag click listener (through {@link BubbleTagListener}).
 */
public class NoteListBubbleView extends FrameLayout {

    public interface OnTagClickListener {
        void onTagClick(BookTag tag);
    }

    OnTagClickListener onTagClickListener;
    private final PageNoteListAdapter adapter;

    public NoteListBubbleView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.book_text_note_pop_bg);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PageNoteListAdapter(context);
        adapter.setOnActionListener(new BubbleTagListener(this));
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public void setNotes(List<BookTag> notes) {
        adapter.setData(notes);
        adapter.notifyDataSetChanged();
    }
}
