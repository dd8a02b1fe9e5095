package com.netease.snailread.view.book.menu;

import com.netease.snailread.view.book.SrSeekBar;

/**
 * Brightness bar of the main menu (0 to 100): each move previews the brightness, letting go sets
 * it.
 */
class BrightnessSeekBarListener implements SrSeekBar.OnSeekBarChangedListener {
    final BookMainMenu menu;

    BrightnessSeekBarListener(BookMainMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onProgressChanged(SrSeekBar seekBar, int progress) {
        if (menu.brightnessListener != null) {
            menu.brightnessListener.onBrightnessChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SrSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SrSeekBar seekBar) {
        if (menu.brightnessListener != null) {
            menu.brightnessListener.onBrightnessSet(seekBar.getProgress());
        }
    }

    @Override
    public void onSeekPointReleased(SrSeekBar seekBar) {
    }
}
