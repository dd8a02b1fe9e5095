/*
 * Frame view that shows a note's selected text above an optional note body, plus a paper flag.
 * Line limits are stored by the ellipsize setters and only applied when setSelection or
 * setNoteContent next runs, so they must be set first. setNoteContent also hides the note body
 * whenever its text is empty, overriding the hideNote flag given to the constructor.
 */
package com.netease.snailread.view.dynamics;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.snailread.R;

public class SimpleNoteView extends FrameLayout {

    private View rootView;
    private TextView selectionView;
    private TextView noteView;
    private View noteContainer;
    private View paperFlagView;
    /**
     * 0 means no limit, in which case setSelection uses Integer.MAX_VALUE lines.
     */
    private int selectionMaxLines = 0;
    private int contentMaxLines = 0;
    /**
     * Initial visibility of the note body; replaced by each setNoteHidden call, including the one
     * inside setNoteContent.
     */
    private boolean hideNote;

    public SimpleNoteView(Context context) {
        this(context, false);
    }

    public SimpleNoteView(Context context, boolean hideNote) {
        super(context);
        this.hideNote = hideNote;
        initView();
    }

    public void setRoundCornerBg(boolean rounded) {
        // True gives the rounded drawable; false gives a plain background colour from resources.
        if (rounded) {
            rootView.setBackgroundResource(R.drawable.common_area_round_color_bg);
        } else {
            rootView.setBackgroundColor(getResources().getColor(R.color.common_area_bg_color));
        }
    }

    public void setSelectionEllipsize(int maxLines) {
        // Negative values are stored as 0, meaning unlimited; e.g. 3 keeps at most three lines
        // ending in an ellipsis once setSelection runs.
        if (maxLines > 0) {
            this.selectionMaxLines = maxLines;
        } else {
            this.selectionMaxLines = 0;
        }
    }

    public void setContentEllipsize(int maxLines) {
        if (maxLines > 0) {
            this.contentMaxLines = maxLines;
        } else {
            this.contentMaxLines = 0;
        }
    }

    private void initView() {
        // Inflated with attachToRoot false and then added with explicit MATCH_PARENT width and
        // WRAP_CONTENT height.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_attach_note, this, false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
        selectionView = (TextView) rootView.findViewById(R.id.tv_selection);
        noteView = (TextView) rootView.findViewById(R.id.tv_note);
        noteContainer = rootView.findViewById(R.id.ll_note);
        noteContainer.setVisibility(hideNote ? GONE : VISIBLE);
        paperFlagView = rootView.findViewById(R.id.view_paper_flag);
    }

    public void setSelection(String selection) {
        if (selectionView != null) {
            if (selectionMaxLines > 0) {
                selectionView.setMaxLines(selectionMaxLines);
                selectionView.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                selectionView.setMaxLines(Integer.MAX_VALUE);
            }
            selectionView.setText(selection);
        }
    }

    public void setNoteContent(String noteContent) {
        if (noteView != null) {
            // Same rule as setSelection: a positive limit truncates at the end, 0 allows any
            // number of lines.
            if (contentMaxLines > 0) {
                noteView.setMaxLines(contentMaxLines);
                noteView.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                noteView.setMaxLines(Integer.MAX_VALUE);
            }
            noteView.setText(noteContent);
        }
        // Hides the note body for null or empty text, even when the constructor asked to show it.
        setNoteHidden(TextUtils.isEmpty(noteContent));
    }

    public void setNoteHidden(boolean hidden) {
        this.hideNote = hidden;
        if (noteContainer != null) {
            noteContainer.setVisibility(hideNote ? GONE : VISIBLE);
        }
    }

    public void setIsPaperNote(boolean isPaper) {
        // No null check is needed here, because both constructors run initView, which assigns
        // paperFlagView.
        paperFlagView.setVisibility(isPaper ? VISIBLE : GONE);
    }

}
