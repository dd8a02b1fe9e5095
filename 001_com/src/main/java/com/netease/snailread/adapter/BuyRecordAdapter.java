/*
 * Lists purchase records, filling each row's category, id, time, money and status text from a
 * BuyRecord and coloring the status by its value. Long-pressing the id text goes to one shared
 * BuyRecordLongClickListener, built with this adapter. The id view's tag holds the row position,
 * and copyId uses a position to copy that record's id to the clipboard and show a toast.
 */
package com.netease.snailread.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.entity.BuyRecord;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

public class BuyRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<BuyRecord> records;

    /**
     * A single listener instance serves every row; the row is identified by the position tag set
     * in onBindViewHolder.
     */
    private View.OnLongClickListener longClickListener = new BuyRecordLongClickListener(this);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent, viewType);
    }

    public BuyRecordAdapter(Context context, List<BuyRecord> records) {
        this.context = context;
        this.records = records;
    }

    /**
     * The view is inflated against the parent without attaching it, because RecyclerView adds item
     * views itself.
     */
    public BuyRecordViewHolder createRecordViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_buy_record, parent, false);
        return new BuyRecordViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BuyRecord record = records.get(position);
        BuyRecordViewHolder viewHolder = (BuyRecordViewHolder) holder;
        viewHolder.categoryView.setText(record.category);
        viewHolder.idView.setText( record.id);
        viewHolder.timeView.setText(record.time);
        viewHolder.moneyView.setText(record.money);

        viewHolder.statusView.setText(record.status);
        // Three fixed status strings each select their own color resource. Any other status leaves
        // the text color the view already had.
        switch (record.status){
            case "\u672a\u4f7f\u7528":
                viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.activity_record_item_status_not_use));
                break;
            case "\u5df2\u4f7f\u7528":
                viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.activity_record_item_status_have_used));
                break;
            case "\u4f7f\u7528\u4e2d":
                viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.activity_record_item_status_using));
                break;
        }

        viewHolder.idView.setOnLongClickListener(longClickListener);
        // Refreshed on each bind so a recycled row reports its current position.
        viewHolder.idView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    /**
     * The position must be a valid index into records. The clip gets its label from a string
     * resource and holds the record id as plain text; a toast confirms the copy.
     */
    final void copyId(int position) {
        BuyRecord record = records.get(position);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(context.getString(R.string.read_time_buy_record_activity_id), record.id);
        clipboard.setPrimaryClip(clip);
        ToastUtils.showToast(R.string.read_time_buy_record_activity_copy_id_tip);
    }

    class BuyRecordViewHolder extends RecyclerView.ViewHolder {

        public final TextView categoryView;
        public final TextView idView;
        public final TextView moneyView;
        public final TextView timeView;
        public final TextView statusView;

        public BuyRecordViewHolder(View view) {
            super(view);

            categoryView = (TextView) view.findViewById(R.id.tv_buy_category);
            idView = (TextView) view.findViewById(R.id.tv_buy_id);
            moneyView = (TextView) view.findViewById(R.id.tv_buy_money);
            timeView = (TextView) view.findViewById(R.id.tv_buy_time);
            statusView = (TextView) view.findViewById(R.id.tv_buy_status);
        }
    }
}
