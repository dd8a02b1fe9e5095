/*
 * Searches users by keyword and keeps a local search history. onCreate takes a keyword from saved
 * state or the launch intent, builds the views and, when a keyword exists, puts it in the input
 * and runs search(). search() cancels any held request, switches the screen from history to
 * loading and asks DataRepository for matching users. Results arrive through the listener
 * registered in onCreate and removed in onDestroy. History is kept in preferences as at most 20
 * keywords joined by "//" and shown as tags; tapping a tag searches that keyword again. Tapping a
 * result row opens that user's main page.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.ToastUtils;
import com.netease.view.CircleBorderImage;
import com.netease.view.flowlayout.FlowLayout;
import com.netease.view.flowlayout.FlowTagAdapter;
import com.netease.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * User search.
 */
public class SearchUserActivity extends BaseActivity implements View.OnClickListener {

    // ========== View references ========== //
    EditText searchInput;
    /**
     * Shown only while the input holds text; the text watcher and the delete action set its
     * visibility.
     */
    ImageView clearButton;
    private TextView cancelButton;
    private ImageView clearHistoryButton;
    private TagFlowLayout historyLayout;
    RelativeLayout historyContainer;

    RecyclerView resultList;

    // ========== Extra data from intent ========== //
    private String keyword = null;

    /**
     * searchByUserId issues a request only when this holds a non-empty value.
     */
    String pendingUserId = null;

    // ========== Model data ========== //
    List<String> historyKeywords = new ArrayList<>();
    /**
     * Backs the result adapter and the item click handler; both check positions against its
     * current size.
     */
    List<UserWrapper> users = new ArrayList<>();


    /**
     * Built only after loadSearchHistory has replaced historyKeywords; later code changes that
     * list in place rather than reassigning it, then calls notifyDataChanged.
     */
    private FlowTagAdapter<String> historyAdapter = null;
    RecyclerView.LayoutManager layoutManager = null;
    UserSearchAdapter resultAdapter = null;

    /**
     * Set once searchByUserId has issued its request and never cleared here, so that lookup runs
     * at most once per activity instance.
     */
    boolean userRequested = false;

    /**
     * -1 means no query is held. search() and the clear button pass a held id to cancelTask and reset
     * it before anything new starts.
     */
    int requestId = -1;

    /**
     * The empty prompt, loading and reload views are switched by search() and the delete action so
     * that only the loading view shows while a search is pending.
     */
    View emptyPrompt = null;

    View loadingView = null;

    View reloadView = null;

    // ========== 调用入口 ========== //
    public static void start(Context context, String keywords) {
        // An empty or null keyword is not put in the intent, so onCreate reads null and skips the
        // initial search.
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(keywords)) {
            intent.putExtra("search_keywords", keywords);
        }
        intent.setClass(context, SearchUserActivity.class);
        context.startActivity(intent);
    }

    // ========== Lifecycles ========== //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(false);
        super.onCreate(savedInstanceState);
        // A saved keyword wins over the launch intent; because search() updates keyword, a
        // restored screen re-runs the last search rather than the original one.
        if (savedInstanceState != null) {
            keyword = savedInstanceState.getString("search_keywords");
        } else {
            Intent intent = getIntent();
            keyword = intent.getStringExtra("search_keywords");
        }

        setContentView(R.layout.activity_search_user);

        // Paired with removeListener in onDestroy, so responses stop reaching this instance once
        // it is destroyed.
        DataRepository.getInstance().addListener(actionListener);

        // Views must exist before searchInitialKeyword, because setKeywordAndSearch writes to
        // searchInput and search() changes the history and loading views.
        initViews();
        searchInitialKeyword();
        onKeyboardVisibilityChanged(true, -1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataRepository.getInstance().removeListener(actionListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // As in start, an empty keyword is left out so that no search runs on restore.
        if (!TextUtils.isEmpty(keyword)) {
            outState.putString("search_keywords", keyword);
        }
    }

    private void searchInitialKeyword() {
        if (keyword != null) {
            setKeywordAndSearch(keyword);
        }
    }

    // ========== Init methods ========== //

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.edttxt_input_search_content);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text shows the clear button, including text made only of spaces.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; other actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        clearButton = (ImageView) findViewById(R.id.iv_search_text_delete);
        clearButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);

        clearHistoryButton = (ImageView) findViewById(R.id.iv_search_history_clear);
        clearHistoryButton.setOnClickListener(this);
        historyLayout = (TagFlowLayout) findViewById(R.id.tfl_search_history);
        historyLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The position is checked so a tag outside the current history list does nothing.
                if (position < historyKeywords.size() && position >= 0) {
                    setKeywordAndSearch(historyKeywords.get(position));
                }
                return true;
            }
        });
        // Must run before the adapter is created, because it replaces historyKeywords with a new
        // list.
        loadSearchHistory();
        historyAdapter = new FlowTagAdapter<String>(
                historyKeywords) {
            @Override
            public View getView(TagFlowLayout parent, int position, String keyword) {
                TextView tv = (TextView) LayoutInflater.from(
                        SearchUserActivity.this).inflate(R.layout.search_history_textview,
                        historyLayout, false);
                tv.setText(keyword);
                return tv;
            }
        };
        historyLayout.setAdapter(historyAdapter);

        historyContainer = (RelativeLayout) findViewById(R.id.rl_search_history);
        resultList = (RecyclerView) findViewById(R.id.recycler_view_search);
        layoutManager = new LinearLayoutManager(this);
        resultList.setLayoutManager(layoutManager);
        resultAdapter = new UserSearchAdapter(this);
        resultAdapter.setOnOnItemClickListener(itemClickListener);
        resultList.setAdapter(resultAdapter);
        resultList.setHasFixedSize(true);

        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll state change, including a return to idle, hides the keyboard.
                hideKeyboard();
            }

        });
        emptyPrompt = findViewById(R.id.ll_search_null_prompt);
        loadingView = findViewById(R.id.rl_loading);
        reloadView = findViewById(R.id.rl_reload);
        reloadView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.load_failed_search_padding_top), 0, 0);
        reloadView.setOnClickListener(this);
    }

    // The history is stored as keywords joined by "//", at most 20 of them
    private void loadSearchHistory() {
        historyKeywords = new LinkedList<>();

        String history = AppPreferences.getSearchUserHistory();
        if (!TextUtils.isEmpty(history)) {
            // The stored string ends with "//", and String.split drops trailing empty pieces, so
            // "a//b//" yields ["a", "b"] and gives two tags.
            history = history.trim();
            final String[] testArray = history.split("//");
            int historyNum = testArray.length;
            // A string with more than 20 pieces keeps only the first 20, which are the newest
            // because saveSearchHistory inserts at the front.
            if (historyNum > 20) {
                historyNum = 20;
            }
            for (int i = 0; i < historyNum; i++) {
                historyKeywords.add(testArray[i]);
            }
        }
    }

    // 保存搜索历史
    final void saveSearchHistory() {
        // The trimmed input moves to the front and any earlier copy is dropped: searching "b" with
        // history [a, b] gives [b, a]. Adding a 21st entry drops the oldest one at the end.
        String word = searchInput.getEditableText().toString();
        if (!TextUtils.isEmpty(word)) {
            word = word.trim();
            if (historyKeywords.contains(word)) {
                historyKeywords.remove(word);
            }
            historyKeywords.add(0, word);
            if (historyKeywords.size() > 20) {
                historyKeywords.remove(historyKeywords.size() - 1);
            }
            StringBuilder history = new StringBuilder();
            int size = historyKeywords.size();
            // Each keyword gets a trailing "//", the form loadSearchHistory splits on.
            for (int i = 0; i < 20 && i < size; i++) {
                history.append(historyKeywords.get(i));
                history.append("//");
            }
            AppPreferences.setSearchUserHistory(history.toString());
        }
        // Runs even when the input is empty, so the clear-history button state is refreshed either
        // way.
        refreshHistoryView();
    }

    // 清除搜索历史
    private void clearSearchHistory() {
        // Clears both the stored string and the in-memory list the adapter was built from.
        AppPreferences.setSearchUserHistory(null);
        historyKeywords.clear();
        refreshHistoryView();
    }

    private void refreshHistoryView() {
        // The clear-history button is enabled only while at least one keyword is listed.
        if (historyKeywords != null && historyKeywords.size() > 0) {
            clearHistoryButton.setEnabled(true);
        } else {
            clearHistoryButton.setEnabled(false);
        }
        if (historyAdapter != null) {
            historyAdapter.notifyDataChanged();
        }
    }

    // ========== Focus and UI state helper methods ========== //

    final void search() {
        // Cancelling first means at most one search id is held, and an empty-input toast leaves no
        // id held.
        if (requestId != -1) {
            DataRepository.getInstance().cancelTask(requestId);
            requestId = -1;
        }
        // keyword is updated even when it is empty, and onSaveInstanceState then skips saving it.
        keyword = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.show(this, R.string.activity_search_user_input_empty);
        } else {
            hideKeyboard();
            historyContainer.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.GONE);
            emptyPrompt.setVisibility(View.GONE);
            // The returned id is kept so a later search or the delete action can cancel it.
            requestId = DataRepository.getInstance().requestSearchUser(keyword);
        }
    }

    void setKeywordAndSearch(String keyword) {
        // setText fires the text watcher, so the clear button follows the new keyword; the cursor
        // is then moved to the end.
        searchInput.setText(keyword);
        searchInput.setSelection(searchInput.length());
        search();
    }

    final void searchByUserId() {
        // All three checks must pass: no held request, no earlier lookup and a non-empty id.
        if (requestId == -1 && !userRequested && !TextUtils.isEmpty(pendingUserId)) {
            userRequested = true;
            requestId = DataRepository.getInstance().requestUserSearchUrl(pendingUserId);
        }
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            // A tap on a position outside the current users list opens nothing.
            if (position >= 0 && position < users.size()) {
                UserMainPageActivity.start(SearchUserActivity.this, users.get(position).getUserInfo(), true);
            }
        }
    };

    interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

    class UserSearchAdapter extends RecyclerView.Adapter<UserSearchAdapter.UserViewHolder> {


        private Context context = null;

        private LayoutInflater inflater = null;

        public UserSearchAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        OnItemClickListener itemClickListener;

        public void setOnOnItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public int getItemCount() {
            return users != null ? users.size() : 0;
        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.list_item_search_user, null);
            return new UserViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final UserViewHolder holder, final int position) {
            if (users != null && position >= 0 && position < users.size()) {
                holder.bindUser(users.get(position));
            }
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured when the row was bound.
                        itemClickListener.onItemClick(holder.itemView, position);
                    }
                });
            }
        }

        class UserViewHolder extends RecyclerView.ViewHolder {

            public CircleBorderImage avatarImage;
            public ImageView readLeaderMark;
            public TextView nameText;
            public TextView idText;

            public UserViewHolder(View itemView) {
                super(itemView);
                bindViews(itemView);
            }

            void bindViews(View parent) {
                avatarImage = (CircleBorderImage) parent.findViewById(R.id.iv_user_icon);
                avatarImage.setScaleType(ImageView.ScaleType.FIT_XY);
                readLeaderMark = (ImageView) parent.findViewById(R.id.iv_readleader_mark);
                nameText = (TextView) parent.findViewById(R.id.tv_user_name);
                idText = (TextView) parent.findViewById(R.id.tv_user_id);
            }

            public void bindUser(UserWrapper user) {
                if (user != null) {
                    nameText.setText(user.getUserInfo().getNickName());
                    idText.setText(user.getUserInfo().getDisplayId());
                    // The bitmap is cleared before the new URL is set, so a recycled holder drops
                    // the previous user's avatar.
                    avatarImage.setImageBitmap(null);
                    avatarImage.setUrl(ImageUrlHelper.toUserIconUrl(user.getUserInfo().getAvatarUrl()));
                    // GONE for users without the flag, which also resets a row that earlier showed
                    // a leader.
                    readLeaderMark.setVisibility(user.getUserInfo().isReadLeader() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    // ========== Click event listeners ========== //

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_text_delete:
                // Clearing the input drops any held request and returns to the history view, with
                // every result state hidden.
                if (requestId != -1) {
                    DataRepository.getInstance().cancelTask(requestId);
                    requestId = -1;
                }
                searchInput.setText("");
                clearButton.setVisibility(View.GONE);
                historyContainer.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                emptyPrompt.setVisibility(View.GONE);
                reloadView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                break;
            case R.id.tv_cancel:
                finish();

                break;
            case R.id.iv_search_history_clear:
                clearSearchHistory();
                break;
            case R.id.rl_reload:
                // Re-runs search() with whatever text is in the input now.
                search();
                break;
        }
    }

    // ========== Data source callback ========== //

    private ResponseCallback actionListener = new SearchUserResultCallback(this);
}
