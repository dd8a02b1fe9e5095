/*
 * Receives image resize results for the moments composer and accepts only the reply whose id
 * matches pickRequestId. It resets that id to -1 so a repeated reply is dropped. On success it
 * appends the resized paths to selectedPaths, rebuilds imageItems from them plus the add-more
 * placeholder, and has the host activity re-check whether sending is enabled. On error it shows a
 * toast.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.R;
import com.netease.snailread.activity.SendMomentsActivity;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.util.ToastUtils;

import java.util.Map;

class MomentsImageResizeCallback extends ResponseCallback {
    final MomentsAddImageFragment fragment;

    MomentsImageResizeCallback(MomentsAddImageFragment f) {
        fragment = f;
    }

    @Override
    public void onResizeImageSucces(int requestId, Map<String, String> filePaths) {
        if (fragment.pickRequestId == requestId) {
            fragment.pickRequestId = -1;
            // An empty or null result still clears the pending id but leaves the grid unchanged.
            if (filePaths == null || filePaths.size() <= 0) {
                return;
            }
            for (String s : filePaths.values()) {
                fragment.selectedPaths.add(s);
            }
            // Rebuilding instead of appending keeps the placeholder last. For example, two
            // existing paths plus one new path give three images followed by the placeholder.
            fragment.imageItems.clear();
            fragment.imageItems.addAll(fragment.selectedPaths);
            // trailing placeholder item for the "add more" cell
            fragment.imageItems.add("key_add_more_image");
            fragment.imageAdapter.notifyDataSetChanged();
            ((SendMomentsActivity) fragment.getActivity()).updateSendEnabled();
        }
    }

    @Override
    public void onResizeImageError(int requestId, int error, String message) {
        if (fragment.pickRequestId == requestId) {
            fragment.pickRequestId = -1;
            ToastUtils.show(fragment.getContext(), R.string.activity_bookreview_edit_add_image_error);
        }
    }
}
