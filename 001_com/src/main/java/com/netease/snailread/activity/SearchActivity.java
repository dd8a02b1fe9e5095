/*
 * Runs the search screen. Before a query it shows hot words and up to ten past searches, while
 * typing it requests hints, and on submit it either opens a result fragment or, in add-to-list
 * mode, returns the keyword to the caller. The "search_for_add_list" extra sets the mode, which
 * picks the hint request, the input hint and the submit path. Request ids kept in fields tie the
 * screen to the repository, whose listener lives from onCreate to onDestroy. History is stored in
 * preferences as one "//"-joined string, read by loadHistory and rewritten by saveSearchHistory.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.search.SearchHintAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookSearchResult;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.QuestionWrapper;
import com.netease.snailread.entity.SearchSuggestion;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.fragment.search.SearchResultFragment;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.push.SchemeHelper;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.ToastUtils;
import com.netease.view.flowlayout.FlowLayout;
import com.netease.view.flowlayout.FlowTagAdapter;
import com.netease.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {
    /**
     * These are static, so every instance shares them. launch resets skipHistory to false,
     * launchForResult leaves it unchanged, and initData clears initialized.
     */
    static boolean skipHistory;
    static boolean initialized;
    private InputMethodManager inputMethodManager2;
    EditText searchInput;
    ImageView deleteButton;
    private TextView cancelButton;
    private CheckBox checkBox;
    RelativeLayout checkLayout;

    private TagFlowLayout hotWordsLayout;
    private FlowTagAdapter hotWordsAdapter;
    private RelativeLayout hotWordsContainer;
    private ImageView clearHistoryButton;
    private TagFlowLayout historyLayout;
    private FlowTagAdapter historyAdapter;
    private RelativeLayout historyContainer;

    private RelativeLayout loadingContainer;
    RelativeLayout reloadContainer;
    private LinearLayout nullPromptLayout;

    RecyclerView searchList;
    RecyclerView.LayoutManager layoutManager;
    SearchHintAdapter hintAdapter;

    private FrameLayout fragmentContainer;
    private SearchResultFragment resultFragment;

    /**
     * Flags set around changes the code makes to the input itself: the delete button and initData
     * set both to true, a tag click clears suppressWatcher, and searchInTab clears textChanged.
     */
    boolean textChanged;
    boolean suppressWatcher;
    private boolean checked;

    /**
     * addCurrentBook reads this book, and requests nothing while it is null.
     */
    BookSearchResult currentItem;

    /**
     * These lists are handed to hintAdapter when initData builds it.
     */
    List<BookWrapper> bookList;
    List<UserWrapper> userList;
    List<BookReview> reviewList;
    List<QuestionWrapper> questionList;

    List<SearchSuggestion> hotWords;
    private List<String> historyWords;
    private boolean forAddList = false;

    /**
     * Repository request ids, -1 when none. searchInTab cancels a pending hint request only when
     * its id is above zero, and it resets the other two ids.
     */
    int listSearchId = -1;
    int resultId = -1;
    int hintSearchId = -1;

    ResponseCallback dataListener = new SearchResultCallback(SearchActivity.this);

    public static void launch(Context context) {
        skipHistory = false;
        Intent intent = new Intent();
        intent.setClass(context, SearchActivity.class);
        context.startActivity(intent);
    }

    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, SearchActivity.class);
        intent.putExtra("search_for_add_list", true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(false);
        super.onCreate(savedInstanceState);
        // After recreation the saved flag wins, with the launch extra as its default. On first
        // start the extra is read only when present, and otherwise the field stays false.
        if (savedInstanceState != null) {
            forAddList = savedInstanceState.getBoolean("search_for_add_list", getIntent().getBooleanExtra("search_for_add_list", false));
        } else {
            if (getIntent().hasExtra("search_for_add_list")) {
                forAddList = getIntent().getBooleanExtra("search_for_add_list", false);
            }
        }
        // forAddList must be set before initData and initViews, which pass it to the hint adapter
        // and pick the input hint from it. initViews also needs the lists and history that
        // initData creates.
        setContentView(R.layout.activity_search);
        initData();
        initViews();
        DataRepository.getInstance().addListener(dataListener);
        DataRepository.getInstance().requestHotWords();
        onKeyboardVisibilityChanged(true, -1);
        setTitle("搜索");
        SkinManager.getInstance().refreshActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataRepository.getInstance().removeListener(dataListener);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // IME Done and Search actions come without a key event, so the null check covers them,
        // while hardware Search or Enter keys come with one. && binds tighter than ||, so the key
        // checks apply only when the action id matched neither IME action. Returning true consumes
        // the action.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || event != null && (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            search();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search_history_clear:
                // The history is emptied first, so showHistory finds no words, disables the clear
                // button and hides the history panel.
                clearHistory();
                showHistory();
                EventTracker.trackSearch2_4();
                ToastUtils.show(R.string.search_delete_history_success);
                break;
            case R.id.iv_search_text_delete:
                // Both flags are set before setText because setText calls text watchers
                // synchronously, so the watchers already see the new values.
                textChanged = true;
                suppressWatcher = true;
                searchInput.setText("");
                deleteButton.setVisibility(View.GONE);
                searchInput.requestFocus();
                delayShowSoftInput(searchInput);
                if (reloadContainer.getVisibility() == View.VISIBLE) {
                    reloadContainer.setVisibility(View.GONE);
                }
                showHotWords();
                showHistory();
                break;
            case R.id.tv_cancel:
                EventTracker.trackSearch2_1();
                finish();
                break;
            case R.id.rl_result_check:
                // A click on the row flips the box and stores the choice. It reruns the search
                // only when the hint list is on screen.
                checkBox.setChecked(!checkBox.isChecked());
                checked = checkBox.isChecked();
                AppPreferences.setSearchBookWithPaper(checked);
                if (searchList.getVisibility() == View.VISIBLE) {
                    search();
                }
                break;
        }
    }

    private void initData() {
        // checked starts false here whatever the stored preference is. loadHistory fills
        // historyWords before initViews hands that list to the history adapter.
        initialized = false;
        textChanged = true;
        suppressWatcher = true;

        hotWords = new ArrayList<>();
        bookList = new ArrayList<>();
        userList = new ArrayList<>();
        reviewList = new ArrayList<>();
        questionList = new ArrayList<>();
        hintAdapter = new SearchHintAdapter(this, bookList, userList, reviewList, questionList);
        hintAdapter.setShowAllHints(forAddList);
        // May be null; toggleSoftInput checks for that.
        inputMethodManager2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        checked = false;
        loadHistory();
    }

    private void initViews() {
        fragmentContainer = (FrameLayout) findViewById(R.id.fl_fragment_container);
        searchInput = (EditText) findViewById(R.id.et_search_input);
        deleteButton = (ImageView) findViewById(R.id.iv_search_text_delete);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        searchInput.setHint(forAddList ? getString(R.string.search_bar_search_hint_book_only) : getString(R.string.search_bar_search_hint));
        checkLayout = (RelativeLayout) findViewById(R.id.rl_result_check);
        checkLayout.setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.cb_check);
        checkBox.setChecked(checked);
        searchList = (RecyclerView) findViewById(R.id.recycler_view_search);

        hotWordsLayout = (TagFlowLayout) findViewById(R.id.tfl_hot_words);
        // Tag type 0 means hot words and 1 means history; TagClickListener uses this value to
        // choose which list to read.
        hotWordsLayout.setOnTagClickListener(new TagClickListener(0));
        hotWordsAdapter = new SearchHotWordsAdapter(this, hotWords);
        hotWordsLayout.setAdapter(hotWordsAdapter);
        hotWordsContainer = (RelativeLayout) findViewById(R.id.rl_hot_words);

        clearHistoryButton = (ImageView) findViewById(R.id.iv_search_history_clear);
        clearHistoryButton.setOnClickListener(this);
        historyLayout = (TagFlowLayout) findViewById(R.id.tfl_search_history);
        historyLayout.setOnTagClickListener(new TagClickListener(1));
        historyAdapter = new SearchHistoryAdapter(this, historyWords);
        historyLayout.setAdapter(historyAdapter);
        historyContainer = (RelativeLayout) findViewById(R.id.rl_search_history);

        nullPromptLayout = (LinearLayout) findViewById(R.id.ll_search_null_prompt);
        loadingContainer = (RelativeLayout) findViewById(R.id.rl_loading);
        loadingContainer.setVisibility(View.GONE);
        reloadContainer = (RelativeLayout) findViewById(R.id.rl_reload);
        reloadContainer.setPadding(0, getResources().getDimensionPixelSize(R.dimen.load_failed_search_padding_top), 0, 0);
        reloadContainer.setVisibility(View.GONE);
        reloadContainer.setOnClickListener(new SearchBackClickListener(SearchActivity.this));
        searchInput.addTextChangedListener(new SearchTextWatcher(SearchActivity.this));
        searchInput.setOnEditorActionListener(SearchActivity.this);
        deleteButton.setOnClickListener(SearchActivity.this);
        cancelButton.setOnTouchListener(new SearchTouchListener(SearchActivity.this));
        layoutManager = new LinearLayoutManager(this);
        searchList.setLayoutManager(layoutManager);
        searchList.setHasFixedSize(true);
        searchList.setAdapter(hintAdapter);
        searchList.addOnScrollListener(new SearchScrollListener(SearchActivity.this));
        // With skipHistory set, the screen opens on the empty-result prompt with the keyboard
        // hidden. Otherwise it shows hot words and history and runs SearchRunnable after 50 ms on
        // the input's queue.
        if (skipHistory) {
            nullPromptLayout.setVisibility(View.VISIBLE);
            searchList.setVisibility(View.GONE);
            searchList.setVisibility(View.GONE);
            historyContainer.setVisibility(View.GONE);
            hotWordsContainer.setVisibility(View.GONE);
            toggleSoftInput(false);
        } else {
            showHotWords();
            showHistory();
            searchInput.postDelayed(new SearchRunnable(SearchActivity.this), 50);
        }
    }

    /**
     * Hides the check row, loading, prompt, hint list and result container, and shows and
     * refreshes the hot word panel only when words exist. The history panel is left as it was, and
     * both callers follow with showHistory.
     */
    final void showHotWords() {
        checkLayout.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        nullPromptLayout.setVisibility(View.GONE);
        searchList.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.GONE);
        if (hotWords.size() > 0) {
            hotWordsContainer.setVisibility(View.VISIBLE);
            hotWordsAdapter.notifyDataChanged();
        } else {
            hotWordsContainer.setVisibility(View.GONE);
        }
    }

    final void showHistory() {
        checkLayout.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        nullPromptLayout.setVisibility(View.GONE);
        searchList.setVisibility(View.GONE);
        // The panel is made visible first and hidden again below when there is no history.
        historyContainer.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);
        if (historyWords != null && historyWords.size() > 0) {
            clearHistoryButton.setEnabled(true);
            historyContainer.setVisibility(View.VISIBLE);
            // Caps the shown history at ten, matching loadHistory and saveSearchHistory.
            if (historyWords.size() > 10) {
                // subList returns a view backed by the original list, not a copy, so the field now
                // refers to a view of the first ten words.
                historyWords = historyWords.subList(0, 10);
            }
        } else {
            clearHistoryButton.setEnabled(false);
            historyContainer.setVisibility(View.GONE);
        }
        historyAdapter.setData(historyWords);
        historyAdapter.notifyDataChanged();
    }

    final void showSearchResults() {
        checkLayout.setVisibility(View.GONE);
        historyContainer.setVisibility(View.GONE);
        hotWordsContainer.setVisibility(View.GONE);
        searchList.setVisibility(View.VISIBLE);
        nullPromptLayout.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.GONE);

        // An IllegalArgumentException from the adapter refresh is caught and ignored, so the hint
        // list stays visible.
        try {
            hintAdapter.notifyDataSetChanged();
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Acts only when show is false: it hides the other panels and loading, then adds a result
     * fragment if none exists, or else shows its container. searchInTab calls it after the
     * fragment exists, so there the else branch runs and the loading panel shown just before is
     * hidden again.
     */
    private void showResultFragment(boolean show) {
        if (!show) {
            checkLayout.setVisibility(View.GONE);
            historyContainer.setVisibility(View.GONE);
            hotWordsContainer.setVisibility(View.GONE);
            nullPromptLayout.setVisibility(View.GONE);
            showLoading(false);
            searchList.setVisibility(View.GONE);
            if (null == resultFragment) {
                resultFragment = new SearchResultFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container, resultFragment).commit();
            } else {
                fragmentContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    final void showLoading(boolean show) {
        if (show) {
            loadingContainer.setVisibility(View.VISIBLE);
        } else {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    // history is stored oldest first, separated by "//"; keep the newest ten, newest first
    private void loadHistory() {
        historyWords = new LinkedList<>();
        String searchHistory = AppPreferences.getSearchHistory();
        // Empty or missing history leaves the list empty. Example: "a//b//c//" splits into a, b
        // and c, because split drops trailing empty strings, and loads as c, b, a. With twelve
        // stored words start is 2, so the two oldest are skipped.
        if (!TextUtils.isEmpty(searchHistory)) {
            String[] storedWords = searchHistory.trim().split("//");
            int length = storedWords.length;
            int start = 0;

            if (length > 10) {
                start = length - 10;
            }

            for (int i = start; i < length; ++i) {
                historyWords.add(0, storedWords[i]);
            }
        }
    }

    public void saveSearchHistory() {
        String text = searchInput.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            text = text.trim();
            // A repeated search moves to the front instead of appearing twice.
            if (historyWords.contains(text)) {
                historyWords.remove(text);
            }
            historyWords.add(0, text);
            if (historyWords.size() > 10) {
                historyWords = historyWords.subList(0, 10);
            }
            StringBuilder sb = new StringBuilder();
            // The words are written oldest first with a trailing separator, the order loadHistory
            // expects: history a, b becomes "b//a//".
            for (int i = historyWords.size() - 1; i >= 0; --i) {
                sb.append(historyWords.get(i)).append("//");
            }
            AppPreferences.setSearchHistory(sb.toString());
        }
    }

    private void clearHistory() {
        // Null clears the stored string, and loadHistory treats that as empty.
        AppPreferences.setSearchHistory(null);
        historyWords.clear();
    }

    final void showSearchHints() {
        String text = searchInput.getText().toString();
        // Empty input sends no request and leaves the panels as they were.
        if (!TextUtils.isEmpty(text)) {
            text = text.trim();
            // Add-to-list mode queries through requestSearchBookOfThree; normal mode uses requestSearchAll. Only
            // the matching id field is updated, and the panels are hidden while waiting.
            if (forAddList) {
                listSearchId = DataRepository.getInstance().requestSearchBookOfThree(text, 0);
            } else {
                hintSearchId = DataRepository.getInstance().requestSearchAll(text);
            }
            nullPromptLayout.setVisibility(View.GONE);
            searchList.setVisibility(View.GONE);
            hotWordsContainer.setVisibility(View.GONE);
            historyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A pending hint query id is handed to cancelTask and then reset. The input is recorded in
     * history before the text is read, and focus moves to the cancel button. Empty input only
     * hides the keyboard and records nothing.
     */
    public void searchInTab(int tab) {
        if (hintSearchId > 0) {
            DataRepository.getInstance().cancelTask(hintSearchId);
            hintSearchId = -1;
        }
        textChanged = false;
        toggleSoftInput(false);
        saveSearchHistory();
        if (null != cancelButton) {
            cancelButton.requestFocus();
        }
        String input = searchInput.getText().toString().trim();
        if (!TextUtils.isEmpty(input)) {
            showLoading(true);
            reloadContainer.setVisibility(View.GONE);
            nullPromptLayout.setVisibility(View.GONE);
            searchList.setVisibility(View.GONE);
            historyContainer.setVisibility(View.GONE);
            hotWordsContainer.setVisibility(View.GONE);
            String key = input.trim();
            if (forAddList) {
                // In add-to-list mode the trimmed keyword goes back to the caller under
                // "search_key" and the screen closes without any fragment.
                Intent intent = new Intent();
                intent.putExtra("search_key", key);
                SearchActivity.this.setResult(RESULT_OK, intent);
                SearchActivity.this.finish();
            } else {
                resultId = -1;
                listSearchId = -1;
                if (null == resultFragment) {
                    resultFragment = new SearchResultFragment();
                    resultFragment.selectPage(tab);
                    // commit only schedules the transaction, so a new fragment gets its page
                    // before it is added and its keyword just after the commit call.
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container, resultFragment).commit();
                    resultFragment.setKeyword(key);
                } else {
                    resultFragment.setKeyword(key);
                    resultFragment.selectPage(tab);
                    fragmentContainer.setVisibility(View.VISIBLE);
                }
                showResultFragment(false);
                // Logs the keyword as a secondary event.
                EventTracker.logEventSecondary("z2-16", new String[]{key});
            }
        }
    }

    public void search() {
        // A plain submit opens the results on tab 0.
        searchInTab(0);
    }

    /**
     * Requests the search URL for currentItem's book only when an item is set and its book id is
     * non-empty.
     */
    final void addCurrentBook() {
        if (null != currentItem) {
            String bookId = currentItem.getBookId();
            if (!TextUtils.isEmpty(bookId)) {
                DataRepository.getInstance().requestBookSearchUrl(bookId);
            }
        }
    }

    final void toggleSoftInput(boolean show) {
        if (inputMethodManager2 != null) {
            if (show) {
                inputMethodManager2.showSoftInput(searchInput, 0);
            } else {
                inputMethodManager2.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboard();
        return super.onTouchEvent(event);
    }

    /**
     * Click handler for both tag layouts: type 0 reads hotWords, type 1 reads historyWords, and
     * any other type only submits the current text.
     */
    private class TagClickListener implements TagFlowLayout.OnTagClickListener {
        private int type;

        public TagClickListener(int type) {
            this.type = type;
        }

        @Override
        public boolean onTagClick(View view, int position, FlowLayout parent) {
            // This is cleared before setText below, which runs text watchers synchronously, so
            // they see this value.
            suppressWatcher = false;
            if (type == 0) {
                SearchSuggestion searchSuggestion = hotWords.get(position);
                searchInput.setText(searchSuggestion.getWord());
                EventTracker.trackSearch2_2(hotWords.get(position).getWord());
                // A hot word with a target URL opens that URL through SchemeHelper and returns its
                // result without searching, except in add-to-list mode, where the word is searched
                // like any other.
                if (!TextUtils.isEmpty(searchSuggestion.getTargetUrl()) && !forAddList) {
                    return SchemeHelper.open(SearchActivity.this, searchSuggestion.getTargetUrl());
                }
            } else if (type == 1) {
                searchInput.setText(historyWords.get(position));
                EventTracker.trackSearch2_3(historyWords.get(position));
            }
            // Every other path shows the delete button, hides the hint list and submits on tab 0.
            deleteButton.setVisibility(View.VISIBLE);
            searchList.setVisibility(View.GONE);
            search();
            return true;
        }
    }
}
