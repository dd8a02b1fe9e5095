/*
 * Saves the shake-feedback switch and applies it at once. The preference is written first. Then
 * the hosting activity, if it is a BaseActivity, registers or unregisters its sensor to match.
 */
package com.netease.snailread.fragment;

import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;

import com.netease.snailread.R;
import com.netease.snailread.activity.BaseActivity;
import com.netease.snailread.prefs.AppPreferences;

class ShakeFeedbackSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final UserLeftMenuFragment userLeftMenuFragment;
    ShakeFeedbackSwitchListener(UserLeftMenuFragment userLeftMenuFragment) {
        this.userLeftMenuFragment = userLeftMenuFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the switch_shake_feedback id is handled; a change from any other button falls
        // through and is ignored.
        switch (buttonView.getId()) {
            case R.id.switch_shake_feedback:
                AppPreferences.setOpenShakeFeedback(isChecked);
                FragmentActivity activity = userLeftMenuFragment.getActivity();
                // getActivity may return null while the fragment is detached; in that case the
                // preference is still saved but no sensor call is made.
                if (activity != null && activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    if (isChecked) {
                        baseActivity.registerSensor();
                    } else {
                        baseActivity.unregisterSensor();
                    }
                }
                break;
        }
    }
}
