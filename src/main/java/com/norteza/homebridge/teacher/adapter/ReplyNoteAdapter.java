/*
 * Presents ReplyNote objects as an expandable list, where each note is a group and its
 * getReplyNoteList entries are its children. It inflates the same reply_item_group and
 * reply_item_child layouts and view ids as ReplyDetailAdapter, but attaches no click listeners of
 * its own. Each bind fills the row from the note after the holder is either created or taken from
 * the row tag. Groups show the avatar, time, author, content and points; children show the author,
 * receiver, content and points.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.bean.ReplyNote;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.db.dao.UserDao;
import com.norteza.homebridge.teacher.utils.ImageUtils;

import java.util.List;

public class ReplyNoteAdapter extends BaseExpandableListAdapter {
    private Context ctx;
    private UserDao userDao;
    private AppContext ac;
    private List<ReplyNote> replyList;
    /**
     * replies must be non-null, and so must every note's getReplyNoteList, because getGroupCount
     * and getChildrenCount call size on them directly.
     */
    public ReplyNoteAdapter(Context context, List<ReplyNote> replies){
        ctx = context;
        replyList = replies;
        ac = AppContext.getInstance();
    }
    @Override
    public int getGroupCount() {
        return replyList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return replyList.get(groupPosition).getReplyNoteList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return replyList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return replyList.get(groupPosition).getReplyNoteList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * All ids are 0, so they cannot tell rows apart; returning false stops the list from treating
     * them as stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (null == convertView){
            convertView = LayoutInflater.from(ctx).inflate(R.layout.reply_item_group,null,false);
            holder = new GroupHolder();
            holder.content = (TextView) convertView.findViewById(R.id.reply_item_group_replyContent);
            holder.name = (TextView) convertView.findViewById(R.id.reply_item_group_userName);
            holder.time = (TextView) convertView.findViewById(R.id.reply_item_group_time);
            holder.userImg = (ImageView) convertView.findViewById(R.id.reply_item_group_userImg);
            holder.cusPoint = (TextView) convertView.findViewById(R.id.reply_item_group_cuspoint);
            holder.syspoint = (TextView) convertView.findViewById(R.id.reply_item_group_syspoint);
            holder.linear = convertView.findViewById(R.id.sys_addscore);
            convertView.setTag(holder);
        }
        else{
            holder = (GroupHolder)convertView.getTag();
        }
        ReplyNote reply = (ReplyNote) getGroup(groupPosition);
        // The avatar is set through ImageUtils.changeLogoImage with the note's author, whereas
        // ReplyDetailAdapter uses AppUtil.showUserAvatar for the same image view.
        ImageUtils.changeLogoImage(reply.getReplyUser(), holder.userImg);
        holder.time.setText(reply.getCreatetime());
        holder.name.setText(reply.getReplyUser().getUserName());
        holder.content.setText(reply.getContents());
        // MASTER authors get the sys_addscore view and both point texts hidden, and all other
        // authors get them shown. Both states are set on every bind, so a reused row never keeps
        // the previous note's setting. The point texts are updated either way.
        if (reply.getReplyUser().getType() == User.UserType.MASTER){
            holder.linear.setVisibility(View.GONE);
            holder.syspoint.setVisibility(View.GONE);
            holder.cusPoint.setVisibility(View.GONE);
        }else{
            holder.linear.setVisibility(View.VISIBLE);
            holder.syspoint.setVisibility(View.VISIBLE);
            holder.cusPoint.setVisibility(View.VISIBLE);
        }
        holder.syspoint.setText(""+reply.getSysPoint());
        holder.cusPoint.setText(""+reply.getCusPoint());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View
            convertView, ViewGroup parent) {
        ChildHolder holder;
        if (null == convertView){
            convertView = LayoutInflater.from(ctx).inflate(R.layout.reply_item_child,null,false);
            holder = new ChildHolder();
            holder.content = (TextView) convertView.findViewById(R.id.reply_item_child_replyContent);
            holder.replierName = (TextView) convertView.findViewById(R.id.reply_item_child_replierName);
            holder.replyName = (TextView) convertView.findViewById(R.id.reply_item_child_replyName);
            holder.cuspoint = (TextView) convertView.findViewById(R.id.reply_item_child_cuspoint);
            holder.syspoint = (TextView) convertView.findViewById(R.id.reply_item_child_syspoint);
            holder.linear = convertView.findViewById(R.id.sys_addscore);
            convertView.setTag(holder);
        }
        else{
            holder = (ChildHolder)convertView.getTag();
        }
        ReplyNote reply = (ReplyNote)getChild(groupPosition, childPosition);
        holder.replierName.setText(reply.getReplyUser().getUserName());
        // The second name is the note's receiver name. Appending after setText gives exactly one
        // trailing colon per bind: the receiver's name followed by ":".
        holder.replyName.setText(reply.getReceiver_name());
        holder.replyName.append(":");
        holder.content.setText(reply.getContents());
        // Applies the same visibility rule as the group row, based on the child note's author.
        if (reply.getReplyUser().getType() == User.UserType.MASTER){
            holder.linear.setVisibility(View.GONE);
            holder.syspoint.setVisibility(View.GONE);
            holder.cuspoint.setVisibility(View.GONE);
        }else{
            holder.linear.setVisibility(View.VISIBLE);
            holder.syspoint.setVisibility(View.VISIBLE);
            holder.cuspoint.setVisibility(View.VISIBLE);
        }
        holder.cuspoint.setText(""+reply.getCusPoint());
        holder.syspoint.setText(""+reply.getSysPoint());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    /**
     * Holds the views of one reply_item_group row so that binds can skip findViewById; it is
     * stored as the row's tag.
     */
    private class GroupHolder{
        TextView time,content,syspoint,cusPoint,name;
        ImageView userImg;
        View linear;
    }
    /**
     * Does the same caching for reply_item_child rows.
     */
    private class ChildHolder{
        View linear;
        TextView syspoint,cuspoint,replierName,replyName,content;
    }
}
