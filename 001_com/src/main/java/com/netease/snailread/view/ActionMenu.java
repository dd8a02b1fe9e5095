package com.netease.snailread.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.snailread.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom menu built in a chain: an optional title, items in order and a cancel item below them.
 * The listener hears the position of the clicked item, counted from 1 in the order added; the
 * cancel item is 0. The menu closes on any click.
 */
public class ActionMenu extends PopupBase {

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    private static class Item {
        final int textRes;
        final int colorRes;
        final int sizeRes;

        Item(int textRes, int colorRes, int sizeRes) {
            this.textRes = textRes;
            this.colorRes = colorRes == -1 ? R.color.user_main_ppw_menu_text_color : colorRes;
            this.sizeRes = sizeRes == -1 ? R.dimen.user_main_ppw_menu_text_size : sizeRes;
        }
    }

    private int titleRes = -1;
    private final List<Item> items = new ArrayList<>();
    private int cancelRes = -1;
    private OnItemClickListener itemClickListener;

    protected ActionMenu(Context context) {
        super(context, R.layout.ppw_menu_bottom_option, Gravity.BOTTOM | Gravity.LEFT);
    }

    public static ActionMenu create(Context context) {
        return new ActionMenu(context);
    }

    public ActionMenu setTitle(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    /** colorRes and sizeRes of -1 take the menu's usual ones. */
    public ActionMenu addItem(int textRes, int colorRes, int sizeRes) {
        items.add(new Item(textRes, colorRes, sizeRes));
        return this;
    }

    public ActionMenu addItem(int textRes) {
        return addItem(textRes, -1, -1);
    }

    /** The confirming item of a yes/cancel menu. */
    public ActionMenu setConfirmStyle(int textRes, int colorRes, int sizeRes) {
        return addItem(textRes, colorRes, sizeRes);
    }

    public ActionMenu setCancelText(int textRes) {
        this.cancelRes = textRes;
        return this;
    }

    public ActionMenu setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    /** Builds the menu's views; call before showing it. */
    public ActionMenu build() {
        initView();
        return this;
    }

    public ActionMenu show() {
        return build();
    }

    public void showAt(View anchor) {
        if (menuContainer == null) {
            build();
        }
        show(anchor, -1, -2, 0);
    }

    public void show(View anchor) {
        showAt(anchor);
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    protected void onContentInflated(View contentView) {
        LinearLayout options = (LinearLayout) contentView.findViewById(R.id.layout_options);
        View titleLayout = contentView.findViewById(R.id.layout_ppw_title);
        TextView titleText = (TextView) contentView.findViewById(R.id.tv_ppw_title);
        if (titleRes != -1) {
            titleText.setText(titleRes);
            titleText.setTextColor(context.getResources().getColor(R.color.user_main_ppw_text_color));
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.user_main_ppw_title_text_size));
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
        for (int i = 0; i < items.size(); i++) {
            options.addView(createLine(1));
            Item item = items.get(i);
            options.addView(createItem(item.textRes, item.colorRes, item.sizeRes, i + 1));
        }
        if (cancelRes != -1) {
            options.addView(createLine(6));
            options.addView(createItem(cancelRes, R.color.user_main_ppw_cancel_color, R.dimen.user_main_ppw_menu_text_size, 0));
        }
    }

    private View createItem(int textRes, int colorRes, int sizeRes, int position) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setText(textRes);
        text.setTextColor(context.getResources().getColor(colorRes));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(sizeRes));
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
        text.setTag(position);
        text.setOnClickListener(this);
        return text;
    }

    private View createLine(int heightDp) {
        View line = new View(context);
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(heightDp)));
        line.setBackgroundColor(context.getResources().getColor(R.color.user_basic_information_ppw_line));
        return line;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.AnimationPopup;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null && v.getTag() instanceof Integer) {
            itemClickListener.onItemClick((Integer) v.getTag());
        }
        dismiss();
    }
}
