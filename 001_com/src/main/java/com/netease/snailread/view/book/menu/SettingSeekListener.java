/*
 * Reports the main menu's brightness bar to its brightness listener on each progress change and
 * once more when the drag ends, so the final value is sent again on release.
 */
package com.netease.snailread.view.book.menu;

import com.netease.snailread.view.book.SrSeekBar;

class SettingSeekListener implements SrSeekBar.OnSeekBarChangedListener {
    final BookMainMenu menu;
    
    SettingSeekListener(BookMainMenu menu){
        this.menu = menu;
    }
    
    @Override
    public void onStopTrackingTouch(SrSeekBar seekBar) {
        if (menu.brightnessListener != null) {
            int progress = seekBar.getProgress();
            menu.brightnessListener.onBrightnessChanged(progress);
        }
    }
    
    @Override
    public void onStartTrackingTouch(SrSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SrSeekBar seekBar, int progress) {
        if (menu.brightnessListener != null) {
            menu.brightnessListener.onBrightnessChanged(progress);
        } 
    }

    /**
     * Seek point release has no effect on brightness.
     */
    @Override
    public void onSeekPointReleased(SrSeekBar seekBar) {}
}
