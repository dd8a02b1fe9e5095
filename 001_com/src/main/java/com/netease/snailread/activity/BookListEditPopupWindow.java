/*
 * A three-row popup menu for the book list editor whose rows read take picture, choose picture and
 * cancel. The PopupMenu constructor inflates the content and calls onContentInflated, which labels
 * the rows and attaches the activity's shared click listener to each of them.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.view.PopupMenu;

class BookListEditPopupWindow extends PopupMenu {

    final BookListEditActivity activity;

    BookListEditPopupWindow(BookListEditActivity activity, Context context, int width, int height) {
        super(context, width, height);
        this.activity = activity;
    }

    @Override
    protected void onContentInflated(View contentView) {
        // runs inside the super constructor, before the field is set: the activity is the context
        BookListEditActivity activity = (BookListEditActivity) context;
        // The shared listener tells rows apart by view id, so these ids must match the ones its
        // switch handles. BookListEditPopupClickListener is one such listener: it handles the
        // first two ids and dismisses the menu on any click.
        contentView.findViewById(R.id.ppw_three_one).setOnClickListener(activity.clickListener);
        contentView.findViewById(R.id.ppw_three_two).setOnClickListener(activity.clickListener);
        contentView.findViewById(R.id.ppw_three_three).setOnClickListener(activity.clickListener);
        TextView text1 = ((TextView) contentView.findViewById(R.id.ppw_three_text_one));
        text1.setText(activity.getText(R.string.activity_booklist_edit_ppw_take_picture));
        TextView text2 = ((TextView) contentView.findViewById(R.id.ppw_three_text_two));
        text2.setText(activity.getText(R.string.activity_booklist_edit_ppw_choice));
        TextView text3 = ((TextView) contentView.findViewById(R.id.ppw_three_text_three));
        text3.setText(activity.getText(R.string.activity_booklist_edit_ppw_cancel));
    }

    @Override
    protected int getAnimationStyle() {
        // The show and dismiss animation comes from the AnimationPopup style.
        return R.style.AnimationPopup;
    }
}
