/*
 * ListView adapter that shows account strings, one row each with a cancel icon. getView reuses
 * rows through a view holder kept in the row's tag, sets the account text, and attaches a
 * HistoryAccountCancelClickListener carrying the row position; that listener calls back into
 * cancelListener. setAccounts replaces the list and notifies the view to redraw.
 */
package com.netease.snailread.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.snailread.R;

import java.util.List;

public class HistoryAccountAdapter extends BaseAdapter {
    private List<String> accounts;
    private Activity activity;
    /**
     * Package-visible so the cancel click listener can call it with the row position.
     */
    HistoryAccountCancelCallback cancelListener;

    public HistoryAccountAdapter(Activity activity, List<String> accounts, HistoryAccountCancelCallback cancelListener) {
        this.accounts = accounts;
        this.activity = activity;
        this.cancelListener = cancelListener;
    }

    @Override
    public int getCount() {
        // A null list shows as empty; getItem and getView index the list directly.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryAccountViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_history_account, null);
            holder = new HistoryAccountViewHolder();
            holder.accountText = (TextView) convertView.findViewById(R.id.tv_history_account);
            holder.cancelButton = (ImageView) convertView.findViewById(R.id.iv_account_cancel);
            convertView.setTag(holder);
        } else {
            holder = (HistoryAccountViewHolder) convertView.getTag();
        }
        holder.accountText.setText(accounts.get(position));
        // A new listener is attached on every bind because a reused row may now show a different
        // position.
        holder.cancelButton.setOnClickListener(new HistoryAccountCancelClickListener(this, position));
        return convertView;
    }

    public void setAccounts(List<String> accounts) {
        this.accounts = accounts;
        this.notifyDataSetChanged();
    }

    class HistoryAccountViewHolder {
        TextView accountText;
        ImageView cancelButton;
    }

    /**
     * Receives the position in the list that was current when the row was bound.
     */
    public interface HistoryAccountCancelCallback {
        void onAccountCancel(int position);
    }
}
