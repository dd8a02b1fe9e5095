/*
 * Provides a note search screen that looks up tags matching typed text, optionally limited to one
 * book id, and shows them in a two-column grid. Launch extras or saved state supply the book id,
 * the query text and a list of label strings. With a query, the search starts at once; without
 * one, the labels are laid out as tappable chips and the keyboard is raised. startSearch sends a
 * request through the DataRepository singleton and keeps its id in mQueryRequestID, so a newer
 * search or onDestroy can cancel it. Results come back through a callback registered in onCreate
 * and removed in onDestroy, and showTagResults swaps the label panel for the grid or the empty
 * view.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.group.TagGroup;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.AutoWrapLayout;
import com.netease.snailread.view.book.NoteGridLayout;

import java.util.ArrayList;
import java.util.List;

public class NoteSearchActivity extends BaseActivity {

    EditText mEdtInput;
    private ScrollView mSvAllLabels;
    private AutoWrapLayout mLayoutLabels;

    NoteGridLayout mGlSearchResult;
    View mIvtextDelete;
    private View mLayoutEmpty;
    public String mTargetBookId;
    public String mSearchContent;
    /**
     * Id of the pending repository request, or -1 when none is in flight; every path that cancels
     * a request resets it to -1.
     */
    int mQueryRequestID = -1;

    /**
     * Label strings shown as chips when no query is given; may be null, and is carried across
     * recreation through the saved bundle.
     */
    public ArrayList<String> mAllLabels;

    /**
     * Each extra is added only when present, and an empty label list is left out entirely, so
     * onCreate sees hasExtra false and mAllLabels stays null.
     */
    public static void launch(Context context, String searchContent, String targetBookId, ArrayList<String> labels) {
        Intent intent = new Intent(context, NoteSearchActivity.class);
        if (targetBookId != null) {
            intent.putExtra("target_book_id", targetBookId);
        }
        if (searchContent != null) {
            intent.putExtra("search_content", searchContent);
        }
        if (labels != null && labels.size() > 0) {
            intent.putStringArrayListExtra("search_labels", labels);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(false);
        // Saved state wins over the launch intent, so a recreated screen resumes with the last
        // query that was searched rather than the one it was launched with.
        if (savedInstanceState != null) {
            mTargetBookId = savedInstanceState.getString("target_book_id");
            mSearchContent = savedInstanceState.getString("search_content");
            mAllLabels = savedInstanceState.getStringArrayList("search_labels");
        } else {
            mTargetBookId = getIntent().getStringExtra("target_book_id");
            if (getIntent().hasExtra("search_content")) {
                mSearchContent = getIntent().getStringExtra("search_content");
            }
            if (getIntent().hasExtra("search_labels")) {
                mAllLabels = getIntent().getStringArrayListExtra("search_labels");
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_search);
        onKeyboardVisibilityChanged(true, -1);
        initViews();
        // showInitialState may already run performSearch, which starts a request; the startSearch
        // that follows cancels that request and issues one for the same query, so only one stays
        // active.
        showInitialState();
        startSearch();
        // The same searchCallback instance is passed to removeListener in onDestroy.
        DataRepository.getInstance().addListener(searchCallback);
        SkinManager.getInstance().refreshActivity(this);
    }

    void initViews() {
        mIvtextDelete = findViewById(R.id.iv_search_text_delete);
        mIvtextDelete.setOnClickListener(this);
        mEdtInput = (EditText) findViewById(R.id.edttxt_input_search_content);
        mEdtInput.addTextChangedListener(new NoteSearchTextWatcher(this));
        mEdtInput.setOnEditorActionListener(new NoteSearchEditorActionListener(this));
        mGlSearchResult = (NoteGridLayout) findViewById(R.id.gl_search_results);
        // The grid's own empty view is turned off; mLayoutEmpty is shown instead through
        // setEmptyViewVisible.
        mGlSearchResult.setEmptyViewVisible(false);
        mGlSearchResult.setPullToRefreshEnable(false);
        mGlSearchResult.setOnItemClickListener(itemClickListener);
        mGlSearchResult.setColumns(2, true, false);
        mGlSearchResult.setDisplayOptions(false, false, false, false, true);
        mSvAllLabels = (ScrollView) findViewById(R.id.sv_all_labels);
        mLayoutLabels = (AutoWrapLayout) findViewById(R.id.layout_labels);
        mSvAllLabels.setVisibility(View.VISIBLE);
        TextView cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);
        mLayoutEmpty = findViewById(R.id.ll_result_empty);
        mLayoutEmpty.setVisibility(View.GONE);
    }

    void showInitialState() {
        // A non-empty query from the launch or saved state is searched right away; otherwise the
        // chip panel is rebuilt from mAllLabels and the keyboard is raised for typing.
        if (!TextUtils.isEmpty(mSearchContent)) {
            mEdtInput.setText(mSearchContent);
            performSearch();
            hideSoftInput(mEdtInput);
        } else {
            if (mLayoutLabels != null) {
                // Clearing first keeps chips from doubling if this runs again on the same layout.
                mLayoutLabels.removeAllViews();
                if (mAllLabels != null && mAllLabels.size() > 0) {
                    for (String label : mAllLabels) {
                        View labelView = createLabelView(label);
                        mLayoutLabels.addView(labelView);
                    }

                }
            }
            mSvAllLabels.setVisibility(View.VISIBLE);
            mEdtInput.requestFocus();
            showSoftInput(mEdtInput);
        }
    }

    /**
     * Reads the query from the input field rather than from mSearchContent, so whatever the user
     * typed replaces the stored value; old results are cleared before the new request goes out.
     */
    void performSearch() {
        hideSoftInput(mEdtInput);
        mGlSearchResult.clearNotes();
        // Trimming means a query of only spaces counts as empty and shows the toast instead of
        // sending a request; for example, "  poem " is searched as "poem".
        mSearchContent = mEdtInput.getText().toString().trim();
        if (!TextUtils.isEmpty(mSearchContent)) {
            startSearch();
        } else {
            ToastUtils.show(this, R.string.note_search_input_empty);
        }
    }

    void setEmptyViewVisible(boolean visible) {
        if (mLayoutEmpty != null) {
            mLayoutEmpty.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // mSearchContent holds the last searched, trimmed text, which is not necessarily what is
        // still in the input field.
        outState.putString("target_book_id", mTargetBookId);
        outState.putString("search_content", mSearchContent);
        outState.putStringArrayList("search_labels", mAllLabels);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still in flight and resets the id, then releases the grid and
        // detaches the result callback.
        if (mQueryRequestID != -1) {
            DataRepository.getInstance().cancelTask(mQueryRequestID);
            mQueryRequestID = -1;
        }
        if (mGlSearchResult != null) {
            mGlSearchResult.release();
        }
        DataRepository.getInstance().removeListener(searchCallback);
        super.onDestroy();
    }

    void startSearch() {
        // Any earlier request is cancelled first, so only the newest query can be in flight; an
        // empty query leaves mQueryRequestID at -1 and sends nothing.
        if (mQueryRequestID != -1) {
            DataRepository.getInstance().cancelTask(mQueryRequestID);
            mQueryRequestID = -1;
        }
        if (!TextUtils.isEmpty(mSearchContent)) {
            mQueryRequestID = DataRepository.getInstance().requestTagsByCategory(mSearchContent, mTargetBookId);
        }
    }

    /**
     * Builds at most one group, named after the query. Null entries are skipped and count is read
     * back from the group, so for three tags with one null, only two are added. A null or empty
     * array gives an empty group list and shows the empty view. The label panel is hidden in every
     * case.
     */
    void showTagResults(BookTag[] tags) {
        final List<TagGroup> tagGroups = new ArrayList<TagGroup>();
        final int count;
        if (tags != null && tags.length > 0) {
            TagGroup tagGroup = new TagGroup(mSearchContent, null, TagGroup.GroupType.Default);
            for (BookTag tag : tags) {
                if (tag != null)
                    tagGroup.addTag(tag);
            }
            count = tagGroup.getTagCount();
            tagGroups.add(tagGroup);
        } else {
            count = 0;
        }
        if ( mGlSearchResult != null) {
            mGlSearchResult.setNotes(tagGroups, 0);
        }
        setEmptyViewVisible(count == 0);
        mSvAllLabels.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // Clearing the text brings back the label panel; the current grid results are not cleared
        // here.
        case R.id.iv_search_text_delete:
            if (mEdtInput != null) {
                mEdtInput.setText("");
            }
            mSvAllLabels.setVisibility(View.VISIBLE);
            break;
        case R.id.tv_cancel:
            finish();
            break;
        }
    }

    /**
     * Builds one chip: a single line capped at 120 dp wide with an ellipsis at the end, 15 sp text
     * and 10 dp by 4 dp padding; taps go to a listener that receives the label text.
     */
    private View createLabelView(String labelName) {
        TextView tvLabel = new TextView(this);
        tvLabel.setMaxWidth(JsonUtils.dp2px(this, 120.0F));
        tvLabel.setMaxLines(1);
        tvLabel.setEllipsize(TextUtils.TruncateAt.END);
        tvLabel.setText(labelName);
        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int horizontalPadding = JsonUtils.dp2px(this, 10.0F);
        int verticalPadding = JsonUtils.dp2px(this, 4.0F);
        tvLabel.setIncludeFontPadding(false);
        tvLabel.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        tvLabel.setTextColor(getResources().getColor(R.color.note_search_alllabel_text_color));
        tvLabel.setBackgroundResource(R.drawable.note_label_bg);
        tvLabel.setClickable(true);
        tvLabel.setOnClickListener(new NoteSearchLabelClickListener(this, labelName));
        return tvLabel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only a result for request code 11 whose note_id is not -1 scrolls the grid; -1 is also
        // the fallback value when the extra cannot be read.
        if (requestCode == 11 && result != null && result.hasExtra("note_id")) {
            long noteId = result.getLongExtra("note_id", -1L);
            if (noteId != -1L)
                mGlSearchResult.scrollToNote(noteId);
        }
    }

    /**
     * Field initializers run at construction, before onCreate, so itemClickListener is already set
     * when initViews hands it to the grid.
     */
    private NoteGridLayout.OnItemClickListener itemClickListener = new NoteSearchGridListener(this);

    /**
     * Built with this activity; this single instance is both added and removed as the
     * DataRepository listener.
     */
    com.netease.snailread.callback.ResponseCallback searchCallback = new NoteSearchCallback(this);

}
