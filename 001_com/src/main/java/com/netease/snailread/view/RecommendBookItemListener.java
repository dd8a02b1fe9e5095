/*
 * Handles taps on a book in the recommendation grid: passes the book to the popup's listener if
 * set, then has the popup log an analytics event for the book's position.
 */
package com.netease.snailread.view;

import com.netease.snailread.adapter.BookEndGuessLikeGridAdapter;
import com.netease.snailread.entity.BookWrapper;

class RecommendBookItemListener implements BookEndGuessLikeGridAdapter.OnItemClickListener {

   final RecommendBookPopup popup;

   RecommendBookItemListener(RecommendBookPopup recommendBookPopup) {
      popup = recommendBookPopup;
   }

   @Override
   public void onItemClick(BookWrapper book) {
      if(popup.listener != null) {
         popup.listener.onBookSelected(book);
      }

      popup.reportBookClick(book);
   }
}
