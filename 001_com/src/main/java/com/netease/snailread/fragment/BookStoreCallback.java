/*
 * Fills the book store fragment from the server's content sections and reacts to two broadcast
 * types. It keeps the last section whose module type is Subject and the last whose type is Banner,
 * and copies their entries into subjectEntries and bannerEntries. It also stores the subject
 * module id in preferences. It then refreshes the lists and subject header, and loads visible
 * content when the page is visible to the user. A reply for another request, or one with no
 * sections, shows the empty state.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.R;
import com.netease.snailread.activity.HomeMainActivity;
import com.netease.snailread.activity.SubjectBookActivity2;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.ContentEntry;
import com.netease.snailread.entity.ContentModule;
import com.netease.snailread.entity.ContentSection;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.push.SchemeHelper;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

class BookStoreCallback extends ResponseCallback {
    final BookStoreFragment fragment;

    BookStoreCallback(BookStoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGetBookStoreContent(int requestId, List<ContentSection> sections) {
        if (requestId == fragment.requestId && sections != null && sections.size() != 0) {
            ContentSection newSubjectSection = null;
            ContentSection newBannerSection = null;
            for (ContentSection section : sections) {
                ContentModule module = section.getContentModule();
                if (module != null) {
                    // When several sections share a type, the later one wins, because each match
                    // overwrites the earlier one.
                    if ("Subject".equals(module.getType())) {
                        newSubjectSection = section;
                    } else if (module.getType().equals("Banner")) {
                        newBannerSection = section;
                    }
                }
            }

            if (newBannerSection != null) {
                List<ContentEntry> newBannerEntries = newBannerSection.getContentEntries();
                // keep an even number of banners
                if (newBannerEntries.size() > 0 && newBannerEntries.size() % 2 != 0) {
                    newBannerEntries.remove(newBannerEntries.size() - 1);
                }
                fragment.bannerEntries.clear();
                fragment.bannerEntries.addAll(newBannerEntries);
                fragment.refreshLists();
            }

            if (newSubjectSection != null && newSubjectSection.getContentModule() != null) {
                List<ContentEntry> newSubjectEntries = newSubjectSection.getContentEntries();
                fragment.subjectEntries.clear();
                fragment.subjectEntries.addAll(newSubjectEntries);

                AppPreferences.setBookStoreSubjectId(newSubjectSection.getContentModule()
                    .getModuleId());
            }
            fragment.refreshLists();
            fragment.updateSubjectHeader();
            if (fragment.getUserVisibleHint()) {
                fragment.loadVisibleContent();
            }
        } else {
            fragment.showEmptyState();
        }
    }

    @Override
    public void onGetBookStoreContentError(int requestId, int code, String message) {
        if (requestId == fragment.requestId) {
            // Codes 10002 and 10013 add a no-network toast. The empty state is shown only when
            // both lists are empty, so entries from an earlier load stay after a failed refresh.
            if (code == 10002 || code == 10013) {
                ToastUtils.showToast(R.string.book_store_none_network);
            }

            if (fragment.bannerEntries != null && fragment.bannerEntries.size() == 0 &&
                fragment.subjectEntries !=
                null && fragment.subjectEntries.size() == 0) {
                fragment.showEmptyState();
            }
        }
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload typedPayload) {
        switch (typedPayload.getType()) {
            // Type 101 reloads the store only while the device has a network connection.
            case 101:
                if (DeviceNetworkUtil.isConnected(fragment.getActivity())) {
                    fragment.refreshContent();
                }
                break;

            // Type 1000 opens the first banner's target scheme if there is one. Otherwise it opens
            // the first subject's book page, and failing that it switches a HomeMainActivity host
            // to page 1. Any exception raised while opening is only printed.
            case 1000:
                try {
                    if (fragment.bannerEntries != null &&
                        fragment
                            .bannerEntries.size() != 0) {
                        String scheme = fragment.bannerEntries.get(0).getTargetUrl();
                        SchemeHelper.open(fragment.getActivity(), scheme);
                    } else if (fragment
                        .subjectEntries != null
                        && fragment.subjectEntries.size() != 0) {
                        SubjectBookActivity2.startWithEntry(fragment.getActivity(), fragment
                            .subjectEntries.get(0), false);
                    } else {
                        if (fragment.getActivity() instanceof HomeMainActivity) {
                            ((HomeMainActivity) fragment.getActivity()).setCurrentPage(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }
}
