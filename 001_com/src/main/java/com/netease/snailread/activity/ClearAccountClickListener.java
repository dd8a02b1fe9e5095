/*
 * Click handler that empties the password field and gives it focus; it does nothing while the
 * activity has no password field.
 */
package com.netease.snailread.activity;

import android.view.View;

class ClearAccountClickListener implements View.OnClickListener {
    final URSLoginActivity activity;

    ClearAccountClickListener(URSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.passwordInput != null) {
            activity.passwordInput.setText("");
            activity.passwordInput.requestFocus();
        }
    }
}
