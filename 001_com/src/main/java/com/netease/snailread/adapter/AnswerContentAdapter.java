/*
 * Shows the content items of one answer in a list, one row per item. bindWrapper hands the
 * answer's items to the base adapter and keeps the answer and its position for the click
 * callbacks. getItemViewType sorts each item by its resource type into a text, image or
 * not-supported row. getLayoutId then picks the layout for that type, and createViewHolder picks
 * the holder. Image rows are sized from the item's stored dimensions, capped at a width worked out
 * once in the constructor.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapRecyclerViewBaseAdapter;
import com.netease.snailread.entity.AnswerImageItem;
import com.netease.snailread.entity.AnswerItem;
import com.netease.snailread.entity.AnswerTextItem;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ScreenUtils;

/**
 * 动态回答Content
 */
public class AnswerContentAdapter extends WrapRecyclerViewBaseAdapter<AnswerItem> {

    /**
     * These types share one switch in getLayoutId and in createViewHolder with the passed-through
     * values, so they must stay distinct from them or the wrong layout and holder are used.
     */
    private static final int TYPE_NOT_SUPPORT      = 300;
    private static final int TYPE_TEXT             = 301;
    private static final int TYPE_IMAGE            = 302;

    /**
     * Set only by bindWrapper, together with wrapper; these match the position and wrapper
     * parameters of OnAnswerClickListener.
     */
    int position;
    AnswerWrapper wrapper;

    /**
     * Screen width less the pixel value JsonUtils.dpToPx gives for 32. It is computed once in the
     * constructor and used only as the width cap for image rows.
     */
    private int contentWidth = 0;

    OnAnswerClickListener listener;

    /**
     * Only stores the listener; later setter calls replace it.
     */
    public void setOnAnswerClickListener(OnAnswerClickListener listener) {
        this.listener = listener;
    }

    public interface OnAnswerClickListener {
        void onAnswerClick(View view, int position, AnswerWrapper wrapper, AnswerItem item);
        void onAnswerLongClick(View view, int position, AnswerWrapper wrapper, AnswerItem item);
        void onRetry();
    }

    public AnswerContentAdapter(Context context) {
        super(context, 0);
        contentWidth = ScreenUtils.getScreenWidth(context) - JsonUtils.dpToPx(context, 32.0F);
    }

    /**
     * Replaces the item list with the answer's items. A null wrapper throws before any field
     * changes, and both fields are updated after setData.
     */
    public void bindWrapper(AnswerWrapper wrapper, int position) {
        super.setData(wrapper.getItems());
        this.wrapper = wrapper;
        this.position = position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only positions the base class reports as TYPE_ITEM are refined by resource type; any
        // other view type is returned unchanged.
        int viewType = super.getItemViewType(position);
        if (viewType == TYPE_ITEM) {
            AnswerItem item = getItem(position);
            if (null != item) {
                switch (item.getResourceType()) {
                    case "Text":
                        viewType = TYPE_TEXT;
                        break;
                    case "Image":
                        viewType = TYPE_IMAGE;
                        break;
                    // Resource types other than exactly "Text" and "Image", and missing items,
                    // both fall to the not-supported row.
                    default:
                        viewType = TYPE_NOT_SUPPORT;
                        break;
                }
            } else {
                viewType = TYPE_NOT_SUPPORT;
            }
        }
        return viewType;
    }

    @Override
    protected int getLayoutId(int viewType) {
        // A view type not listed below leaves the result at 0.
        int res = 0;
        switch (viewType) {
            case TYPE_NOT_SUPPORT:
                res = R.layout.item_book_review_notsupport;
                break;
            case TYPE_TEXT:
                res = R.layout.list_item_answer_text;
                break;
            case TYPE_IMAGE:
                res = R.layout.list_item_answer_image;
                break;
        }
        return res;
    }

    @Override
    protected RvViewHolder createViewHolder(View view, int viewType) {
        RvViewHolder holder;
        switch (viewType) {
            case TYPE_NOT_SUPPORT:
                holder = new NotSupportViewHolder(view);
                break;
            case TYPE_TEXT:
                holder = new TextAnswerViewHolder(view);
                break;
            case TYPE_IMAGE:
                holder = new ImageAnswerViewHolder(view);
                break;
            // Any other view type, such as one passed through unchanged by getItemViewType, gets a
            // holder that binds nothing.
            default:
                holder = new FallbackViewHolder(view);
                break;
        }
        return holder;
    }

    class NotSupportViewHolder extends RvViewHolder<AnswerItem> {
        final AnswerContentAdapter adapter = AnswerContentAdapter.this;
        TextView updateView;

        public NotSupportViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View view) {
            updateView = (TextView) view.findViewById(R.id.tv_update);
            // The retry listener is attached once, when the holder is created; bindData is empty
            // because this row shows the same content for every item.
            updateView.setOnClickListener(new AnswerContentRetryClickListener(this));
        }

        @Override
        protected void bindData(AnswerItem item, int position) {

        }
    }

    class TextAnswerViewHolder extends RvViewHolder<AnswerItem> {
        final AnswerContentAdapter adapter = AnswerContentAdapter.this;
        TextView contentView;

        public TextAnswerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View view) {
            contentView = (TextView) view.findViewById(R.id.tv_content);
            itemView.setOnClickListener(new AnswerContentButtonClickListener(this));
            itemView.setOnLongClickListener(new AnswerContentButtonLongClickListener(this));
        }

        @Override
        protected void bindData(AnswerItem item, int position) {
            // The tag is set before the type check, so a null or non-text item still replaces the
            // tag a recycled row had.
            itemView.setTag(item);
            if (item == null || !(item instanceof AnswerTextItem)) {
                return;
            }
            AnswerTextItem answerItem = (AnswerTextItem)item;
            if (answerItem == null) {
                return;
            }
            String content = answerItem.getText() != null? answerItem.getText() : "";
            // Each carriage return becomes a line feed, so "a\r\nb" shows as "a", an empty line,
            // then "b".
            content = content.replaceAll("[\r]", "\n");
            contentView.setText(content);
        }

    }

    class ImageAnswerViewHolder extends RvViewHolder<AnswerItem> {
        final AnswerContentAdapter adapter = AnswerContentAdapter.this;
        ImageView imageView;

        public ImageAnswerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View view) {
            imageView = (ImageView) view.findViewById(R.id.iv_image);
            itemView.setOnClickListener(new AnswerContentClickListener(this));
            itemView.setOnLongClickListener(new AnswerContentLongClickListener(this));
        }

        @Override
        protected void bindData(AnswerItem item, int pos) {
            itemView.setTag(item);
            if (item == null || !(item instanceof AnswerImageItem)) {
                return;
            }
            AnswerImageItem imageItem = (AnswerImageItem) item;
            if (imageItem == null) {
                return;
            }
            // Stored dimensions are tripled before the cap is applied. With 400x300 stored and
            // contentWidth 984, 1200x900 becomes 984 wide and 900*984/1200 = 738 high. Multiplying
            // before dividing keeps the integer result exact to the pixel.
            int imageWidth = imageItem.getImageWidth() * 3;
            int imageHeight = imageItem.getImageHeight() * 3;
            if (imageWidth > 0 && imageHeight > 0) {
                if (imageWidth > contentWidth) {
                    // Scale down to the content width, keeping the aspect ratio
                    imageHeight = imageHeight * contentWidth / imageWidth;
                    imageWidth = contentWidth;
                }
            }
            // When either dimension is zero or negative, the layout params are left as they are.
            if (imageWidth > 0 && imageHeight > 0) {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = imageWidth;
                params.height = imageHeight;
                imageView.setLayoutParams(params);
            }
            // The image loads whether or not the size was known, using the screen-width form of
            // the URL.
            ImageLoader.getInstance()
                    .load(new ImageOptions()
                            .setUrl(ImageUrlHelper.toScreenWidthUrl(imageItem.getImageUrl()))
                            .setImageView(imageView)
                            .setContext(AnswerContentAdapter.this.context)
                            .validate());
        }
    }


    private class FallbackViewHolder extends RvViewHolder<AnswerItem> {

        public FallbackViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View view) {

        }

        @Override
        protected void bindData(AnswerItem item, int position) {

        }
    }


}
