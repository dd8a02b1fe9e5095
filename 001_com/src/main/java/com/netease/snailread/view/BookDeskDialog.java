/*
 * Shows a full-width action sheet anchored to the bottom of the screen for a book on the desk, and
 * reports the tapped action to a listener the caller supplies. The constructor inflates the layout
 * and makes this dialog the click handler for every action button. setMode then chooses which
 * buttons are visible and shows the dialog, so callers set the listener and call setMode instead
 * of show. Each tap is passed to the matching listener method, if a listener is set, and the
 * dialog is then dismissed.
 */
package com.netease.snailread.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.netease.snailread.R;
import com.netease.snailread.skin.SkinManager;

public class BookDeskDialog extends Dialog implements View.OnClickListener {
    private Context context;

    /**
     * Holds the last value passed to setMode. Values 0, 1 and 2 each pick a button set; any other
     * value changes no visibility.
     */
    private int displayMode;

    private Button cancelButton;
    private Button removeButton;
    private Button detailButton;
    private View dividerView;
    private Button hadReadButton;
    private Button waitButton;
    private Button uninterestedButton;

    /**
     * May stay null, in which case onClick only dismisses.
     */
    private BookDeskListener listener;

    public BookDeskDialog(Context context) {
        this(context, R.style.CustomDialogStyle);
    }

    public BookDeskDialog(Context context, int theme) {
        super(context, theme);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        Window dialogWindow = getWindow();
        // Zero decor padding and MATCH_PARENT width let the sheet span the whole screen width,
        // with a popup animation at the bottom edge.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.AnimationPopup);
        setContentView(R.layout.dialog_book_desk_long_click);
        // A cancel, such as from the back key, goes through BookDeskCancelListener, which calls
        // dismiss.
        setOnCancelListener(new BookDeskCancelListener(this));
        dividerView = findViewById(R.id.view_divider);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        removeButton = (Button) findViewById(R.id.btn_remove);
        detailButton = (Button) findViewById(R.id.btn_book_detail);
        hadReadButton = (Button) findViewById(R.id.btn_add_had_read);
        waitButton = (Button) findViewById(R.id.btn_add_wait);
        uninterestedButton = (Button) findViewById(R.id.btn_uninterested);
        // All six buttons share this dialog as click handler, and onClick tells them apart by view
        // id. The cancel button has no case there, so tapping it only dismisses.
        uninterestedButton.setOnClickListener(this);
        waitButton.setOnClickListener(this);
        hadReadButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        // Hands the remove button to the skin manager to refresh its look.
        SkinManager.getInstance().refreshView(removeButton);
    }

    public void setListener(BookDeskListener listener) {
        this.listener = listener;
    }

    /**
     * Sets button visibility for the requested mode and then always shows the dialog. Mode 0 shows
     * remove and detail, mode 1 shows only "uninterested", and mode 2 shows only detail. In every
     * handled mode the divider, cancel, had-read and wait buttons are hidden. Any other value
     * skips all visibility changes and shows whatever the layout or an earlier call left visible.
     */
    public void setMode(int mode) {
        displayMode = mode;
        if (displayMode == 0) {
            dividerView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.VISIBLE);
            detailButton.setVisibility(View.VISIBLE);
            hadReadButton.setVisibility(View.GONE);
            waitButton.setVisibility(View.GONE);
            uninterestedButton.setVisibility(View.GONE);
        } else if (displayMode == 1) {
            dividerView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            detailButton.setVisibility(View.GONE);
            hadReadButton.setVisibility(View.GONE);
            waitButton.setVisibility(View.GONE);
            uninterestedButton.setVisibility(View.VISIBLE);
        } else if (displayMode == 2) {
            dividerView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            detailButton.setVisibility(View.VISIBLE);
            hadReadButton.setVisibility(View.GONE);
            waitButton.setVisibility(View.GONE);
            uninterestedButton.setVisibility(View.GONE);
        }
        show();
    }

    /**
     * Dispatches by view id. The listener call runs before dismiss, so the listener still sees the
     * dialog showing. Unmatched ids only dismiss.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_uninterested:
                if (listener != null) {
                    listener.onUninterested();
                }
                break;
            case R.id.btn_add_wait:
                if (listener != null) {
                    listener.onAddWait();
                }
                break;
            case R.id.btn_add_had_read:
                if (listener != null) {
                    listener.onAddHadRead();
                }
                break;
            case R.id.btn_book_detail:
                if (listener != null) {
                    listener.onBookDetail();
                }
                break;
            case R.id.btn_remove:
                if (listener != null) {
                    listener.onRemove();
                }
                break;
        }
        dismiss();
    }

    /**
     * Callbacks for the five actions. One is invoked per tap, and each is followed by dismissal of
     * the dialog.
     */
    public static interface BookDeskListener {
        public void onUninterested();

        public void onAddWait();

        public void onAddHadRead();

        public void onBookDetail();

        public void onRemove();
    }
}
