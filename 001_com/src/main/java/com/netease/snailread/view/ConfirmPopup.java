/*
 * Shows a yes/no popup with an optional title. The factories create the popup and then set the
 * button texts and the title. onContentInflated binds the views and hides the title block until
 * setTitle makes it visible. A tap on either row is reported to the listener as 1 for yes or 0 for
 * no; this class does not dismiss the popup.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;

public class ConfirmPopup extends PopupMenu implements View.OnClickListener{

    public static ConfirmPopup create(Context context, int yesTextRes, int noTextRes) {

        ConfirmPopup confirmPopup = new ConfirmPopup(context, R.layout.ppw_menu_confirm, Gravity.BOTTOM| Gravity.LEFT);
        confirmPopup.setButtonTexts(yesTextRes, noTextRes);
        return confirmPopup;
    }

    public static ConfirmPopup createWithTitle(Context context, int titleResId, int yesTextRes, int noTextRes) {

        ConfirmPopup confirmPopup = new ConfirmPopup(context, R.layout.ppw_menu_confirm, Gravity.BOTTOM| Gravity.LEFT);
        confirmPopup.setButtonTexts(yesTextRes, noTextRes);
        confirmPopup.setTitle(titleResId);
        return confirmPopup;
    }

    /**
     * Either text is set only if its view has been bound; before onContentInflated runs, the call
     * does nothing.
     */
    public void setButtonTexts(int yes, int no) {
        if (yesText != null) {
            yesText.setText(yes);
        }

        if (noText != null) {
            noText.setText(no);
        }
    }

    /**
     * Setting a title is the only way to show the title block, and this requires titleText to be
     * bound already.
     */
    public void setTitle(int title) {
        if (titleText != null) {
            titleText.setText(title);

            if (titleLayout != null) {
                titleLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    protected ConfirmPopup(Context context, int contentResId, int gravity) {
        super(context, contentResId, gravity);
    }

    private TextView titleText;
    private TextView yesText;
    private TextView noText;
    
    private View titleLayout;

    public interface OnConfirmClickListener {
        /**
         *
         * @param which 0 no; 1 yes
         */
        public void onConfirmClick(int which);
    }
    private OnConfirmClickListener itemClickListener;

    public void setOnItemClickedListener(OnConfirmClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected void onContentInflated(View contentView) {
    	titleText = (TextView) contentView.findViewById(R.id.tv_confirm_title);
    	titleLayout = contentView.findViewById(R.id.lv_menu_title);
    	titleLayout.setVisibility(View.GONE);
        yesText = (TextView)contentView.findViewById(R.id.tv_confirm_yes);
        noText = (TextView)contentView.findViewById(R.id.tv_confirm_no);
        contentView.findViewById(R.id.rv_menu_confirm_yes).setOnClickListener(this);
        contentView.findViewById(R.id.rv_menu_confirm_no).setOnClickListener(this);
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.AnimationPopup;
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the yes row, including ones not bound here, counts as 0.
        // Nothing is reported when no listener is set.
        if(itemClickListener != null){
            if (v.getId() == R.id.rv_menu_confirm_yes) {
                itemClickListener.onConfirmClick(1);
            } else {
                itemClickListener.onConfirmClick(0);
            }
        }
    }
}
