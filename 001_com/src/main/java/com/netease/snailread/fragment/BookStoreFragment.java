package com.netease.snailread.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.snailread.R;
import com.netease.snailread.activity.QrcodeActivity;
import com.netease.snailread.activity.SearchActivity;
import com.netease.snailread.activity.SubjectBookActivity2;
import com.netease.snailread.adapter.BookStoreAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.ContentEntry;
import com.netease.snailread.push.SchemeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The book store tab: banner entries two to a row, a subject header, then the subject entries
 * three to a row (see BookStoreSpanSizeLookup). The content comes from the store content request
 * (BookStoreCallback); an empty or failed first answer shows the refresh view.
 */
public class BookStoreFragment extends BaseFragment {
    int requestId = -1;
    final List<ContentEntry> bannerEntries = new ArrayList<ContentEntry>();
    final List<ContentEntry> subjectEntries = new ArrayList<ContentEntry>();
    /** banners, the header slot, then the subjects: the list the adapter shows */
    private final List<ContentEntry> entries = new ArrayList<ContentEntry>();

    private View rootView;
    private RecyclerView recyclerView;
    private View emptyView;
    private BookStoreAdapter adapter;

    private ResponseCallback dataListener = new BookStoreCallback(this);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_store, container, false);
        View.OnClickListener toolbarListener = new BookStoreToolbarClickListener(this);
        rootView.findViewById(R.id.iv_scan).setOnClickListener(toolbarListener);
        rootView.findViewById(R.id.ll_search).setOnClickListener(toolbarListener);
        emptyView = rootView.findViewById(R.id.rl_book_store_empty);
        emptyView.setOnClickListener(new BookStoreRefreshClickListener(this));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_book_store);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 6);
        layoutManager.setSpanSizeLookup(new BookStoreSpanSizeLookup(this));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookStoreAdapter(entries, this);
        adapter.setOnItemClickListener(new BookStoreSubjectClickListener(this));
        recyclerView.setAdapter(adapter);

        DataRepository.getInstance().addListener(dataListener);
        refreshContent();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DataRepository.getInstance().removeListener(dataListener);
    }

    final void refreshContent() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        requestId = DataRepository.getInstance().requestBookstoreContent();
    }

    /** Rebuilds the shown list from the banner and subject entries. */
    final void refreshLists() {
        entries.clear();
        entries.addAll(bannerEntries);
        if (!subjectEntries.isEmpty()) {
            // the header row takes one slot at headPosition and binds nothing
            entries.add(subjectEntries.get(0));
            entries.addAll(subjectEntries);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (emptyView != null && !entries.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    final void updateSubjectHeader() {
        if (adapter != null) {
            adapter.setHeadPosition(subjectEntries.isEmpty() ? -1 : bannerEntries.size());
        }
    }

    final void loadVisibleContent() {
        dataLoaded = true;
    }

    final void showEmptyState() {
        if (emptyView != null && entries.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    final void openSubjectBooks(ContentEntry entry, int position) {
        if (entry == null) {
            return;
        }
        if (position < bannerEntries.size()) {
            SchemeHelper.open(getActivity(), entry.getTargetUrl());
        } else {
            SubjectBookActivity2.startWithEntry(getActivity(), entry, false);
        }
    }

    final void openScan() {
        startActivity(new Intent(getActivity(), QrcodeActivity.class));
    }

    final void openSearch() {
        SearchActivity.launch(getActivity());
    }
}
