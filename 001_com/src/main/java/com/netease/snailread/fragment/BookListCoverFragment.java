/*
 * Shows the cover page of a book list: a square cover image sized to the screen width, with the
 * title, creation date and description taken from the BookListDetailActivity's book list wrapper.
 * A BookListUpdateCallback is registered with DataRepository in onCreate and removed in onDestroy,
 * so it stays registered for the fragment's whole life, not only while its views exist. Taps on
 * the content area go to a RefreshClickListener. onContentClick forwards a click to the activity
 * when it implements BookListItemFragment.OnRootClickListener.
 */
package com.netease.snailread.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.BookListDetailActivity;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.view.UrlImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BookListCoverFragment extends BaseFragment {

    private View rootView;
    private View contentView;
    private UrlImageView coverImage;
    private TextView titleView;
    private TextView dateView;
    private TextView descriptionView;

    private long lastClickTime = 0;
    private boolean loaded = false;

    /**
     * Set only when the host is a BookListDetailActivity; bindData reads it without a null check.
     */
    BLWrapper bookList;

    private ResponseCallback dataListener = new BookListUpdateCallback(this);


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataRepository.getInstance().addListener(dataListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout params are not resolved against
        // the container.
        rootView = inflater.inflate(R.layout.fragment_book_list_cover, null);
        contentView = rootView.findViewById(R.id.rl_content);
        contentView.setOnClickListener(new RefreshClickListener(this));
        coverImage = (UrlImageView) rootView.findViewById(R.id.iv_book_list_cover);
        titleView = (TextView) rootView.findViewById(R.id.tv_book_list_title);
        dateView = (TextView) rootView.findViewById(R.id.tv_book_list_data);
        descriptionView = (TextView) rootView.findViewById(R.id.tv_book_list_description);

        // Data is bound only for a BookListDetailActivity host; in any other host the views keep
        // their layout values.
        if (getActivity() instanceof BookListDetailActivity) {
            bookList = ((BookListDetailActivity) getActivity()).getBookListWrapper();
            bindData();
        }
        adjustCoverSize();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataRepository.getInstance().removeListener(dataListener);
    }

    private void adjustCoverSize() {
        //根据屏幕的宽，调整图片的大小
        int[] screenSize = DeviceNetworkUtil.getScreenSize(getActivity());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        // For example, a screen 1080 pixels wide yields a 1080 by 1080 cover, with screenSize[0]
        // taken as the width.
        layoutParams.width = screenSize[0];
        //目前封面宽高一致
        layoutParams.height = screenSize[0];
        // setLayoutParams is needed to request a new layout with the changed size.
        coverImage.setLayoutParams(layoutParams);
    }

    /**
     * Requires onCreateView to have run and bookList to be non-null, since both the views and the
     * wrapper are used without checks.
     */
    final void bindData() {
        // The previous bitmap is cleared before the new URL is set, so a rebind does not show the
        // old cover while loading.
        coverImage.setImageBitmapSkipLayout(null, true);
        coverImage.setImageNeedBackground(true);
        coverImage.setProperty(2, -1, -1, 1, 0);

        coverImage.setIconUrl(ImageUrlHelper.toScreenWidthUrl(bookList.getBookList().getCoverUrl()));
        titleView.setText(bookList.getBookList().getTitle());
        // SimpleDateFormat uses the default locale and time zone, and Date reads getCreateTime as
        // milliseconds since the epoch.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date(bookList.getBookList().getCreateTime());
        String data = format.format(date);
        dateView.setText(data);
        descriptionView.setText(bookList.getBookList().getDescription());
    }

    final void onContentClick() {
        if (getActivity() instanceof BookListItemFragment.OnRootClickListener) {
            ((BookListItemFragment.OnRootClickListener) getActivity()).onClick();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
