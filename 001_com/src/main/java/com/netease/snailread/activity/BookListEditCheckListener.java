/*
 * Keeps the activity's isPrivate flag in step with the privacy check box, hides the soft keyboard
 * and marks the edit as changed.
 */
package com.netease.snailread.activity;

import android.widget.CompoundButton;

class BookListEditCheckListener implements CompoundButton.OnCheckedChangeListener {
   private final BookListEditActivity activity;

   BookListEditCheckListener(BookListEditActivity activity) {
      this.activity = activity;
   }

   public void onCheckedChanged(CompoundButton button, boolean checked) {
      this.activity.isPrivate = checked;
      this.activity.hideSoftInput(this.activity.rootView);
      this.activity.markDirty();
   }
}
