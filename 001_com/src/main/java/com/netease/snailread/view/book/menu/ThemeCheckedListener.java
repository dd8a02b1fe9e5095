/*
 * Turns the checked theme radio button into a theme number and passes it to the main menu's
 * brightness listener, if one is set.
 */
package com.netease.snailread.view.book.menu;

import com.netease.snailread.R;
import com.netease.snailread.view.book.ImageRadioGroup;

class ThemeCheckedListener implements ImageRadioGroup.OnCheckedChangeListener{

    final BookMainMenu menu;

    ThemeCheckedListener(BookMainMenu menu){
        this.menu = menu;
    }

    @Override
    public void onCheckedChanged(ImageRadioGroup host, int checkId) {
        int theme;
        switch (checkId) {
            case R.id.cb_theme_0:
                theme = 0;
                break;
            case R.id.cb_theme_1:
                theme = 1;
                break;
            case R.id.cb_theme_3:
                theme = 3;
                break;
            // These two ids cross over: cb_theme_4 gives 5 and cb_theme_5 gives 4, while any id
            // not listed falls back to 2.
            case R.id.cb_theme_4:
                theme = 5;
                break;
            case R.id.cb_theme_5:
                theme = 4;
                break;
            default:
                theme = 2;
                break;
        }

        if (this.menu.brightnessListener != null) {
            this.menu.brightnessListener.onThemeChanged(theme);
        }
    }
}
