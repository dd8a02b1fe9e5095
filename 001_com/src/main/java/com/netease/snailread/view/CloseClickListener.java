/*
 * Handles taps on the left-time popup's close icon by recording an analytics event and dismissing
 * the popup; no listener is told.
 */
package com.netease.snailread.view;

import android.view.View;

import com.netease.snailread.analytics.EventTracker;

class CloseClickListener implements android.view.View.OnClickListener {

   final LeftTimePopup popup;

   CloseClickListener(LeftTimePopup leftTimePopup) {
      popup = leftTimePopup;
   }

   @Override
   public void onClick(View view) {
      EventTracker.logEvent("", new String[0]);
      popup.dismiss();
   }
}
