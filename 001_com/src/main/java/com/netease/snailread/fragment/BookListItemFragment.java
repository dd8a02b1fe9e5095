/*
 * Shows one book list item as a vertical RecyclerView of its remarks, built from a BLIWrapper and
 * a position passed in the fragment arguments. Clicks on the root view, like those on
 * BookListCoverFragment's content, reach the activity only through OnRootClickListener, so a host
 * that does not implement it ignores them.
 */
package com.netease.snailread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.snailread.R;
import com.netease.snailread.adapter.BookListItemDetailAdapter;
import com.netease.snailread.entity.BLIBaseRemark;
import com.netease.snailread.entity.BLIWrapper;
import com.netease.snailread.listener2.OnItemClickListener;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Description：书单详情
 */

public class BookListItemFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private RecyclerView recyclerView;

    private BLIWrapper item;
    private int position = 0;

    private OnItemClickListener<BLIBaseRemark> detailClickListener = new RemarkClickListener(this);


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_list_item, null);
        rootView.findViewById(R.id.root).setOnClickListener(this);

        // getArguments must be non-null here; a missing position defaults to 0.
        item = getArguments().getParcelable("key_pages_data");
        position = getArguments().getInt("key_pages_position", 0);

        // Without an item, the root is returned with no layout manager or adapter, and
        // recyclerView stays null.
        if (item == null) {
            return rootView;
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_item);
        // The layout manager is set before initAdapter attaches the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        initAdapter();

        return rootView;
    }

    private void initAdapter() {
        // The adapter receives the item's remarks, its book wrapper, the remark click listener and
        // the page position.
        BookListItemDetailAdapter adapter = new BookListItemDetailAdapter(getActivity(), item.getItem().getRemarks(), item.getBookWrapper(), detailClickListener, position);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root:
                if (getActivity() instanceof OnRootClickListener) {
                    ((OnRootClickListener) getActivity()).onClick();
                }
                break;
        }
    }

    public interface OnRootClickListener {
        void onClick();
    }
}
