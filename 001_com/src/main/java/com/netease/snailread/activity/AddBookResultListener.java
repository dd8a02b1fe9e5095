/*
 * Turns a shelf adapter's check event into an activity result: checking a book hands its book
 * state back to the caller under "key_book_data" and closes the screen, while plain clicks do
 * nothing.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;

import com.netease.snailread.adapter.AddBooksOnShelfAdapter;
import com.netease.snailread.viewmodel.SelectBookState;

class AddBookResultListener implements AddBooksOnShelfAdapter.OnActionListener {

    final AddBookToListActivity activity;

    AddBookResultListener(AddBookToListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBookClick(SelectBookState state) {

    }

    @Override
    public void onBookCheckChanged(SelectBookState state, boolean checked) {
        // The checked flag is ignored, so unchecking a book also returns it.
        Intent intent = new Intent();
        intent.putExtra("key_book_data", state.getBookState());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

}
