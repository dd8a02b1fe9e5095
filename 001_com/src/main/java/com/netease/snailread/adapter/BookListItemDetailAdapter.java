/*
 * Shows one book-list entry in detail as a vertical list: a head row describing the book, one row
 * per remark (text, image or book note), and a closing footer row. The constructor copies the
 * remarks and wraps them in two placeholder entries, so list indexes match adapter positions one
 * for one. getItemViewType gives the head to position 0 and the footer to the last position, and
 * maps every other position by its remark type. Each clickable row stores its position as the view
 * tag and routes to this adapter's single onClick. That method opens the book detail screen for
 * the cover and otherwise passes the position and its remark to the click listener.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.BookDetailActivity;
import com.netease.snailread.activity.BookListDetailActivity;
import com.netease.snailread.entity.AuthorEntity;
import com.netease.snailread.entity.BLIBaseRemark;
import com.netease.snailread.entity.BLIBookNoteRemark;
import com.netease.snailread.entity.BLIImageRemark;
import com.netease.snailread.entity.BLITextRemark;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.listener2.OnItemClickListener;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.view.UrlImageView;

import java.util.ArrayList;
import java.util.List;

public class BookListItemDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    private List<BLIBaseRemark> remarks;
    private BookWrapper bookWrapper;
    /**
     * When null, row clicks are ignored; only the cover still reacts.
     */
    private OnItemClickListener<BLIBaseRemark> clickListener;

    /**
     * Index passed to the activity's formatCount to fill the head row's position label.
     */
    private int selectedPosition = -1;

    /**
     * remarks must not be null, because addAll throws on null. The caller's list is copied, so
     * adding the placeholders never changes it. For example, 3 remarks give 5 positions, with the
     * remarks at 1 to 3.
     */
    public BookListItemDetailAdapter(Context context, List<BLIBaseRemark> remarks, BookWrapper bookWrapper, OnItemClickListener<BLIBaseRemark> clickListener, int selectedPosition) {
        this.context = context;
        this.bookWrapper = bookWrapper;
        this.clickListener = clickListener;
        this.selectedPosition = selectedPosition;
        this.remarks = new ArrayList<BLIBaseRemark>();
        this.remarks.addAll(remarks);
        // placeholders for the head and footer rows
        this.remarks.add(0, new BLITextRemark());
        this.remarks.add(this.remarks.size(), new BLITextRemark());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView = null;
        // View types are 0 text, 1 head, 2 book note and 3 image. Type 4, and any other value
        // including -1 from an unmapped remark type, gets the footer layout.
        if (viewType == 0) {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_item_book_list_item_text, parent, false);
            viewHolder = new TextViewHolder(itemView);
        } else if (viewType == 3) {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_item_book_list_item_image, parent, false);
            viewHolder = new ImageViewHolder(itemView);
        } else if (viewType == 2) {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_item_book_list_item_book_note, parent, false);
            viewHolder = new BookNoteViewHolder(itemView);
        } else if (viewType == 1) {
            itemView = LayoutInflater.from(context).inflate(R.layout.book_list_item_recycle_head, parent, false);
            viewHolder = new HeadViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_item_book_list_item_footer, parent, false);
            viewHolder = new FooterViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows bind nothing and get neither a click listener nor a tag.
        if (holder instanceof FooterViewHolder) {

        } else if (holder instanceof TextViewHolder) {
            TextViewHolder textHolder = (TextViewHolder) holder;
            // The cast relies on getItemViewType returning 0 only for TEXT remarks; the image and
            // book-note branches rely on the same mapping.
            BLITextRemark textRemark = (BLITextRemark) remarks.get(position);
            textHolder.descriptionView.setText(textRemark.getContent());
            textHolder.rootView.setOnClickListener(this);
            textHolder.rootView.setTag(position);
        } else if (holder instanceof ImageViewHolder) {
            final ImageViewHolder imageHolder = (ImageViewHolder) holder;
            BLIImageRemark imageRemark = (BLIImageRemark) remarks.get(position);

            int screenWidth = DeviceNetworkUtil.getScreenWidth(context);
            // The usable width is the screen width minus the padding on both sides.
            int width = screenWidth - 2 * context.getResources().getDimensionPixelSize(R.dimen.book_list_detail_item_image_padding);
            int imageWidth = imageRemark.getImgWidth();
            int imageHeight = imageRemark.getImgHeight();
            // A missing or non-positive image size falls back to a square, so imgH then equals the
            // padded width.
            if (imageWidth <= 0 || imageHeight <= 0) {
                imageWidth = screenWidth;
                imageHeight = screenWidth;
            }

            // Keeps the image's aspect ratio against the padded width, in integer arithmetic.
            // Example: a 1080-pixel screen with 30-pixel padding gives width 1020, and an 800x600
            // image gives 600 * 1020 / 800 = 765 pixels.
            int imgH = imageHeight * width / imageWidth;

            ViewGroup.LayoutParams lp = imageHolder.imageView.getLayoutParams();
            // The view spans the full screen width, while its height was scaled to the padded
            // width.
            lp.width = screenWidth;
            lp.height = imgH;
            imageHolder.imageView.setLayoutParams(lp);

            // Clears the bitmap left by a recycled row before the new URL loads.
            imageHolder.imageView.setImageBitmapSkipLayout(null, true);
            imageHolder.imageView.setImageNeedBackground(true);
            imageHolder.imageView.setProperty(2, -1, -1, 1, 0);
            imageHolder.imageView.setIconUrl(ImageUrlHelper.toScreenWidthUrl(imageRemark.getUrl()));
            // A new listener is created on every bind, tied to this adapter and the current
            // holder.
            imageHolder.imageView.setImageGetListener(new RemarkImageGetListener(this, imageHolder));

            imageHolder.rootView.setOnClickListener(this);
            imageHolder.rootView.setTag(position);

        } else if (holder instanceof HeadViewHolder) {
            HeadViewHolder headHolder = (HeadViewHolder) holder;
            // The head row shows bookWrapper's book, not the placeholder remark at position 0, so
            // bookWrapper must not be null. When the book info is null, nothing is bound and the
            // row gets no click listener.
            BookInfoEntity bookInfo = bookWrapper.getBookInfo();
            if (bookInfo != null) {
                // Book type 1 shows a center-cropped cover with square corners and the pager
                // image. Every other type shows a stretched cover with rounded corners and the 3D
                // frame.
                if (bookInfo.bookType == 1) {
                    headHolder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    headHolder.coverView.setRoundRadius(0);
                    headHolder.pagerView.setVisibility(View.VISIBLE);
                    headHolder.cover3dView.setVisibility(View.GONE);
                } else {
                    headHolder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
                    headHolder.coverView.setRoundRadius(context.getResources().getDimensionPixelSize(R.dimen.book_desk_cover_radius));
                    headHolder.pagerView.setVisibility(View.GONE);
                    headHolder.cover3dView.setVisibility(View.VISIBLE);
                }
                headHolder.coverView.setProperty(2, -1, -1, 2, 0);
                headHolder.coverView.setIconUrl(ImageUrlHelper.toSizedUrl(bookInfo.imageUrl, context.getResources().getDimensionPixelSize(R.dimen.book_desk_cover_real_width)));
                // The cover has its own id, so its clicks take the first branch of onClick rather
                // than the row branch.
                headHolder.coverView.setOnClickListener(this);

                headHolder.titleView.setText(bookInfo.title);
                StringBuilder authorNameStringBuilder = new StringBuilder("");
                AuthorEntity[] authorEntities = bookWrapper.getAuthors();
                // Names are joined with a bare comma, as in "A,B"; a null or empty author array
                // shows the search_author_null string instead.
                if (authorEntities != null && authorEntities.length != 0) {
                    for (int i = 0; i < authorEntities.length; i++) {
                        if (i != 0) {
                            authorNameStringBuilder.append(",");
                        }
                        authorNameStringBuilder.append(authorEntities[i].name);
                    }
                    headHolder.authorView.setText(authorNameStringBuilder);
                } else {
                    headHolder.authorView.setText(R.string.search_author_null);
                }
                // The position label is filled only when the context is a BookListDetailActivity;
                // otherwise it is left as it is.
                if (context instanceof BookListDetailActivity) {
                    headHolder.positionView.setText(((BookListDetailActivity) context).formatCount(selectedPosition));
                }
                headHolder.rootView.setOnClickListener(this);
                headHolder.rootView.setTag(position);
            }
        } else if (holder instanceof BookNoteViewHolder) {
            BookNoteViewHolder noteHolder = (BookNoteViewHolder) holder;
            BLIBookNoteRemark noteRemark = (BLIBookNoteRemark) remarks.get(position);
            // The note block is hidden when the note text is empty, but the source text is always
            // set.
            noteHolder.noteLayout.setVisibility(TextUtils.isEmpty(noteRemark.getNoteText()) ? View.GONE : View.VISIBLE);
            noteHolder.noteView.setText(noteRemark.getNoteText());
            noteHolder.contentView.setText(noteRemark.getNoteSource());
            noteHolder.rootView.setOnClickListener(this);
            noteHolder.rootView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        // Never null after the constructor. The count includes both placeholders, so an empty
        // remark list still gives 2 rows.
        return remarks == null ? 0 : remarks.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Stays -1 for any remark type other than TEXT, IMAGE and BOOK_NOTE.
        int type = -1;
        if (position == 0) {
            type = 1;
        } else if (position == getItemCount() - 1) {
            type = 4;
        } else {
            BLIBaseRemark blBaseRemark = remarks.get(position);
            switch (blBaseRemark.getRemarkType()) {
                case TEXT:
                    type = 0;
                    break;
                case IMAGE:
                    type = 3;
                    break;
                case BOOK_NOTE:
                    type = 2;
                    break;
                default:
                    break;
            }
        }
        return type;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.url_image_view_book_cover:
                // Any exception from starting the book detail screen is swallowed, so the tap then
                // does nothing.
                try {
                    BookDetailActivity.launch(context, bookWrapper);
                } catch (Exception e) {
                    // do nothing
                }
                break;
            default:
                if (clickListener != null) {
                    // The Integer position set in onBindViewHolder; a tap on the head row passes
                    // position 0 together with its placeholder remark.
                    int position = (Integer) v.getTag();
                    clickListener.onItemClick(v, position, remarks.get(position));
                }
                break;
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        View nextView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            nextView = itemView.findViewById(R.id.tv_next);
        }
    }

    class TextViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        TextView descriptionView;

        public TextViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            descriptionView = (TextView) itemView.findViewById(R.id.tv_description);
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        UrlImageView imageView;

        View bgView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            imageView = (UrlImageView) itemView.findViewById(R.id.url_image_view_image);
            bgView = itemView.findViewById(R.id.iv_bg);
        }
    }

    class BookNoteViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        View noteLayout;

        TextView noteView;

        TextView contentView;

        public BookNoteViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            noteLayout = itemView.findViewById(R.id.linearLayout_book_note);
            noteView = (TextView) itemView.findViewById(R.id.tv_book_note);
            contentView = (TextView) itemView.findViewById(R.id.tv_book_content);
        }
    }

    class HeadViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        TextView authorView;

        TextView titleView;

        UrlImageView coverView;

        TextView positionView;

        View pagerView;

        View cover3dView;

        public HeadViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            authorView = (TextView) itemView.findViewById(R.id.tv_book_author);
            titleView = (TextView) itemView.findViewById(R.id.tv_book_title);
            coverView = (UrlImageView) itemView.findViewById(R.id.url_image_view_book_cover);
            positionView = (TextView) itemView.findViewById(R.id.tv_position);
            pagerView = itemView.findViewById(R.id.iv_pager_book);
            cover3dView = itemView.findViewById(R.id.view_3d_cover);
        }
    }
}
