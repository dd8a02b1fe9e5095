/*
 * Shows a mixed feed of RecommendWrapper items, each drawn by a DynamicBaseView that
 * DynamicViewFactory picks for the item. The factory gives the view type for each position and
 * builds the matching view. Every view gets the same display config and the action listener
 * current at the time it is created. When the factory returns no view for a type, a blank View is
 * used, and binding it does nothing.
 */
package com.netease.snailread.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.view.dynamics.DynamicBaseView;
import com.netease.snailread.view.dynamics.DynamicDisplayConfig;
import com.netease.snailread.view.dynamics.DynamicViewFactory;

import java.util.List;

public class AllDynamicsAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<RecommendWrapper> items;

    private DynamicBaseView.DynamicActionListener actionListener;

    /**
     * One config is shared by every created view, so changing it here affects all of them.
     */
    private DynamicDisplayConfig viewConfig;

    public AllDynamicsAdapter(Context context) {
        this.context = context;

        // Both paddings are set to 6 in the config's own units.
        viewConfig = new DynamicDisplayConfig();
        viewConfig.horizontalPadding = 6;
        viewConfig.verticalPadding = 6;
    }

    /**
     * The list is kept by reference, not copied, and the whole list is redrawn.
     */
    public void setItems(List<RecommendWrapper> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Only views created after this call get the new listener; existing views keep the one they
     * were built with.
     */
    public void setActionListener(DynamicBaseView.DynamicActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end, or a null list, falls back to the default view type.
        if (items != null && items.size() > position) {
            return DynamicViewFactory.getViewType(items.get(position));
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDynamicView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AllDynamicsViewHolder) holder, position);
    }

    public AllDynamicsViewHolder createDynamicView(ViewGroup parent, int viewType) {
        AllDynamicsViewHolder holder;
        DynamicBaseView view = DynamicViewFactory.createView(context, viewType);
        // An unknown view type still gets a holder. bind later skips it because its view is not a
        // DynamicBaseView.
        if (view == null) {
            holder = new AllDynamicsViewHolder(new View(context));
        } else {
            view.setConfig(viewConfig);
            view.setActionListener(actionListener);
            holder = new AllDynamicsViewHolder(view);
        }
        return holder;
    }

    public void bindHolder(AllDynamicsViewHolder holder, int position) {
        // Positions outside the list leave the holder as it is.
        if (items != null && items.size() > position) {
            holder.bind(items.get(position));
        }
    }

    protected static class AllDynamicsViewHolder extends RecyclerView.ViewHolder {

        public AllDynamicsViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(RecommendWrapper item) {
            if (itemView instanceof DynamicBaseView) {
                DynamicBaseView view = (DynamicBaseView) itemView;
                view.bind(item);
            }
        }
    }
}
