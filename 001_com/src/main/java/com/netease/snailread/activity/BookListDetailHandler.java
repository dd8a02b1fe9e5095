package com.netease.snailread.activity;

import android.os.Handler;
import android.os.Message;

class BookListDetailHandler implements Handler.Callback {
   private final BookListDetailActivity activity;

   BookListDetailHandler(BookListDetailActivity activity) {
      this.activity = activity;
   }

   /**
    * Code 0 refreshes the owner view, 1 shows content and 2 reloads the list. Other codes do
    * nothing, but the message is still reported as handled.
    */
   public boolean handleMessage(Message message) {
      switch(message.what) {
      case 0:
         this.activity.queryCountStatus();
         break;
      case 1:
         this.activity.loadCommentCount();
         break;
      case 2:
         this.activity.loadBookList();
      }

      return true;
   }
}
