/*
 * Flips the privacy check box when its row is clicked, and does nothing while the box is null.
 */
package com.netease.snailread.activity;

import android.view.View;

class BookListEditToggleListener implements View.OnClickListener {
   private final BookListEditActivity activity;

   BookListEditToggleListener(BookListEditActivity activity) {
      this.activity = activity;
   }

   public void onClick(View view) {
      if(this.activity.privacyCheckBox != null) {
         this.activity.privacyCheckBox.toggle();
      }

   }
}
