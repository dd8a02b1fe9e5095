/*
 * Reply panel around an inflated comment box with cancel and reply buttons. Reply checks the text,
 * passes it with targetId and anonymous to the listener and hides the panel. Cancel and the edit
 * text's back callback only hide it. Hiding closes the keyboard, makes the box unfocusable and
 * sets the view GONE.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.netease.snailread.R;
import com.netease.snailread.util.ToastUtils;

public class BookCommentView extends RelativeLayout implements View.OnClickListener, CommentEditText.BackListener {

    private Context context;

    private Button cancelButton;
    private Button replyButton;
    private CommentEditText commentEditText;

    private boolean commentVisible;
    private boolean anonymous;
    private long targetId;

    private InputMethodManager inputMethodManager;

    private OnReplyClickListener replyListener;

    public BookCommentView(Context context) {
        this(context, null);
    }

    public BookCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Inflating with this as the root attaches the layout's views directly to this
        // RelativeLayout.
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_book_comment, this);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        replyButton = (Button) view.findViewById(R.id.btn_reply);
        commentEditText = (CommentEditText) view.findViewById(R.id.et_comment);
        // Routes the edit text's back event to onBack so that it closes the panel.
        commentEditText.setBackListener(this);

        cancelButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
    }

    public void setOnReplyClickListener(OnReplyClickListener l){
        this.replyListener = l;
    }

    /**
     * Closes the keyboard through the edit text's window token, then turns off its focusability,
     * which also drops its focus, before hiding the panel.
     */
    public void hideCommentView() {
        commentVisible = false;

        // close keyboard
        toggleKeyboard(false);

        //clear edit text focus.
        commentEditText.setFocusable(false);
        commentEditText.setFocusableInTouchMode(false);

        setVisibility(GONE);
    }

    private void toggleKeyboard(boolean open) {
        if (inputMethodManager != null) {
            if (open) {
                // Flags 0 requests a plain show with no forced or implicit mode.
                inputMethodManager.showSoftInput(commentEditText, 0);
            } else {
                inputMethodManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reply:
                String comment = commentEditText.getEditableText().toString();
                // Empty text, or more than 1000 chars, only shows a toast and keeps the panel
                // open. length() counts UTF-16 units, so exactly 1000 passes and characters
                // outside the basic plane count twice.
                if (TextUtils.isEmpty(comment)) {
                    ToastUtils.showToast(context, R.string.book_detail_comment_commit_null_error);
                } else if (comment.length() > 1000) {
                    ToastUtils.showToast(context, R.string.book_detail_comment_commit_long_error);
                } else {
                    // The listener is called before hiding, and the panel hides even when no
                    // listener is set.
                    if(replyListener != null) replyListener.onReply(targetId, comment, anonymous);
                    hideCommentView();
                }
                break;
            case R.id.btn_cancel:
                hideCommentView();
                break;
        }
    }

    @Override
    public void onBack() {
        hideCommentView();
    }

    public interface OnReplyClickListener{
        void onReply(long targetId, String text, boolean anonymous);
    }

}
