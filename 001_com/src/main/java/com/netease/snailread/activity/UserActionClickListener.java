/*
 * Handles the user popup's two actions. Unfollow sends cancelFollow for the popup's user and
 * stores the id in the activity's followRequestId, which BookListDetailCallback's unfollow
 * handlers match. Cancel only dismisses.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;

import java.util.ArrayList;
import java.util.List;

class UserActionClickListener implements View.OnClickListener {
   private final UserActionPopup popup;

   UserActionClickListener(UserActionPopup popup) {
      this.popup = popup;
   }

   public void onClick(View view) {
      switch(view.getId()) {
      case R.id.ppw_three_two:
         // cancelFollow takes a list, so the single user id is wrapped in a one-item list.
         List<String> userIds = new ArrayList<>();
         userIds.add(this.popup.userId);
         this.popup.activity.followRequestId = DataRepository.getInstance().cancelFollow(userIds);
         this.popup.dismiss();
         break;
      case R.id.ppw_three_three:
         this.popup.dismiss();
      default:
      }
   }
}
