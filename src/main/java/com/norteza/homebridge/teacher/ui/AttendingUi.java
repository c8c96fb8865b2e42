/*
 * Runs a class session with a Bluetooth device whose address is the RfToken from the stored login
 * info, connecting as soon as the screen is created and keeping the display on. Service callbacks
 * drive the rest: a state-2 callback confirms the link and starts a battery poll, and each flower
 * record read from the device is inserted into the local FlowerDao, then acknowledged and
 * uploaded. The manual flag separates a chosen exit from a dropped link, and only a dropped link
 * opens the lost-connection dialog. Every exit goes through onBackPressed, which sends
 * ReadBlankCard(0x00), waits 300 ms, then stops the service and finishes.
 */
package com.norteza.homebridge.teacher.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.blueFlower;
import com.norteza.homebridge.teacher.bluetooth.BluetoothService;
import com.norteza.homebridge.teacher.bluetooth.SimpleBluetoothEventCallBack;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.db.dao.FlowerDao;

import java.util.Timer;
import java.util.TimerTask;

public class AttendingUi extends BaseActivity implements View.OnClickListener,
		android.content.DialogInterface.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Set true on every exit path before the service is stopped, so the state-0 callback that our
	 * own disconnect produces does not open unLinkDialog.
	 */
	private boolean manual = false;
	private AlertDialog alertMsg;
	private AlertDialog alertWait;
	private AlertDialog reLinkDialog;
	private AlertDialog unLinkDialog;
	private AlertDialog voiceDialog;
	private BluetoothService bluetoothService;
	private ImageView electric_img;
	private String mac;
	private SeekBar voice_seekBar;
	private Handler handler = new Handler();
	/**
	 * Posted only by readElectricity, which posts it again each time it runs, giving a 60-second
	 * battery poll; onBackPressed and onDestroy remove it.
	 */
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			readElectricity();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_attending);
		findViewById(R.id.attending_finishBtn).setOnClickListener(this);
		findViewById(R.id.change_voice).setOnClickListener(this);//修改音量
		     electric_img=(ImageView) findViewById(R.id.electric_img);//获取电池图标的显示

		// BlueBangUI.BoundSuccess stores the bound device address in this field, so this screen
		// reconnects to the device bound there.
		mac = ac.getLoginInfo().getRfToken();
		
		View view = getLayoutInflater().inflate(R.layout.activity_showcovice_dialog, null);
		voiceDialog= new AlertDialog.Builder(this)
				.setView(view)
				.create();//修改音量Dialog
		voice_seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		// The progress range 0..31 is passed unchanged to setVolume in onStopTrackingTouch.
		voice_seekBar.setMax(31);
		voice_seekBar.setOnSeekBarChangeListener(this);

		unLinkDialog = new AlertDialog.Builder(this)
				.setTitle(null)
				.setMessage("连接丢失")
				.setNegativeButton("重新连接", this)
				.setPositiveButton("下课", this).create();
		reLinkDialog = new AlertDialog.Builder(this).setTitle(null)
				.setMessage("连接中......").setPositiveButton("下课", this).create();

		bluetoothService = BluetoothService.getInstance(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("连接中,请稍后……");
		// This wait dialog is dismissed only by the button on the connection-success dialog.
		alertWait = builder.show();

		bluetoothService
				.setOnEventCallback(new SimpleBluetoothEventCallBack() {
					@Override
					public void onStateChange(int state) {
						super.onStateChange(state);
						// A drop to state 0 shows the lost-connection dialog only while manual is
						// still false.
						if (state == 0) {
							if (!manual) {
								unLinkDialog.show();
							}
						} else if (state == 2) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									AttendingUi.this)
									.setMessage("连接成功")
									.setPositiveButton(
											"是",
											new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (alertWait != null)
														alertWait.dismiss();
												}
											});

							builder.show();
							// alertMsg is the wait dialog opened by a reconnect from unLinkDialog,
							// and a successful connection closes it here. readElectricity then
							// restarts the battery poll, which stopped while the state was not 2.
							if (alertMsg != null)
								alertMsg.dismiss();
							readElectricity();
						}
					}

					@Override
					public void onReadFlower(String date, int studentId,
							int teacherId, int type) {
						Log.e("redFlower", "date:" + date + ";studentId:"
								+ studentId + ";teacherId:" + teacherId
								+ ";type:" + type);
						super.onReadFlower(date, studentId, teacherId, type);
						FlowerDao fd = ac.getHelper().getFlowerDao();
						blueFlower f = new blueFlower(date, studentId,
								teacherId, type);
						// The device is acknowledged and an upload started only when the insert
						// returns true; a failed insert sends no writeSuccess.
						if (fd.insert(f)) {
							bluetoothService.writeSuccess();
							UIHelper.UploadFlower(ac);
						}
					}

					@Override
					public void onGetCacheFlower(int value) {
					}

					@Override
					public void onGetElectricity(int value) {
						Log.e("redFlower", "电量:" + value);
                        changeVoltage(value);
					}
				});
		bluetoothService.connect(mac);
	}

	private void readElectricity() {
		// Removing the pending task first means that repeated calls from the timer and from each
		// reconnect leave at most one poll scheduled.
		handler.removeCallbacks(task);
		// If the state is not 2, nothing is re-posted and the poll stays stopped until the next
		// state-2 callback calls this again.
		if (bluetoothService != null
				&& bluetoothService.getState() == 2) {
			bluetoothService.GetElectricity();
			handler.postDelayed(task, 1000 * 60);
		}
	}

	private void enableBlankCard() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bluetoothService.ReadBlankCard((byte) 0x01);
			}
		}, 1000);
	}

	private Timer timer = new Timer();

	private void HeartBeat() {
		TimerTask tk = new TimerTask() {
			@Override
			public void run() {
				readCache();
			}
		};
		timer.schedule(tk, 1000, 10000);
	}

	private void readCache() {
		if (bluetoothService != null
				&& bluetoothService.getState() == 2) {
			bluetoothService.ReadFlowerCache();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.change_voice://修改音量
                voiceDialog.show();
                break;
			case R.id.attending_finishBtn:
				manual = true;
				onBackPressed();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// manual is set before the command is sent so that the coming disconnect is not treated as
		// a lost link.
		manual = true;
		if (handler != null) {
			handler.removeCallbacks(task);
		}
		// The command goes out while the service is still running, and DisConnect and the real
		// back handling run 300 ms later on the same handler.
		bluetoothService.ReadBlankCard((byte) 0x00);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				DisConnect();
				AttendingUi.super.onBackPressed();
			}
		}, 300);
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacks(task);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bluetoothService == null) {
			bluetoothService = BluetoothService.getInstance(this);
		}
		if (!bluetoothService.adapterEnabled()) {
			startActivityForResult(new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any refused or cancelled request closes the session
		// through the normal exit path.
		if (resultCode != RESULT_OK) {
			onBackPressed();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// For unLinkDialog, the positive button leaves. The negative button shows a wait dialog in
		// alertMsg and reconnects, and the state-2 callback dismisses it.
		if (dialog == unLinkDialog) {
			if (which == AlertDialog.BUTTON_POSITIVE) {
				manual = true;
				onBackPressed();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("连接中,请稍后……");
				alertMsg = builder.show();
				reConnect();
			}
		} else if (dialog == reLinkDialog) {
			manual = true;
			onBackPressed();
		}
	}

	private void reConnect() {
		bluetoothService.connect(mac);
	}

	/**
	 * Both fields are nulled after stopping, and onResume fetches a fresh service instance if this
	 * screen comes back.
	 */
	private void DisConnect() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (bluetoothService != null) {
			bluetoothService.stopService();
			bluetoothService = null;
		}
	}
	@Override
	public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		// The write runs on a new thread, and a failure is only printed.
		final int voice = seekBar.getProgress();
		Toast.makeText(AttendingUi.this, "音量:" + voice, Toast.LENGTH_SHORT).show();
		new Thread() {
			@Override
			public void run() {
				try {
					bluetoothService.setVolume(voice);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Maps the raw reading to an icon by lower bounds: 400 or more is full, 380 to 399 is three
	 * quarters, 360 to 379 is half. 340 to 359 shows the quarter icon with a low-battery toast,
	 * and anything below 340 shows the quarter icon with no toast. For example, 355 gives the
	 * quarter icon and the toast, and 339 gives the quarter icon alone.
	 */
	private void changeVoltage(int value) {

		if (value >= 400) {
			//满格
			electric_img.setImageResource(R.drawable.ic_power_100);
		} else if (value >= 380) {
			//3/4格
			electric_img.setImageResource(R.drawable.ic_power_75);
		} else if (value >= 360) {
			//半格
			electric_img.setImageResource(R.drawable.ic_power_50);
		} else if (value >= 340) {
			//电量不足，提示充电
			Toast.makeText(AttendingUi.this,"电量不足，请及时充电",Toast.LENGTH_LONG).show();
			electric_img.setImageResource(R.drawable.ic_power_25);
		}else {
			//1/4格电量
			electric_img.setImageResource(R.drawable.ic_power_25);
		}
    }
}
