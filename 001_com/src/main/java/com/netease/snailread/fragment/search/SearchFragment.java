/*
 * Shows a list of bookstore content entries, with a scan button and a search entry field above it.
 * The entry list is created in onCreate and shared by reference with the adapter, so the rows
 * always reflect whatever that list holds. When the view is created, the fragment registers its
 * callback with DataRepository and immediately requests bookstore content, showing the loading
 * view meanwhile. The callback is removed when the view is destroyed. Tapping a row opens a
 * subject page for the entry at the tapped position minus one.
 */
package com.netease.snailread.fragment.search;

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

import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.activity.QrcodeActivity;
import com.netease.snailread.activity.SearchActivity;
import com.netease.snailread.activity.SubjectBookActivity;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.ContentEntry;
import com.netease.snailread.entity.MoreEntriesResult;
import com.netease.snailread.fragment.BaseFragment;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.view.RefreshLoadMoreListView;
import com.netease.view.UrlImageView;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView scanIcon;
    private RelativeLayout searchLayout;
    RefreshLoadMoreListView listView;

    ContentEntryAdapter adapter;
    MoreEntriesResult searchEntry;
    View retryView;
    View loadingView;
    List<ContentEntry> entries;

    ResponseCallback dataListener = new SearchFragmentBookStoreCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, before any view exists, so the list and adapter survive view
        // recreation, and getActivity() already returns the host here.
        entries = new ArrayList<ContentEntry>();
        adapter = new ContentEntryAdapter(getActivity(), entries);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // A null root means the layout's own root layout params are dropped on inflation.
        View view = inflater.inflate(R.layout.fragment_search, null);
        this.scanIcon = (ImageView) view.findViewById(R.id.iv_scan);
        this.searchLayout = (RelativeLayout) view.findViewById(R.id.rl_into_search);
        listView = (RefreshLoadMoreListView) view.findViewById(R.id.lv_subject);

        listView.setAdapter(adapter);
        listView.setLoadMoreListener(new SearchFragmentLoadMoreListener(this));
        retryView = view.findViewById(R.id.retry);
        retryView.setOnClickListener(new SearchFragmentRetryListener(this));
        loadingView = view.findViewById(R.id.loading);
        loadingView.setVisibility(View.VISIBLE);

        listView.setOnItemClickListener(this);
        this.scanIcon.setOnClickListener(this);
        this.searchLayout.setOnClickListener(this);

        // The listener is attached before the request goes out and removed in onDestroyView, which
        // pairs each created view with one registration.
        DataRepository.getInstance().addListener(dataListener);
        DataRepository.getInstance().requestBookstoreContent();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        DataRepository.getInstance().removeListener(dataListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan:
                // overridePendingTransition is called right after the launch so the slide-in
                // animation applies to that transition.
                startActivity(new Intent(getActivity(), QrcodeActivity.class));
                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
                break;
            case R.id.rl_into_search:
                EventTracker.trackCategory1_1();
                SearchActivity.launch(getActivity());
                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Intent intent = new Intent();
            // The tapped position is shifted down by one before indexing entries, so position 3
            // opens entries.get(2). Position 0, or a position past the end of the list, throws and
            // is caught below, so nothing opens.
            intent.putExtra("content_entry", entries.get(position - 1));
            SubjectBookActivity.start(getActivity(), intent);
            getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
        } catch (Exception e) {
            // The logged text carries the tapped position and the list size, or null when entries
            // is null.
            Logger.error("SearchFragment Error", e.getMessage() + "codeLine = 139, 当前position="+position + ", 当前size = " + (entries != null ? entries.size() : null));
        }
        // Runs after the try block, so the tap is tracked even when opening the page failed.
        EventTracker.trackCategory1_2();
    }

    /**
     * Only the offline branch shows the retry view and hides the list; the connected branch just
     * shows the loading view and leaves both as they are.
     */
    final void updateNetworkState() {
        if (DeviceNetworkUtil.isConnected(getActivity())) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            retryView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Renders entries as cover images only, one row per list element; getCount treats a null list
     * as empty.
     */
    class ContentEntryAdapter extends BaseAdapter {
        private List<ContentEntry> entries;

        private Context context;

        public ContentEntryAdapter(Context context, List<ContentEntry> books) {
            this.context = context;
            this.entries = books;
        }

        @Override
        public int getCount() {
            return this.entries != null ? this.entries.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            UrlImageView coverView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_book_store_subject, null);
                holder = new ViewHolder();

                holder.coverView = (UrlImageView) convertView.findViewById(R.id.iv_cover);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // getItem indexes the list directly, so position must stay below getCount.
            ContentEntry entry = (ContentEntry) getItem(position);

            // A recycled row is reset and reloaded only if it shows a different cover URL or has
            // no drawable yet; a row already showing this URL keeps its image.
            if (!holder.coverView.isCurrentUrl(entry.getCoverUrl()) || holder.coverView.getDrawable() == null) {
                // The display settings are reapplied on every reload, before the new URL is set.
                holder.coverView.setImageBitmapSkipLayout(null, true);
                holder.coverView.setImageNeedBackground(true);
                holder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.coverView.setProperty(2, 0xffffffff, 0xffffffff, 2, 0);

                holder.coverView.setIconUrl(ImageUrlHelper.toScreenWidthUrl(entry.getCoverUrl()));
            }

            return convertView;
        }
    }
}
