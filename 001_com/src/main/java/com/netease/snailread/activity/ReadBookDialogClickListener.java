/*
 * Handles the buttons of the skip-progress dialog. The positive button moves the book view to the
 * remote position that ReadBookCallback stored on the activity; either button clears the
 * activity's dialog reference.
 */
package com.netease.snailread.activity;

import android.content.DialogInterface;

import com.netease.commonreader.layout.LayoutInfo;
import com.netease.log.Logger;
import com.netease.snailread.view.MessageDialog;

class ReadBookDialogClickListener
    implements MessageDialog.ButtonListener
{
    final ReadBookNewActivity activity;

    @Override
    public void onClick(int which, int id, boolean checked)
    {
        // The position sources are tried in order, jumpState first and then readingPosition;
        // ReadBookCallback sets at most one of them.
        if(which == DialogInterface.BUTTON_POSITIVE)
        {
            activity.skipProgressDialog = null;
            activity.hideRookieGuide();
            if(activity.jumpState != null)
            {
                // LayoutInfo carries the saved position: chapter id as key, chapter index as
                // startIndex, paragraph as endIndex and word as kind.
                LayoutInfo layoutInfo = new LayoutInfo();
                layoutInfo.key = activity.jumpState.chapterId;
                layoutInfo.startIndex = activity.jumpState.chapterIndex;
                layoutInfo.endIndex = activity.jumpState.paragraph;
                layoutInfo.kind = activity.jumpState.word;
                activity.bookView.jumpTo(layoutInfo);
                // Progress is recomputed from the same state, so the activity's stored progress
                // matches the jump.
                activity.currentProgress = ReadBookNewActivity.computeProgress(activity, activity.jumpState);
            } else
            if(activity.readingPosition != null)
            {
                try
                {
                    // An article-based jump that throws is logged with the article id, percent and
                    // message, and is not retried.
                    activity.bookView.jumpToArticle(activity.readingPosition.articleId, activity.readingPosition.percent);
                }
                catch(Exception exception)
                {
                    Logger.error("ReadBookNewActivity", "" + activity.readingPosition.articleId + "" + activity.readingPosition.percent + "" + exception.getMessage());
                }
            }
        } else
        if(which == DialogInterface.BUTTON_NEGATIVE)
        {
            activity.skipProgressDialog = null;
        }
    }

    ReadBookDialogClickListener(ReadBookNewActivity readBookNewActivity)
    {
        activity = readBookNewActivity;
    }
}
