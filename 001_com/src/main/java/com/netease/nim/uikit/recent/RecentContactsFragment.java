package com.netease.nim.uikit.recent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近联系人列表：每个会话一项（对方名字、最后一条消息、未读数），最新的在前。
 * 最近联系人有变化时重新加载；点击一项交给回调，没有回调时打开该会话。
 */
public class RecentContactsFragment extends Fragment {

    /**
     * 宿主判断一个账号是否为认证用户
     */
    public interface IIsAuthUser {
        boolean isAuthUser(String accountId);
    }

    private final List<RecentContact> items = new ArrayList<>();
    private ListView listView;
    private RecentContactsAdapter adapter;
    private RecentContactsCallback callback;

    private final Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> contacts) {
            requestMessages();
        }
    };

    public void setCallback(RecentContactsCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        adapter = new RecentContactsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecentContact recent = items.get(position);
                if (callback != null) {
                    callback.onItemClick(recent);
                } else {
                    NimUIKit.startP2PSession(getActivity(), recent.getContactId());
                }
            }
        });
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
        requestMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
        requestMessages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
    }

    public List<RecentContact> getItems() {
        return items;
    }

    final void requestMessages() {
        List<RecentContact> contacts = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        items.clear();
        items.addAll(contacts);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        int unread = 0;
        for (RecentContact contact : items) {
            unread += contact.getUnreadCount();
        }
        if (callback != null) {
            callback.onRecentContactsLoaded();
            callback.onUnreadCountChange(unread);
        }
    }

    private class RecentContactsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            RecentContact contact = items.get(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(NimUIKit.getDisplayName(contact.getContactId()));
            String content = contact.getContent() == null ? "" : contact.getContent();
            if (contact.getUnreadCount() > 0) {
                content = "(" + contact.getUnreadCount() + ") " + content;
            }
            ((TextView) view.findViewById(android.R.id.text2)).setText(content);
            return view;
        }
    }
}
