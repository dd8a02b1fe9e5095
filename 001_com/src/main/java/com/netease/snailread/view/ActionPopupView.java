package com.netease.snailread.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.snailread.R;

/**
 * The reader's share menu at the bottom of the page: WeChat friends, WeChat moments and Weibo,
 * and a cancel item. The listener hears the chosen target (ACTION_*); the menu then closes.
 */
public class ActionPopupView extends PopupMenu {

    public static final int ACTION_CANCEL = 0;
    public static final int ACTION_WEIXIN = 1;
    public static final int ACTION_TIMELINE = 2;
    public static final int ACTION_WEIBO = 3;

    public interface OnActionClickListener {
        void onActionClicked(int action);
    }

    private static final int[][] ITEMS = {
            {ACTION_WEIXIN, R.string.views_action_share_weixin},
            {ACTION_TIMELINE, R.string.views_action_share_timeline},
            {ACTION_WEIBO, R.string.views_action_share_weibo},
    };

    private OnActionClickListener clickedListener;
    private LinearLayout options;

    public ActionPopupView(Activity activity) {
        super(activity, R.layout.ppw_menu_bottom_option, Gravity.BOTTOM | Gravity.LEFT);
    }

    public void setOnClickedListener(OnActionClickListener listener) {
        this.clickedListener = listener;
    }

    /** Fills the menu with its items; call before show. */
    public void prepare() {
        if (options == null) {
            return;
        }
        options.removeAllViews();
        for (int[] item : ITEMS) {
            options.addView(createItem(item[1], R.color.user_main_ppw_menu_text_color, item[0]));
        }
        options.addView(createItem(R.string.user_main_ppw_cancel, R.color.user_main_ppw_cancel_color, ACTION_CANCEL));
    }

    public int getItemCount() {
        return options == null ? 0 : options.getChildCount();
    }

    View getItemView(int index) {
        return options.getChildAt(index);
    }

    @Override
    protected void onContentInflated(View content) {
        options = (LinearLayout) content.findViewById(R.id.layout_options);
        View title = content.findViewById(R.id.layout_ppw_title);
        if (title != null) {
            title.setVisibility(View.GONE);
        }
    }

    private View createItem(int textRes, int colorRes, int action) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setText(textRes);
        text.setTextColor(context.getResources().getColor(colorRes));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.user_main_ppw_menu_text_size));
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources().getDisplayMetrics())));
        text.setTag(action);
        text.setOnClickListener(this);
        return text;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.AnimationPopup;
    }

    @Override
    public void onClick(View v) {
        if (clickedListener != null && v.getTag() instanceof Integer) {
            clickedListener.onActionClicked((Integer) v.getTag());
        }
        dismiss();
    }
}
