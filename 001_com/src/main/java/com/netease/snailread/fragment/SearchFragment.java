/*
 * Shows a list of subject cover images fetched from BookServer, with a search entry and a barcode
 * scan button above it. onCreate builds an empty entry list and its adapter once, and onCreateView
 * wires the views, registers eventListener and requests the subjects. Results arrive in
 * eventListener, which replaces the list that both the fragment and the adapter read. The
 * load-more callback and the retry view both go through refreshNetworkState, which requests the
 * subjects again when the network is up. onDestroyView unregisters the listener, so it is
 * registered only while a view exists.
 */
package com.netease.snailread.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.client.android.CaptureActivity;
import com.netease.snailread.R;
import com.netease.snailread.activity.SearchActivity;
import com.netease.snailread.activity.SubjectBookActivity;
import com.netease.snailread.entity.ContentEntry;
import com.netease.snailread.entity.PageInfo;
import com.netease.snailread.image.CoverUrlBuilder;
import com.netease.snailread.server.BookEventListener;
import com.netease.snailread.server.BookServer;
import com.netease.snailread.statistics.ReadStatistics;
import com.netease.snailread.util.SettingUtil;
import com.netease.snailread.view.RefreshLoadMoreListView;
import com.netease.view.UrlImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView scanButton;
    private RelativeLayout searchEntry;
    RefreshLoadMoreListView listView;
    View retryView;
    View loadingView;
    SubjectAdapter adapter;
    PageInfo searchState;
    /**
     * Shares the adapter's list until onGetSubject replaces both references; onItemClick indexes
     * this list directly.
     */
    List<ContentEntry> entries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entries = new ArrayList<>();
        // The adapter is built here rather than in onCreateView, so a recreated view reuses the
        // same adapter and the data it already holds.
        adapter = new SubjectAdapter(getActivity(), entries);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, null);
        scanButton = (ImageView) view.findViewById(R.id.iv_scan);
        searchEntry = (RelativeLayout) view.findViewById(R.id.rl_into_search);
        listView = (RefreshLoadMoreListView) view.findViewById(R.id.lv_subject);
        listView.setAdapter(adapter);
        // Load-more does not ask for a next page; requestSubjects takes no paging argument, so the
        // whole subject list is requested again.
        listView.setLoadMoreListener(new RefreshLoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                refreshNetworkState();
            }
        });

        retryView = view.findViewById(R.id.retry);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshNetworkState();
            }
        });
        loadingView = view.findViewById(R.id.loading);
        // Stays visible until the first non-empty result arrives in onGetSubject.
        loadingView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(this);
        scanButton.setOnClickListener(this);
        searchEntry.setOnClickListener(this);
        // The listener must be added before the request so that the response is not missed;
        // onDestroyView removes it again.
        BookServer.getInstance().addListener(eventListener);
        BookServer.getInstance().requestSubjects();
        return view;
    }

    /**
     * When offline, the retry view replaces the list. When online, the list and loading view are
     * shown and the subjects are requested again.
     */
    final void refreshNetworkState() {
        if (SettingUtil.isNetworkAvailable(getActivity())) {
            loadingView.setVisibility(View.VISIBLE);
            retryView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            BookServer.getInstance().requestSubjects();
        } else {
            loadingView.setVisibility(View.GONE);
            retryView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BookServer.getInstance().removeListener(eventListener);
    }

    BookEventListener eventListener = new BookEventListener() {
        @Override
        public void onGetSubject(PageInfo state, List<ContentEntry> entryList) {
            // A null or empty result leaves the current list and the loading view as they are.
            if (entryList != null && entryList.size() > 0) {
                entries = entryList;
                // The adapter keeps its own reference, so it has to be pointed at the new list as
                // well as the fragment field.
                adapter.entries = entries;
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_into_search:
			ReadStatistics.trackSearchEntryClick();
			SearchActivity.launch(getActivity());
            getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
			break;
		case R.id.iv_scan:
			startActivity(new Intent(getActivity(), CaptureActivity.class));
            getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
			break;
		default:
			break;
		}
		
	}
	
	class SubjectAdapter extends BaseAdapter {
		private Context context;
		private List<ContentEntry> entries;
		
		class SubjectViewHolder {
			UrlImageView cover;
		}

		public SubjectAdapter(Context context, List<ContentEntry> entries) {
			this.context = context;
			this.entries = entries;
		}
		
		@Override
		public int getCount() {
			return entries != null ? entries.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Has no bounds check; positions come from getCount, which uses the same list.
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SubjectViewHolder viewHolder;
			// A new row is inflated only when there is no view to recycle; the holder is stored as
			// the view's tag so later calls can skip the findViewById lookup.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_book_store_subject, null);
				viewHolder = new SubjectViewHolder();
				viewHolder.cover = (UrlImageView) convertView.findViewById(R.id.iv_cover);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SubjectViewHolder) convertView.getTag();
			}
			
			ContentEntry entry = (ContentEntry) getItem(position);
			// The cover is reset and reloaded only when the URL changed or no drawable is present,
			// so rebinding a row to the same entry keeps the image it already shows.
			if (!viewHolder.cover.isSameUrl(entry.getImageUrl())
					|| viewHolder.cover.getDrawable() == null) {
				viewHolder.cover.resetBitmap((Bitmap) null, true);
				viewHolder.cover.setImageNeedBackground(true);
				viewHolder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
				viewHolder.cover.setProperty(2, -1, -1, 2, 0);
				String iconUrl = CoverUrlBuilder
						.buildCoverUrl(entry.getImageUrl());
				viewHolder.cover.setIconUrl(iconUrl);
			}
			
			return convertView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The list position is shifted down by one before indexing entries, so row 1 opens
		// entries[0].
		intent.putExtra("content_entry", entries.get(position - 1));
		SubjectBookActivity.launch(getActivity(), intent);
		getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
        ReadStatistics.trackSubjectClick();
	}
}
