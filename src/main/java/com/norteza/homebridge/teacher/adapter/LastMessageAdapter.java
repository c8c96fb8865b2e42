/*
 * Lists recent chat conversations, showing a name, the last message, a time, an avatar and an
 * unread count. Each bind reads one RecentMsg. If the conversation's user id equals the login id,
 * the avatar comes from the logged-in user's info held by AppContext; otherwise it comes from a
 * UserDao lookup by id. ImageUtils.changeLogoImage then applies it. The one-argument constructor
 * leaves listData unset, so setListData must be called before the list asks for its count.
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
import com.norteza.homebridge.teacher.bean.RecentMsg;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.db.dao.UserDao;
import com.norteza.homebridge.teacher.utils.ImageUtils;

import java.util.List;

public class LastMessageAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	private List<RecentMsg> listData;
	private  UserDao userDao;
	private AppContext ac;

	/**
	 * Swaps in a new list reference without notifying any observers.
	 */
	public void setListData(List<RecentMsg> listData) {
		this.listData = listData;
	}

	public LastMessageAdapter(Context ctx) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		ac=AppContext.getInstance();
	}

	public LastMessageAdapter(Context ctx, List<RecentMsg> listData) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.listData = listData;
		ac=AppContext.getInstance();
	}

	public int getCount() {
		return listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup group) {
		ViewHolder holder;
		RecentMsg model = listData.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_last_message, null);
			holder = new ViewHolder();
			holder.messageCount = (TextView) convertView
					.findViewById(R.id.message_count);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The count container is looked up on each bind rather than kept in the holder. A count of
		// zero or below hides that area, though its text is still set below.
		if (model.getCount() <= 0) {
			convertView.findViewById(R.id.layout_message_count).setVisibility(
					View.GONE);
		} else {
			convertView.findViewById(R.id.layout_message_count).setVisibility(
					View.VISIBLE);
		}
		holder.name.setText(model.getChatUser().getUserName());
		holder.messageCount.setText("" + model.getCount());
		holder.message.setText(model.getMsgContent());
		// The DAO is fetched from the app's database helper on every bind and kept in the field.
		userDao=ac.getHelper().getUserDao();
		User user;
		// For the logged-in user, the login info already held in AppContext is used; any other
		// user is read from the user table by id.
		if(model.getChatUser().getId()==ac.getLoginUid()){
			user=ac.getLoginInfo();
		}else{
         user = userDao.QueryForId(model.getChatUser().getId());
		}
		ImageUtils.changeLogoImage(user, holder.logo);
		holder.date.setText(model.getTime());
		return convertView;
	}

	static class ViewHolder {
		public TextView messageCount;
		public TextView name;
		public TextView date;
		public TextView message;
		public ImageView logo;
	}
}
