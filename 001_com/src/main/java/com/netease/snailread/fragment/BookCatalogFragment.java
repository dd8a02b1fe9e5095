/*
 * Shows a book's catalog as a list inside the book-detail screen. onCreate registers a response
 * listener with the shared DataRepository and reads the book id and paper flag from the arguments.
 * onViewCreated builds the list, the loading view and the retry view, then sends a catalog request
 * and keeps its id in pendingTaskId. The listener stays registered from onCreate until onDestroy,
 * so replies can arrive while no view exists. scrollToY pushes the list and both status views down
 * by a given offset.
 */
package com.netease.snailread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.BookDetailActivity;
import com.netease.snailread.adapter.BookCatalogAdapter;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import android.support.v7.widget.LinearLayoutManager;

public class BookCatalogFragment extends BookDetailBaseFragment {
    String bookId;
    boolean isPaper;
    BookCatalog bookModel;

    View loadingView;
    View reloadView;

    BookCatalogAdapter catalogAdapter;
    /**
     * Id returned by requestCatalog for the latest request; each call to loadCatalog overwrites
     * it.
     */
    int pendingTaskId;

    private ResponseCallback dataListener = new BookCatalogEventListener(this);
    private BookCatalogAdapter.OnCatalogEventListener itemListener = new BookCatalogItemListener(this);
    RecyclerView catalogRecyclerView;
    int quickViewRequestId = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than in a view callback, so it lives as long as the
        // fragment and is paired with the removal in onDestroy.
        DataRepository.getInstance().addListener(dataListener);
        loadArguments();
    }

    @Override
    public void onDestroy() {
        // Must mirror the addListener in onCreate, or the listener would stay registered with the
        // repository after this fragment is gone.
        DataRepository.getInstance().removeListener(dataListener);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_* attributes on the layout's root are not
        // resolved against container.
        return inflater.inflate(R.layout.layout_fragment_book_catalog, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // initViews must run first because loadCatalog toggles loadingView and reloadView.
        loadCatalog();
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.lv_catalog;
    }

    @Override
    public void scrollToY(int position) {
        // Only the top padding changes; for example, position 200 moves the first row 200 px down
        // and keeps the other sides as they were.
        catalogRecyclerView.setPadding(catalogRecyclerView.getPaddingLeft(), position, catalogRecyclerView.getPaddingRight(),
                catalogRecyclerView.getPaddingBottom());
        // The adapter is attached to the list only here, and only once it holds items, so an empty
        // catalog never gets attached.
        if (catalogAdapter.getItemCount() > 0) {
            catalogRecyclerView.setAdapter(catalogAdapter);
        }
        ((ViewGroup.MarginLayoutParams) loadingView.getLayoutParams()).topMargin = position;
        ((ViewGroup.MarginLayoutParams) reloadView.getLayoutParams()).topMargin = position;
    }

    /**
     * A missing argument bundle or book id leaves bookId as "", so loadCatalog's emptiness check
     * skips the request instead of sending null.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            bookId = args.getString("book_id");
            isPaper = args.getBoolean("is_paper");
        }

        if (bookId == null) {
            bookId = "";
        }
    }

    protected void initViews(View mainView) {
        catalogRecyclerView = (RecyclerView) mainView.findViewById(R.id.lv_catalog);
        catalogAdapter = new BookCatalogAdapter();
        catalogAdapter.setListener(itemListener);
        catalogRecyclerView.setHasFixedSize(true);
        catalogRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadingView = mainView.findViewById(R.id.rl_loading);
        TextView loadingText = (TextView) mainView.findViewById(R.id.tv_loading);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        loadingText.setTextColor(getResources().getColor(R.color.text_color_B3B3B3));
        loadingText.setText(R.string.lv_loading_more);
        loadingView.setVisibility(View.GONE);

        reloadView = mainView.findViewById(R.id.rl_reload);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(new BookCatalogRetryClickListener(this));

        // The activity's tag flag replaces the isPaper argument only once the detail has loaded;
        // before that, the value from the arguments is kept.
        if (getActivity() instanceof BookDetailActivity) {
            BookDetailActivity activity = (BookDetailActivity) getActivity();
            if (activity.isDetailLoaded()) {
                isPaper = activity.isTagShown();
            }
        }
    }

    private void loadCatalog() {
        // With an empty id no request is sent, and both status views stay hidden as initViews left
        // them.
        if (!TextUtils.isEmpty(bookId)) {
            pendingTaskId = DataRepository.getInstance().requestCatalog(bookId);
            loadingView.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.GONE);
        }
    }

}
