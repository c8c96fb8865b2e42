/*
 * Lists contacts from the local user table in an expandable list with two groups, all MASTER users
 * followed by all PARENT users, and expands both. The list object is created once in onCreateView
 * and handed to ContactExAdapter; initdata clears and refills that same list and then notifies the
 * adapter, so the adapter sees new data without being replaced. initdata runs on view creation and
 * again on each "InitDataComplete" broadcast, which is received between onAttach and onDetach.
 * Tapping a child looks up its user by group and child position.
 */
package com.norteza.homebridge.teacher.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.ContactExAdapter;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.bean.UserGroup;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.db.dao.UserDao;

import java.util.ArrayList;
import java.util.List;

public class FragmentContact extends BaseFragment {
	private View rootView;

	private ExpandableListView contactList;
	private List<UserGroup> list;
	private ContactExAdapter adapter;

	private ExpandableListView.OnChildClickListener ChildClick = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			boolean ret = false;
			// The positions index into list exactly as initdata built it: group 0 is MASTER users,
			// group 1 is PARENT users.
			User u = list.get(groupPosition).getUserList().get(childPosition);
			// Only PARENT and MASTER open user info and consume the click; any other type returns
			// false and leaves it to the list.
			switch (u.getType()) {
			case User.UserType.PARENT:
			case User.UserType.MASTER:
				UIHelper.ShowUserInfo(getActivity(), u.getId());
				ret=true;
				break;
			}

			return ret;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_contact, container, false);
		contactList = (ExpandableListView) rootView
				.findViewById(R.id.contact_frag_listview);
		list = new ArrayList<UserGroup>();
		adapter = new ContactExAdapter(getActivity(), list, false);
		contactList.setAdapter(adapter);
		contactList.setOnChildClickListener(ChildClick);
		initdata();
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("InitDataComplete");
		getActivity().registerReceiver(receiver, filter);
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		getActivity().unregisterReceiver(receiver);
		super.onDetach();
	}

	// 刷新用户组数据
	private void initdata() {
		// Clearing first keeps repeated calls from appending a second copy of both groups, which
		// would also shift the positions the click handler relies on.
		list.clear();
		UserGroup allgroup = new UserGroup();
		allgroup.setGroupName("全部");
		UserDao userDao = ac.getHelper().getUserDao();
		// MASTER users are copied into a new list, while the PARENT group below takes the list
		// returned by the DAO directly.
		List<User> AllUserGropList = new ArrayList<User>();
		AllUserGropList.addAll(userDao.QueryForType(User.UserType.MASTER));
		allgroup.setUserList(AllUserGropList);
		list.add(allgroup);

		UserGroup classgroup = new UserGroup();
		classgroup.setGroupName("全部家长");
		classgroup.setUserList(userDao.QueryForType(User.UserType.PARENT));
		list.add(classgroup);

		// The adapter is notified before the loop, so both groups exist in the list view when
		// expandGroup runs.
		adapter.notifyDataSetChanged();
		// Expands each group, two here, so every user is visible without tapping a header.
		for (int i = 0; i < list.size(); i++) {
			contactList.expandGroup(i);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// initdata uses list, adapter and contactList, which are only set once onCreateView
			// has run; before that, onCreateView's own initdata reads the new data.
			if (intent.getAction().equals("InitDataComplete") && list != null) {
				initdata();
			}
		}
	};

}
