/*
 * Popup that drops down with top gravity and shows one text line from ppw_drop_down_text. Text can
 * be set before or after the content is inflated.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;

public class DropDownTextPopup extends PopupMenu{

    public DropDownTextPopup(Context context) {
        super(context, R.layout.ppw_drop_down_text, Gravity.TOP);
    }

    /**
     * Before inflation textView is null, so the text is only stored here. onContentInflated
     * applies it later.
     */
    public void setText(String text){
        if(null != textView){
            textView.setText(text);
        }

        this.text = text;
    }

    @Override
    protected int getAnimationStyle() {
        // Returns -1 as the animation style handed to the PopupMenu base.
        return -1;
    }

    @Override
    protected void onContentInflated(View contentView) {
        textView= (TextView)contentView.findViewById(R.id.tv_content);
        // Empty or null stored text leaves the layout's default text.
        if(!TextUtils.isEmpty(text)){
            textView.setText(text);
        }
    }

    private TextView textView;
    private String text;
}
