package com.netease.snailread.view;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.book.model.BookState;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks which book leaves the full desk to make room for the one being read: the desk's books
 * are listed, and the chosen one goes to the listener.
 */
public class BookDeskSelectView extends Dialog implements View.OnClickListener {

    public interface OnDeskSelectListener {
        void onDeskSelected(BookState book);
    }

    private final Activity activity;
    private final LinearLayout list;
    private final List<BookState> books = new ArrayList<>();
    private OnDeskSelectListener listener;

    public BookDeskSelectView(Activity activity) {
        super(activity, R.style.CustomDialogStyle);
        this.activity = activity;
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(activity.getResources().getColor(R.color.views_panel_bg_color));
        int padding = dp(16);
        list.setPadding(padding, padding, padding, padding);
        setContentView(list);
        setCanceledOnTouchOutside(true);
    }

    public void setOnDeskSelectListener(OnDeskSelectListener listener) {
        this.listener = listener;
    }

    /** Lists the desk's books and shows the dialog. */
    public void show(List<BookState> deskBooks) {
        books.clear();
        if (deskBooks != null) {
            books.addAll(deskBooks);
        }
        list.removeAllViews();
        TextView title = new TextView(activity);
        title.setText(R.string.views_desk_select_title);
        title.setTextColor(activity.getResources().getColor(R.color.user_main_ppw_text_color));
        title.setPadding(0, 0, 0, dp(8));
        list.addView(title);
        for (int i = 0; i < books.size(); i++) {
            TextView item = new TextView(activity);
            BookState book = books.get(i);
            item.setText(book != null && book.title != null ? book.title : "");
            item.setTextColor(activity.getResources().getColor(R.color.user_main_ppw_menu_text_color));
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.user_main_ppw_menu_text_size));
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setTag(i);
            item.setOnClickListener(this);
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
        show();
    }

    public LinearLayout getListView() {
        return list;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer && listener != null) {
            listener.onDeskSelected(books.get((Integer) tag));
        }
        dismiss();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
