/*
 * Bottom-anchored dialog where the user writes a question about a book or article and picks people
 * to invite before submitting. The picked tags live in a static set shared by all instances, and
 * addTag and removeTag refresh the invite button of whichever dialog was last shown and not yet
 * finished or dismissed. show records the ids, starts QuestionLoadTask and opens the window;
 * submitQuestion hands the text and the comma-joined tags to SaveContentTask; finish hides the
 * keyboard, reports the trimmed text to the hide listener and dismisses.
 */
package com.netease.snailread.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.skin.SkinManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AskQuestionDialog extends Dialog {
    /**
     * Shared by every dialog and kept across dismissals; as a HashSet it counts a duplicate tag
     * once and has no fixed order.
     */
    static Set<String> selectedTags = new HashSet<String>();
    /**
     * Set by show and cleared by finish or on dismissal; the static tag methods update only this
     * instance.
     */
    private static AskQuestionDialog activeDialog = null;

    Context context;
    String bookId;
    String articleId;
    String markTextValue;

    private View contentView;
    CommentEditText inputEditText;

    private Button submitButton;
    private Button inviteButton;
    private TextView markText;
    private InputMethodManager inputMethodManager;

    CommentEditText.BackListener backListener = new CommentEditListener(this);

    private View.OnClickListener clickListener = new QuestionDialogClickListener(this);

    OnReplyClickListener replyListener;
    OnHideListener hideListener;

    /**
     * True from show until finish.
     */
    boolean active;

    public static void addTag(String tag) {
        selectedTags.add(tag);
        if (activeDialog != null) {
            activeDialog.updateInviteButton();
        }
    }

    public static boolean containsTag(String tag) {
        return selectedTags.contains(tag);
    }

    public static void removeTag(String tag) {
        selectedTags.remove(tag);
        if (activeDialog != null) {
            activeDialog.updateInviteButton();
        }
    }

    /**
     * With three tags the button gets the formatted invite string with 3 filled in; with none it
     * gets a separate string without a number. Needs init to have found the button.
     */
    final void updateInviteButton() {
        int count = AskQuestionDialog.getTagCount();
        if (count > 0) {
            inviteButton.setText(String.format(context.getString(R.string.dialog_ask_question_intite), count));
        } else {
            inviteButton.setText(context.getString(R.string.dialog_ask_question_intite_0));
        }
    }

    public static int getTagCount() {
        return selectedTags.size();
    }

    /**
     * Joins the tags with commas in the set's iteration order, so tags a and b give "a,b" or
     * "b,a"; returns null when no tag is picked.
     */
    public static String joinTags() {
        if (!selectedTags.isEmpty()) {
            Iterator<String> it = selectedTags.iterator();
            if (it.hasNext()) {
                StringBuilder sb = new StringBuilder(it.next());
                while (it.hasNext()) {
                    sb.append(",").append(it.next());
                }
                return sb.toString();
            }
        }
        return null;
    }

    public AskQuestionDialog(@NonNull Context context) {
        this(context, R.style.CustomDialogStyle);
    }

    public AskQuestionDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.CustomDialogStyle);
        init(context);
    }

    public void setOnReplyClickListener(OnReplyClickListener listener) {
        replyListener = listener;
    }

    public void setOnHideListener(OnHideListener listener) {
        hideListener = listener;
    }

    private void init(Context context) {
        this.context = context;
        // The input method service is kept for toggleKeyboard, which does nothing if it is null.
        inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);

        Window window = this.getWindow();
        // The window spans the full width at the bottom of the screen and wraps its content
        // height, with the decor padding removed so the layout reaches the edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimationPopup);

        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);

        contentView = LayoutInflater.from(context).inflate(R.layout.view_ask_question, null);
        this.setContentView(contentView);

        inputEditText = (CommentEditText) this.findViewById(R.id.et_ask_question);
        markText = (TextView) this.findViewById(R.id.tv_mark_text);
        inviteButton = (Button) this.findViewById(R.id.btn_invite);
        submitButton = (Button) this.findViewById(R.id.btn_submit);

        inputEditText.setBackListener(backListener);
        inviteButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        this.setOnDismissListener(new DismissListener(this));
        this.setOnCancelListener(new CommentCancelListener(this));
        // The skin is applied after inflating so the content view matches the current skin.
        SkinManager.getInstance().refreshView(contentView);
    }

    public void showWithMarkText(String bookId, String articleId, String markText) {
        // The quote above the input is hidden when markText is null or empty, and the raw value is
        // stored in markTextValue either way.
        if (TextUtils.isEmpty(markText)) {
            this.markText.setVisibility(View.GONE);
        } else {
            this.markText.setVisibility(View.VISIBLE);
            this.markText.setText(markText);
        }
        this.markTextValue = markText;
        show(bookId, articleId);
    }

    public void show(String bookId, String articleId) {
        this.active = true;
        this.bookId = bookId;
        this.articleId = articleId;
        // Registering here makes later addTag and removeTag calls reach this dialog.
        AskQuestionDialog.activeDialog = this;
        new QuestionLoadTask(this).execute(bookId, articleId);

        this.show();
        // RefreshRunnable runs 100 ms after show() has opened the window.
        inputEditText.postDelayed(new RefreshRunnable(this), 100);
    }

    public void toggleKeyboard(boolean show) {
        if (inputMethodManager != null) {
            if (show) {
                inputMethodManager.showSoftInput(inputEditText, 0);
            } else {
                inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Order matters: the keyboard is hidden while the input still has its window token, the
     * listener reads the text before dismiss, and activeDialog is cleared so tag changes stop
     * reaching this dialog.
     */
    final void finish() {
        active = false;
        toggleKeyboard(false);
        if (hideListener != null) {
            hideListener.onHide(inputEditText.getText().toString().trim());
        }
        AskQuestionDialog.activeDialog = null;
        this.dismiss();
    }

    /** The dialog is gone: it no longer gets the tags picked elsewhere. */
    void onDialogDismissed() {
        if (activeDialog == this) {
            activeDialog = null;
        }
    }

    public void submitQuestion() {
        // Sends the raw, untrimmed input text and the joined tags, which are null when none are
        // picked.
        new SaveContentTask(this).execute(inputEditText.getText().toString(), joinTags());
    }

    public static void fetchInvites() {
        // ClearTagsRunnable runs on a new plain thread, so the caller does not wait for it.
        new Thread(new ClearTagsRunnable()).start();
    }

    /**
     * Hears the submitted question (book id, text, invited people). The screens name the callback
     * differently; each name hands on to the next, so a listener overrides the one it uses.
     */
    public interface OnReplyClickListener {
        default void onSubmit(String bookId, String question, String invitedUserUuids) {
            onReplyClick(bookId, question, invitedUserUuids);
        }

        default void onReplyClick(String bookId, String question, String invitedUserUuids) {
            onQuestionSubmit(bookId, question, invitedUserUuids);
        }

        default void onQuestionSubmit(String bookId, String question, String invitedUserUuids) {
            submitQuestion(bookId, question, invitedUserUuids);
        }

        /**
         * Last link of the chain: it does nothing, so a listener that overrides none of the four
         * methods ignores submissions.
         */
        default void submitQuestion(String bookId, String question, String invitedUserUuids) {
        }
    }

    public interface OnHideListener {
        void onHide(String txt);
    }
}
