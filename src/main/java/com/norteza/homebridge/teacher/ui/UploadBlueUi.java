/*
 * Reads cached red-flower records from a Bluetooth device, stores each one locally and starts the
 * upload. The user first picks a device (request 2), which starts a connection. State 2 then asks
 * the device for its cache count, and onGetCacheFlower shows a progress dialog. Each record passed
 * to onReadFlower is inserted, acknowledged and followed by a request for the next, until the read
 * count equals the cache count. A shared 10-second timeout is armed after each device command and
 * cancelled when a reply arrives, and the manual flag separates deliberate exits from lost
 * connections.
 */
package com.norteza.homebridge.teacher.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.blueFlower;
import com.norteza.homebridge.teacher.bluetooth.BluetoothService;
import com.norteza.homebridge.teacher.bluetooth.SimpleBluetoothEventCallBack;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.db.dao.FlowerDao;

public class UploadBlueUi extends BaseActivity implements DialogInterface.OnClickListener {

	private AlertDialog unLinkDialog;
	private AlertDialog flowerCountDialog;
	private AlertDialog reLinkDialog;

	private boolean manual = false;// 是否手动退出活动,非手动退出时提示连接丢失
	/**
	 * flowerCount is the total the device reports and uploadFlowerCount counts records stored so
	 * far; together they form the "x/y" progress text and the end check.
	 */
	private int flowerCount = 0;
	private int uploadFlowerCount = 0;
	private Handler handler = new Handler();
	private String mac;
	/**
	 * Armed after each device command. If no reply comes within 10 s, it closes the progress
	 * dialog, stops the service and leaves the screen.
	 */
	private Runnable timeout = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(UploadBlueUi.this, "等待指令超时", Toast.LENGTH_SHORT).show();
			if (flowerCountDialog != null)
				flowerCountDialog.dismiss();
			manual = true;
			DisConnect();
			finish();
		}
	};

	/**
	 * Set when the device reports success with both counts equal; readCache then ends the transfer
	 * instead of asking for another record.
	 */
	private boolean readSuccess = false;
	private TextView cacheFlower_text;
	private BluetoothService bluetoothService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_uploadflower);
		
		
		unLinkDialog = new AlertDialog.Builder(this).setTitle(null).setMessage("连接丢失").setNegativeButton("重新连接", this).setPositiveButton("下课", this).create();
		reLinkDialog = new AlertDialog.Builder(this).setTitle(null).setMessage("连接中......").setPositiveButton("下课", this).create();
		flowerCountDialog = new AlertDialog.Builder(this).setTitle(null).setCancelable(false).create();
		bluetoothService = BluetoothService.getInstance(this);
		bluetoothService.setOnEventCallback(callBack);

	}

	

	/**
	 * 蓝牙连接回调
	 */
	private SimpleBluetoothEventCallBack callBack = new SimpleBluetoothEventCallBack() {

		@Override
		public void onGetCacheFlower(int count) {
			Log.e("redFlower", "缓存总数:" + count);
			handler.removeCallbacks(timeout);
			closeLoading();
			flowerCount = count;
			setCount();

			// The dialog cannot be cancelled, so it stays until the transfer ends or the timeout
			// dismisses it.
			flowerCountDialog.show();
			readCache();
		}

		@Override
		public void onRegister(String date, int studentId, int teacherId, boolean isIn) {
			Log.e("signIn", "date:" + date + ";studentId:" + studentId + ";teacherId:" + teacherId + ";type:" + isIn);
			super.onRegister(date, studentId, teacherId, isIn);
		}

		@Override
		public void onSuccess() {
			super.onSuccess();
			// Success only finishes the transfer when the service's command state is 6 and every
			// reported record has been read; a reported count of 0 shows the no-records message
			// instead.
			if (bluetoothService.getComandState() == 6) {
				if (uploadFlowerCount == flowerCount) {
					readSuccess = true;
					if (flowerCount == 0) {
						readNull();
					} else {
						readEnd();
					}
				}
			}
		}

		@Override
		public void onReadFlower(String date, int studentId, int teacherId, int type) {
			Log.e("redFlower", "date:" + date + ";studentId:" + studentId + ";teacherId:" + teacherId + ";type:" + type);
			super.onReadFlower(date, studentId, teacherId, type);
			readSuccess = false;
			FlowerDao dao = ac.getHelper().getFlowerDao();
			blueFlower flower = new blueFlower(date, studentId, teacherId, type);
			// Only a record that is stored locally gets acknowledged and counted. With a count of
			// 3, the third stored record gives 3/3 and the check below calls readEnd.
			if (dao.insert(flower)) {
				handler.removeCallbacks(timeout);
				bluetoothService.writeSuccess();
				readCache();
				uploadFlowerCount++;
				setCount();
				UIHelper.UploadFlower(ac);// 开始上传
			}
			if (flowerCount == uploadFlowerCount) {
				readEnd();
			}
		}

		@Override
		public void onGetElectricity(int value) {
			Log.e("redFlower", "离线电量:" + value);
		}

		@Override
		public void onStateChange(int state) {
			super.onStateChange(state);
			// State 0 shows the lost-connection dialog unless the exit was deliberate. State 2
			// asks the device for its cache count on a separate thread and arms the timeout.
			if (state == 0) {
				if (!manual) {
					unLinkDialog.show();// 显示断开连接的对话框
				}

			} else if (state == 2) {
				new Thread() {
					@Override
					public void run() {
						bluetoothService.GetCacheRedFlower();
						handler.postDelayed(timeout, 1000 * 10);// 指令响应超时
					}
				}.start();
			}
		}

	};

	private void readCache() {
		if (readSuccess) {
			flowerCountDialog.dismiss();
			readEnd();
			return;
		}
		// A read is requested only while the service exists and is in state 2; DisConnect nulls
		// the field, so calls after it do nothing.
		if (bluetoothService != null && bluetoothService.getState() == 2) {
			bluetoothService.ReadFlowerCache();
			handler.postDelayed(timeout, 1000 * 10);// 指令响应超时
		}
	}

	/**
	 * 上传结束
	 */
	private void readEnd() {

		// Marked manual so that the disconnect from pressing OK does not raise the lost-connection
		// dialog.
		manual = true;
		handler.removeCallbacks(timeout);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("成功上传" + uploadFlowerCount + "条红花!").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onBackPressed();
			}

		});
		builder.show();
	}

	/*
	 * 无红花记录
	 */
	private void readNull() {

		manual = true;
		handler.removeCallbacks(timeout);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("无红花记录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onBackPressed();
			}

		});
		builder.show();
	}

	@Override
	public void onBackPressed() {
		// Every exit path goes through here, the result dialogs and dialog buttons included, so
		// the service is stopped before the screen closes.
		DisConnect();
		super.onBackPressed();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// In the lost-connection dialog the positive button leaves and the negative one reconnects
		// to the saved address; the connecting dialog's single button leaves.
		if (dialog == unLinkDialog) {
			if (which == AlertDialog.BUTTON_POSITIVE) {
				manual = true;
				onBackPressed();
			} else {// 重新连接蓝牙
				reConnect();
			}
		} else if (dialog == reLinkDialog) {
			manual = true;
			onBackPressed();
		}

	}

	private void reConnect() {
		// Uses the address chosen in the device picker; the resulting state changes drive the rest
		// of the flow through the callback.
		bluetoothService.connect(mac);

	}

	/**
	 * 断开连接
	 */
	private void DisConnect() {
		if (bluetoothService != null) {
			bluetoothService.stopService();
		}
		bluetoothService = null;
	}

	/**
	 * 设置读取数目
	 */
	private void setCount() {
		flowerCountDialog.setMessage(uploadFlowerCount + "/" + flowerCount);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Request 1 is the enable-Bluetooth prompt, and declining it closes the screen.
			if (resultCode != RESULT_OK) {
				finish();
			}
			break;
		case 2:
			if (data == null) {
				finish();
			} else {

				mac = data.getStringExtra("address");

				// The loading dialog stays open until onGetCacheFlower closes it or the timeout
				// leaves the screen.
				makeLoadingDialog().show();

				reConnect();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!bluetoothService.adapterEnabled() ) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, 1);
		}
		// Until a device has been chosen, each resume opens the picker again.
		if (TextUtils.isEmpty(mac)) {
			// 获取设备
			Intent intent = new Intent(this, SelectDeviceUi.class);
			startActivityForResult(intent, 2);
		}

		if (bluetoothService == null) {
			bluetoothService = BluetoothService.getInstance(this);
		}
		// Puts this screen's callback back whenever the singleton service holds a different one.
		if (bluetoothService.getOnEventCallback() != callBack) {
			bluetoothService.setOnEventCallback(callBack);
		}
	}
}
