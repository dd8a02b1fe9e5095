/*
 * When a suggestion is chosen for the account field, moves focus to the password field and shows
 * its keyboard after a delay; the account text itself is not set here.
 */
package com.netease.snailread.activity;

import android.view.View;
import android.widget.AdapterView;

class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
    final URSLoginActivity activity;

    SuggestionItemClickListener(URSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.passwordInput.requestFocus();
        activity.delayShowSoftInput(activity.passwordInput);
    }
}
