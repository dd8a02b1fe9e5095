/*
 * Handles the edit screen's three-item popup. Only position 1 acts, deleting the book list, and
 * the other positions do nothing.
 */
package com.netease.snailread.activity;

import com.netease.snailread.view.ThreeItemPopup;

class BookListEditOptionListener implements ThreeItemPopup.OnItemClickListener {
   private final BookListEditActivity activity;

   BookListEditOptionListener(BookListEditActivity activity) {
      this.activity = activity;
   }

   public void onItemClick(int position) {
      switch(position) {
      case 1:
         this.activity.deleteBookList();
      default:
      }
   }
}
