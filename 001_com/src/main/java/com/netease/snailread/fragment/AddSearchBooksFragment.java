/*
 * Fragment that runs a book search through DataRepository and lists the results in a selectable
 * list with load-more paging. The key comes from the search_key argument or from search().
 * doSearch cancels any outstanding request and starts a new one whose filter follows the check box
 * saved in AppPreferences. requestIfNeeded either restarts the search or fetches the page at
 * nextUrl. toSelectState marks each result as selected or on the shelf by looking it up in the
 * caller's maps.
 */
package com.netease.snailread.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.netease.snailread.R;
import com.netease.snailread.activity.SearchActivity;
import com.netease.snailread.adapter.AddBooksOnShelfAdapter;
import com.netease.snailread.adapter.base.GroupWrapRecyclerViewBaseAdapter;
import com.netease.snailread.adapter.base.LoadMoreAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.viewmodel.SelectBookState;
import com.netease.view.PullToRefreshRecyclerView;

import java.util.List;
import java.util.Map;

public class AddSearchBooksFragment extends BaseFragment implements View.OnClickListener {

    View retryView;

    private String searchKey;
    private View rootView;
    private RecyclerView recyclerView;
    PullToRefreshRecyclerView pullToRefreshView;
    LoadMoreAdapter loadMoreAdapter;
    private View emptyView;
    private AddBooksOnShelfAdapter adapter;
    private GridLayoutManager layoutManager;
    private AddBooksOnShelfAdapter.OnActionListener actionListener;
    private CheckBox checkBox;

    private boolean checked;
    /**
     * Id of the outstanding request, or -1 when there is none. requestIfNeeded starts nothing
     * while it is set.
     */
    int requestId = -1;
    /**
     * URL of the next result page. A null or empty value means no further pages.
     */
    String nextUrl;

    /**
     * Read to tell whether any results exist. Nothing in this class assigns it.
     */
    GroupWrapRecyclerViewBaseAdapter.BookGroup<SelectBookState, String> selectedGroup;
    List<GroupWrapRecyclerViewBaseAdapter.BookGroup<SelectBookState, String>> groups;
    private Map<String, SelectBookState> selectedStates;
    private Map<String, SelectBookState> bookStates;

    private boolean selectable = false;

    private boolean showHeader = false;

    private ResponseCallback dataListener = new AddSearchBooksEventListener(this);

    /**
     * The key travels in the arguments under search_key and is read back in onCreate.
     */
    public static AddSearchBooksFragment newInstance(String key) {
        AddSearchBooksFragment fragment = new AddSearchBooksFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search_key", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setSelectable(boolean selectable) {
        if (adapter != null) {
            adapter.setSelectMode(selectable);
        }
        this.selectable = selectable;
    }

    public void setActionListener(AddBooksOnShelfAdapter.OnActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Replaces the key and starts a new search at once, cancelling any outstanding request.
     */
    public void search(String key) {
        searchKey = key;
        doSearch();
    }

    public void setSelectedStates(Map<String, SelectBookState> selectedStates) {
        this.selectedStates = selectedStates;
    }

    public void setBookStates(Map<String, SelectBookState> bookStates) {
        this.bookStates = bookStates;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            searchKey = getArguments().getString("search_key");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_search_books, container, false);
        DataRepository.getInstance().addListener(dataListener);
        initViews();
        // The first search runs as soon as the view is built, after initViews has read the filter
        // preference into checked.
        doSearch();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the caller's maps and listener. layoutManager is nulled so that initViews attaches
        // a new one to the next RecyclerView.
        selectedStates = null;
        bookStates = null;
        actionListener = null;
        layoutManager = null;
        DataRepository.getInstance().removeListener(dataListener);
    }

    private void initViews() {
        emptyView = rootView.findViewById(R.id.ll_empty_view);
        retryView = rootView.findViewById(R.id.retry);
        retryView.setOnClickListener(this);

        pullToRefreshView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.pull_to_refresh_view);
        // Pulling is turned off, and paging comes from the load-more wrapper instead.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        recyclerView = pullToRefreshView.getRecyclerView();

        if (layoutManager == null) {
            layoutManager = new GridLayoutManager(getContext(), 1);
            recyclerView.setLayoutManager(layoutManager);
        }

        // -1 is passed where the shelf list passes its group title layout.
        adapter = new AddBooksOnShelfAdapter(getContext(), R.layout.list_item_group_item_book_shelf, -1);
        adapter.setHideCheckBox(showHeader);
        adapter.setHeaderLayout(R.layout.list_item_book_search_bar);
        // Both the search bar and the filter row report to onClick, which tells them apart by view
        // id.
        adapter.getHeaderView().findViewById(R.id.fl_search_bar).setOnClickListener(this);
        View filterView = adapter.getHeaderView().findViewById(R.id.rl_result_with_paper);
        filterView.setOnClickListener(this);
        checkBox = (CheckBox) filterView.findViewById(R.id.cb_check);
        // The filter starts from the saved preference, so doSearch sends -1 when it was left on.
        checked = AppPreferences.isSearchBookWithPaper();
        checkBox.setChecked(checked);

        adapter.addOnActionListener(actionListener);
        adapter.setSelectMode(selectable);

        loadMoreAdapter = new LoadMoreAdapter<>(getContext(), adapter);
        loadMoreAdapter.setOnLoadMoreListener(new AddSearchBooksLoadMoreListener(this));
        // The RecyclerView is given the wrapper from loadMoreAdapter rather than adapter itself.
        recyclerView.setAdapter(loadMoreAdapter.getWrapperAdapter());
    }

    /**
     * The previous request id goes to cancelTask before being replaced. The second argument is 0 when
     * the filter is off and -1 when it is on.
     */
    private void doSearch() {
        if (requestId != -1) {
            DataRepository.getInstance().cancelTask(requestId);
        }
        requestId = DataRepository.getInstance()
                .requestSearchBookOfTwenty(searchKey, !checked ? 0 : -1);
    }

    /**
     * Returns true only when a request was started. While a request is outstanding it does
     * nothing. With no results yet it restarts the search, with a next-page URL it fetches the next
     * page, and otherwise it shows "no more".
     */
    final boolean requestIfNeeded() {
        if ((requestId != -1)) {
            return false;
        }
        // A missing group, a null group list, a null item list or an empty item list all count as
        // no results, and each restarts the search.
        if (selectedGroup == null || groups == null
                || selectedGroup.getItems() == null
                || selectedGroup.getItems().size() == 0) {
            doSearch();
            return true;
        }
        if (!TextUtils.isEmpty(nextUrl)) {
            requestId = DataRepository.getInstance().requestBookSearchUrl(nextUrl);
            return true;
        }
        // Reached only when results exist and nextUrl is empty.
        loadMoreAdapter.showNoMore();
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry:
                // Retry repeats the current key, and does nothing when there is no key.
                if (searchKey != null) {
                    search(searchKey);
                }
                break;
            case R.id.fl_search_bar:
                SearchActivity.launchForResult(getActivity(), 0xC8);
                break;
            case R.id.rl_result_with_paper:
                // Flipping the box, saving it and searching again keeps the check box, the
                // preference and the request filter in step.
                checkBox.setChecked(!checkBox.isChecked());
                checked = checkBox.isChecked();
                AppPreferences.setSearchBookWithPaper(checked);
                search(searchKey);
                break;
        }
    }

    final SelectBookState toSelectState(BookWrapper book) {
        // The result depends on which map holds the book id, checked in this order. An id in
        // selectedStates gives selected and on shelf. An id only in bookStates gives selected but
        // not on shelf. An id in neither, or no id at all, gives neither. A book in both maps
        // therefore counts as on shelf.
        SelectBookState selectState = SelectBookState.fromBook(book);
        boolean selected = false;
        boolean onShelf = true;
        String bookUid = selectState.getBookId();
        if (bookUid != null) {
            if (selectedStates != null && selectedStates.containsKey(bookUid)) {
                selected = true;
            } else if (bookStates != null && bookStates.containsKey(bookUid)) {
                selected = true;
                onShelf = false;
            } else {
                selected = false;
                onShelf = false;
            }
        } else {
            selected = false;
            onShelf = false;
        }
        selectState.setSelected(selected);
        selectState.setOnShelf(onShelf);
        // Every state built here is tagged with the source search.
        selectState.setFrom("search");
        return selectState;
    }

    final void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
