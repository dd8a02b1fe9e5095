/*
 * Composes and posts a moment or a recommendation. The "key_moments_type" extra picks one attached
 * fragment: 0 images, 1 book list, 2 book, 3 book note, 4 user. When sharing, or always for a
 * user, the item comes from "key_moments_data". The send button's clickability follows the text
 * and the fragment's state. send() shows loading and issues one repository request whose id is
 * held in requestId, and responses come back through a callback registered for the activity's
 * lifetime. Close and back both go through confirmExit, which asks before discarding loaded
 * content or a running send.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.book.cache.BookPageCache;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.fragment.BaseMomentsFragment;
import com.netease.snailread.fragment.MomentsAddBLFragment;
import com.netease.snailread.fragment.MomentsAddBookFragment;
import com.netease.snailread.fragment.MomentsAddBookNoteFragment;
import com.netease.snailread.fragment.MomentsAddImageFragment;
import com.netease.snailread.fragment.MomentsAddUserFragment;
import com.netease.snailread.view.ThreeItemPopup;

import java.util.List;

/**
 * 发布
 *
 */
public class SendMomentsActivity extends BaseActivity {

    private View rootView;
    private ScrollView scrollView;
    private View contentLayout;
    EditText contentInput;
    private View loadingView;

    private View closeButton;
    private TextView sendButton;

    private BaseMomentsFragment currentFragment;
    private MomentsAddImageFragment imageFragment;
    private MomentsAddBLFragment blFragment;
    private MomentsAddBookNoteFragment bookNoteFragment;
    private MomentsAddBookFragment bookFragment;
    private MomentsAddUserFragment userFragment;

    InputMethodManager inputMethodManager3 = null;

    /**
     * Read by confirmExit and the text watcher; while true, exit asks for confirmation and the
     * watcher keeps send unclickable for non-image types.
     */
    boolean sending = false;

    /**
     * -1 when the extra is absent, which matches no fragment case.
     */
    private int momentsType = -1;

    private boolean isShare;

    private UserInfo userInfo;

    /**
     * -1 while no send request is held; send() does nothing otherwise.
     */
    int requestId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_moments);
        // Paired with removeListener in onDestroy.
        DataRepository.getInstance().addListener(actionListener);
        readIntent();
        initViews();
        inputMethodManager3 = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataRepository.getInstance().removeListener(actionListener);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the ones from confirmExit, uses the slide-down exit animation.
        overridePendingTransition(R.anim.base_stay_orig,
                R.anim.base_slide_bottom_out);
    }

    public void updateSendEnabled() {
        // Image posts need non-blank text or at least one picked image; other types depend only on
        // whether the fragment returns items.
        if (currentFragment instanceof MomentsAddImageFragment) {
            String text = contentInput.getText().toString().trim();
            if (imageFragment.getSelectedPaths().size() == 0
                    && isEmptyText(text)) {
                setSendEnabled(false);
            } else {
                setSendEnabled(true);
            }
        } else {
            if (currentFragment.loadItems() == null) {
                setSendEnabled(false);
            } else {
                setSendEnabled(true);
            }
        }

    }

    private void setSendEnabled(boolean enabled) {
        // Only clickability and text colour change; the button keeps its enabled state.
        sendButton.setClickable(enabled);
        if (enabled) {
            sendButton.setTextColor(getResources().getColor(R.color.color_c2b282));
        } else {
            sendButton.setTextColor(getResources().getColor(R.color.color_b3b3b3));
        }
    }

    private void readIntent() {
        momentsType = getIntent().getIntExtra("key_moments_type", -1);
        isShare = getIntent().getBooleanExtra("key_moments_is_share", false);
    }

    /**
     * Initialize UI.
     */
    private void initViews() {
        contentLayout = findViewById(R.id.rl_content);
        closeButton = findViewById(R.id.iv_close);
        sendButton = (TextView) findViewById(R.id.tv_send);
        rootView = findViewById(R.id.rl_root);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        contentInput = (EditText) findViewById(R.id.edit_text_content);
        contentInput.addTextChangedListener(textWatcher);
        loadingView = findViewById(R.id.view_loading);
        loadingView.setVisibility(View.GONE);

        contentLayout.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);

        // updateSendEnabled reads currentFragment, so the fragment must be created first.
        initFragment();

        updateSendEnabled();

    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // The user type reads key_moments_data every time; book list, book and note read it only
        // when isShare is set.
        switch (momentsType) {
            case 1:
                blFragment = new MomentsAddBLFragment();
                currentFragment = blFragment;
                if (isShare) {
                    BLWrapper wrapper = getIntent().getParcelableExtra(
                            "key_moments_data");
                    blFragment.setBookList(wrapper);
                }
                fragmentTransaction.replace(R.id.fl_container, blFragment);
                break;
            case 2:
                bookFragment = new MomentsAddBookFragment();
                currentFragment = bookFragment;
                if (isShare) {
                    BookState status = getIntent().getParcelableExtra(
                            "key_moments_data");
                    bookFragment.setBook(status);
                }
                fragmentTransaction.replace(R.id.fl_container, bookFragment);
                break;
            case 3:
                bookNoteFragment = new MomentsAddBookNoteFragment();
                currentFragment = bookNoteFragment;
                if (isShare) {
                    BookTag note = (BookTag) getIntent()
                            .getParcelableExtra("key_moments_data");
                    bookNoteFragment.setBookTag(note);
                }
                fragmentTransaction
                        .replace(R.id.fl_container, bookNoteFragment);
                break;
            case 0:
                imageFragment = new MomentsAddImageFragment();
                currentFragment = imageFragment;
                fragmentTransaction.replace(R.id.fl_container, imageFragment);
                break;
            case 4:
                userInfo = getIntent()
                        .getParcelableExtra("key_moments_data");
                userFragment = new MomentsAddUserFragment();
                currentFragment = userFragment;
                userFragment.setUserInfo(userInfo);
                fragmentTransaction.replace(R.id.fl_container, userFragment);
                break;
            default:
                break;
        }
        fragmentTransaction.commit();
    }

    /**
     * Send moments and recommendation.
     */
    final void send() {
        // A held request id blocks a second tap. Loading is shown before the type switch, and each
        // path that sends nothing hides it again.
        if (requestId == -1) {
            showLoading();
            String type = null;
            String id = null;
            switch (momentsType) {
                case 3:
                    // Book notes and image posts use their own request methods and return here.
                    sendBookNote(bookNoteFragment.getBookTag());
                    return;
                case 2:
                    type = "Book";
                    id = bookFragment.getBookId();
                    break;
                case 1:
                    type = "BookList";
                    id = blFragment.getBookListId();
                    break;
                case 0:
                    sendMoments();
                    return;
                case 4:
                    type = "User";
                    // For type 4 the target id is the user's numeric id as a string.
                    id = String.valueOf(userInfo.getUserId());
                default:
                    break;
            }
            // An empty id means there is nothing to recommend, so the loading state is undone.
            if (TextUtils.isEmpty(id)) {
                hideLoading();
            } else {
                String content = contentInput.getText().toString();
                // The content is sent as typed, without trimming.
                requestId = DataRepository.getInstance().requestAddRecommend(id, type, content);
            }
        }
    }

    private void sendBookNote(BookTag bookTag) {
        if (bookTag == null) {
            hideLoading();
        } else {
            if (bookNoteFragment != null
                    && bookNoteFragment.isMarkOnly()) {
                bookTag.markText = "";
            }
            BookPageCache cache = new BookPageCache(bookTag.bookId,
                    "application/prisbookcontainer");
            // The note's actionTime becomes the id, and the whole tag is sent as JSON built from
            // its entity.
            requestId = DataRepository.getInstance().requestAddRecommendFull(
                    String.valueOf(bookTag.actionTime), "BookNote",
                    contentInput.getText().toString(),
                    BookPageCache.tagToEntity(bookTag).toJson().toString());
            cache.release();
        }
    }

    private void sendMoments() {
        String content = contentInput.getText().toString().trim();
        List<String> images = null;
        if (imageFragment.getSelectedPaths() != null) {
            images = imageFragment.getSelectedPaths();
        }
        // A post needs trimmed text or at least one image; with neither, loading is undone and no
        // request is made.
        if (isEmptyText(content) && (images == null || images.size() == 0)) {
            hideLoading();
        } else {
            requestId = DataRepository.getInstance().requestAddImageRecommend(content,
                    images);
        }
    }


    /**
     * Returns true if the text is considered empty, otherwise false.
     *
     * @param text The text to test.
     * @return true if the text is considered empty, otherwise false.
     */
    private boolean isEmptyText(String text) {
        // null stays null and TextUtils.isEmpty treats null as empty, so null, "" and "  " all
        // return true.
        text = text != null ? text.trim() : text;
        return TextUtils.isEmpty(text);
    }

    /**
     * Show loading.
     */
    private void showLoading() {
        if (currentFragment != null) {
            currentFragment.setLoading(true);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Hide loading.
     */
    final void hideLoading() {
        if (currentFragment != null) {
            currentFragment.setLoading(false);
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Show the confirm dialog for exit.
     */
    final void confirmExit() {
        // Exits at once when there is no fragment, or when no send is running and the fragment has
        // nothing loaded; otherwise a popup asks first.
        if (currentFragment == null
                || ((!sending) && !currentFragment.isLoaded())) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            ThreeItemPopup.create(this).setTitle(R.string.moments_quit_title)
                    .setConfirmText(R.string.moments_quit_yes)
                    .setCancelText(R.string.moments_quit_no)
                    .setOnItemClickListener(new ThreeItemPopup.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Only popup position 1 confirms the exit; any other position leaves
                            // the screen open.
                            if (position != 1) {
                                return;
                            }
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    })
                    .show()
                    .showAt(rootView);
        }
    }

    // ========== Click event listeners ========== //

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    confirmExit();
                    break;
                case R.id.tv_send:
                    send();
                    break;
                default:
                    break;
            }

        }

    };

    // ========== Text watchers ========== //
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String content = s.toString().trim();
            // Image posts repeat the rule in updateSendEnabled.
            if (momentsType == 0) {
                String text = contentInput.getText().toString().trim();
                if (imageFragment.getSelectedPaths().size() == 0
                        && isEmptyText(text)) {
                    setSendEnabled(false);
                } else {
                    setSendEnabled(true);
                }
                return;
            }
            // For other types the text does not change the outcome: both branches make send
            // clickable only when the fragment is loaded and no send is running.
            if (TextUtils.isEmpty(content)) {
                if (currentFragment != null && currentFragment.isLoaded()
                        && !sending) {
                    setSendEnabled(true);
                } else {
                    setSendEnabled(false);
                }
            } else {
                if (currentFragment != null && currentFragment.isLoaded()
                        && !sending) {
                    setSendEnabled(true);
                } else {
                    setSendEnabled(false);
                }

            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Action listener for sending moments and recommendation requests.
     */
    private ResponseCallback actionListener = new SendMomentsRecommendCallback(this);

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the close button.
        confirmExit();
    }

}
