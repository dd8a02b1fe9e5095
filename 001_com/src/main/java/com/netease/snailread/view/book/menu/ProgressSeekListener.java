/*
 * Drives the main menu's reading progress bar. While dragging, it shows a tip formatted from the
 * progress; on release it previews the new position; and releasing the seek point moves the bar
 * back to the saved position and commits the undo position. The bar works in units of 1/10000, so
 * progress 2500 is passed on as 0.25.
 */
package com.netease.snailread.view.book.menu;

import android.view.View;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.view.book.SrSeekBar;

class ProgressSeekListener implements SrSeekBar.OnSeekBarChangedListener{
    /**
     * Progress at drag start; a change to this same value does not refresh the tip.
     */
    private int lastProgress;
    final BookMainMenu menu;
    
    ProgressSeekListener(BookMainMenu menu){
        this.menu = menu;
    }
    @Override
    public void onStopTrackingTouch(SrSeekBar seekBar) {
        menu.navigationSettingTip.setVisibility(View.GONE);
        if (menu.progressListener != null) {
            menu.progressListener.onProgressPreview(seekBar.getProgress() / 10000f);
        }
    }
    
    @Override
    public void onStartTrackingTouch(SrSeekBar seekBar) {
        lastProgress = seekBar.getProgress();
        menu.navigationSettingTip.setVisibility(View.VISIBLE);
        if (menu.progressListener != null) {
            String tip = menu.progressListener.formatProgress(lastProgress / 10000f);
            if (tip != null) {
                menu.navigationSettingTip.setText(tip);
            }
        }
        // Marks the saved position on the bar; releasing that point later returns the bar to it.
        menu.showSeekPoint(menu.savedProgress);
    }
    
    @Override
    public void onProgressChanged(SrSeekBar seekBar, int progress) {
        if ((lastProgress != progress) && menu.progressSeekBar.isDragging()) {
            if (menu.progressListener != null) {
                String tip = menu.progressListener.formatProgress(progress / 10000f);
                if (tip != null) {
                    menu.navigationSettingTip.setText(tip);
                }
            }
        }
    }
    
    @Override
    public void onSeekPointReleased(SrSeekBar seekBar) {
        EventTracker.logEvent("", new String[]{});
        // Moves the bar back without firing change events, then commits the undo position only if
        // one is held.
        seekBar.setProgressWithoutEvent(menu.savedProgress);
        if (menu.progressListener != null && menu.undoProgress != null) {
            menu.progressListener.onProgressCommit(menu.undoProgress);
        }
    }
}
