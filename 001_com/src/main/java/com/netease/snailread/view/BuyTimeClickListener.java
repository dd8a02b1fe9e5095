/*
 * Handles taps on the left-time popup's buy-time text: records an analytics event, then hands the
 * tapped view to the popup's listener if one is set.
 */
package com.netease.snailread.view;

import android.view.View;

import com.netease.snailread.analytics.EventTracker;

class BuyTimeClickListener implements android.view.View.OnClickListener {

   final LeftTimePopup popup;

   BuyTimeClickListener(LeftTimePopup leftTimePopup) {
      popup = leftTimePopup;
   }

   @Override
   public void onClick(View view) {
      EventTracker.logEvent("", new String[0]);
      if(popup.listener != null) {
         popup.listener.onClick(view);
      }

   }
}
