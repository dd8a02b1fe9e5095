package com.netease.snailread.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.view.PopupMenu;

/**
 * User popup: item two unfollows userId and item three only closes. The first text is a title with
 * no click listener.
 */
class UserActionPopup extends PopupMenu {
   final BookListDetailActivity activity;
   final String userId;

   UserActionPopup(BookListDetailActivity activity, Context context, int width, int height, String userId) {
      super(context, width, height);
      this.activity = activity;
      this.userId = userId;
   }

   protected int getAnimationStyle() {
      return 0;
   }

   /**
    * Both clickable items share one listener that switches on the view id. This runs inside the super
    * constructor, before the activity field is set: the texts come from the context, which is the activity.
    */
   protected void onContentInflated(View contentView) {
      UserActionClickListener listener = new UserActionClickListener(this);
      contentView.findViewById(R.id.ppw_three_two).setOnClickListener(listener);
      contentView.findViewById(R.id.ppw_three_three).setOnClickListener(listener);
      TextView titleView = (TextView)contentView.findViewById(R.id.ppw_three_text_one);
      titleView.setText(context.getText(R.string.user_popup_title));
      // setTextSize(float) takes scaled pixels (sp), so this is 15sp.
      titleView.setTextSize(15.0F);
      TextView unfollowView = (TextView)contentView.findViewById(R.id.ppw_three_text_two);
      unfollowView.setText(context.getText(R.string.user_popup_unfollow));
      // The unfollow entry gets its own colour to set it apart from the title and cancel entries.
      unfollowView.setTextColor(context.getResources().getColor(R.color.user_ppw_unfollow_text));
      ((TextView)contentView.findViewById(R.id.ppw_three_text_three)).setText(context.getText(R.string.user_popup_cancel));
   }
}
