/*
 * Shows the user's mailing address in four text fields and saves edits back. onCreate finds the
 * fields and wires the OK button to editAddress, then getAddress loads the address on a background
 * thread. editAddress copies the field texts into the address field and sends it on another
 * thread. Both threads report through a Handler: what 1 means success, 0 carries the server error
 * code, and -1 carries an AppException. Each handler closes the loading indicator first.
 */
package com.norteza.homebridge.teacher.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Address;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;

public class AddressActivity extends BaseActivity {

	private EditText name;

	private EditText moblie;

	private EditText detail;

	private EditText zipcode;
	
	private Address address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_activity);
		name = (EditText) findViewById(R.id.address_username);
		moblie = (EditText) findViewById(R.id.address_mobile);
		detail = (EditText) findViewById(R.id.address_address);
		zipcode = (EditText) findViewById(R.id.address_zipcode);
		findViewById(R.id.address_ok_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						editAddress();
					}
				});
		getAddress();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void getAddress() {

		ShowLoading();
		// The no-argument Handler binds to the calling thread, the UI thread when called from
		// onCreate, so handleMessage already runs there and the runOnUiThread call posts to that
		// same thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				closeLoading();
				switch (msg.what) {
				case 1: {
					final Address s = (Address) msg.obj;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							InitView(s);
						}
					});
				}
					break;
				case -1:
					((AppException) msg.obj).makeToast(ac);
					break;
				case 0:
					// The worker boxes getErrcode into msg.obj as an Integer, which matches this
					// cast.
					ErrorTip.ErrorTips(ac, (Integer) msg.obj);
					break;

				default:
					break;
				}
			};
		};

		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					ObjResult<Address> result = ac.getAddress();
					if (result.OK()) {
						msg.what = 1;
						msg.obj = result.getConObj();
					} else {
						msg.what = 0;
						msg.obj = result.getErrcode();
					}

				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void editAddress() {
		// If nothing was loaded yet, a new Address is built so that the typed text can still be
		// saved.
		if (address == null)
			address = new Address();
		address.setDetail(detail.getText().toString());
		address.setMobile(moblie.getText().toString());
		address.setZipCode(zipcode.getText().toString());
		address.setUserName(name.getText().toString());
		final Address edited = address;
		ShowLoading();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				closeLoading();
				switch (msg.what) {
				case 1: {
					UIHelper.ToastMessage(AddressActivity.this, "修改成功");
				}
					break;

				case -1:
					((AppException) msg.obj).makeToast(ac);
					break;
				case 0:
					ErrorTip.ErrorTips(ac, (Integer) msg.obj);
					break;

				default:
					break;
				}
			};
		};

		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					// The edited object is sent, even if InitView replaces address meanwhile.
					Result result = ac.editAddress(edited);
					if (result.OK()) {
						msg.what = 1;
					} else {
						msg.what = 0;
						msg.obj = result.getErrcode();
					}

				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void InitView(Address s) {
		// Keeps the loaded object, so a later editAddress changes only the four fields it sets and
		// sends the other values as the server gave them.
		address = s;
		name.setText(address.getUserName());
		moblie.setText(address.getMobile());
		zipcode.setText(address.getZipCode());
		detail.setText(address.getDetail());
	}
}
