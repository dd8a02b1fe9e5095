/*
 * Binds Notice entries to rows with title, summary, formatted start date and an optional
 * attachment image, on the shared wrapping RecyclerView base adapter. Pixel sizes for the
 * attachment views are read from resources once in the constructor. At bind time all three
 * attachment views are hidden, then at most one is shown, chosen by the scheme type SchemeHelper
 * derives from the notice resource, and only for Link notices with an image url. Each row is
 * tagged with its Notice and given its own NoticeClickListener.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapRecyclerViewBaseAdapter;
import com.netease.snailread.entity.base.Notice;
import com.netease.snailread.push.SchemeHelper;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.DateFormatUtil;
import com.netease.view.CircleBorderImage;
import com.netease.view.UrlImageView;

public class NoticeAdapter extends WrapRecyclerViewBaseAdapter<Notice> {
    OnItemActionListener actionListener;
    private int coverWidth;
    private int avatarSize;
    private int imageSize;

    public NoticeAdapter(Context context, int margin) {
        super(context, margin);
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.fragment_notice_attach_avatar_width_and_height);
        coverWidth = context.getResources().getDimensionPixelSize(R.dimen.fragment_notice_attach_cover_width);
        imageSize = context.getResources().getDimensionPixelSize(R.dimen.fragment_notice_attach_img_width_and_height);
    }

    public void setOnActionListener(OnItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    protected RvViewHolder createViewHolder(View itemView, int viewType) {
        return new NoticeViewHolder(itemView, viewType);
    }

    class NoticeViewHolder extends RvViewHolder<Notice> {
        final NoticeAdapter adapter = NoticeAdapter.this;
        UrlImageView bannerImage;
        CircleBorderImage avatarView;
        UrlImageView coverImage;
        TextView titleText;
        TextView dateText;
        TextView summaryText;

        public NoticeViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        protected void initViews(View itemView) {
            bannerImage = (UrlImageView) itemView.findViewById(R.id.iv_attach_img);
            // Scale type and display properties are fixed once per holder here rather than on
            // every bind.
            bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
            bannerImage.setImageNeedBackground(true);
            bannerImage.setProperty(2, -1, -1, 2, 0);

            avatarView = (CircleBorderImage) itemView.findViewById(R.id.iv_attach_avatar);
            avatarView.setScaleType(ImageView.ScaleType.FIT_XY);

            coverImage = (UrlImageView) itemView.findViewById(R.id.iv_attach_cover);
            coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            coverImage.setImageNeedBackground(true);
            coverImage.setProperty(2, -1, -1, 2, 0);

            titleText = (TextView) itemView.findViewById(R.id.tv_msg_title);
            dateText = (TextView) itemView.findViewById(R.id.tv_msg_date);
            summaryText = (TextView) itemView.findViewById(R.id.tv_msg_summary);
            // Each holder gets its own NoticeClickListener; the row tag set in bindData carries
            // the current Notice.
            itemView.setOnClickListener(new NoticeClickListener(this));
        }

        @Override
        protected void bindData(Notice data, int i) {
            // The tag is set even for null data, so a row bound to null carries null as its tag.
            itemView.setTag(data);
            // All attachment views start hidden so a recycled row does not show a previous
            // notice's image.
            avatarView.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
            bannerImage.setVisibility(View.GONE);

            if (data != null) {
                String imgurl = data.getImageUrl();
                // Attachments appear only for Link notices with a non-empty image url; other
                // notices show text only.
                if (!TextUtils.isEmpty(imgurl) && "Link".equals(data.getResourceType())) {
                    int schemeType = SchemeHelper.schemeTypeOf(data.getResource());
                    // scheme type 6 shows an avatar, 1 and 2 a cover, the rest a square image
                    if (schemeType == 6) {
                        // Each image view is cleared before its new url is set, so the old bitmap
                        // is not shown while loading.
                        avatarView.setImageBitmap(null);
                        avatarView.setUrlWithSize(imgurl, avatarSize, avatarSize);
                        avatarView.setVisibility(View.VISIBLE);
                    } else if (schemeType == 2 || schemeType == 1) {
                        coverImage.setImageBitmapSkipLayout(null, true);
                        // The cover url is sized by width only, while the square image is bounded
                        // to imageSize on both sides.
                        coverImage.setIconUrl(ImageUrlHelper.toSizedUrl(imgurl, coverWidth));
                        coverImage.setVisibility(View.VISIBLE);
                    } else {
                        bannerImage.setImageBitmapSkipLayout(null, true);
                        bannerImage.setIconUrl(ImageUrlHelper.toBoundedUrl(imgurl, imageSize, imageSize));
                        bannerImage.setVisibility(View.VISIBLE);
                    }
                }

                // Text fields are set only for non-null data; a null item keeps the recycled row's
                // text.
                titleText.setText(data.getTitle());
                summaryText.setText(data.getSummary());
                // Formats the start time with the context inherited from the base adapter.
                dateText.setText(DateFormatUtil.formatTimestamp(NoticeAdapter.this.context, data.getStartTime()));
            }
        }
    }

    /**
     * Callback the owner registers to receive a tapped notice.
     */
    public interface OnItemActionListener {
        void onItemClicked(Notice data);
    }
}
