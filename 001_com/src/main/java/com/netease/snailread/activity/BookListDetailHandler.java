package com.netease.snailread.activity;

import android.os.Handler;
import android.os.Message;

class BookListDetailHandler implements Handler.Callback {
   private final BookListDetailActivity activity;

   BookListDetailHandler(BookListDetailActivity activity) {
      this.activity = activity;
   }

   /**
    * Code 0 asks whether the list is stored, 1 asks for its comment count, 2 reloads it. Others do
    * nothing, but the message is still reported as handled.
    */
   public boolean handleMessage(Message message) {
      switch(message.what) {
      case 0:
         this.activity.loadStoredState();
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
