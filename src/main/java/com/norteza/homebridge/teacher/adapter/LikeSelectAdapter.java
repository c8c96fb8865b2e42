/*
 * Lists users with an avatar, a name and a role label, in one of two modes chosen by isSend. In
 * sending mode, parents are labelled as parents. Otherwise parents get an empty label, and the
 * row's badge layout shows a dot when PushDao counts any record of type 225 for that user. Avatars
 * load through ImageLoader and fall back to a fixed drawable when loading fails.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeLinearLayout;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.db.dao.PushDao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class LikeSelectAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<User> students;
	private AppContext ac;
	/**
	 * Fixed at construction; it switches both the parent label and the badge check.
	 */
	private boolean isSend;

	public LikeSelectAdapter(Context context, ArrayList<User> students,
			Boolean isSend) {
		this.context = context;
		this.students = students;
		this.isSend = isSend;
		ac = AppContext.getInstance();
	}

	@Override
	public int getCount() {
		return students.size();
	}

	@Override
	public User getItem(int position) {
		return students.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder v;
		if (convertView == null) {
			v = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_cell_like_select, null, false);
			v.linear = (BGABadgeLinearLayout) convertView
					.findViewById(R.id.list_cell_like_select_linear);
			v.avatar = (ImageView) convertView
					.findViewById(R.id.list_cell_like_select_avatar);
			v.userName = (TextView) convertView
					.findViewById(R.id.list_cell_like_select_username);
			v.gradename = (TextView) convertView
					.findViewById(R.id.list_cell_like_select_gradename);
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}
		final User user = getItem(position);
		v.userName.setText(user.getUserName());
		// TEACHER always gets a label. PARENT is labelled only in sending mode.
		switch (user.getType()) {
		case User.UserType.TEACHER:
			v.gradename.setText("教师");
			break;
		case User.UserType.PARENT:
			if (isSend) {
				v.gradename.setText("家长");
			} else {
				v.gradename.setText("");
			}
			break;
		}

		// Badge state is set only when not sending; in sending mode this code neither shows nor
		// hides the badge.
		if (!isSend) {
			PushDao dao = ac.getHelper().getPushDao();
			// Queried on every bind, so the dot reflects the database each time the row is
			// redrawn.
			if (dao.countByTypeWithUserId(user.getId(), 225) > 0) {
				v.linear.showCirclePointBadge();
			} else {
				v.linear.hiddenBadge();
			}
		}
		// The listener swaps in the default avatar only on failure; a successful load keeps
		// ImageLoader's result.
		ImageLoader.getInstance().displayImage(user.getUserLogo(), v.avatar,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						((ImageView) view).setImageResource(R.drawable.jztx48);
					}
				});
		return convertView;
	}

	class ViewHolder {
		BGABadgeLinearLayout linear;
		ImageView avatar;
		TextView userName;
		TextView gradename;
	}

}
