/*
 * Fragment that lists shelf books in a selectable list. onCreateView registers a DataRepository
 * listener, builds the RecyclerView and adapter, then shows a loading dialog and requests the
 * shelf. refreshBooks later makes selectedGroup the adapter's only group and then hides the
 * dialog, shows the empty view, or asks BookStateCache for more data. The action listener and
 * header flag must be set before the view is created, because initViews reads them once.
 */
package com.netease.snailread.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.snailread.R;
import com.netease.snailread.adapter.AddBooksOnShelfAdapter;
import com.netease.snailread.adapter.base.GroupWrapRecyclerViewBaseAdapter;
import com.netease.snailread.bitmap.BookStateCache;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.view.LoadingDialog;
import com.netease.snailread.viewmodel.SelectBookState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddOnShelfBooksFragment extends BaseFragment {

    /**
     * Ids of outstanding requests, where -1 means none. refreshBooks does nothing while
     * shelfRequestId is not -1.
     */
    int shelfRequestId = -1;
    int uploadRequestId = -1;
    int syncRequestId = -1;

    private View rootView;
    private RecyclerView recyclerView;
    private View emptyView;
    private View noNetworkView;
    private LoadingDialog loadingDialog;
    private AddBooksOnShelfAdapter adapter;
    private GridLayoutManager layoutManager;
    private AddBooksOnShelfAdapter.OnActionListener actionListener;

    /**
     * refreshBooks reads this as the single group to show. Nothing in this class assigns it.
     */
    GroupWrapRecyclerViewBaseAdapter.BookGroup<SelectBookState, String> selectedGroup;
    List<GroupWrapRecyclerViewBaseAdapter.BookGroup<SelectBookState, String>> groups;

    /**
     * Kept so that initViews can apply it when setSelectable ran before the adapter existed.
     */
    private boolean selectable = false;

    private boolean showHeader = false;

    /**
     * Receives DataRepository results for this fragment. It is added in onCreateView and removed
     * in onDestroyView.
     */
    private ResponseCallback dataListener = new AddOnShelfBooksCallback(this);

    /**
     * The arguments bundle is empty, and all configuration comes through the setters.
     */
    public static AddOnShelfBooksFragment newInstance() {
        AddOnShelfBooksFragment fragment = new AddOnShelfBooksFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Works before or after the view exists: a built adapter is updated now, and otherwise
     * initViews applies the stored value.
     */
    public void setSelectable(boolean selectable) {
        if (adapter != null) {
            adapter.setSelectMode(selectable);
        }
        this.selectable = selectable;
    }

    /**
     * Only takes effect if called before onCreateView, since initViews hands the listener to the
     * adapter once.
     */
    public void setActionListener(AddBooksOnShelfAdapter.OnActionListener listener) {
        this.actionListener = listener;
    }

    Map<String, SelectBookState> selectedStates;
    Map<String, SelectBookState> bookStates;

    public void setSelectedStates(Map<String, SelectBookState> selectedStates) {
        this.selectedStates = selectedStates;
    }

    public void setBookStates(Map<String, SelectBookState> bookStates) {
        this.bookStates = bookStates;
    }

    /**
     * Read once in initViews, where true hides the adapter's check boxes.
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_onshelf_books, container, false);
        // The listener is registered before loadData sends the shelf request.
        DataRepository.getInstance().addListener(dataListener);
        initViews();
        loadData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the caller's maps and listener and cancels the dialog. Nulling layoutManager makes
        // the next initViews attach a new manager to the new RecyclerView.
        selectedStates = null;
        bookStates = null;
        actionListener = null;
        layoutManager = null;
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        DataRepository.getInstance().removeListener(dataListener);
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_booklist);
        emptyView = rootView.findViewById(R.id.ll_empty_view);
        noNetworkView = rootView.findViewById(R.id.rl_no_network);

        adapter = new AddBooksOnShelfAdapter(getContext(), R.layout.list_item_group_item_book_shelf,
                R.layout.list_item_group_title_book_shelf);
        adapter.setHideCheckBox(showHeader);
        adapter.setHeaderLayout(R.layout.list_item_book_search_bar);
        // A click anywhere on the search-bar header goes to AddBookSearchClickListener.
        adapter.getHeaderView().setOnClickListener(new AddBookSearchClickListener(this));

        adapter.addOnActionListener(actionListener);
        adapter.setSelectMode(selectable);
        recyclerView.setAdapter(adapter);
        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), 1);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * requestShelf calls showLoading again, but a dialog that is already showing is reused, so
     * only one appears.
     */
    private void loadData() {
        showLoading();
        requestShelf();
    }

    /**
     * Before a new query, the previous query's id is passed to cancelTask, and then it is replaced by
     * the new id.
     */
    final void requestShelf() {
        showLoading();
        if (shelfRequestId != -1) {
            DataRepository.getInstance().cancelTask(shelfRequestId);
        }
        shelfRequestId = DataRepository.getInstance()
                .requestShelf(3);
    }

    /**
     * Runs only when no query is outstanding, and lists only selectedGroup. With no books, the
     * empty view is shown if loading is set. Otherwise BookStateCache is asked for books when it
     * has normal states, or for a shelf sync when it has none, and the request id is kept.
     */
    final void refreshBooks() {
        if (shelfRequestId == -1) {
            // groups is reused across calls and, after clearing, holds at most selectedGroup.
            if (groups == null) {
                groups = new ArrayList<>();
            } else {
                groups.clear();
            }
            boolean haveData = false;
            if (selectedGroup != null) {
                groups.add(selectedGroup);
                // A group with zero items counts as no data, the same as a missing group.
                haveData = selectedGroup.getCount() > 0 ? true : false;
            }
            adapter.setGroups(groups);
            if (!haveData) {
                if (loading) {
                    hideLoading();
                    setEmptyVisible(true);
                } else {
                    if (BookStateCache.getInstance().hasNormalStates()) {
                        uploadRequestId = BookStateCache.getInstance().
                                enqueueBooks(3);
                    } else {
                        syncRequestId = BookStateCache.getInstance().requestShelfSync();
                    }
                }
            } else {
                hideLoading();
            }
        }
    }

    /**
     * Cleared by hideLoading. refreshBooks uses it to choose between showing the empty view and
     * asking BookStateCache for data.
     */
    boolean loading = false;

    private void showLoading() {
        // A new dialog is made only when none exists or the last one is no longer showing, for
        // example after hideLoading cancelled it.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.create(getContext());
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    final void hideLoading() {
        loading = false;
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    private void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
