package com.netease.snailread.activity;

import com.netease.snailread.view.book.ShareMenuPopupWindow;

class BookListDetailTabListener implements ShareMenuPopupWindow.OnItemClickedListener {
   private final BookListDetailActivity activity;

   BookListDetailTabListener(BookListDetailActivity activity) {
      this.activity = activity;
   }

   /**
    * The chosen index is stored on the activity first, because doShare reads it from
    * there.
    */
   public void onItemClicked(int index) {
      this.activity.shareType = index;
      this.activity.doShare();
   }
}
