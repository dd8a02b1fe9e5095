/*
 * Handles a tap on the list's load-more view by starting a load only when none is already running,
 * so repeat taps do not start duplicate loads.
 */
package com.netease.snailread.view;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

   final RefreshLoadMoreListView listView;

   RefreshClickListener(RefreshLoadMoreListView refreshLoadMoreListView) {
      listView = refreshLoadMoreListView;
   }

   @Override
   public void onClick(View view) {
      if(!listView.isLoadingMore()) {
         listView.loadMore();
      }

   }
}
