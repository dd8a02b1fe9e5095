/*
 * Lists the books of a book list as navigation rows, each showing a cover, a title and the authors
 * joined by commas. The adapter keeps the caller's list by reference, so any change to it appears
 * once the caller notifies. Tapping a row reports its position to the click listener, both as the
 * position and as the payload.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.AuthorEntity;
import com.netease.snailread.entity.BLIWrapper;
import com.netease.snailread.listener2.OnItemClickListener;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.view.UrlImageView;

import java.util.List;

public class BookListMenuNavigationAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private List<BLIWrapper> items;
    private OnItemClickListener<Integer> clickListener;

    /**
     * The list is held as given, not copied; a null list gives zero rows.
     */
    public BookListMenuNavigationAdapter(Context context, List<BLIWrapper> items, OnItemClickListener<Integer> clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (RecyclerView.ViewHolder) createNavigationHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNavigationHolder((NavigationViewHolder) holder, position);
    }

    public NavigationViewHolder createNavigationHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row root's layout_ attributes from XML are not
        // applied.
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_book_list_menu_navigation, null);
        return new NavigationViewHolder(itemView);
    }

    public void bindNavigationHolder(NavigationViewHolder holder, int position) {
        // Each item needs a non-null book wrapper and book info, since both are dereferenced with
        // no checks.
        BLIWrapper blItemWrapper = items.get(position);

        // Clears the recycled row's old bitmap before the new cover URL loads.
        holder.coverView.setImageBitmapSkipLayout(null, true);
        holder.coverView.setImageNeedBackground(true);
        holder.coverView.setProperty(2, -1, -1, 1, 0);
        holder.coverView.setIconUrl(ImageUrlHelper.toUserIconUrl(blItemWrapper.getBookWrapper().getBookInfo().imageUrl));
        // Books for which isTypeOne holds are center-cropped and show the pager image; all others
        // are stretched to fit without it.
        if (blItemWrapper.getBookWrapper().getBookInfo().isTypeOne()) {
            holder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.pagerView.setVisibility(View.VISIBLE);
        } else {
            holder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.pagerView.setVisibility(View.GONE);
        }
        holder.titleView.setText(blItemWrapper.getBookWrapper().getBookInfo().title);
        StringBuilder authorNameStringBuilder = new StringBuilder("");
        AuthorEntity[] authorEntities = blItemWrapper.getBookWrapper().getAuthors();
        // A null author array leaves the author line empty; otherwise names are joined with bare
        // commas, as in "A,B".
        if (authorEntities != null) {
            for (int i = 0; i < authorEntities.length; i++) {
                if (i != 0) {
                    authorNameStringBuilder.append(",");
                }
                authorNameStringBuilder.append(authorEntities[i].name);
            }
        }
        holder.authorView.setText(authorNameStringBuilder);
        holder.rootView.setOnClickListener(this);
        // The position tag is read back in onClick.
        holder.rootView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the row root carries this id, so only whole-row taps reach the listener. The
            // position is passed twice because the listener's payload type is Integer.
            case R.id.relativeLayout_root:
                if (clickListener != null) {
                    int position = (Integer) v.getTag();
                    clickListener.onItemClick(v, position, position);
                }
                break;
            default:
                break;
        }
    }

    class NavigationViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        UrlImageView coverView;

        TextView titleView;

        TextView authorView;

        ImageView pagerView;

        public NavigationViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.relativeLayout_root);
            coverView = (UrlImageView) itemView.findViewById(R.id.url_image_view_book_cover);
            titleView = (TextView) itemView.findViewById(R.id.tv_book_title);
            authorView = (TextView) itemView.findViewById(R.id.tv_book_author);
            pagerView = (ImageView) itemView.findViewById(R.id.iv_pager_book);
        }
    }
}
