/*
 * Shows the notes tagged with a search text for a given book id, in a two-column NoteGridLayout.
 * onCreate restores or reads the text and the book id, builds the views, starts one DataRepository
 * search through requestTagsByAuthor and then adds its ResponseCallback. showTagResults gathers
 * the returned BookTag entries into one TagGroup, fills the grid and the result count, and toggles
 * the empty view. searchRequestId tracks the outstanding search, which requestSearch and onDestroy
 * cancel. A result with request code 11 carrying a note_id scrolls the grid to that note.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.book.group.TagGroup;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.view.book.NoteGridLayout;

import java.util.ArrayList;
import java.util.List;

public class NoteLabelSearchActivity extends BaseActivity {

    /**
     * Label text to search for. It is null when the launch intent lacks search_content, and then
     * no search is made.
     */
    public String searchText;

    private TextView labelContentView;

    private TextView resultCountView;

    NoteGridLayout resultGrid;

    private View emptyView;

    /**
     * -1 means no search is outstanding; requestSearch and onDestroy reset it after passing the
     * old id to cancelTask.
     */
    int searchRequestId = -1;

    /**
     * Book id passed along with each search; it may be null.
     */
    public String targetBookId;

    private NoteGridLayout.OnItemClickListener itemClickListener = new LabelSearchGridListener(this);

    ResponseCallback eventListener = new LabelSearchCallback(this);

    public static void launch(Context context, String searchContent, String targetBookId) {
        Intent intent = new Intent(context, NoteLabelSearchActivity.class);
        intent.putExtra("target_book_id", targetBookId);
        intent.putExtra("search_content", searchContent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(true);
        // Saved state and intent extras use the same keys, and saved values win when the activity
        // is recreated.
        if (savedInstanceState != null) {
            targetBookId = savedInstanceState.getString("target_book_id");
            searchText = savedInstanceState.getString("search_content");
        } else {
            targetBookId = getIntent().getStringExtra("target_book_id");
            if (getIntent().hasExtra("search_content")) {
                searchText = getIntent().getStringExtra("search_content");
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_label_search);

        onKeyboardVisibilityChanged(true, -1);

        initViews();

        runSearch();

        DataRepository.getInstance().addListener(eventListener);
    }

    void initViews() {
        labelContentView = (TextView) findViewById(R.id.tv_label_content);
        resultCountView = (TextView) findViewById(R.id.tv_label_result_count);
        resultGrid = (NoteGridLayout) findViewById(R.id.gl_search_results);
        resultGrid.setEmptyViewVisible(false);
        resultGrid.setPullToRefreshEnable(false);
        resultGrid.setOnItemClickListener(itemClickListener);
        resultGrid.setColumns(2, true, false);
        resultGrid.setDisplayOptions(false, false, false, false, true);

        emptyView = findViewById(R.id.ll_result_empty);

        emptyView.setVisibility(View.GONE);

        tvTitle.setText(getString(R.string.note_search_title_text));
        setBackIcon();

    }

    void runSearch() {
        // The grid is cleared even when the text is empty; in that case no request is made and the
        // empty view stays hidden as set in initViews.
        resultGrid.clearNotes();

        if (!TextUtils.isEmpty(searchText)) {
            labelContentView.setText(searchText);

            requestSearch();
        }
    }

    void setEmptyVisible(boolean visible) {
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("target_book_id", targetBookId);
        outState.putString("search_content", searchText);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // An unfinished search is cancelled before the listener is removed, and the grid is then
        // released.
        if (searchRequestId != -1) {
            DataRepository.getInstance().cancelTask(searchRequestId);
            searchRequestId = -1;
        }
        if (resultGrid != null) {
            resultGrid.release();
        }
        DataRepository.getInstance().removeListener(eventListener);
        super.onDestroy();
    }

    /**
     * At most one search id is tracked at a time: a pending one goes to cancelTask before the new
     * request replaces it.
     */
    void requestSearch() {
        if (searchRequestId != -1) {
            DataRepository.getInstance().cancelTask(searchRequestId);
            searchRequestId = -1;
        }

        if (!TextUtils.isEmpty(searchText)) {
            searchRequestId = DataRepository.getInstance().requestTagsByAuthor(searchText, targetBookId);
        }
    }

    void showTagResults(BookTag[] results) {
        // All non-null tags go into one TagGroup named after the search text, and count comes from
        // that group rather than from results.length. Null or empty results leave the list empty
        // with a count of 0, which shows the empty view.
        List<TagGroup> tagGroupList = new ArrayList<>();
        int count = 0;
        if (results != null && results.length > 0) {
            // add new group
            TagGroup group = new TagGroup(searchText, null, TagGroup.GroupType.Default);
            for (BookTag tag : results) {
                if (tag != null) {
                    group.addTag(tag);
                }
            }
            count = group.getTagCount();
            tagGroupList.add(group);
        }

        if (resultGrid != null) {
            resultGrid.setNotes(tagGroupList, 0);
        }

        if (resultCountView != null) {
            resultCountView.setText(String.format(getString(R.string.note_search_label_result_count), count));
        }

        setEmptyVisible(count == 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 with a note_id extra is handled, and a note_id of -1 (the default
        // when the value is missing) is ignored.
        if (requestCode == 11 && data != null && data.hasExtra("note_id")) {
            long noteId = data.getLongExtra("note_id", -1L);
            if (noteId != -1L) {
                resultGrid.scrollToNote(noteId);
            }
        }
    }
}
