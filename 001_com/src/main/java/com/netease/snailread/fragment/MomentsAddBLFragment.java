/*
 * Part of the moment composer that lets the user attach one book list. Tapping add opens
 * BookListSetActivity in select mode with request code 4000. The BLWrapper that comes back is
 * shown as a card, and delete clears it again. After either change, a SendMomentsActivity host is
 * told to update its send button. loadItems gives back the selected list's id as a string, or null
 * when none is chosen.
 */
package com.netease.snailread.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.BookListSetActivity;
import com.netease.snailread.activity.SendMomentsActivity;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.view.UrlImageView;

public class MomentsAddBLFragment extends BaseMomentsFragment implements View.OnClickListener {

    private View rootView;

    private View addBlLayout;

    private View blLayout;

    private ImageView deleteButton;

    private UrlImageView coverImage;

    private TextView titleText;

    private TextView storeCountText;

    private TextView creatorText;

    private BLWrapper bookListData;

    /**
     * Returns null when no book list is selected.
     */
    @Override
    public Object loadItems() {
        return getBookListId();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_moments_add_bl, container, false);
        addBlLayout = rootView.findViewById(R.id.ll_add_bl);
        blLayout = rootView.findViewById(R.id.rl_bl);
        coverImage = (UrlImageView) rootView.findViewById(R.id.url_image_view_bl_cover);
        titleText = (TextView) rootView.findViewById(R.id.tv_bl_title);
        storeCountText = (TextView) rootView.findViewById(R.id.tv_store_count);
        creatorText = (TextView) rootView.findViewById(R.id.tv_bl_creator);
        deleteButton = (ImageView) rootView.findViewById(R.id.iv_delete);

        addBlLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // A book list passed through setBookList before the view exists is bound here, once the
        // views have been found.
        if (bookListData != null) {
            bindBookList();
        }
        return rootView;
    }

    /**
     * Returns null when there is no user info; onClick then starts nothing and leaves loaded
     * unchanged.
     */
    private Intent createSelectBookListIntent(){
        UserInfo userInfo = UserSession.getInstance().getUserInfo();
        if (userInfo == null) {
            return null;
        }
        Intent intent = new Intent(getActivity(), BookListSetActivity.class);
        intent.putExtra("key_uuid", userInfo.getUuid());
        intent.putExtra("key_follow_type", -1);
        intent.putExtra("key_is_select", true);
        return intent;
    }

    private void bindBookList(){
        if (bookListData != null) {
            addBlLayout.setVisibility(View.GONE);
            blLayout.setVisibility(View.VISIBLE);
            coverImage.setImageBitmapSkipLayout(null, true);
            coverImage.setImageNeedBackground(false);
            coverImage.setProperty(2, -1, -1, 1, 0);
            // The cover url is requested at size 120.
            coverImage.setIconUrl(ImageUrlHelper.toSizedUrl(bookListData.getBookList().getCoverUrl(), 120));
            creatorText.setText(bookListData.getCreator().getNickName());
            // Inserts the list's store count into the localized format string.
            storeCountText.setText(String.format(getString(R.string.moments_select_book_list_store_number), bookListData.getBookList().getStoreCount()));
            titleText.setText(bookListData.getBookList().getTitle());
        }
    }

    private void clearBookList(){
        addBlLayout.setVisibility(View.VISIBLE);
        blLayout.setVisibility(View.GONE);
        bookListData = null;
        // The send button state is refreshed after removal, since the attachment it depends on is
        // gone.
        if (getActivity() instanceof SendMomentsActivity) {
            ((SendMomentsActivity)getActivity()).updateSendEnabled();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 4000, the one used in onClick, replaces the
        // current selection.
        if (resultCode == Activity.RESULT_OK &&
                requestCode == 4000) {
            bookListData = data.getParcelableExtra("key_book_list_data");
            bindBookList();
            if (getActivity() instanceof SendMomentsActivity) {
                ((SendMomentsActivity)getActivity()).updateSendEnabled();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_bl:
                Intent intent = createSelectBookListIntent();
                if (intent != null) {
                    startActivityForResult(intent, 4000);
                    // loaded is set only when the picker actually starts.
                    loaded = true;
                }
                break;
            case R.id.iv_delete:
                clearBookList();
                loaded = true;
                break;
        }
    }

    public String getBookListId() {
        if (bookListData == null) {
            return null;
        }
        // Converts the numeric id to text. For example, an id of 42 gives "42".
        return String.valueOf(bookListData.getBookList().getId());
    }

    public void setBookList(BLWrapper bookListData) {
        this.bookListData = bookListData;
    }

    /**
     * Disables add and delete while loading, so the selection cannot change during that time.
     */
    @Override
    public void setLoading(boolean isLoading) {
        addBlLayout.setClickable(!isLoading);
        deleteButton.setClickable(!isLoading);
    }
}
