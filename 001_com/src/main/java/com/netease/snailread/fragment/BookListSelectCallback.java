/*
 * Handles item taps from a ThreeItemPopup shown for one wrapped book list. Position 1 sends a
 * delete request for that list's id and records it in the fragment's pendingDeletes. Every other
 * position, and a null wrapper or book list, does nothing.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.BLEntity;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.view.ThreeItemPopup;

import java.util.ArrayList;
import java.util.List;

class BookListSelectCallback implements ThreeItemPopup.OnItemClickListener{

    final BookListManagerFragment bookListFragment;

    final BLWrapper wrapper;

    BookListSelectCallback(BookListManagerFragment fragment,BLWrapper book){
        bookListFragment = fragment;
        wrapper = book;
    }

    @Override
    public void onItemClick(int position) {
        switch (position) {
            case 1:
                if (wrapper != null) {
                    BLEntity bookList = wrapper.getBookList();
                    if (bookList != null) {
                        List<String> ids = new ArrayList<String>();
                        // The numeric id is sent as its string form, in a list holding that one
                        // id.
                        ids.add(""+bookList.getBookListId());
                        int taskId = DataRepository.getInstance().requestDeleteRecommends(ids);
                        // The id returned by DataRepository is the key, so the pending entry maps
                        // that request to the book list it removes.
                        bookListFragment.pendingDeletes.put(taskId, bookList.getBookListId());
                    }
                }
                break;
            default:
                break;
        }
    }
}
