/*
 * Popup menu over ImagePreviewActivity built from a three-item layout: ppw_three_one and
 * ppw_first_line are hidden, the second item becomes a save-picture action and the third a cancel
 * action. Both visible items share one ImageSavePopupClickListener, which reaches the activity
 * through this popup's activity field.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.view.PopupMenu;

class ImageSavePopup extends PopupMenu {

    final ImagePreviewActivity activity;

    ImageSavePopup(ImagePreviewActivity activity, Context context, int width, int height) {
        super(context, width, height);
        this.activity = activity;
    }

    @Override
    protected void onContentInflated(View parent) {
        // runs inside the super constructor, before the field is set: the activity is the context
        ImagePreviewActivity activity = (ImagePreviewActivity) context;
        ImageSavePopupClickListener listener = new ImageSavePopupClickListener(this);
        // Hiding these two views leaves only the save and cancel rows visible.
        parent.findViewById(R.id.ppw_three_one).setVisibility(View.GONE);
        parent.findViewById(R.id.ppw_first_line).setVisibility(View.GONE);
        // One listener serves both rows; it tells them apart by view id.
        parent.findViewById(R.id.ppw_three_two).setOnClickListener(listener);
        parent.findViewById(R.id.ppw_three_three).setOnClickListener(listener);
        TextView txtSave = (TextView) parent.findViewById(R.id.ppw_three_text_two);
        txtSave.setText(activity.getText(R.string.user_main_ppw_save_picture));
        txtSave.setTextColor(activity.getResources().getColor(R.color.user_main_ppw_menu_text_color));
        // getDimensionPixelSize already returns pixels, so the size is set in COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        txtSave.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getResources().getDimensionPixelSize(R.dimen.user_main_ppw_menu_text_size));
        TextView txtCancel = (TextView) parent.findViewById(R.id.ppw_three_text_three);
        txtCancel.setText(activity.getText(R.string.user_main_ppw_cancel));
        txtCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getResources().getDimensionPixelSize(R.dimen.user_main_ppw_menu_text_size));
        // Cancel uses a different color resource from save, so the two rows are styled
        // differently.
        txtCancel.setTextColor(activity.getResources().getColor(R.color.user_main_ppw_text_color));
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.AnimationPopup;
    }
}
