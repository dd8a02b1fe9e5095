/*
 * Shows one alert popup for the message set with setEntity, anchored to a view, and records the
 * display in AlertMsgDao. Dismissing the popup clears the popup and the message and sets
 * dismissed. After that nothing shows again until reset drops the shared instance and a fresh one
 * is created.
 */
package com.netease.snailread.misc;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.netease.snailread.database.AlertMsgDao;
import com.netease.snailread.entity.AlertMessage;
import com.netease.snailread.view.AlertPopup;
import com.netease.snailread.view.PopupMenu;

public class TipPopupManager {
    private static TipPopupManager instance;

    AlertMessage entity;

    AlertPopup popup;

    boolean dismissed = false;

    /**
     * Created on first call; after reset, the next call builds a new instance that has not been
     * dismissed.
     */
    public static TipPopupManager getInstance() {
        if (instance == null) {
            instance = new TipPopupManager();
        }
        return instance;
    }

    public static void reset(){
        instance = null;
    }

    public void setEntity(AlertMessage entity) {
        this.entity = entity;
    }

    public boolean show(Context context, View anchorView) {
        return showPopup(context, anchorView);
    }

    /**
     * True only while nothing has been dismissed and no message is set.
     */
    public boolean canShow(){
     return !dismissed && entity == null;
    }


    private boolean showPopup(Context context, View anchorView) {
        // Returns false without side effects when already dismissed, when no message is set, or
        // when either argument is null.
        if (dismissed || entity == null || context == null || anchorView == null) {
            return false;
        } else {
            // An existing popup also yields false, so a second call while it is shown neither
            // stacks popups nor adds to the count.
            if(popup == null){
                popup = new AlertPopup(context, Gravity.CENTER);
                popup.setAlertInfo(entity);
                popup.setOnDissmissListener(new PopupMenu.OnPopupDismissListener() {
                    @Override
                    public void onDismiss() {
                        popup = null;
                        dismissed = true;
                        entity = null;
                    }
                });
                popup.show(anchorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                // Adds one to the stored count for this message id once the popup is on screen.
                AlertMsgDao.addAlertCount(entity.getAlertMessageId(), 1);
                return true;
            }
        }
        return false;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

}
