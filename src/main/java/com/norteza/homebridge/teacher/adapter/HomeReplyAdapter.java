/*
 * Shows homework replies in an expandable list with one group row per HomeReply and no child rows.
 * getGroupView inflates the row layout once, fixes the avatar to a bundled drawable and hides the
 * add-score view. It then fills in the sender name, contents and creation time of the reply at
 * that position. The child methods return 0, null or false to match the empty children.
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
import com.norteza.homebridge.teacher.bean.HomeReply;

import java.util.List;

/**
 * Parents' replies to a homework, one group row each, without children.
 */
public class HomeReplyAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<HomeReply> replies;

	public HomeReplyAdapter(Context context, List<HomeReply> replies) {
		this.context = context;
		this.replies = replies;
	}

	@Override
	public int getGroupCount() {
		return replies.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With zero children per group, the list has no child position to ask for, which is why
		// getChild and getChildView can return null.
		return 0;
	}

	@Override
	public HomeReply getGroup(int groupPosition) {
		return replies.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.reply_item_group, null, false);
			((ImageView) convertView.findViewById(R.id.reply_item_group_userImg)).setImageResource(R.drawable.jztx48);
			convertView.findViewById(R.id.sys_addscore).setVisibility(View.GONE);
		}
		// These three texts are written on every call, because a recycled row still carries the
		// previous reply's text.
		HomeReply reply = getGroup(groupPosition);
		((TextView) convertView.findViewById(R.id.reply_item_group_userName)).setText(reply.getSender_name());
		((TextView) convertView.findViewById(R.id.reply_item_group_replyContent)).setText(reply.getContents());
		((TextView) convertView.findViewById(R.id.reply_item_group_time)).setText(reply.getCreatetime());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
