/*
 * Fragment that lists recent chat partners, each with an unread count taken from local push
 * records. RefreshList fetches the partner list once per view creation on a worker thread, and its
 * Handler appends the result to listData and then calls processList. processList recounts from
 * PushDao and refreshes the adapter; it also runs when the fragment becomes visible and on each
 * REC_POINT_CIRCLE broadcast received while resumed. Tapping a row opens the chat with that
 * partner.
 */
package com.norteza.homebridge.teacher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norteza.homebridge.teacher.adapter.LastMessageAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.RecentList;
import com.norteza.homebridge.teacher.bean.RecentMsg;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.db.dao.PushDao;
import com.norteza.homebridge.teacher.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新消息
 */
public class LastMessageActivity extends BaseFragment {

    private LastMessageAdapter adapter;

    private ListView listView;

    /**
     * Shared with the adapter, so refreshes are done by mutating this list and then calling
     * notifyDataSetChanged.
     */
    private List<RecentMsg> listData = new ArrayList<RecentMsg>();

    /**
     * Only recounts from local data, without refetching from the server; it receives only between
     * onResume and onPause.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            processList();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.last_message_list, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new LastMessageAdapter(getActivity(), listData);
        ((ViewGroup) view).addView(emptyView);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClick);

        // Runs on every onCreateView, so recreating the view fetches the list again.
        RefreshList();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView; processList then loops over an empty list and
        // skips the null adapter.
        if (isVisibleToUser) {
            processList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with the unregister in onPause; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().registerReceiver(receiver, new IntentFilter(Constain.REC_POINT_CIRCLE));
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read through the adapter, so the position matches what the list shows.
            RecentMsg recentMsg = (RecentMsg) parent.getAdapter().getItem(position);
            UIHelper.ShowChat(getActivity(), recentMsg.getChatUser(), true);
        }
    };

    private void RefreshList() {
        // The clear happens at once, so the list appears empty until the fetch returns.
        listData.clear();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        RecentList recentList = (RecentList) msg.obj;
                        List<RecentMsg> msgList = recentList.getMsgList();
                        listData.addAll(msgList);
                        // Counts are recomputed before the adapter is notified, so new rows appear
                        // with their unread numbers.
                        processList();
                        break;
                    case 0:
                        ErrorTip.ErrorTips(getActivity(), (Integer) msg.obj);
                        break;
                    case -1:
                        ((AppException) msg.obj).makeToast(getActivity());
                        break;
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    ObjResult<RecentList> cResult = ac.GetRecentMsgUsers();
                    if (cResult.OK()) {
                        msg.what = 1;
                        msg.obj = cResult.getConObj();
                    } else {
                        msg.what = 0;
                        msg.obj = cResult.getErrcode();
                    }
                } catch (AppException e) {
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 重新计数
     */
    private void processList() {
        PushDao dao = ac.getHelper().getPushDao();
        for (RecentMsg item : listData) {
            // countMsg returns a long, which is narrowed to int for the item.
            int count = (int) dao.countMsg(item.getChatUser().getId());
            item.setCount(count);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
