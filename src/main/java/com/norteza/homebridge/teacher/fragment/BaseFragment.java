package com.norteza.homebridge.teacher.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.norteza.homebridge.teacher.DialogLoading;
import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppContext;

public class BaseFragment extends Fragment {
	protected AppContext ac = AppContext.getInstance();
	protected View emptyView;
	private DialogLoading loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emptyView = View.inflate(getActivity(), R.layout.base_empty_view, null);
	}

	protected void ShowLoading() {
		if (loading == null)
			loading = new DialogLoading(getActivity(), "");
		loading.show();
	}

	protected void closeLoading() {
		if (loading != null && loading.isShowing())
			loading.dismiss();
	}
}
