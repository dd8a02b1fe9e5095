/*
 * Base for a two-button message dialog built on the dialog_sr layout. The constructors funnel into
 * one full constructor that stores the title, content, button texts, icon and button colours, then
 * inflates the views and fills them in. Any part given as -1 (or empty content) is hidden or left
 * at its layout default. Both buttons send clicks to this object's onClick, which subclasses
 * provide.
 */
package com.netease.snailread.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.netease.snailread.R;

public abstract class CommonDialog extends Dialog implements View.OnClickListener {

    private TextView  titleView;
    private TextView  contentView;
    private Button    leftButton;
    private Button    rightButton;

    private Activity activity;

    /**
     * For titleRes, leftRes, rightRes and iconRes, -1 means "not set". bindData hides the matching
     * view or skips the icon.
     */
    private int       titleRes    = -1;
    private String    content;

    private int       leftRes     = -1;
    private int       rightRes    = -1;

    private int       iconRes     = -1;
    /**
     * Colours are ARGB ints with -1 meaning "keep the layout colour". Because -1 is also
     * 0xFFFFFFFF (opaque white), white cannot be chosen through these fields.
     */
    private int       leftColor    = -1;
    private int       rightColor   = -1;
    private int defaultValue = -1;

    public CommonDialog(Activity activity, int titleRes, int contentRes,  int leftRes, int rightRes) {
        // A contentRes of -1 becomes the empty string, which bindData treats as "no content" and
        // hides.
        this(activity, titleRes, -1 != contentRes ? activity.getString(contentRes) : "", leftRes, rightRes);
    }

    public CommonDialog(Activity activity, int titleRes, String content,  int leftRes, int rightRes) {
        this(activity, titleRes, content, leftRes, rightRes, -1, -1, -1);
    }

    public CommonDialog(Activity activity, int titleRes, int contentRes,  int leftRes, int rightRes, int iconRes){
        this(activity, titleRes, -1 != contentRes ? activity.getString(contentRes) : "", leftRes, rightRes, iconRes, -1, -1);
    }

    public CommonDialog(Activity activity, int titleRes, int contentRes,  int leftRes, int rightRes, int leftDefault, int rightDefault){
        this(activity, titleRes, -1 != contentRes ? activity.getString(contentRes) : "", leftRes, rightRes, -1, leftDefault, rightDefault);
    }

    /**
     * Views are built and bound inside the constructor, so every field they read must be assigned
     * before initViews and bindData run.
     */
    public CommonDialog(Activity activity, int titleRes, String content,  int leftRes, int rightRes, int iconRes, int leftDefault, int rightDefault) {
        super(activity);
        this.activity = activity;
        this.titleRes = titleRes;
        this.content = content;
        this.leftRes = leftRes;
        this.rightRes = rightRes;
        this.iconRes = iconRes;
        this.leftColor = leftDefault;
        this.rightColor = rightDefault;

        initViews();

        bindData();
    }

    /**
     * Only changes the text. If the dialog was built with titleRes -1, the title view stays GONE
     * and the new title is not shown.
     */
    @Override
    public void setTitle(@StringRes int titleId) {
        titleView.setText(activity.getText(titleId));
    }

    private void initViews() {
        // Android requires window features to be requested before setContentView. Moving this
        // below that call makes it throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_sr);

        titleView = (TextView) findViewById(R.id.dialog_sr_title);
        contentView = (TextView) findViewById(R.id.dialog_sr_content);
        leftButton = (Button) findViewById(R.id.dialog_sr_left);
        rightButton = (Button) findViewById(R.id.dialog_sr_right);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        if(-1 != iconRes){
            // The icon sits as a left compound drawable. The 16 left padding and 44x44 bounds are
            // raw pixels, not dp.
            titleView.setPadding(16, 0, 0, 0);
            Drawable drawable = activity.getResources().getDrawable(iconRes);
            if(null != drawable){
                // setCompoundDrawables draws using the drawable's own bounds. Without setBounds,
                // the icon would have empty bounds and not appear.
                drawable.setBounds(0, 0, 44, 44);
            }
            titleView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void bindData() {
        if (-1 == titleRes) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(activity.getText(titleRes));
        }

        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(content);
        }

        // Each button is hidden independently. A single-button dialog passes -1 for the other
        // side.
        if (-1 == leftRes) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setText(activity.getText(leftRes));
        }

        if (-1 == rightRes) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setText(activity.getText(rightRes));
        }

        // Colours are applied after the texts, and only when the caller supplied one.
        if(-1 != leftColor) {
            leftButton.setTextColor(leftColor);
        }

        if(-1 != rightColor){
            rightButton.setTextColor(rightColor);
        }
    }
}
