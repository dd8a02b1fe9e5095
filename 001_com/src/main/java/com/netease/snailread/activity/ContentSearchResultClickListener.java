/*
 * Returns a clicked text hit to the caller. The view's tag must be the TextSearchInfo, whose
 * chapter and page index are added to the launching intent; that intent is then set as the OK
 * result before the screen finishes.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.netease.snailread.book.model.TextSearchInfo;

class ContentSearchResultClickListener implements View.OnClickListener {
    final ContentSearchActivity activity;
    ContentSearchResultClickListener(ContentSearchActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(View v) {
        TextSearchInfo info = (TextSearchInfo) v.getTag();
        Intent intent = activity.getIntent();
        // the reader opens the hit's chapter at its paragraph
        intent.putExtra("res_search_chapter", info.chapterId);
        intent.putExtra("res_search_pos", info.pageIndex);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
