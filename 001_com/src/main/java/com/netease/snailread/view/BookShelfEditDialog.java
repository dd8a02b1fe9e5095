/*
 * Bottom-sheet dialog offering remove, detail, add-to-reading and add-to-wait actions for a
 * bookshelf entry. showForState picks the visible buttons from an integer state code and shows the
 * dialog. Each action button calls the OnEditActionListener, if one is set, and then hides the
 * dialog rather than dismissing it.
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

public class BookShelfEditDialog extends Dialog implements View.OnClickListener {
    /**
     * Each method maps to one action button; cancel has no callback.
     */
    public interface OnEditActionListener {
        void onRemove();
        void onBookDetail();
        void onAddReading();
        void onAddWait();
    }

    private Context context;
    private Button removeButton;
    private Button addWaitButton;
    private Button addReadingButton;
    private Button cancelButton;
    private Button detailButton;

    private OnEditActionListener listener;

    public BookShelfEditDialog(Context context) {
        this(context, R.style.CustomDialogStyle);
    }

    public BookShelfEditDialog(Context context, int theme) {
        super(context, theme);
        initWindow(context);
    }

    /**
     * Full-width, content-height window pinned to the bottom with zero decor padding. All five
     * buttons send their clicks to onClick.
     */
    private void initWindow(Context context) {
        this.context = context;
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams ll = window.getAttributes();
        ll.width = WindowManager.LayoutParams.MATCH_PARENT;
        ll.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(ll);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimationPopup);
        setContentView(R.layout.dialog_book_shelf_edit);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        removeButton = (Button) findViewById(R.id.btn_remove);
        detailButton = (Button) findViewById(R.id.btn_book_detail);
        addReadingButton = (Button) findViewById(R.id.btn_add_reading);
        addWaitButton = (Button) findViewById(R.id.btn_add_wait);
        addWaitButton.setOnClickListener(this);
        addReadingButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
    }

    /**
     * States 3, 4 and 5 give the same layout: add-to-reading, detail and remove. State 1 shows
     * only remove, state 2 shows add-to-wait in place of add-to-reading, and state 6 hides remove.
     * Any other value changes no visibility, so the buttons keep what the previous call set, but
     * the dialog is still shown. Cancel is never hidden.
     */
    public void showForState(int bookState) {
        switch (bookState) {
            case 1:
                addReadingButton.setVisibility(View.GONE);
                addWaitButton.setVisibility(View.GONE);
                detailButton.setVisibility(View.GONE);
                removeButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                addReadingButton.setVisibility(View.GONE);
                addWaitButton.setVisibility(View.VISIBLE);
                detailButton.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                addWaitButton.setVisibility(View.GONE);
                addReadingButton.setVisibility(View.VISIBLE);
                detailButton.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.VISIBLE);
                break;
            case 4:
                addWaitButton.setVisibility(View.GONE);
                addReadingButton.setVisibility(View.VISIBLE);
                detailButton.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.VISIBLE);
                break;
            case 5:
                addWaitButton.setVisibility(View.GONE);
                addReadingButton.setVisibility(View.VISIBLE);
                detailButton.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.VISIBLE);
                break;
            case 6:
                addReadingButton.setVisibility(View.VISIBLE);
                addWaitButton.setVisibility(View.GONE);
                detailButton.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.GONE);
                break;
        }
        super.show();
    }

    public void setListener(OnEditActionListener listener) {
        this.listener = listener;
    }

    /**
     * Actions notify the listener first and then hide. Because hide keeps the dialog instance, it
     * can be shown again later by showForState.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_reading:
                if (this.listener != null) {
                    this.listener.onAddReading();
                }
                this.hide();
                break;
            case R.id.btn_remove:
                if (this.listener != null) {
                    this.listener.onRemove();
                }
                this.hide();
                break;
            case R.id.btn_book_detail:
                if (this.listener != null) {
                    this.listener.onBookDetail();
                }
                this.hide();
                break;
            // Cancel only hides, with no listener call.
            case R.id.btn_cancel:
                this.hide();
                break;
            case R.id.btn_add_wait:
                if (this.listener != null) {
                    this.listener.onAddWait();
                }
                this.hide();
                break;
        }
    }
}
