/*
 * Handles a pick from the account history popup: copies the chosen entry into the account field,
 * moves focus on to the password field with a delayed keyboard, then closes the popup.
 */
package com.netease.snailread.activity;

import android.view.View;
import android.widget.AdapterView;

class AccountItemClickListener implements AdapterView.OnItemClickListener {
    final URSLoginActivity activity;

    AccountItemClickListener(URSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used directly as an index into accountHistory, so the popup rows must follow
        // that list's order.
        activity.accountInput.setText(activity.accountHistory.get(position));
        activity.focusAndShowInput(activity.accountInput);
        activity.passwordInput.requestFocus();
        activity.delayShowSoftInput(activity.passwordInput);
        activity.accountPopup.dismiss();
    }
}
