package com.netease.snailread.activity;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.ThreeItemPopup;

import java.util.List;

class BookListPickListener implements ThreeItemPopup.OnItemClickListener {
   private final BookListDetailActivity activity;
   private final List items;

   BookListPickListener(BookListDetailActivity activity, List items) {
      this.activity = activity;
      this.items = items;
   }

   /**
    * Only position 1 acts. Its request id goes into removeRequestId, so onDeleteBookListSuccess
    * treats the result as un-storing the list.
    */
   public void onItemClick(int position) {
      switch(position) {
      case 1:
         this.activity.removeRequestId = DataRepository.getInstance().deleteBookLists(this.items);
      default:
      }
   }
}
