/*
 * Turns a tapped catalog row into a note anchor. It copies the chapter into the activity's bookTag
 * and opens NoteEditActivity, adding intent extras when the activity was opened from book details.
 */
package com.netease.snailread.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.model.BookCatalog;

class CatalogItemClickListener implements AdapterView.OnItemClickListener {
    CatalogItemClickListener(SelectPaperBookCatalogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 第0条是头部

        if (position >= 1) {
            // The list position is shifted down by one to index catalogItems; for example, tapping
            // position 3 reads catalogItems.get(2).
            BookCatalog catalog = activity.catalogItems.get(position - 1);

            // Begin and end get the same chapter, so the tag spans exactly one chapter.
            activity.bookTag.beginChapterId = catalog.chapterId;
            activity.bookTag.beginChapterIndex = catalog.index;
            activity.bookTag.endChapterId = catalog.chapterId;
            activity.bookTag.endChapterIndex = catalog.index;
            activity.bookTag.beginTitle = catalog.title;

            if (activity.fromBookDetail) {
                Intent intent = new Intent();
                intent.putExtra("book_note", activity.bookTag);
                intent.putExtra("from_book_detail", activity.fromBookDetail);
                NoteEditActivity.startWithIntent(activity, intent);
            } else {
                NoteEditActivity.start(activity, activity.bookTag);
            }
        }
    }

    final SelectPaperBookCatalogActivity activity;
}
