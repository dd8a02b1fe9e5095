/*
 * Runs reader UI work posted as numbered messages: 11 shows a time-check error toast, 12 a timeout
 * dialog, 13 the note guide, 14 hides the add-book guide, 15 loads the font item, and 16 and 17
 * show and hide the exchange-book guide. Other codes are ignored.
 */
package com.netease.snailread.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.util.ToastUtils;

class ReadBookMessageHandler extends Handler {

    final ReadBookNewActivity activity;

    ReadBookMessageHandler(ReadBookNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 13:
                // Each message 13 tries the guide again until showGuideIfNeeded reports it was
                // shown; after that noteGuideShown stops further tries for this activity.
                if (!activity.noteGuideShown) {
                    boolean isShowed = activity.showGuideIfNeeded();
                    if (isShowed) {
                        activity.noteGuideShown = true;
                    }
                }
                break;
            case 14:
                // The null check lets message 14 arrive before the add-book guide view exists.
                if (null != activity.addBookGuideView) {
                    activity.addBookGuideView.setVisibility(View.GONE);
                }
                break;
            case 15:
                activity.loadFontItem();
                break;
            case 16:
                activity.showExchangeGuide();
                break;
            case 17:
                activity.hideExchangeGuide();
                break;
            case 11:
                ToastUtils.show(activity.getString(R.string.activity_readbook_time_check_error));
                break;
            case 12:
                // msg.arg1 is turned into a string to fill the format placeholder, so arg1 5 puts
                // "5" in the warning text; the dialog gets a null listener.
                ToastUtils.showDialog(activity,
                        String.format(
                                activity.getString(R.string.book_timeout_warning_text),
                                msg.arg1 + ""
                        )
                        , null
                );

                break;
            default:
                break;
        }
    }

}
