/*
 * Lists a book's popular notes, one row per recommendation, showing its text and a count line
 * built from a string format. Holders are created through createRecommendHolder and filled through
 * bindRecommendHolder, which skips positions past the end of the list.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.Recommend;
import com.netease.snailread.entity.RecommendWrapper;

import java.util.List;

public class BookHotNotesAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference from the constructor; a null list gives zero rows.
     */
    private List<RecommendWrapper> recommends;
    private Context context;

    public BookHotNotesAdapter(Context context, List<RecommendWrapper> recommends) {
        this.context = context;
        this.recommends = recommends;
    }

    @Override
    public int getItemCount() {
        return null != recommends ? recommends.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only delegates to the default, so every row has the same view type.
        return super.getItemViewType(position);
    }

    public RecommendViewHolder createRecommendHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_bookdetail_hotnote, parent, false);
        return new RecommendViewHolder(context, view);
    }

    public void bindRecommendHolder(RecommendViewHolder holder, int position) {
        // A position at or past the list's size leaves the holder unchanged instead of throwing.
        if (recommends != null && recommends.size() > position) {
            holder.bind(recommends.get(position));
        }
    }

    /**
     * Static, so it takes a Context explicitly and reads the count format string once per holder.
     */
    protected static class RecommendViewHolder extends RecyclerView.ViewHolder {
        private String countFormat;
        private TextView selectionView;
        private TextView countView;

        public RecommendViewHolder(Context context, View itemView) {
            super(itemView);
            countFormat = context.getResources().getString(R.string.activity_book_detail_hotnote_selection_count);
            selectionView = (TextView) itemView.findViewById(R.id.tv_selection);
            countView = (TextView) itemView.findViewById(R.id.tv_selection_count);
        }

        public void bind(RecommendWrapper wrapper) {
            if (wrapper != null) {
                Recommend recommend = wrapper.getRecommend();
                selectionView.setText(recommend.getRecommend());
                countView.setText(String.format(countFormat, 0));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecommendHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecommendHolder((RecommendViewHolder) holder, position);
    }

}
