/*
 * Base for the app's screens. onCreate registers the activity with AppManager and onDestroy
 * removes it, so the shared stack holds only screens that have not been destroyed. It also turns
 * on the action bar's up button, which onOptionsItemSelected answers by finishing the screen.
 * ShowLoading and closeLoading share one lazily built loading dialog.
 */
package com.norteza.homebridge.teacher;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;

import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.app.AppManager;
import com.norteza.homebridge.teacher.common.UIHelper;

public class BaseActivity extends FragmentActivity {
	protected AppContext ac;
	protected ActionBar actionBar;
	protected View emptyView;
	private DialogLoading loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the manifest's application class to be AppContext; otherwise it throws
		// ClassCastException.
		ac = (AppContext) getApplication();
		AppManager.getAppManager().addActivity(this);
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// Inflated with no parent, so a subclass must attach emptyView itself before it shows.
		emptyView = getLayoutInflater().inflate(R.layout.base_empty_view, null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	protected Dialog makeLoadingDialog() {
		// Built once per activity with an empty message and reused on every later show.
		if (loading == null)
			loading = new DialogLoading(this, "");
		return loading;
	}

	protected void ShowLoading() {
		makeLoadingDialog().show();
	}

	protected void closeLoading() {
		// Calling closeLoading before any ShowLoading does nothing, because loading is still null.
		if (loading != null && loading.isShowing())
			loading.dismiss();
	}

	protected void toast(String msg) {
		UIHelper.ToastMessage(this, msg);
	}
}
