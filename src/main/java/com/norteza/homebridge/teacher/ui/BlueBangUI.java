/*
 * Scans for nearby Bluetooth devices, lists them, and binds the one the user picks to the
 * logged-in teacher through a chain of steps driven by the command state reported in onSuccess.
 * When the connection reaches state 2, SetTime is sent and a 10-second selection timeout is armed.
 * Success for command 8 cancels that timeout and runs BoundThis, which checks the MAC with the
 * server and binds it if no other account holds it. BoundTeacher then writes the teacher id under
 * a second 10-second timeout, success for command 2 sets the default volume, and success for
 * command 9 saves the MAC and reports success. Timeouts stop the service, server errors are shown
 * as tips or toasts, and a MAC that is already bound leads to a dialog naming its owner.
 */
package com.norteza.homebridge.teacher.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.bluetooth.BluetoothService;
import com.norteza.homebridge.teacher.common.ErrorTip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlueBangUI extends BaseActivity {

	private SimpleAdapter adapter;
	private ListView blueLv;
	/**
	 * Each row holds "name" and "address", which the adapter displays, and "device", the
	 * BluetoothDevice read when a row is clicked.
	 */
	private List<HashMap<String, Object>> deviceList = new ArrayList<HashMap<String, Object>>();
	private Button scanBtn;
	private BluetoothService bluetoothService;
	private boolean connected = false;
	/**
	 * Armed by BoundTeacher and cancelled when onSuccess reports command state 2. Otherwise, after
	 * 10 s it stops the service.
	 */
	private Runnable timeout = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(BlueBangUI.this, "等待指令超时,蓝牙断开连接", Toast.LENGTH_SHORT).show();
			bluetoothService.stopService();
		}
	};
	/**
	 * Armed 10 s after the connection reaches state 2 and cancelled by success for command state
	 * 8.
	 */
	private Runnable selectDeviceTimeout = new Runnable() {
		@Override
		public void run() {
			SelectError();
		}
	};
	// 默认音量大小
	private static final int DEFAULT_VOICE_DEGREE = 23;
	private AlertDialog alertMsg;
	private String macAddress;
	private Handler handler = new Handler();
	/**
	 * BoundTeacher sets this to true, and after that SelectError does nothing, so a late selection
	 * timeout cannot stop the service once binding has begun.
	 */
	private boolean isSuccess = false;

	private BluetoothService.BLESDK sdk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluebang);

		sdk = BluetoothService.isSupported(this);
		blueLv = (ListView) findViewById(R.id.bluebang_lv);
		adapter = new SimpleAdapter(BlueBangUI.this, deviceList,
				android.R.layout.simple_list_item_2, new String[] { "name",
						"address" }, new int[] { android.R.id.text1,
						android.R.id.text2 });
		blueLv.setAdapter(adapter);

		scanBtn = (Button) findViewById(R.id.blue_scan_btn);
		AlertDialog.Builder builder = new AlertDialog.Builder(BlueBangUI.this)
				.setMessage("连接中,请稍后……");
		alertMsg = builder.create();
		scanBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RefreshDevice();
			}
		});
		blueLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// connect also records this device's address in macAddress, which BoundThis checks
				// and BoundSuccess saves.
				final BluetoothDevice d = (BluetoothDevice) deviceList.get(
						index).get("device");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						alertMsg.show();
					}
				});

				connect(d);

			}
		});

		bluetoothService = BluetoothService.getInstance(this);
		bluetoothService
				.setOnScanCallback(new BluetoothService.OnBluetoothScanCallback() {
					@Override
					public void onDeviceDiscovered(BluetoothDevice device,
							int rssi) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						String name = device.getName();
						// Unnamed devices and names starting with "BLE-" are skipped. A fixed
						// substring in the name is replaced with the display name.
						if (name == null || name.startsWith("BLE-")) {
							return;
						}
						else
						{
							name = name.replaceAll("BOLUTEK", "家园桥魔法棒");
							map.put("name", name);
							map.put("address", device.getAddress());
							map.put("device", device);
							// A linear scan by address keeps each device listed once, and a device
							// found again is not updated.
							for (int i = 0; i < deviceList.size(); i++) {
								if (deviceList.get(i).get("address")
										.equals(device.getAddress())) {
									return;
								}
							}
							deviceList.add(map);
							adapter.notifyDataSetChanged();
						}
						
					}

					@Override
					public void onStartScan() {
						scanBtn.setEnabled(false);
					}

					@Override
					public void onStopScan() {
						scanBtn.setEnabled(true);
					}
				});
		bluetoothService.setOnEventCallback(new BluetoothService.OnBluetoothEventCallback() {

			@Override
			public void onReadTeacher(int id) {
			}

			@Override
			public void onReadStudent(int id) {
			}

			@Override
			public void onSuccess() {
				// getComandState identifies which command the device acknowledged, and only values
				// 8, 2, 16, 18 and 9 are acted on.
				Log.e("success", bluetoothService.getComandState() + "");
				if (bluetoothService.getComandState() == 8) {
					Toast.makeText(BlueBangUI.this, "时间校准成功",
							Toast.LENGTH_LONG).show();
					handler.removeCallbacks(selectDeviceTimeout);
					BoundThis();
				} else if (bluetoothService.getComandState() == 2) {
					handler.removeCallbacks(timeout);
					// After a 4-second delay the default volume of 23 is written, and its success
					// arrives as command state 9.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							bluetoothService.setVolume(DEFAULT_VOICE_DEGREE);
						}
					}, 4000);
				} else if (bluetoothService.getComandState() == 16) {
					Log.e("success", "解除NFC限制成功");
				} else if (bluetoothService.getComandState() == 18) {
					Log.e("success", "解除签到限制成功");
				} else if (bluetoothService.getComandState() == 9) {
					Toast.makeText(BlueBangUI.this, "音量设置成功",
							Toast.LENGTH_SHORT).show();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BoundSuccess();
						}
					});
				}
			}

			@Override
			public void onStateChange(int state) {
				switch (state) {
				case 0:
					Toast.makeText(BlueBangUI.this, "连接断开", Toast.LENGTH_SHORT).show();
					connected = false;
					break;
				case 2:

					Toast.makeText(BlueBangUI.this, "连接成功", Toast.LENGTH_SHORT).show();
					connected = true;
					// SetTime is the first command after connecting, and its success (state 8)
					// starts the server check.
					bluetoothService.SetTime();
					handler.postDelayed(selectDeviceTimeout, 1000 * 10);
					break;
				}
			}

			@Override
			public void onGetElectricity(int value) {
			}

			@Override
			public void onDataWrite(byte[] data) {
			}

			@Override
			public void onDeviceName(String name) {
			}

			@Override
			public void onCheckVoice(boolean has) {
			}

			@Override
			public void onRegister(String date, int studentId, int teacherId,
					boolean isin) {
			}

			@Override
			public void onReadFlower(String date, int studentId, int teacherId,
					int type) {
			}

			@Override
			public void onToast(String msg) {
			}

			@Override
			public void onGetCacheFlower(int value) {
			}
		});
		RefreshDevice();
	}

	private void SelectError() {
		// Once binding has started, a selection timeout that fires late is ignored.
		if (!isSuccess) {
			bluetoothService.stopService();
			AlertDialog d = new AlertDialog.Builder(BlueBangUI.this)
					.setTitle("没有检测到魔法棒").setMessage("选择的设备有误，请更换选择！")
					.setPositiveButton("同意", null).create();
			if (alertMsg != null) {
				alertMsg.dismiss();
			}
			d.show();
		}
	}

	private void DeviceHasBound(final User user) {
		// The service is stopped before the dialog shows the owning teacher's name and the phone
		// number fetched by searchBoundInfo.
		bluetoothService.stopService();
		AlertDialog d = new AlertDialog.Builder(BlueBangUI.this)
				.setTitle("魔法棒已被使用")
				.setMessage("此设备已绑定到其他教师，如需使用请联系此教师解绑此设备."
						+ "\r\n" + user.getUserName() + "联系电话:"
						+ user.getPhone()).setPositiveButton("确定", null)
				.create();
		if (alertMsg != null) {
			alertMsg.dismiss();
		}
		d.show();
	}

	private void BoundTeacher() {
		// isSuccess is set before the write so that SelectError can no longer stop the service
		// from here on.
		isSuccess = true;
		bluetoothService.BoundTeacher(ac.getLoginUid());
		handler.postDelayed(timeout, 1000 * 10);
	}

	private void BoundThis() {
		Handler handler = new Handler() {
			// Message codes: 1 means the server bound the device, so the teacher id is written
			// next. 0 carries a server error code, -1 an AppException, and -2 the User who already
			// owns the MAC. A result that arrives while the activity is finishing is dropped.
			public void handleMessage(Message msg) {
				if (isFinishing())
					return;
				switch (msg.what) {
				case 1:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BoundTeacher();
						}
					});

					break;
				case 0:
					ErrorTip.ErrorTips(ac, (Integer) msg.obj);
					break;
				case -1:
					((AppException) msg.obj).makeToast(ac);
					break;
				case -2:
					searchBoundInfo((User) msg.obj);
					break;
				}
			};
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					String mac = macAddress;
					if (sdk == BluetoothService.BLESDK.CLASSIC) {
						mac = macAddress;
					} else {
						mac = macAddress;
					}
					// An OK result with a non-null user means another account holds this MAC. An
					// OK result with null lets BoundDevice bind it to the logged-in teacher.
					ObjResult<User> re = AppContext.CheckDeviceMac(mac);
					if (re.OK()) {
						if (re.getConObj() != null) {
							msg.what = -2;
							msg.obj = re.getConObj();
						} else {
							Result r = AppContext.BoundDevice(ac.getLoginUid(), mac);
							if (r.OK()) {
								msg.what = 1;
							} else {
								msg.what = 0;
								msg.obj = r.getErrcode();
							}
						}
					} else {
						msg.what = 0;
						msg.obj = re.getErrcode();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	private void searchBoundInfo(final User user) {
		ShowLoading();
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// The loading view is closed before the isFinishing check, so it is cleared even
				// when the result is dropped.
				closeLoading();
				if (isFinishing())
					return;
				switch (msg.what) {
				case 1:
					DeviceHasBound((User) msg.obj);
					break;
				case 0:
					ErrorTip.ErrorTips(ac, (Integer) msg.obj);
					break;
				case -1:
					((AppException) msg.obj).makeToast(ac);
					break;
				}
			};
		};
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					// The phone number is stored on the same User object, which is passed back
					// through msg.obj to DeviceHasBound.
					Result re = ac.getUserPhone(user.getId());
					if (re.OK()) {
						msg.what = 1;
						user.setPhone(re.getContent());
						msg.obj = user;
					} else {
						msg.what = 0;
						msg.obj = re.getErrcode();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	private void BoundSuccess() {
		User u = ac.getLoginInfo();
		// The bound MAC becomes the login info's RfToken, and AttendingUi connects to that
		// address.
		u.setRfToken(macAddress);
		ac.saveLoginInfo(u);
		AlertDialog d = new AlertDialog.Builder(BlueBangUI.this)
				.setTitle("成功绑定魔法棒")
				.setMessage("绑定成功，可以开始轻松的鼓励孩子了!")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								onBackPressed();
							}
						}).create();
		if (alertMsg != null) {
			alertMsg.dismiss();
		}
		d.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The pending timeouts and volume write are dropped, and the service is stopped after the
		// parent's back handling and then nulled; onResume fetches a new instance if this screen resumes.
		handler.removeCallbacksAndMessages(null);
		bluetoothService.stopService();
		bluetoothService = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onBackPressed nulls the service, so a resumed screen gets a fresh instance here before
		// the adapter check.
		if (bluetoothService == null) {
			bluetoothService = BluetoothService.getInstance(this);
		}
		if (!bluetoothService.adapterEnabled()) {
			startActivityForResult(new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
		}
	}

	private void RefreshDevice() {
		bluetoothService.startScan();
	}

	private void connect(BluetoothDevice device) {
		bluetoothService.connect(device.getAddress());
		// The address is kept for BoundThis and BoundSuccess, which run only after later
		// callbacks.
		macAddress = device.getAddress();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 comes from onResume, and if the user refuses to enable Bluetooth the screen
		// closes.
		if (requestCode == 1 && resultCode != RESULT_OK) {
			Toast.makeText(getApplicationContext(),
					"Bluetooth was not enabled.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

}
