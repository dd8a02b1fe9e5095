/*
 * Lets the user attach up to nine images to a moment, shown in a four-column grid. imageItems
 * holds a single add-more key and is handed to MomentsAddImageAdapter together with pickCallback.
 * showPickMenu opens a popup whose choices go to a MomentsAddImageActionListener, and
 * openImagePicker starts PickImageActivity limited to the images still allowed. onActivityResult
 * handles request 4100 as a single path and 4101 as a PhotoInfo list; both send original paths to
 * DataRepository.prepareImages and keep the returned id in pickRequestId. mediaListener is
 * registered with DataRepository in onCreateView and removed in onDestroyView.
 */
package com.netease.snailread.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.common.media.picker.model.PhotoInfo;
import com.netease.snailread.R;
import com.netease.snailread.adapter.MomentsAddImageAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.listener2.OnItemClickListener;
import com.netease.snailread.util.PhotoFileUtil;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.ThreeItemPopup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to add image
 */
public class MomentsAddImageFragment extends BaseMomentsFragment {

    private View rootView;

    private RecyclerView imageRecyclerView;

    MomentsAddImageAdapter imageAdapter;

    /**
     * Backing list given to the adapter. It outlives the view, so setupAdapter adds the add-more
     * key only when it is missing.
     */
    List<String> imageItems = new ArrayList<>();

    /**
     * Returned by loadItems. openImagePicker counts it to enforce the limit of nine.
     */
    List<String> selectedPaths = new ArrayList<>();

    /**
     * Records the last value passed to setLoading.
     */
    boolean submitting = false;

    /**
     * Time in ms of the last accepted click. With -1, the first click always passes.
     */
    private long lastClickTime = -1;

    /**
     * Id of the latest prepareImages request. Each new pick overwrites it, so only one id is kept.
     */
    int pickRequestId = -1;

    private OnItemClickListener<String> pickCallback = new MomentsImageItemListener(this);

    private ResponseCallback mediaListener = new MomentsImageResizeCallback(this);

    @Override
    public Object loadItems() {
        return getSelectedPaths();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_moments_add_image, container, false);
        imageRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_add_image);
        imageRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));

        setupAdapter();
        // Registered here and removed in onDestroyView, so responses reach the fragment only while
        // its view exists.
        DataRepository.getInstance().addListener(mediaListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        DataRepository.getInstance().removeListener(mediaListener);
        super.onDestroyView();
    }

    private void setupAdapter() {
        // Without this check, a second onCreateView on the same instance would put the add-more
        // key in the list twice.
        if (!imageItems.contains("key_add_more_image")) {
            imageItems.add("key_add_more_image");
        }
        imageAdapter = new MomentsAddImageAdapter(getActivity(), pickCallback, imageItems);
        imageRecyclerView.setAdapter(imageAdapter);
    }

    final void showPickMenu() {
        ThreeItemPopup.create(getActivity()).setTitle(R.string.moments_ppw_take_picture).setConfirmText(R.string.moments_ppw_choice).setCancelText(R.string.moments_ppw_cancel).setOnItemClickListener(new MomentsAddImageActionListener(this)).show().showAt(rootView);
    }

    final void openImagePicker() {
        int selectCnt = selectedPaths.size();
        // Example: with 9 paths chosen, a toast states the limit of 9; with 6, the picker opens
        // allowing 3 more.
        if (selectCnt >= 9) {
            ToastUtils.showToast(getActivity(), String.format(getString(R.string.activity_bookreview_edit_max_img_prompt), 9));
        } else {
            Intent intent = createPickIntent(selectCnt);
            startActivityForResult(intent, 4101);
            getActivity().overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.base_stay_orig);
        }
    }

    private Intent createPickIntent(int selectCnt) {
        Intent intent = new Intent(getActivity(), PickImageActivity.class);
        intent.putExtra("from", 1);
        intent.putExtra("muti_select_mode", true);
        // openImagePicker calls this only when fewer than nine are chosen, so the limit is between
        // 1 and 9.
        intent.putExtra("muti_select_size_limit", 9 - selectCnt);
        intent.putExtra("support_original", false);
        intent.putExtra("need-crop", false);
        intent.putExtra("outputX", 0);
        intent.putExtra("outputY", 0);
        intent.putExtra("pick_done_text", R.string.activity_bookreview_edit_insert_multi_img_done);
        return intent;
    }

    private void handleSinglePickResult(Intent data) {
        // A blank path from PhotoFileUtil is dropped without starting a request.
        String path = PhotoFileUtil.getPathFromIntent(getActivity(), data);
        if (!TextUtils.isEmpty(path)) {
            addImagePath(path);
        }
    }

    private void handleMultiPickResult(Intent data) {
        // Returns early unless the extra is present and holds a List. Its elements are then cast
        // to PhotoInfo.
        if (!data.hasExtra("photo_list")) return;
        Serializable ret = data.getSerializableExtra("photo_list");
        if (ret == null || !(ret instanceof List)) return;

        List<PhotoInfo> pickPhotoPaths = (List<PhotoInfo>) ret;
        // Entries without an absolute path are skipped; for example, three picks with one blank
        // path send two paths. An empty list starts no request.
        if (pickPhotoPaths != null && pickPhotoPaths.size() > 0) {
            List<String> originPaths = new ArrayList<>();
            for (final PhotoInfo info : pickPhotoPaths) {
                String originPath = info.getAbsolutePath();
                if (!TextUtils.isEmpty(originPath)) {
                    originPaths.add(originPath);
                }
            }
            // Replaces any earlier request id with this batch's id.
            pickRequestId = DataRepository.getInstance().prepareImages(originPaths);
        }
    }

    private void addImagePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            List<String> originPaths = new ArrayList<>();
            originPaths.add(path);
            pickRequestId = DataRepository.getInstance().prepareImages(originPaths);
        }
    }


    /**
     * Debounce: a call within 500 ms of the last accepted one returns false and leaves
     * lastClickTime as it was. For example, a click accepted at t=1000 blocks t=1400, and t=1500
     * is accepted again.
     */
    final boolean isClickAllowed() {
        long current = System.currentTimeMillis();
        if (current - lastClickTime < 500) {
            return false;
        }
        lastClickTime = current;
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results and request codes other than 4100 and 4101 are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4100:
                    handleSinglePickResult(data);
                    break;
                case 4101:
                    handleMultiPickResult(data);
                    break;
            }
        }
    }

    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    @Override
    public void setLoading(boolean loading) {
        submitting = loading;
    }
}
