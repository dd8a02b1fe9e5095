/*
 * Handles the settings menu's toggle switches. It finds which switch changed by comparing the view
 * with the menu's switch fields, stores the new state in the matching menu field, then tells the
 * setting listener. A switch matching none of the fields is ignored.
 */
package com.netease.snailread.view.book.menu;

import android.widget.CompoundButton;

class SettingCheckedListener implements CompoundButton.OnCheckedChangeListener{
    final BookSettingMenu menu;
    
    SettingCheckedListener(BookSettingMenu menu){
        this.menu = menu;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Compared by identity, so a switch must be the exact view held in the menu field.
        if (buttonView == menu.volumeSwitch) {
            // Stored even with no listener, so the menu's field stays in step with the switch.
            menu.turnPageByVolume = isChecked;
            
            if (menu.settingListener != null) {
                menu.settingListener.onTurnPageByVolumeChanged(isChecked);
            }
        } else if (buttonView == menu.questionEntrySwitch) {
            menu.showQuestionEntry = isChecked;
            if (menu.settingListener != null) {
                menu.settingListener.onShowQuestionEntryChanged(isChecked);
            }
        } else if (buttonView == menu.timerSwitch) {
            menu.showTimer = isChecked;
            if (menu.settingListener != null) {
                menu.settingListener.onShowTimerChanged(isChecked);
            }
        } else if (buttonView == menu.oppositeSwitch) {
            menu.turnPageOpposite = isChecked;
            if (menu.settingListener != null) {
                menu.settingListener.onTurnPageOppositeChanged(isChecked);
            }
        } else if (buttonView == menu.eyeProtectSwitch) {
            menu.eyeProtectMode = isChecked;
            if (menu.settingListener != null) {
                menu.settingListener.onEyeProtectChanged(isChecked);
            }
        }
    }
}
