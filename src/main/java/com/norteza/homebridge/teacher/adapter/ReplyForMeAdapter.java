/*
 * Shows ReplyForMeEntity items in a plain list, one row per entry with the sender name, receiver
 * name and content. getView inflates replyforme_item only when no recycled row is passed in, and
 * caches the three TextViews in a ViewHolder kept as the row's tag. Every bind overwrites all
 * three texts, so nothing from a previous entry survives recycling.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.ReplyForMeEntity;

import java.util.List;

public class ReplyForMeAdapter extends BaseAdapter{
    private List<ReplyForMeEntity> replyList;
    private Context ctx;
    /**
     * The list is held by reference, so getCount and getItem read whatever the caller's list
     * contains at the time. It must be non-null.
     */
    public ReplyForMeAdapter(Context context, List<ReplyForMeEntity> replies){
        ctx = context;
        replyList = replies;
    }

    @Override
    public int getCount() {
        return replyList.size();
    }

    @Override
    public ReplyForMeEntity getItem(int position) {
        return replyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView){
            convertView = LayoutInflater.from(ctx).inflate(R.layout.replyforme_item,null,false);
            holder = new ViewHolder();
            holder.send_text = (TextView)convertView.findViewById(R.id.send_text);
            holder.reciever_text = (TextView)convertView.findViewById(R.id.reciever_text);
            holder.reply_content = (TextView)convertView.findViewById(R.id.reply_content);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        ReplyForMeEntity reply = getItem(position);
        holder.send_text.setText(reply.getSender_name());
        holder.reciever_text.setText(reply.getReciever_name());
        holder.reply_content.setText(reply.getContents());
        return convertView;
    }
    private class ViewHolder{
        TextView send_text;
        TextView reciever_text;
        TextView reply_content;
    }
}
