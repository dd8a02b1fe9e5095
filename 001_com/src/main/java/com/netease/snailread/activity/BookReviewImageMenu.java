package com.netease.snailread.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.view.PopupMenu;

/** take a photo / pick images / cancel, for an image in the review */
class BookReviewImageMenu extends PopupMenu {
    final BookReviewEditActivity activity;

    BookReviewImageMenu(BookReviewEditActivity activity, Context context, int contentLayoutId, int gravity) {
        super(context, contentLayoutId, gravity);
        this.activity = activity;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.AnimationPopup;
    }

    @Override
    protected void onContentInflated(View contentView) {
        // runs inside the super constructor, before the field is set: the activity is the context
        BookReviewEditActivity activity = (BookReviewEditActivity) context;
        contentView.findViewById(R.id.ppw_three_one).setOnClickListener(activity.clickListener);
        contentView.findViewById(R.id.ppw_three_two).setOnClickListener(activity.clickListener);
        contentView.findViewById(R.id.ppw_three_three).setOnClickListener(activity.clickListener);
        TextView takePhoto = (TextView) contentView.findViewById(R.id.ppw_three_text_one);
        takePhoto.setText(activity.getText(R.string.activity_booklist_edit_ppw_take_picture));
        TextView selectPhoto = (TextView) contentView.findViewById(R.id.ppw_three_text_two);
        selectPhoto.setText(activity.getText(R.string.activity_booklist_edit_ppw_choice));
        TextView cancel = (TextView) contentView.findViewById(R.id.ppw_three_text_three);
        cancel.setText(activity.getText(R.string.activity_booklist_edit_ppw_cancel));
    }
}
