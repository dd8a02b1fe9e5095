/*
 * Maps positions in the main menu grid to actions. Position 0 asks the listener to open the
 * catalog; positions 1, 2 and 3 log an event and open BookMainMenu's progress, brightness or sub
 * menu panel. Other positions are ignored.
 */
package com.netease.snailread.view.book.menu;

import android.view.View;
import android.widget.AdapterView;

import com.netease.snailread.analytics.EventTracker;

class MainMenuItemClickListener implements AdapterView.OnItemClickListener{
    final BookMainMenu menu;

    MainMenuItemClickListener(BookMainMenu m){
        this.menu = m;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            // Only position 0 depends on a listener; the other cases run without one.
            case 0:
                if (this.menu.mainMenuListener != null) {
                    this.menu.mainMenuListener.onCatalogClick();
                }
                break;
            case 1:
                EventTracker.logEvent("", new String[]{});
                this.menu.showProgressMenu();
                break;
            case 2:
                EventTracker.logEvent("", new String[]{});
                this.menu.showBrightnessMenu();
                break;
            case 3:
                EventTracker.logEvent("", new String[]{});
                this.menu.showSubMenu();
                break;
            default:
                break;
        }
    }
}
