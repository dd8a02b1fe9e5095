/*
 * Shows one picked book excerpt while a moment is being composed. Until something is picked, an
 * add button is shown; after that, the selected text appears, plus the note text unless only the
 * mark was chosen. openBookNoteList starts BookNoteListActivity for a result. onActivityResult
 * stores the returned BookTag and mark-only flag, redraws the card and asks a SendMomentsActivity
 * host to recheck its send button. clearBookNote reverses a pick, and loadItems hands the current
 * BookTag, or null, to whoever calls it through the base fragment.
 */
package com.netease.snailread.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.BookNoteListActivity;
import com.netease.snailread.activity.SendMomentsActivity;
import com.netease.snailread.book.model.BookTag;

/**
 * Book note fragment for moment publishing
 */
public class MomentsAddBookNoteFragment extends BaseMomentsFragment {

    private View rootView;

    private View addBookNoteLayout;
    private View contentLayout;
    private View deleteView;
    private TextView bookNoteText;
    private TextView bookContentText;
    private View bookNoteLayout;

    /**
     * Current pick. While it is null, updateBookNoteView leaves the views alone, so the add button
     * stays. setBookTag only stores the value, so the card shows it at the next onCreateView.
     */
    private BookTag bookTag;

    /**
     * True when the result asked for the excerpt only. The note row then stays hidden even if
     * markText has text.
     */
    private boolean markOnly = false;

    /**
     * One listener instance, built with this fragment, receives clicks from all five views wired
     * in onCreateView.
     */
    private View.OnClickListener clickListener = new MomentsAddBookNoteClickListener(this);

    @Override
    public Object loadItems() {
        // Returns the current pick, or null when none is held.
        return getBookTag();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_moments_add_book_note, container, false);
        addBookNoteLayout = rootView.findViewById(R.id.ll_add_book_note);
        contentLayout = rootView.findViewById(R.id.rl_content);
        deleteView = rootView.findViewById(R.id.iv_delete);
        bookContentText = (TextView) rootView.findViewById(R.id.tv_book_content);
        bookNoteText = (TextView) rootView.findViewById(R.id.tv_book_note);
        bookNoteLayout = rootView.findViewById(R.id.linearLayout_book_note);

        //click listener
        addBookNoteLayout.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        deleteView.setOnClickListener(clickListener);
        bookContentText.setOnClickListener(clickListener);
        bookNoteText.setOnClickListener(clickListener);

        //update text if need
        updateBookNoteView();
        return rootView;
    }

    final void openBookNoteList() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), BookNoteListActivity.class);
        // This request code must match the one checked in onActivityResult, or the returned pick
        // is ignored.
        startActivityForResult(intent, 4000);
        // Called right after startActivityForResult so the animation applies to the transition
        // just started.
        getActivity().overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.base_stay_orig);
    }

    private void updateBookNoteView() {
        // A null tag changes no view. Going back to the add button happens only in clearBookNote.
        if (bookTag != null) {
            addBookNoteLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            bookContentText.setText(bookTag.selectText);
            // Example: with markOnly false and markText holding text, the note row shows that
            // text; with markOnly true, or markText null or empty, the row is hidden.
            if (!markOnly && !TextUtils.isEmpty(bookTag.markText)) {
                bookNoteLayout.setVisibility(View.VISIBLE);
                bookNoteText.setText(bookTag.markText);
            } else {
                bookNoteLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets both bookTag and markOnly together so that a later pick starts clean. The send button
     * state is updated after the layout switches back to the add button.
     */
    final void clearBookNote() {
        bookTag = null;
        addBookNoteLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        markOnly = false;
        // Only a SendMomentsActivity host is told about the change. Under any other activity the
        // fragment only changes its own views.
        if (getActivity() instanceof SendMomentsActivity) {
            ((SendMomentsActivity) getActivity()).updateSendEnabled();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results and other request codes leave the current pick and views untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == 4000) {
            // A result without this extra yields a null tag, and updateBookNoteView then changes
            // nothing.
            bookTag = data.getParcelableExtra("result_insert_note");
            // When the flag is absent it is false, so the note row shows whenever markText has
            // text.
            markOnly = data.getBooleanExtra("result_insert_mark_only", false);
            updateBookNoteView();
            if (getActivity() instanceof SendMomentsActivity) {
                ((SendMomentsActivity) getActivity()).updateSendEnabled();
            }
        }
    }

    public BookTag getBookTag() {
        return bookTag;
    }

    public void setBookTag(BookTag bookTag) {
        this.bookTag = bookTag;
    }

    @Override
    public void setLoading(boolean loading) {
        // While loading is true the delete icon ignores taps, so the pick cannot be cleared
        // through it.
        deleteView.setClickable(!loading);
    }

    public boolean isMarkOnly() {
        return markOnly;
    }
}
