/*
 * A centred dialog with one text field and OK and Cancel buttons; it reports the trimmed text
 * through TextInputListener. OK, and the keyboard's action keys through EditorActionListener, only
 * report the text. Cancel calls onCancel and then dismisses. Showing the dialog posts a
 * KeyboardShowRunnable so the soft keyboard opens shortly afterwards.
 */
package com.netease.snailread.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.netease.snailread.R;
import com.netease.snailread.util.JsonUtils;

public class InputDialog extends Dialog implements View.OnClickListener {

    public interface TextInputListener {
        public void onConfirm(String text);

        public void onCancel();
    }

    private Context context = null;
    private View dialogView = null;
    EditText inputEdit = null;
    private View okView = null;
    private View cancelView = null;
    TextInputListener listener = null;
    private InputMethodManager inputMethodManager;

    public InputDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        Window window = getWindow();
        // With the window at full width, 52 dp of decor padding on each side keeps the content
        // inset from both screen edges.
        int padding = JsonUtils.dpToPx(context, 52.0F);
        window.getDecorView().setPadding(padding, 0, padding, 0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.AnimationPopup);

        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_note_label_input, null);
        inputEdit = (EditText) dialogView.findViewById(R.id.edtTxt_label);
        inputEdit.setOnEditorActionListener(new EditorActionListener(this));
        okView = dialogView.findViewById(R.id.tv_ok);
        okView.setOnClickListener(this);
        cancelView = dialogView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        setContentView(dialogView);
    }

    @Override
    public void show() {
        super.show();
        // The keyboard request is posted on the field to run 100 ms after the window is shown,
        // rather than inside show itself.
        inputEdit.postDelayed(new KeyboardShowRunnable(this), 100L);
    }

    public void setOnTextInputListener(TextInputListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no input method manager was obtained in initView.
     */
    public void showKeyboard(boolean show) {
        if (inputMethodManager != null) {
            if (show) {
                inputMethodManager.showSoftInput(inputEdit, 0);
            } else {
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // OK leaves the dialog open; closing it after a confirmed value is up to the listener.
            case R.id.tv_ok:
                if (listener != null) {
                    listener.onConfirm(inputEdit.getText().toString().trim());
                }
                break;
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                // Cancel dismisses even when no listener is set.
                dismiss();
                break;
        }
    }
}
