/*
 * Lists the signed-in user's books with notes so one can be picked, returning the choice to the
 * activity that opened it for a result. start and finish pair a slide-up entry with a slide-down
 * exit. onCreate registers a DataRepository callback, sets up a linear list and, when logged in,
 * shows a count under the title and requests note groups. The right title button returns
 * RESULT_CANCELED. A successful child result with data under request code 51 is passed straight
 * back as this activity's own result.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.adapter.BookNoteListAdapter;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.group.TagQueries;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.view.LoadingDialog;

public class BookNoteListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    BookNoteListAdapter adapter;
    private LoadingDialog loadingDialog;
    private View emptyView;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * All three ids start at -1; in this class only groupRequestId is assigned, by
     * updateNoteCount.
     */
    int groupRequestId = -1;
    int noteSyncRequestId = -1;
    int groupReloadRequestId = -1;

    private ResponseCallback bookListObserver = new BookNoteListDataCallback(BookNoteListActivity.this);

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, BookNoteListActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.base_stay_orig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_note_list);
        DataRepository.getInstance().addListener(bookListObserver);
        initViews();

        // Runs after the callback is registered and the list exists, so the group response has a
        // listener and an adapter to fill.
        updateNoteCount();
    }

    @Override
    protected void onDestroy() {
        DataRepository.getInstance().removeListener(bookListObserver);
        super.onDestroy();
    }

    private void initViews() {
        tvTitle.setText(R.string.activity_booknote_list_title);
        tvRight.setText(R.string.activity_booknote_list_title_cancel);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_book_list);
        emptyView = findViewById(R.id.layout_empty);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookNoteListAdapter(this, R.layout.list_item_book_list_for_note_select);
        adapter.setOnActionListener(new BookNoteListItemListener(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onRightClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void updateNoteCount() {
        // When not logged in nothing is queried and groupRequestId stays at -1.
        if(UserSession.getInstance().isLoggedIn()) {

            if(tvTitleBelow != null) {
                // The count is shown with the suffix 条, so a count of 12 appears as "12条".
                int count = TagQueries.countTagsByBook(null);
                tvTitleBelow.setText(count+"条");
                tvTitleBelow.setVisibility(View.VISIBLE);
            }

            groupRequestId = DataRepository.getInstance().requestNoteGroupsByChapter(null, -1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 51 are handled; a canceled result or one with no data
        // leaves this activity open.
        if(requestCode == 51) {
            if(resultCode == RESULT_OK && data != null) {
                // The child's data intent is forwarded unchanged as this activity's result before
                // closing.
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    final void setLoadingVisible(boolean visible) {
        if (visible) {
            // Reuses a dialog that is already showing; otherwise a fresh one is built that touches
            // outside cannot close.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = LoadingDialog.create(BookNoteListActivity.this);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                // Clearing the reference means the next show always creates a new dialog.
                loadingDialog.cancel();
                loadingDialog = null;
            }
        }
    }

    final void setEmptyVisible(boolean visible) {
        // Guards against a call made before initViews has assigned emptyView.
        if(emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse of the slide-up animation used in start, so the screen slides back
        // down on every close.
        overridePendingTransition(R.anim.base_stay_orig, R.anim.base_slide_bottom_out);
    }
}
