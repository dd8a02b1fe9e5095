/*
 * Feed card whose attachment is a SimpleNoteView showing a book note's marked text and remark,
 * with a paper flag taken from the note's book. setConfig passes ellipsize limits to the note view
 * through applyAttachConfig, and bind fills it through bindAttachment. The limits take effect when
 * the text is next set, so they apply from the following bind on. Clicking the note goes through
 * NoteClickListener.
 */
package com.netease.snailread.view.dynamics;

import android.content.Context;
import android.view.View;

import com.netease.snailread.entity.BookNoteEntity;
import com.netease.snailread.entity.BookNoteRecommendWrapper;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.RecommendWrapper;

public class DynamicNoteView extends DynamicBaseView {
    // 书摘View
    protected SimpleNoteView noteView;

    public DynamicNoteView(Context context) {
        super(context);
    }

    @Override
    protected void bindAttachment(RecommendWrapper wrapper) {
        if (wrapper == null || !(wrapper instanceof BookNoteRecommendWrapper)) {
            return;
        }

        BookNoteRecommendWrapper recommendWrapper = (BookNoteRecommendWrapper)wrapper;
        if (recommendWrapper == null) {
            return;
        }

        BookNoteEntity entity = recommendWrapper.getBookNote();
        if (entity != null && noteView != null) {
            noteView.setSelection(entity.markText);
            noteView.setNoteContent(entity.remark);
        }
        // Reset to false first so a previous paper book's flag does not remain when the new
        // wrapper has no book info.
        noteView.setIsPaperNote(false);

        BookWrapper bookWrapper = recommendWrapper.getBookWrapper();
        if (bookWrapper != null && bookWrapper.getBookInfo() != null) {
            noteView.setIsPaperNote(bookWrapper.getBookInfo().isPaperBook());
        }
    }

    @Override
    protected View createAttachView() {
        noteView = new SimpleNoteView(getContext());
        noteView.setRoundCornerBg(true);
        noteView.setOnClickListener(new NoteClickListener(this));
        return noteView;
    }

    @Override
    protected void applyAttachConfig(DynamicDisplayConfig config) {
        if (config != null && noteView != null) {
            // Zero leaves the note view's current limit; SimpleNoteView stores negative values as
            // no limit.
            if (config.selectionEllipsize != 0) {
                noteView.setSelectionEllipsize(config.selectionEllipsize);
            }
            if (config.contentEllipsize != 0) {
                noteView.setContentEllipsize(config.contentEllipsize);
            }
        }
    }
}
