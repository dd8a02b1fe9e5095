/*
 * Handles the bookstore responses for SearchFragment in two stages. The content response is
 * scanned for the first module of type "Subject". That module's id is stored in AppPreferences and
 * used to request the module's entries, which then fill the fragment's list. If the content
 * request fails, the id saved by an earlier success is used instead, so the list can still load.
 * The callback toggles the fragment's retry, loading and list views and writes its entries,
 * searchEntry and adapter directly.
 */
package com.netease.snailread.fragment.search;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.ContentEntry;
import com.netease.snailread.entity.ContentModule;
import com.netease.snailread.entity.ContentSection;
import com.netease.snailread.entity.MoreEntriesResult;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

class SearchFragmentBookStoreCallback extends ResponseCallback {
    final SearchFragment fragment;

    SearchFragmentBookStoreCallback(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGetBookStoreContent(int requestId, List<ContentSection> sections) {
        super.onGetBookStoreContent(requestId, sections);
        // Any content response, even a null or empty one, hides retry and loading and shows the
        // list. No module request is sent if no Subject module is found.
        fragment.retryView.setVisibility(View.GONE);
        fragment.loadingView.setVisibility(View.GONE);
        fragment.listView.setVisibility(View.VISIBLE);

        if (sections != null) {
            for (ContentSection section : sections) {
                ContentModule module = section.getContentModule();
                if (module != null) {
                    if ("Subject".equals(module.getType())) {
                        //通过专题id请求书架的内容
                        DataRepository.getInstance().requestBookstoreModule(module.getModuleId(), module.getType());
                        // Saved so that a later content failure can still request this module
                        // without the content response.
                        AppPreferences.setBookStoreSubjectId(module.getModuleId());
                        // Only the first Subject module in the response is requested and saved.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onGetBookStoreContentError(int requestId, int errorCode, String errorMessage) {
        super.onGetBookStoreContentError(requestId, errorCode, errorMessage);
        fragment.loadingView.setVisibility(View.GONE);
        // Only these two codes show the book_store_none_network toast. Other codes go straight to
        // the fallback below.
        if (errorCode == 10002 || errorCode == 10013) {
            ToastUtils.showToast(fragment.getActivity(), R.string.book_store_none_network);
        }

        long subjectId = AppPreferences.getBookStoreSubjectId();
        // -1 means no subject id was ever saved, so the retry view replaces the list.
        if (subjectId != -1) {
            DataRepository.getInstance().requestBookstoreModule(subjectId, "Subject");
        } else {
            fragment.retryView.setVisibility(View.VISIBLE);
            fragment.listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetBookStoreModule(int requestId, MoreEntriesResult searchEntry, boolean more) {
        super.onGetBookStoreModule(requestId, searchEntry, more);
        fragment.listView.onLoadComplete();
        // Replaced on every module response, even a null one, so the load-more listener always
        // reads the newest page's next URL.
        fragment.searchEntry = searchEntry;
        // more false replaces the entries. True appends to them. With false the list is
        // already cleared even if the result turns out empty.
        if (!more) {
            fragment.entries.clear();
        }
        if (searchEntry != null) {
            List<ContentEntry> results = searchEntry.getContentEntries();
            if (results != null && results.size() > 0) {
                fragment.listView.setVisibility(View.VISIBLE);
                fragment.retryView.setVisibility(View.GONE);
                fragment.loadingView.setVisibility(View.GONE);
                fragment.entries.addAll(results);
                fragment.adapter.notifyDataSetChanged();
            } else {
                // An empty page falls back to the fragment's own network-state handling instead of
                // showing an empty list.
                fragment.updateNetworkState();
            }
        } else {
            fragment.updateNetworkState();
        }
    }

    @Override
    public void onGetBookStoreModuleError(int requestId, int errorCode, String errorMessage) {
        super.onGetBookStoreModuleError(requestId, errorCode, errorMessage);
        fragment.listView.onLoadComplete();
        // The retry view appears only when nothing is listed yet, so a failed later page keeps the
        // entries already shown.
        if (fragment.entries == null || fragment.entries.size() == 0) {
            fragment.loadingView.setVisibility(View.GONE);
            fragment.retryView.setVisibility(View.VISIBLE);
            fragment.listView.setVisibility(View.GONE);
        }
    }
}
