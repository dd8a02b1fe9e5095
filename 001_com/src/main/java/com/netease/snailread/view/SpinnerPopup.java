/*
 * Popup list of strings with one checked row, anchored with top gravity. onContentInflated creates
 * the list and its adapter. setItems replaces the rows and the initial selection, and any row
 * click goes through selectPosition. The adapter owns the selected index, so getView draws the
 * check icon from it.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.snailread.R;

import java.util.List;

public class SpinnerPopup extends PopupMenu{

    public SpinnerPopup(Context context) {
        super(context, R.layout.ppw_spinner, Gravity.TOP);
    }

    /**
     * Relies on the adapter created in onContentInflated. It also notifies the list so the new
     * rows are drawn.
     */
    public void setItems(List<String> items, int selectedPosition){
        adapter.setItems(items, selectedPosition);
        adapter.notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnSpinnerItemSelectedListener listener){
        itemSelectedListener = listener;
    }

    @Override
    protected int getAnimationStyle() {
        return -1;
    }

    @Override
    protected void onContentInflated(View contentView) {
        listView = (ListView)contentView.findViewById(R.id.listview_content);
        adapter = new SpinnerAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SpinnerItemClickListener(this));
    }

    /**
     * Clicking the already selected row changes nothing and fires no callback. A new row moves the
     * check and then notifies the listener.
     */
    void selectPosition(int position) {
        if (adapter.getSelectedPosition() != position) {
            adapter.setSelectedPosition(position);
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected(position);
            }
        }
    }

    class SpinnerAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private List<String> items;
        /**
         * Holds -1 when no row is selected.
         */
        private int selectedPosition = -1; // -1：没有选中项

        @Override
        public Object getItem(int i) {
            return getItemText(i);
        }

        public SpinnerAdapter(Context context) {
            this.inflater = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * items must not be null, since its size is read here.
         */
        public void setItems(List<String> items, int selectedPosition){
            this.items = items;
            // Out-of-range selections become -1. For 2 items, 5 gives -1, -3 gives -1, and 1 stays
            // 1.
            selectedPosition = selectedPosition < 0 ? -1 : selectedPosition;
            this.selectedPosition = selectedPosition < this.items.size() ? selectedPosition: -1;
        }

        /**
         * Redraws only on a real change. Positions are not range-checked here.
         */
        public void setSelectedPosition(int position){
            if(position != selectedPosition){
                selectedPosition = position;
                notifyDataSetChanged();
            }
        }

        public int getSelectedPosition(){
            return selectedPosition;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        public String getItemText(int position){
            // items.get throws for a position outside the list.
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            SpinnerViewHolder holder = null;
            // Inflated rows keep their holder as the view tag, so recycled rows skip the
            // findViewById lookups.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.ppw_spinner_item, null);
                holder = new SpinnerViewHolder();
                holder.content = (TextView)convertView.findViewById(R.id.tv_content);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(holder);
            }
            else{
                holder = (SpinnerViewHolder)convertView.getTag();
            }

            holder.content.setText(items.get(position));
            // Only the row matching selectedPosition shows the check icon. With -1, none does.
            holder.checkIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);

            return convertView;
        }

        class SpinnerViewHolder{
            public TextView content;
            public ImageView checkIcon;
        }
    }
    private SpinnerAdapter adapter;
    private ListView listView;
    private OnSpinnerItemSelectedListener itemSelectedListener;

    public static interface OnSpinnerItemSelectedListener{
        public void onItemSelected(int position);
    }
}
