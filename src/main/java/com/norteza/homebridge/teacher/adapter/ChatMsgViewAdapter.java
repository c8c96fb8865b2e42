/*
 * Renders a chat conversation as a list, one row per ReciverMsg in the supplied list. Every row
 * inflates the same layout, which holds both the other party's bubble and the user's own bubble;
 * getView shows one side and hides the other according to the message's getIsChatMsg flag. The
 * other side's avatar comes from a user looked up in userDao by the message's chat id, and the own
 * side's avatar comes from the login info held by AppContext. setData swaps the backing list
 * without notifying, so callers refresh the view themselves.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.bean.ReciverMsg;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.db.dao.UserDao;
import com.norteza.homebridge.teacher.utils.ImageUtils;

import java.util.List;

/**
 *         消息适配器
 */
public class ChatMsgViewAdapter extends BaseAdapter {
    private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();

    /**
     * Read directly by every adapter method, so changes made through the reference returned by
     * getData show up on the next refresh.
     */
    private List<ReciverMsg> data;
    private UserDao userDao;

    private Context context;
    private LayoutInflater mInflater;
    private AppContext ac;
    /**
     * Drawable put on the other party's avatar view when a row is first inflated, before the
     * per-row avatar is applied.
     */
    private int headRes;

    public ChatMsgViewAdapter(Context context, List<ReciverMsg> data, int headres) {
        this.context = context;
        this.data = data;
        headRes = headres;
        mInflater = LayoutInflater.from(context);
        ac = AppContext.getInstance();
        // Obtained once here and queried on every bind of an incoming message in getView.
        userDao = ac.getHelper().getUserDao();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ReciverMsg getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when messages are inserted or removed earlier in
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReciverMsg entity = data.get(position);
        boolean isComMsg = entity.getIsChatMsg();
        ViewHolder viewHolder = null;
        // One layout serves both directions, so any recycled view can be reused for either kind of
        // message; its holder lives in the view tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
            viewHolder.chatUserHead = (ImageView) convertView.findViewById(R.id.chat_detail_chatuser);
            viewHolder.chatContent = (TextView) convertView.findViewById(R.id.chat_detail_chatcontent);
            viewHolder.chatUserHead.setImageResource(headRes);
            viewHolder.myContent = (TextView) convertView.findViewById(R.id.chat_detail_mycontent);
            viewHolder.myUserHead = (ImageView) convertView.findViewById(R.id.chat_detail_myuser);
            viewHolder.chatSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            viewHolder.isComMsg = isComMsg;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // True means the message came from the other party. Both branches set all four
        // visibilities because a recycled row may last have shown the opposite side.
        if (isComMsg) {
            // One database lookup per bind, keyed by the message's chat id.
            User user = userDao.QueryForId(entity.getChatId());
            ImageUtils.changeLogoImage(user, viewHolder.chatUserHead);
            viewHolder.myUserHead.setVisibility(View.GONE);
            viewHolder.myContent.setVisibility(View.GONE);
            viewHolder.chatContent.setVisibility(View.VISIBLE);
            viewHolder.chatUserHead.setVisibility(View.VISIBLE);
            viewHolder.chatContent.setText(entity.getContent());
        } else {
            // The user's own messages always use the logged-in user's avatar, not a database
            // lookup.
            User user = ac.getLoginInfo();
            ImageUtils.changeLogoImage(user, viewHolder.myUserHead);
            viewHolder.myUserHead.setVisibility(View.VISIBLE);
            viewHolder.myContent.setVisibility(View.VISIBLE);
            viewHolder.chatContent.setVisibility(View.GONE);
            viewHolder.chatUserHead.setVisibility(View.GONE);
            viewHolder.myContent.setText(entity.getContent());
        }
        // The send time is shown for both directions, so it sits outside the branch.
        viewHolder.chatSendTime.setText(entity.getTime());
        return convertView;
    }

    /**
     * Caches the views of one inflated row so rebinding avoids repeated findViewById calls.
     */
    static class ViewHolder {
        public TextView chatContent;
        public TextView myContent;
        public ImageView chatUserHead;
        public ImageView myUserHead;
        public TextView chatSendTime;
        public boolean isComMsg = true;
    }

    public List<ReciverMsg> getData() {
        return data;
    }

    /**
     * Replaces the list without notifying; call notifyDataSetChanged afterwards.
     */
    public void setData(List<ReciverMsg> data) {
        this.data = data;
    }
}
