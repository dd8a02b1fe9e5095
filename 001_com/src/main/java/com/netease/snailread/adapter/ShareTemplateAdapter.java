/*
 * Shows a row of style icons from a given array of drawable ids and marks one icon as selected.
 * selectItem moves the selection and rebinds every row. Each bind sets the row's selected state
 * and attaches a new ShareTemplateClickListener built with this adapter and the holder. The
 * listener from setOnItemSelectedListener and selectedPosition are kept in package-visible fields.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.snailread.R;
import com.netease.view.ShadowImageView;

public class ShareTemplateAdapter extends RecyclerView.Adapter {

    private Context context;
    private int[] styleIcons;
    /**
     * Starts at 0, so the first icon shows as selected before any selectItem call.
     */
    int selectedPosition;
    OnStyleSelectedListener listener;

    public ShareTemplateAdapter(Context context, int[] icons) {
        this.context = context;
        this.styleIcons = icons;
    }

    public boolean selectItem(int position) {
        // Out-of-range positions leave the selection unchanged and return false; with no icons,
        // every position is out of range.
        if (position >=0 && position < getItemCount()) {
            selectedPosition = position;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public int getStyleIcon(int position) {
        // Returns -1 for positions outside the array.
        return (position >= 0 && position < styleIcons.length) ? styleIcons[position] : -1;
    }

    public void setOnItemSelectedListener(OnStyleSelectedListener styleSelectedListener) {
        this.listener = styleSelectedListener;
    }

    @Override
    public int getItemCount() {
        // A null icon array gives an empty list.
        return styleIcons != null ? styleIcons.length : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStyleViewHolder(parent, viewType);
    }

    public StyleViewHolder createStyleViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_note_style,
                parent, false);
        return new StyleViewHolder(view);
    }

    public void bindStyleViewHolder(StyleViewHolder holder, int position) {
        int styleIcon = getStyleIcon(position);
        // Both branches set the state, because a recycled row may still be marked selected from
        // its earlier position.
        if (position == selectedPosition) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
        holder.iconView.setImageResource(styleIcon);
        holder.itemView.setOnClickListener(new ShareTemplateClickListener(this, holder));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStyleViewHolder((StyleViewHolder) holder, position);
    }

    class StyleViewHolder extends RecyclerView.ViewHolder {
        ShadowImageView iconView;
        public StyleViewHolder(View itemView) {
            super(itemView);
            iconView = (ShadowImageView) itemView.findViewById(R.id.iv_style_icon);
        }
    }

    public interface OnStyleSelectedListener {
        void onStyleSelected(int position);
    }

}
