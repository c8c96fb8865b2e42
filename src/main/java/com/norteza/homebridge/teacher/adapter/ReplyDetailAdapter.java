/*
 * Feeds an expandable list of replies: each top-level Reply is a group, and the Replies in its
 * getReplyList are that group's children. Group and child rows are inflated once, with their views
 * cached in holder objects kept as the row's tag. Click handlers are attached only at inflation
 * and find the current Reply through the tag on the content TextView, which every bind overwrites.
 * A click passes a reply id, the replier id and the replier name to the optional
 * ReplyAdpaterListener, so whoever sets that listener decides what happens next.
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
import com.norteza.homebridge.teacher.bean.Reply;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.utils.AppUtil;

import java.util.List;

public class ReplyDetailAdapter extends BaseExpandableListAdapter{
    private Context context;
    private List<Reply> list;
    /**
     * May stay null. Each click handler checks it when the click happens, so a listener set after
     * rows already exist still receives their clicks.
     */
    private ReplyAdpaterListener listener;

    public ReplyAdpaterListener getListener() {
        return listener;
    }

    public void setListener(ReplyAdpaterListener listener) {
        this.listener = listener;
    }

    public ReplyDetailAdapter(Context ctx, List<Reply> listdata){
        context = ctx;
        list = listdata;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's getReplyList must be non-null, since size is called on it directly. An
        // empty list gives a group with no children.
        return list.get(groupPosition).getReplyList().size();
    }

    @Override
    public Reply getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Reply getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getReplyList().get(childPosition);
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
     * Group and child ids are all 0, so they cannot tell rows apart across data changes; false
     * tells the list not to rely on them.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup
            parent) {
        ReplyItemView rv;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.reply_item_group,null,false);
            rv = new ReplyItemView();
            rv.replycontent = (TextView) convertView.findViewById(R.id.reply_item_group_replyContent);
            rv.replyName = (TextView) convertView.findViewById(R.id.reply_item_group_userName);
            rv.time = (TextView) convertView.findViewById(R.id.reply_item_group_time);
            rv.userimg = (ImageView) convertView.findViewById(R.id.reply_item_group_userImg);
            rv.syspoint = (TextView) convertView.findViewById(R.id.reply_item_group_syspoint);
            rv.cuspoint = (TextView) convertView.findViewById(R.id.reply_item_group_cuspoint);
            rv.linear = convertView.findViewById(R.id.sys_addscore);
            // This listener is attached once per inflated row and is reused for whatever reply the
            // row later shows. For that reason it reads the Reply from the view's own tag, which
            // is set at the end of each bind.
            rv.replycontent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        Reply r = (Reply) v.getTag();
                        listener.onReply(r.getId(), r.getReplierUser().getId(), r.getReplierUser().getUserName());
                    }
                }
            });
            // A tap elsewhere on the row takes the holder from the row's tag and then the same
            // Reply from the content view, so both taps report the same arguments.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        ReplyItemView rv = (ReplyItemView) v.getTag();
                        Reply r = (Reply) rv.replycontent.getTag();
                        listener.onReply(r.getId(), r.getReplierUser().getId(), r.getReplierUser().getUserName());
                    }
                }
            });
            convertView.setTag(rv);
        }else{
            rv = (ReplyItemView) convertView.getTag();
        }
        Reply re = getGroup(groupPosition);
        User user = re.getReplierUser();
        AppUtil.showUserAvatar(user, rv.userimg);
        rv.replycontent.setText(re.getReplyContent());
        rv.replyName.setText(re.getReplierUser().getUserName());
        rv.time.setText(re.getReplyTime());
        // Points and the sys_addscore view are hidden for MASTER repliers and shown for everyone
        // else. Both states are set on every bind, so a recycled row never carries over the
        // previous reply's visibility.
        if (user.getType() == User.UserType.MASTER){
            rv.linear.setVisibility(View.GONE);
            rv.cuspoint.setVisibility(View.GONE);
            rv.syspoint.setVisibility(View.GONE);
        }else{
            rv.linear.setVisibility(View.VISIBLE);
            rv.cuspoint.setVisibility(View.VISIBLE);
            rv.syspoint.setVisibility(View.VISIBLE);
        }
        rv.cuspoint.setText("" + re.getCustomPoint());
        rv.syspoint.setText("" + re.getSystemPoint());
        // This line must stay after the row is filled, because both click handlers read this tag.
        // Updating it on each bind keeps a recycled row's clicks pointing at the reply it now
        // shows.
        rv.replycontent.setTag(re);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View
            convertView, ViewGroup parent) {
        SubView sv;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.reply_item_child,null,false);
            sv = new SubView();
            sv.linear = convertView.findViewById(R.id.sys_addscore);
            sv.content = (TextView) convertView.findViewById(R.id.reply_item_child_replyContent);
            sv.replier = (TextView) convertView.findViewById(R.id.reply_item_child_replierName);
            sv.reply = (TextView) convertView.findViewById(R.id.reply_item_child_replyName);
            sv.syspoint = (TextView) convertView.findViewById(R.id.reply_item_child_syspoint);
            sv.cuspoint = (TextView) convertView.findViewById(R.id.reply_item_child_cuspoint);
            // A child click passes getLinkId rather than getId as the reply id, and names the
            // child's replier as the user being answered.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubView sub = (SubView) v.getTag();
                    Reply r = (Reply) sub.content.getTag();
                    if (listener != null){
                        listener.onReply(r.getLinkId(),r.getReplierUser().getId(), r.getReplierUser().getUserName());
                    }
                }
            });
            convertView.setTag(sv);
        }else{
            sv = (SubView) convertView.getTag();
        }
        Reply r = getChild(groupPosition, childPosition);
        sv.content.setText(r.getReplyContent());
        sv.content.setTag(r);
        User user = r.getReplierUser();
        if (user.getType() == User.UserType.MASTER){
            sv.linear.setVisibility(View.GONE);
            sv.cuspoint.setVisibility(View.GONE);
            sv.syspoint.setVisibility(View.GONE);
        }else{
            sv.linear.setVisibility(View.VISIBLE);
            sv.cuspoint.setVisibility(View.VISIBLE);
            sv.syspoint.setVisibility(View.VISIBLE);
        }
        sv.syspoint.setText("" + r.getSystemPoint());
        sv.cuspoint.setText("" + r.getCustomPoint());
        sv.replier.setText(r.getReplierUser().getUserName());
        // setText replaces the old text before the append, so a reused row shows exactly one
        // colon: the reply user's name followed by ":".
        sv.reply.setText(r.getReplyUser().getUserName());
        sv.reply.append(":");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class ReplyItemView{
        TextView time;
        TextView replycontent;
        TextView replyName;
        ImageView userimg;
        TextView syspoint;
        TextView cuspoint;
        View linear;
    }
    private class SubView{
        View linear;
        TextView content,syspoint,cuspoint,replier,reply;
    }

    /**
     * Receives the reply id to answer, plus the id and name of the user being answered.
     */
    public interface ReplyAdpaterListener{
        void onReply(int replyId, int to_user_id, String to_user_name);
    }
}
