/*
 * Listens to a length-limit watcher on an edit field. Going over the limit shows the max-length
 * prompt filled with maxLength, and any change, over or under, marks the edit as changed.
 */
package com.netease.snailread.activity;

import com.netease.snailread.R;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.misc.LengthLimitWatcher;

class BookListEditTextLengthListener implements LengthLimitWatcher.OnLengthChangedListener {
   private final BookListEditActivity activity;

   BookListEditTextLengthListener(BookListEditActivity activity) {
      this.activity = activity;
   }

   public void onLengthChanged(int maxLength, boolean exceeded) {
      if(exceeded) {
         ToastUtils.showToast(this.activity, String.format(this.activity.getString(R.string.activity_booklist_edit_max_length_prompt), new Object[]{Integer.valueOf(maxLength)}));
      }

      this.activity.markDirty();
   }
}
