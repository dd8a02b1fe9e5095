/*
 * A popup menu for the account manager screen with three rows, all wired to the activity's shared
 * click listener. The PopupMenu constructor inflates the content and calls onContentInflated,
 * which labels the rows. After that, this constructor hides the first row and the view with id
 * ppw_first_line when bind options are not shown.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.view.PopupMenu;

class AccountManagerPopupWindow extends PopupMenu {

    final AccountManagerActivity activity;
    /**
     * When false, the first menu row and the ppw_first_line view are hidden, so only the second
     * and third rows stay visible.
     */
    final boolean showBindOptions;

    AccountManagerPopupWindow(AccountManagerActivity activity, Context context, int width, int height, boolean showBindOptions) {
        super(context, width, height);
        this.activity = activity;
        this.showBindOptions = showBindOptions;
        // set after the content was inflated by the super constructor
        if (!showBindOptions) {
            menuContainer.findViewById(R.id.ppw_three_one).setVisibility(View.GONE);
            menuContainer.findViewById(R.id.ppw_first_line).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onContentInflated(View contentView) {
        // runs inside the super constructor, before the field is set: the activity is the context
        AccountManagerActivity activity = (AccountManagerActivity) context;
        // All three rows share one listener, so the activity must tell them apart by view id.
        contentView.findViewById(R.id.ppw_three_one).setOnClickListener(activity.onClickListener);
        contentView.findViewById(R.id.ppw_three_two).setOnClickListener(activity.onClickListener);
        contentView.findViewById(R.id.ppw_three_three).setOnClickListener(activity.onClickListener);
        TextView text1 = ((TextView) contentView.findViewById(R.id.ppw_three_text_one));
        // The first row's label depends on activity.resetPassword: it shows the repassword string
        // when true and the set-password string otherwise.
        text1.setText(activity.getText(activity.resetPassword ?
                R.string.ui_account_manager_activity_ppw_repassword :
                R.string.ui_account_manager_activity_ppw_set_password));
        TextView text2 = ((TextView) contentView.findViewById(R.id.ppw_three_text_two));
        text2.setText(activity.getText(R.string.ui_account_manager_activity_ppw_nubind));
        TextView text3 = ((TextView) contentView.findViewById(R.id.ppw_three_text_three));
        text3.setText(activity.getText(R.string.ui_account_manager_activity_ppw_cancel));
    }

    @Override
    protected int getAnimationStyle() {
        // The show and dismiss animation comes from the AnimationPopup style.
        return R.style.AnimationPopup;
    }
}
