/*
 * A message dialog with an optional title, an optional check box, and either two buttons or one.
 * Each part is given by a string resource id, or by plain text for the title and message. The
 * constructor builds the views in initView, then fills them in bindData. A tap on any button
 * reports which button, the caller's id and the check box state to ButtonListener, and then the
 * dialog dismisses.
 */
package com.netease.snailread.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.util.DeviceNetworkUtil;

public class MessageDialog extends Dialog implements android.view.View.OnClickListener {

    public static interface ButtonListener {
        public void onClick(int which, int id, boolean checked);
    }

    TextView titleView;
    TextView messageView;
    CheckBox checkBox;
    View buttonLayout;
    Button negativeButton;
    Button positiveButton;
    Button operateButton;

    /**
     * Resource id fields default to -1, and bindData treats only ids above zero as given, so -1 or
     * 0 means unset.
     */
    private int callbackId = -1;
    private int titleResId = -1;
    private int messageResId = -1;
    private int checkboxResId = -1;
    private int positiveResId = -1;
    private int negativeResId = -1;
    private String titleText;
    private String messageText;
    Context context;
    /**
     * Used only in initView, to give the positive button the highlight text colour.
     */
    private boolean checkedByDefault = false;
    ButtonListener listener;

    private MessageDialog(Context context) {
        super(context);
    }

    /**
     * Shortcut for a dialog with a title resource and message text: the title text is null, the
     * message id is -1 so messageText is shown, and checkedByDefault is false.
     */
    public static MessageDialog create(Context context, int id, int titleResId, String messageText, int checkboxResId, int positiveResId, int negativeResId, ButtonListener listener) {
        return new MessageDialog(context, id, titleResId, null, -1, messageText, checkboxResId, positiveResId, negativeResId, false, listener);
    }

    public MessageDialog(Context context, int id, int titleResId, String titleText, int messageResId, String messageText, int checkboxResId, int positiveResId, int negativeResId, boolean checkedByDefault, ButtonListener listener) {
        this(context);
        this.context = context;
        this.callbackId = id;
        this.titleResId = titleResId;
        this.titleText = titleText;
        this.messageResId = messageResId;
        this.messageText = messageText;
        this.checkboxResId = checkboxResId;
        this.positiveResId = positiveResId;
        this.negativeResId = negativeResId;
        this.checkedByDefault = checkedByDefault;
        this.listener = listener;
        initView();
        bindData();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_dialog);
        // An empty BitmapDrawable replaces the window's default background, so only the layout's
        // own background shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        int[] screenSize = DeviceNetworkUtil.getScreenSize(context);
        // The content is 1/1.2 of the screen width; on a 1080 px wide screen that is (int)(1080 /
        // 1.2f) = 900 px. The cast below assumes the content's parent in the layout is a
        // RelativeLayout.
        int width = (int) (screenSize[0] / 1.2f);
        View contentView = findViewById(R.id.linearLayout_main);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        params.width = width;

        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        checkBox = (CheckBox) findViewById(R.id.dialog_checkbox);
        buttonLayout = findViewById(R.id.linearLayout_button);
        negativeButton = (Button) findViewById(R.id.button_negative);
        positiveButton = (Button) findViewById(R.id.button_positive);
        operateButton = (Button) findViewById(R.id.button_operate);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        operateButton.setOnClickListener(this);

        if (checkedByDefault) {
            positiveButton.setTextColor(context.getResources().getColor(R.color.message_dialog_button_word_highlight_color));
        }

        // older platforms draw the check box text over the button, so shift it right
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            float density = context.getResources().getDisplayMetrics().density;
            // Converts 16 dp to pixels with rounding, which is added to the existing left padding;
            // at density 2 that is (int)(32 + 0.5) = 32 px.
            int checkboxPaddingLeft = (int) (16.0F * density + 0.5f);
            int checkboxPaddingTop = checkBox.getPaddingTop();
            int checkboxPaddingRight = checkBox.getPaddingRight();
            int checkboxPaddingBottom = checkBox.getPaddingBottom();
            checkBox.setPadding(checkBox.getPaddingLeft() + checkboxPaddingLeft, checkboxPaddingTop, checkboxPaddingRight, checkboxPaddingBottom);
        }
    }

    private void bindData() {
        // A title resource wins over title text; the message follows the same rule.
        if (titleResId > 0) {
            titleView.setText(titleResId);
        } else {
            titleView.setText(titleText);
        }
        if (messageResId > 0) {
            messageView.setText(messageResId);
        } else {
            messageView.setText(messageText);
        }
        // With both button ids, the two-button row shows. With only one id, the row is hidden and
        // the single operate button carries that text. With neither, visibility stays as the
        // layout defines it.
        if (positiveResId > 0 && negativeResId > 0) {
            buttonLayout.setVisibility(View.VISIBLE);
            operateButton.setVisibility(View.GONE);
            negativeButton.setText(negativeResId);
            positiveButton.setText(positiveResId);
        } else if (positiveResId > 0 || negativeResId > 0) {
            buttonLayout.setVisibility(View.GONE);
            operateButton.setVisibility(View.VISIBLE);
            if (positiveResId > 0) {
                operateButton.setText(positiveResId);
            } else if (negativeResId > 0) {
                operateButton.setText(negativeResId);
            }
        }
        if (checkboxResId > 0) {
            checkBox.setText(checkboxResId);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            // The title is hidden only here, when there is no check box and neither a title
            // resource nor non-empty title text.
            titleView.setVisibility(titleResId > 0 || !TextUtils.isEmpty(titleText) ? View.VISIBLE : View.GONE);
            checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // The check box state is read for every button, even when the box is hidden.
            boolean checked = checkBox.isChecked();
            switch (view.getId()) {
                case R.id.button_negative:
                    listener.onClick(DialogInterface.BUTTON_NEGATIVE, callbackId, checked);
                    break;
                case R.id.button_positive:
                    listener.onClick(DialogInterface.BUTTON_POSITIVE, callbackId, checked);
                    break;
                case R.id.button_operate:
                    // The single button reports as positive when a positive id was given and as
                    // negative otherwise, matching the text bindData put on it.
                    if (positiveResId > 0) {
                        listener.onClick(DialogInterface.BUTTON_POSITIVE, callbackId, checked);
                    } else {
                        listener.onClick(DialogInterface.BUTTON_NEGATIVE, callbackId, checked);
                    }
                    break;
            }
        }
        // Dismisses after every click, including when no listener is set.
        dismiss();
    }
}
