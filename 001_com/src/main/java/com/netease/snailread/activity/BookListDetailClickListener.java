/*
 * Routes clicks on the book list detail screen to BookListDetailActivity by view id. The avatar
 * and the user name share one action, and the retry button reloads the list.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.view.BookListMenu;

class BookListDetailClickListener implements View.OnClickListener {
   private final BookListDetailActivity activity;

   BookListDetailClickListener(BookListDetailActivity activity) {
      this.activity = activity;
   }

   public void onClick(View view) {
      switch(view.getId()) {
      case R.id.retry:
         this.activity.loadBookList();
         break;
      case R.id.iv_back:
         this.activity.finish();
         break;
      case R.id.url_image_view_user_icon:
      case R.id.tv_user_name:
         this.activity.openUserMain();
         break;
      case R.id.tv_save_book_list:
         this.activity.saveBookList();
         break;
      case R.id.layout_follow_action:
         this.activity.onFollowClick();
         break;
      case R.id.iv_edit_book_list:
         this.activity.openEdit();
         break;
      case R.id.iv_store_book_list:
         this.activity.onStoreClick();
         break;
      case R.id.iv_book_list_menu:
         // The menu is built on first use and kept. It holds activity.items, which
         // BookListDetailCallback refills in place, so it sees later loads.
         if(this.activity.bookListMenu == null) {
            this.activity.bookListMenu = new BookListMenu(this.activity, this.activity.items);
         }

         this.activity.bookListMenu.show(this.activity.contentView);
         break;
      case R.id.iv_book_list_share:
         this.activity.showShareMenu();
         break;
      case R.id.iv_book_list_comment:
         // Any exception while reading the list id is swallowed, and the comment screen then
         // simply does not open. The id is passed on as a string.
         try {
            long bookListId = this.activity.bookListWrapper.getBookList().getId();
            BookListCommentActivity.start(this.activity, String.valueOf(bookListId));
         } catch (Exception e) {
            ;
         }
      }

   }
}
