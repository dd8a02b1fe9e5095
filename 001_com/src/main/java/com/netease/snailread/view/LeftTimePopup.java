/*
 * A centred popup that shows the remaining reading time from ReadTimeManager, with a close icon
 * and a buy-time link. Close dismisses the popup, and buy-time is forwarded to
 * LeftTimeClickListener. Both go through small listener classes that reach back into this popup's
 * package-private fields.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.bitmap.ReadTimeManager;

public class LeftTimePopup extends PopupMenu {

    public static interface LeftTimeClickListener {
        public void onClick(View view);
    }

    private TextView timeText;
    private TextView leftTimePromptText;
    private TextView buyTimeText;
    LeftTimeClickListener listener;
    String userId;

    public LeftTimePopup(Context context, String userId) {
        super(context, R.layout.ppw_menu_display_lefttime, Gravity.CENTER);
        this.userId = userId;
    }

    public void setOnClickedListener(LeftTimeClickListener listener) {
        this.listener = listener;
    }

    /**
     * The null checks make this a no-op before the content is inflated. The prompt puts the
     * remaining minutes into a format string resource.
     */
    public void refreshTimeText() {
        if (timeText != null) {
            timeText.setText(ReadTimeManager.getInstance().getRemainingTimeText());
        }
        if (leftTimePromptText != null) {
            leftTimePromptText.setText(String.format(context.getString(R.string.popup_menu_display_lefttime_prompt), ReadTimeManager.getInstance().getRemainingMinutes()));
        }
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.AnimationPopup;
    }

    @Override
    protected void onContentInflated(View popupContentView) {
        // Guarded against a null view; it wires the close icon and the buy-time text to their
        // listeners.
        if (popupContentView != null) {
            timeText = (TextView) popupContentView.findViewById(R.id.tv_time);
            leftTimePromptText = (TextView) popupContentView.findViewById(R.id.tv_lefttime_prompt);
            buyTimeText = (TextView) popupContentView.findViewById(R.id.tv_go_buytime);
            popupContentView.findViewById(R.id.iv_close).setOnClickListener(new CloseClickListener(this));
            buyTimeText.setOnClickListener(new BuyTimeClickListener(this));
            popupContentView.setClickable(true);
        }
    }

}
