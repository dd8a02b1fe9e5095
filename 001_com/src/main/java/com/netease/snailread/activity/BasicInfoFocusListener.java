/*
 * Reacts to focus moving between the basic-information fields. A field that gains focus logs an
 * analytics event chosen by its id and switches to the title color. A field that loses focus
 * switches back to the content color.
 */
package com.netease.snailread.activity;

import android.view.View;
import android.widget.EditText;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;

class BasicInfoFocusListener implements View.OnFocusChangeListener {
    final UserBasicInformationActivity activity;

    BasicInfoFocusListener(UserBasicInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Set on every focus change, gain or loss, for any view, so merely visiting a field marks
        // the form as changed.
        activity.hasChanged = true;
        // Views that are not EditText get only the hasChanged flag, so the two verified branches
        // below run only if those views are EditText instances.
        if (v instanceof EditText) {
            EditText editText = (EditText) v;
            if (hasFocus) {
                if (v.getId() == R.id.edittext_nickname) {
                    EventTracker.trackUserHomepage3_12();
                } else if (v.getId() == R.id.edittext_id) {
                    EventTracker.trackUserHomepage3_13();
                } else if (v.getId() == R.id.tv_verified) {
                    EventTracker.logEvent("", new String[] {});
                } else if (v.getId() == R.id.tv_verified_description) {
                    EventTracker.logEvent("", new String[] {});
                }
                editText.setTextColor(activity.getResources().getColor(R.color.user_basic_information_item_title));

            } else {
                editText.setTextColor(activity.getResources().getColor(R.color.user_basic_information_item_content));
            }
        }
    }
}
