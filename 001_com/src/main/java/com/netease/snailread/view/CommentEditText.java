package com.netease.snailread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Comment input that tells its BackListener when the back key is pressed while the keyboard is
 * up, so the comment box can close (and keep its draft) with the keyboard.
 */
public class CommentEditText extends EditText {

    public interface BackListener {
        void onBack();
    }

    private BackListener backListener;

    public CommentEditText(Context context) {
        super(context);
    }

    public CommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackListener(BackListener listener) {
        this.backListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backListener != null) {
            backListener.onBack();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
