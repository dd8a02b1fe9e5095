/*
 * Presents a comment editor anchored to the bottom of the screen, with a soft keyboard, drafts
 * saved per type and an optional length limit, and passes submitted text to a reply listener. A
 * show method fills the editor from a hint or from text, then replaces it with a stored draft when
 * that draft matches the book id and the current user uuid. It then shows the dialog and raises
 * the keyboard after a short delay. Cancel, back and dismissal store the current text as a draft,
 * while the reply button checks length and network, stores the text as sent or as a draft, calls
 * the listener and closes the editor. The cancel, dismiss and keyboard helper classes reach the
 * package-visible fields editText, commentShowing and hideListener directly.
 */
package com.netease.snailread.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.CommentDraft;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.storage.DraftStorage;
import com.netease.snailread.util.NetworkUtil2;
import com.netease.snailread.util.ToastUtils;

public class CommentDialog extends Dialog implements TextWatcher, View.OnClickListener, CommentEditText.BackListener {

    /**
     * Draft slot number used for the "Answer" type. It is public and static and is read at
     * construction, so a change affects only dialogs created afterwards.
     */
    public static int answerType = 2;

    private Context context;
    /**
     * Draft slot key for DraftStorage: 1 for BookReview, answerType for Answer, 0 otherwise. It is
     * fixed at construction.
     */
    private int type;
    private String bookId;
    private String replyName;
    private String replyId;
    private boolean isSecondary;
    private boolean isAnswerMode;

    /**
     * Package-visible so that CommentCancelListener2 can read its text.
     */
    CommentEditText editText;
    private Button cancelButton;
    private Button replyButton;
    private TextView limitPrompt;
    /**
     * True from showComment until finishInput or dismissal. CommentDismissListener also clears it.
     */
    boolean commentShowing;

    private InputMethodManager inputManager;

    private ReplyListener replyListener;
    /**
     * Receives the trimmed text whenever input finishes or the dialog is cancelled. It is
     * package-visible for CommentCancelListener2.
     */
    HideListener hideListener;

    private View contentView;

    /**
     * When true, afterTextChanged draws a remaining/max counter and reply enforces maxLength
     * instead of the fixed 1000-character cap.
     */
    private boolean limitEnabled;
    private int maxLength;

    /**
     * User uuid captured in showComment, or empty when no user info is present. It is stored with
     * each draft, so a draft is restored only for the same user.
     */
    private String uuid;

    public CommentDialog(Context context) {
        this(context, R.style.CustomDialogStyle);
    }

    /**
     * type is a draft category name, "BookReview" or "Answer". Anything else, including the empty
     * string the two-argument constructor passes, maps to slot 0.
     */
    public CommentDialog(Context context, String type) {
        this(context, R.style.CustomDialogStyle, type);
    }

    public CommentDialog(Context context, int theme) {
        super(context, theme);
        initView(context, "");
    }

    public CommentDialog(Context context, int theme, String type) {
        super(context, theme);
        initView(context, type);
    }


    public void setOnReplyClickListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public void setOnHideListener(HideListener hideListener) {
        this.hideListener = hideListener;
    }

    private void initView(Context context, String type) {
        this.context = context;
        // 草稿类型：书评 1，回答 answerType，其他 0
        if ("BookReview".equals(type)) {
            this.type = 1;
        } else if ("Answer".equals(type)) {
            this.type = answerType;
        } else {
            this.type = 0;
        }
        // Cached for showing and hiding the keyboard; setKeyboardVisible does nothing if it is
        // null.
        inputManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.AnimationPopup);
        contentView = LayoutInflater.from(context).inflate(R.layout.view_book_comment, null);
        setContentView(contentView);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        replyButton = (Button) findViewById(R.id.btn_reply);
        limitPrompt = (TextView) findViewById(R.id.tv_limit_prompt);
        editText = (CommentEditText) findViewById(R.id.et_comment);
        editText.addTextChangedListener(this);
        editText.setBackListener(this);

        cancelButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);

        // Outside taps and the back key cancel the dialog. That fires CommentCancelListener2 and
        // then, as the dialog dismisses, CommentDismissListener.
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // Dismissal clears commentShowing and saves the current text as an unsent draft.
        setOnDismissListener(new CommentDismissListener(this));

        setOnCancelListener(new CommentCancelListener2(this));

        SkinManager.getInstance().refreshView(contentView);
    }

    public View getContentView() {
        return contentView;
    }

    public boolean isCommentShowing() {
        return commentShowing;
    }

    /**
     * Uses hide rather than dismiss, so the dismiss listener does not fire here. It clears the
     * showing flag, drops the keyboard and hands the trimmed text to the hide listener.
     */
    private void finishInput() {
        commentShowing = false;
        setKeyboardVisible(false);
        hide();
        if (hideListener != null) {
            hideListener.onTextSubmitted(editText.getText().toString().trim());
        }
    }

    /**
     * 带提示文案的评论框显示
     */
    public void showWithHint(String bookId, String hint, boolean isSecondary) {
        // Passes bookId as replyName and replyId as well, and puts hint in the hint with the
        // editor emptied.
        showComment(bookId, bookId, bookId, hint, true, isSecondary);
    }

    /**
     * 带提示文案的评论框显示，指定回复对象
     */
    public void showWithText(String bookId, String toUserName, String content, boolean isSecondary) {
        // content is also shown only as a hint, not as editable text, because isHint is true.
        showComment(bookId, toUserName, toUserName, content, true, isSecondary);
    }

    public void showAnswer(String bookId, String replyIds, String content, boolean isSecondary) {
        // Marks the dialog as answering, so getTypeName returns "answer" for this instance from
        // now on.
        isAnswerMode = true;
        showComment(bookId, replyIds, replyIds, content, true, isSecondary);
    }

    /**
     * 评论框显示
     */
    public void showComment(String bookId, String replyName, String replyId, String content, boolean isHint, boolean isSecondary) {
        commentShowing = true;
        this.replyName = replyName;
        this.replyId = replyId;
        this.bookId = bookId;
        this.isSecondary = isSecondary;
        if (isHint) {
            editText.setText("");
            editText.setHint(content);
        } else {
            editText.setText(content);
            editText.setSelection(content.length());
        }
        CommentDraft commentDraft = CommentDraft.createDraftFromSequence(DraftStorage.getDraft(type));
        uuid = UserSession.getInstance().getUserInfo() == null ? "" : UserSession.getInstance().getUserInfo().getUuid();
        // A stored draft replaces either choice only if its book id and uuid both match and its
        // text is non-empty. For example, a draft that user U typed for book A comes back when U
        // reopens book A, but not for book B or another user.
        if (commentDraft.getBookId().equals(bookId) && commentDraft.getUuid().equals(uuid) && !commentDraft.getDraft().isEmpty()) {
            editText.setText(commentDraft.getDraft());
            editText.setSelection(commentDraft.getDraft().length());
        }
        show();
        // Raises the keyboard 100 ms after show by posting ShowKeyboardTask on the editor.
        editText.postDelayed(new ShowKeyboardTask(this), 100);
    }

    /**
     * Showing targets the editor view, while hiding uses the editor's window token.
     */
    public void setKeyboardVisible(boolean visible) {
        if (inputManager != null) {
            if (visible) {
                inputManager.showSoftInput(editText, 0);
            } else {
                inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Wraps text in a pixel-size span and a color span, each covering the whole length.
     * afterTextChanged builds its counter from these pieces.
     */
    public static SpannableString createCountText(String text, int textSize, int color) {
        SpannableString str = new SpannableString(text);
        str.setSpan(new AbsoluteSizeSpan(textSize), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(color), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    /**
     * Empty hook that the cancel button calls before saving the draft. Since it is public, a
     * subclass can override it.
     */
    public void onBeforeCancel() {
    }

    /**
     * Empty text saves nothing and leaves any stored draft in place. On success the text is
     * recorded as sent and this type's pending draft is cleared. Otherwise the text replaces the
     * pending draft, tagged with the current book id and uuid.
     */
    public void saveDraft(boolean isCommentSuccess) {
        String comment = editText.getText().toString();
        if (comment != null) {
            if (!comment.isEmpty()) {
                CommentDraft commentDraft = new CommentDraft()
                        .setBookId(bookId)
                        .setDraft(comment)
                        .setUuid(uuid);
                if (isCommentSuccess) {
                    DraftStorage.saveSentDraft(type, commentDraft.generateSequence());
                    DraftStorage.clearDraft(type);
                } else {
                    DraftStorage.saveDraft(type, commentDraft.generateSequence());
                }
            }

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Renders "remain/max", where remain is maxLength minus the current length. For example, with
     * maxLength 140, typing 150 characters shows -10 in the over-limit color, and typing 100 shows
     * 40 in the normal count color.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (limitEnabled) {
            int remain = maxLength - editable.length();
            SpannableStringBuilder sb = new SpannableStringBuilder();

            if (remain < 0) {
                sb.append(
                        createCountText(
                                "" + remain, context.getResources().getDimensionPixelOffset(R.dimen.book_detail_recommended_limit_prompt_text_size),
                                context.getResources().getColor(R.color.book_detail_recommended_beyond_limit_text_color)
                        )
                );
            } else {
                sb.append(
                        createCountText(
                                "" + remain, context.getResources().getDimensionPixelOffset(R.dimen.book_detail_recommended_limit_prompt_text_size),
                                context.getResources().getColor(R.color.book_detail_recommended_input_count_text_color)
                        )
                );
            }

            sb.append("/");
            sb.append(
                    createCountText(
                            "" + maxLength, context.getResources().getDimensionPixelOffset(R.dimen.book_detail_recommended_limit_prompt_text_size),
                            context.getResources().getColor(R.color.book_detail_recommended_limit_prompt_text_color)
                    )
            );

            limitPrompt.setText(sb);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel stores the text as an unsent draft, then closes the editor and reports the
            // text.
            case R.id.btn_cancel:
                onBeforeCancel();
                saveDraft(false);
                finishInput();
                EventTracker.logEvent("", new String[]{});
                break;
            case R.id.btn_reply:
                // Validation uses the untrimmed text, so content made only of whitespace passes
                // the empty check.
                String content = editText.getEditableText().toString();
                if (TextUtils.isEmpty(content)) {
                    if (limitEnabled) {
                        ToastUtils.show(context, R.string.book_detail_recommended_null_err);
                    } else {
                        ToastUtils.show(context, R.string.book_detail_comment_commit_null_error);
                    }
                    return;
                }
                // With a limit, the cap is maxLength and the message names it. Without one, the
                // cap is a fixed 1000 characters, so 1001 is rejected.
                if (limitEnabled) {
                    if (content.length() > maxLength) {
                        ToastUtils.show(context
                                , String.format(context.getString(R.string.book_detail_recommended_too_long_err), maxLength)
                        );
                        return;
                    }
                } else {
                    if (content.length() > 1000) {
                        ToastUtils.show(context, R.string.book_detail_comment_commit_long_error);
                        return;
                    }
                }
                // When connected, the text is saved as sent and the draft slot is cleared. When
                // offline, it is kept as a draft and only a toast appears; the listener is not
                // called.
                saveDraft(NetworkUtil2.isNetworkConnected());
                if (!NetworkUtil2.isNetworkConnected()) {
                    ToastUtils.show(context, R.string.comment_commit_failed_by_no_network);
                } else {
                    if (replyListener != null) {
                        replyListener.onReply(replyName, content, isSecondary);
                    }
                    // Clearing the editor after a successful hand-off means finishInput then
                    // reports an empty string to the hide listener.
                    editText.setText("");
                }
                // Every path that gets past validation ends here, hiding the dialog rather than
                // dismissing it.
                finishInput();
                EventTracker.logEvent("", new String[]{});
                break;
            default:
                break;
        }
    }

    @Override
    public void onBack() {
        finishInput();
        saveDraft(false);
    }

    public interface ReplyListener {
        /**
         * toUserName receives the replyName given to showComment.
         */
        public void onReply(String toUserName, String content, boolean isSecondary);
    }

    public interface HideListener {
        /**
         * Gets the trimmed editor text each time input finishes or the dialog is cancelled.
         */
        public void onTextSubmitted(String text);
    }

    /**
     * Answer mode takes precedence over secondary; otherwise the result is "second" or "first".
     */
    private String getTypeName() {
        if (isAnswerMode) {
            return "answer";
        } else if (isSecondary) {
            return "second";
        } else {
            return "first";
        }
    }
}
