/*
 * Click handler that empties the account field and gives it focus; it does nothing while the
 * activity has no account field.
 */
package com.netease.snailread.activity;

import android.view.View;

class ClearPasswordClickListener implements View.OnClickListener {
    final URSLoginActivity activity;

    ClearPasswordClickListener(URSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.accountInput != null) {
            activity.accountInput.setText("");
            activity.accountInput.requestFocus();
        }
    }
}
