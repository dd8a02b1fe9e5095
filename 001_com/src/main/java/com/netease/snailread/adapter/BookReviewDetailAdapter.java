/*
 * Renders the content items of one book review, choosing a layout and holder for each item's
 * resource type: text, book note, book or image, plus a fallback row for anything else. setData
 * keeps both the full list and a filtered list of the book items, and setBooksOnly chooses which
 * of the two goes to the base adapter. getItemViewType turns base rows of TYPE_ITEM into this
 * class's type codes, and getLayoutId and createViewHolder turn those codes into a layout and a
 * holder. Each holder tags its root view with the item it shows, and its click listeners are built
 * from the holder.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.WrapRecyclerViewBaseAdapter;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.entity.BookNoteEntity;
import com.netease.snailread.entity.BookReviewBookItem;
import com.netease.snailread.entity.BookReviewImageItem;
import com.netease.snailread.entity.BookReviewItem;
import com.netease.snailread.entity.BookReviewNoteItem;
import com.netease.snailread.entity.BookReviewTextItem;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ScreenUtils;

import java.util.LinkedList;
import java.util.List;

public class BookReviewDetailAdapter extends WrapRecyclerViewBaseAdapter<BookReviewItem> {

    /**
     * Row type codes for item rows; getItemViewType, getLayoutId and createViewHolder all switch
     * on these values, so adding a type needs a case in all three.
     */
    private static final int ITEM_TYPE_TEXT = 301;
    private static final int ITEM_TYPE_BOOK = 302;
    private static final int ITEM_TYPE_NOTE = 303;
    private static final int ITEM_TYPE_IMAGE = 304;
    private static final int ITEM_TYPE_NOT_SUPPORT = 300;

    /**
     * Package-visible and null until setOnActionListener is called.
     */
    OnBookReviewActionListener listener;

    /**
     * The list as last given to setData, possibly null; null before the first setData.
     */
    private List<BookReviewItem> allItems;
    /**
     * Never null after setData, since a fresh list is built on each call even for null or empty
     * input.
     */
    private List<BookReviewItem> bookItems;
    /**
     * Decides whether the base adapter gets only book items or every item; read by both setData
     * and setBooksOnly.
     */
    private boolean booksOnly;
    /**
     * Screen width minus 32dp, computed once here. Example: a 1080px screen at density 3 gives
     * 1080 - 96 = 984px.
     */
    private int contentWidth;

    public interface OnBookReviewActionListener {
        void onItemClick(BookReviewItem bookReviewItem);
        void onBookItemClick(BookReviewBookItem bookReviewBookItem);
        void onUpdateClick();
    }

    /**
     * bookItems always takes the book items of the new list, which is empty for a null or empty
     * list, while allItems always takes the new list.
     */
    @Override
    public void setData(List<BookReviewItem> list) {
        // Order is kept, so book rows appear in the same relative order as in the full list.
        List<BookReviewItem> books = new LinkedList<>();
        if (list != null && list.size() > 0) {
            for (BookReviewItem item : list) {
                if (item instanceof BookReviewBookItem) {
                    books.add(item);
                }
            }
        }
        bookItems = books;
        this.allItems = list;
        // Passes the list matching the current mode, so a books-only view stays filtered when new
        // data arrives.
        super.setData(booksOnly ? bookItems : this.allItems);
    }

    public BookReviewDetailAdapter(Context context) {
        super(context, 0);
        contentWidth = ScreenUtils.getScreenWidth(context) - JsonUtils.dpToPx(context, 32.0F);

    }

    public void setBooksOnly(boolean booksOnly) {
        this.booksOnly = booksOnly;
        // Before any setData both lists are null, so the base adapter receives null here.
        super.setData(booksOnly ? bookItems : allItems);
        notifyDataSetChanged();
    }

    public void setOnActionListener(OnBookReviewActionListener listener) {
        this.listener = listener;
    }

    /**
     * Accepts the same four resource types that getItemViewType maps to a dedicated row. A null
     * type throws, since a switch on a String calls its methods.
     */
    public boolean isSupportedType(String type) {
        boolean result;
        switch (type) {
            case "Book":
            case "BookNote":
            case "Image":
            case "Text":
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        // Rows that the base class gives other types pass through unchanged; only TYPE_ITEM rows
        // are remapped.
        if (viewType == TYPE_ITEM) {
            BookReviewItem item = getItem(position);
            if (item != null) {
                // The resource type must be non-null here, for the same reason as in
                // isSupportedType.
                switch (item.getResourceType()) {
                    case "Text":
                        viewType = ITEM_TYPE_TEXT;
                        break;
                    case "BookNote":
                        viewType = ITEM_TYPE_NOTE;
                        break;
                    case "Book":
                        viewType = ITEM_TYPE_BOOK;
                        break;
                    case "Image":
                        viewType = ITEM_TYPE_IMAGE;
                        break;
                    default:
                        viewType = ITEM_TYPE_NOT_SUPPORT;
                        break;
                }
            } else {
                // A null item falls back to the not-supported row instead of throwing.
                viewType = ITEM_TYPE_NOT_SUPPORT;
            }
        }
        return viewType;
    }

    @Override
    protected int getLayoutId(int type) {
        // A type with no case leaves the layout id at 0.
        int layoutId = 0;
        switch (type) {
            case ITEM_TYPE_TEXT: {
                layoutId = R.layout.item_book_review_text;
            }
            break;
            case ITEM_TYPE_NOTE: {
                layoutId = R.layout.item_book_review_note;
            }
            break;
            case ITEM_TYPE_BOOK: {
                layoutId = R.layout.item_book_review_book;
            }
            break;
            case ITEM_TYPE_IMAGE: {
                layoutId = R.layout.item_book_review_image;
            }
            break;
            case ITEM_TYPE_NOT_SUPPORT: {
                layoutId = R.layout.item_book_review_notsupport;
            }
            break;

        }
        return layoutId;
    }

    @Override
    protected RvViewHolder createViewHolder(View view, int type) {
        RvViewHolder holder = null;
        switch (type) {
            // The not-supported code gets UpdateViewHolder with its update button.
            // NotSupportViewHolder is used only for type codes outside these five cases.
            case ITEM_TYPE_NOT_SUPPORT: {
                holder = new UpdateViewHolder(view);
            }
            break;
            case ITEM_TYPE_TEXT: {
                holder = new TextViewHolder(view);
            }
            break;
            case ITEM_TYPE_NOTE: {
                holder = new NoteViewHolder(view);
            }
            break;
            case ITEM_TYPE_BOOK: {
                holder = new BookViewHolder(view);
            }
            break;
            case ITEM_TYPE_IMAGE: {
                holder = new ImageViewHolder(view);
            }
            break;
        }
        // Only the five known holders get a skin refresh; the empty fallback holder is left as
        // inflated.
        if (holder != null) {
            SkinManager.getInstance().refreshView(holder.itemView);
        } else {
            holder = new NotSupportViewHolder(view);
        }
        return holder;
    }

    class UpdateViewHolder extends RvViewHolder<BookReviewItem> {
        final BookReviewDetailAdapter adapter = BookReviewDetailAdapter.this;

        TextView updateView;
        public UpdateViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View rootView) {
            updateView = (TextView)rootView.findViewById(R.id.tv_update);
            // Only the update text view responds to clicks, not the whole row.
            updateView.setOnClickListener(new BookReviewDetailFooterClickListener(this));
        }

        @Override
        protected void bindData(BookReviewItem item, int position) {
        }
    }

    class ImageViewHolder extends RvViewHolder<BookReviewItem> {
        final BookReviewDetailAdapter adapter = BookReviewDetailAdapter.this;

        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View rootView) {
            imageView = (ImageView) rootView.findViewById(R.id.iv_image);
            itemView.setOnClickListener(new BookReviewDetailFirstClickListener(this));
        }

        @Override
        protected void bindData(BookReviewItem item, int position) {
            // Tagged before the type check, so the click listener always sees the item bound at
            // this position.
            itemView.setTag(item);
            if (item != null && item instanceof BookReviewImageItem) {
                BookReviewImageItem imageItem = (BookReviewImageItem) item;
                if (imageItem != null) {
                    // Example: a 400x300 item becomes 1200x900; with contentWidth 984 the block
                    // below gives height 900*984/1200 = 738 (integer division) and width 984.
                    int imageWidth = imageItem.getImageWidth() * 3;
                    int imageHeight = imageItem.getImageHeight() * 3;
                    // scale wide images down to the content width, keeping the aspect ratio
                    if (imageWidth > 0 && imageHeight > 0 && imageWidth > contentWidth) {
                        int height = imageHeight * contentWidth / imageWidth;
                        imageWidth = contentWidth;
                        imageHeight = height;
                    }
                    // If either dimension is zero or negative, the layout params keep whatever
                    // size the view already had.
                    if (imageWidth > 0 && imageHeight > 0) {
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = imageWidth;
                        params.height = imageHeight;
                        imageView.setLayoutParams(params);
                    }

                    // The image is requested at the screen-width URL whether or not a size was set
                    // above.
                    ImageLoader.getInstance().load(new ImageOptions().setUrl(ImageUrlHelper.toScreenWidthUrl(imageItem.getImageUrl())).setImageView(imageView)
                            .setContext(context).validate());
                }
            }
        }
    }

    class TextViewHolder extends RvViewHolder<BookReviewItem> {
        final BookReviewDetailAdapter adapter = BookReviewDetailAdapter.this;

        TextView contentView;

        public TextViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View rootView) {
            contentView = (TextView)rootView.findViewById(R.id.tv_content);
            itemView.setOnClickListener(new BookReviewDetailThirdClickListener(this));
            // This holder refreshes the skin at init as well as in createViewHolder.
            SkinManager.getInstance().refreshView(rootView);
        }

        @Override
        protected void bindData(BookReviewItem item, int position) {
            itemView.setTag(item);
            if (item != null && item instanceof BookReviewTextItem) {
                BookReviewTextItem textItem = (BookReviewTextItem)item;
                if (textItem != null) {
                    // Null text is shown as empty. A carriage return, alone or followed by a
                    // newline, becomes one newline, so "a\r\nb" shows as "a\nb".
                    String content = (textItem.getText() != null ? textItem.getText() : "")
                            .replaceAll("\r\n?","\n");
                    contentView.setText(content);
                }
            }
        }
    }

    class NoteViewHolder extends RvViewHolder<BookReviewItem> {
        final BookReviewDetailAdapter adapter = BookReviewDetailAdapter.this;

        TextView selectionView;

        public NoteViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View rootView) {
            selectionView = (TextView)rootView.findViewById(R.id.tv_note_selection);
            itemView.setOnClickListener(new BookReviewDetailSecondClickListener(this));
        }

        @Override
        protected void bindData(BookReviewItem item, int position) {
            itemView.setTag(item);
            if (item != null && item instanceof BookReviewNoteItem) {
                BookReviewNoteItem noteItem = (BookReviewNoteItem)item;
                if (noteItem != null) {
                    BookNoteEntity note = noteItem.getBookNote();
                    // A null note leaves the selection text as it was.
                    if (note != null) {
                        String select = note.markText != null ? note.markText : "";
                        selectionView.setText(select);
                    }
                }
            }
        }
    }

    class BookViewHolder extends RvViewHolder<BookReviewItem> {
        final BookReviewDetailAdapter adapter = BookReviewDetailAdapter.this;

        ImageView coverView;
        TextView titleView;
        TextView authorView;
        TextView readerCountView;
        TextView openButton;

        public BookViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View rootView) {
            coverView = (ImageView)rootView.findViewById(R.id.iv_book_cover);
            titleView = (TextView)rootView.findViewById(R.id.tv_book_title);
            authorView = (TextView)rootView.findViewById(R.id.tv_book_author);
            readerCountView = (TextView)rootView.findViewById(R.id.tv_reader_count);
            openButton = (TextView)rootView.findViewById(R.id.tv_open_book);
            openButton.setOnClickListener(new BookReviewBookClickListener(this));
            itemView.setOnClickListener(new BookReviewItemClickListener(this));
        }

        @Override
        protected void bindData(BookReviewItem item, int position) {
            itemView.setTag(item);
            if (item != null && item instanceof BookReviewBookItem) {
                BookReviewBookItem bookItem = (BookReviewBookItem)item;
                if (bookItem != null && bookItem.getBookWrapper() != null) {
                    BookWrapper bookWrapper = bookItem.getBookWrapper();
                    BookInfoEntity bookInfo = bookWrapper.getBookInfo();
                    // A null book info skips the cover, title and author, but the reader count is
                    // still set and the open button is enabled.
                    if (bookInfo != null) {
                        ImageLoader.getInstance().load(new ImageOptions().setContext(context).setImageView(coverView)
                                .setUrl(bookInfo.imageUrl).validate());
                        titleView.setText(bookInfo.title);
                        authorView.setText(JsonUtils.joinAuthorNames(bookInfo.authorNames));
                    }
                    String template = context
                            .getResources().getString(R.string.activity_bookreview_detail_reading_count);
                    // The formatted reading count is put into the string resource template through
                    // String.format.
                    String readingCount = String.format(template, JsonUtils.formatCount(bookWrapper.getReadingCount()));
                    readerCountView.setText(readingCount);
                    openButton.setEnabled(true);
                } else {
                    // The open button is disabled only when the book item has no wrapper.
                    openButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Fallback for type codes that createViewHolder does not map; it neither finds views nor binds
     * data.
     */
    private class NotSupportViewHolder extends RvViewHolder<BookReviewItem> {

        public NotSupportViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View rootView) {
        }

        @Override
        protected void bindData(BookReviewItem item, int position) {
        }
    }
}
