/*
 * Shows, in a one-column grid, the book lists of the user whose uuid arrives in the intent or
 * saved state, and opens in select mode only when that flag is restored or supplied. onCreate
 * registers a DataRepository callback, reads the arguments, then either closes with a toast on an
 * empty uuid or builds the views and sends one OWNER-scope request. The same groups list is shared
 * with the adapter, and the callback is removed in onDestroy. requestId keeps loadBookList from
 * sending a second request, and setLoadingVisible drives a single loading dialog.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.adapter.BookListInCategoryAdapter;
import com.netease.snailread.adapter.base.GroupWrapRecyclerViewBaseAdapter;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.enumeration.VisibilityScope;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class BookListSetActivity extends BaseActivity {
    /**
     * Key for the book uuid, used both as the intent extra and as the saved-state key; start never
     * puts KEY_IS_SELECT, so an activity opened through start reads isSelectMode as false.
     */
    private static final String KEY_URL = "key_uuid";
    private static final String KEY_FOLLOW_TYPE = "key_follow_type";
    private static final String KEY_IS_SELECT = "key_is_select";

    private RecyclerView recyclerView;
    BookListInCategoryAdapter adapter;
    private View retryView;
    private LoadingDialog loadingDialog;

    GroupWrapRecyclerViewBaseAdapter.BookGroup<BLWrapper, String> ownerGroup;
    GroupWrapRecyclerViewBaseAdapter.BookGroup<BLWrapper, String> followerGroup;
    /**
     * This exact list instance is handed to the adapter in initViews, so filling it and notifying
     * the adapter updates the screen without calling setGroups again.
     */
    List<GroupWrapRecyclerViewBaseAdapter.BookGroup<BLWrapper, String>> groups;

    /**
     * Stays -1 when neither the bundle nor the intent carries a follow type.
     */
    private int followType = -1;
    String bookUuid;
    boolean isSelectMode;
    boolean hasChanged = false;
    /**
     * loadBookList sends a request only while this is -1; any stored id makes later calls do
     * nothing.
     */
    int requestId = -1;

    /**
     * Built around this activity, added to DataRepository in onCreate and removed in onDestroy.
     */
    private ResponseCallback bookListObserver = new BookListSetDataCallback(BookListSetActivity.this);

    public static void start(Context context, String bookUuid, int followType) {
        Intent intent = new Intent(context, BookListSetActivity.class);
        intent.putExtra(KEY_URL, bookUuid);
        intent.putExtra(KEY_FOLLOW_TYPE, followType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list_set);

        // Registered before loadBookList runs, so the callback is already listening when the
        // request goes out; it is added even when the uuid check then finishes the activity, and
        // onDestroy removes it in both cases.
        DataRepository.getInstance().addListener(bookListObserver);

        // Must run before the uuid check and before initViews, which reads isSelectMode
        // for the title.
        readArguments(savedInstanceState);
        if (TextUtils.isEmpty(bookUuid)) {
            ToastUtils.showToast(R.string.activity_param_invalid);
            finish();
        } else {
            initViews();
            loadBookList();
        }
    }

    private void readArguments(Bundle savedInstanceState) {
        // After recreation the saved bundle wins over the intent, so values kept by
        // onSaveInstanceState are used instead of the launch extras.
        if (savedInstanceState != null) {
            bookUuid = savedInstanceState.getString(KEY_URL);
            followType = savedInstanceState.getInt(KEY_FOLLOW_TYPE, -1);
            isSelectMode = savedInstanceState.getBoolean(KEY_IS_SELECT, false);
        } else {
            bookUuid = getIntent().getStringExtra(KEY_URL);
            followType = getIntent().getIntExtra(KEY_FOLLOW_TYPE, -1);
            isSelectMode = getIntent().getBooleanExtra(KEY_IS_SELECT, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the same three values readArguments reads, so a recreated activity reloads the
        // same uuid and mode.
        outState.putString(KEY_URL, bookUuid);
        outState.putInt(KEY_FOLLOW_TYPE, followType);
        outState.putBoolean(KEY_IS_SELECT, isSelectMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DataRepository.getInstance().removeListener(bookListObserver);
    }

    private void initViews() {
        tvTitle.setText(isSelectMode ? R.string.moments_select_book_list : R.string.activity_book_list_set_title);
        setBackIcon();

        retryView = findViewById(R.id.retry);
        retryView.setOnClickListener(new BookListSetClickListener(this));

        adapter = new BookListInCategoryAdapter(this,
                R.layout.list_item_booklist_manager, R.layout.list_item_group_title_book_shelf);
        adapter.setOnActionListener(new BookListSetItemListener(this));
        // A list that already exists is kept rather than replaced, so groups it holds are not
        // lost.
        if (groups == null) {
            groups = new ArrayList<>();
        }
        adapter.setGroups(groups);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_booklist);
        // A span count of 1 makes the grid a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(adapter);
    }

    final void loadBookList() {
        if (requestId == -1) {
            setLoadingVisible(true);
            // Uses requestCachedBookListsOfScope only when the user is logged in and bookUuid equals the
            // session token; both branches ask for OWNER scope.
            if (UserSession.getInstance().isLoggedIn() && bookUuid.equals(UserSession.getInstance().getToken())) {
                requestId = DataRepository.getInstance().requestCachedBookListsOfScope(bookUuid, VisibilityScope.OWNER);
            } else {
                requestId = DataRepository.getInstance().requestBookListsOfScope(bookUuid, VisibilityScope.OWNER);
            }
        }
    }

    final void setLoadingVisible(boolean visible) {
        if (visible) {
            // Makes a new dialog unless one is already showing; a second show request while
            // visible just calls show on the same dialog.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = LoadingDialog.create(BookListSetActivity.this);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                // The reference is dropped after cancel, so the next show always builds a fresh
                // dialog.
                loadingDialog.cancel();
                loadingDialog = null;
            }
        }
    }

}
