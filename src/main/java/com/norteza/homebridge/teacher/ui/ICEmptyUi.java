/*
 * Runs a timed Bluetooth exchange with the device at the login user's RfToken address. onResume
 * makes sure the adapter is on and connects; a connected state starts a card read, a card with no
 * student starts the bind command, and a card already holding a student asks whether to rebind. A
 * reported success for command state 4 sends the binding to the server, and a server OK updates
 * the local user row. One shared timeout runnable covers each waiting step and opens a retry
 * dialog unless isSuccess is set.
 */
package com.norteza.homebridge.teacher.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.bluetooth.BluetoothService;
import com.norteza.homebridge.teacher.bluetooth.SimpleBluetoothEventCallBack;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.db.dao.UserDao;

/**
 * Binds the child's id to a card through the Bluetooth device at the login user's RfToken address, then
 * reports the binding to the server and stores it on the local user record.
 */
public class ICEmptyUi extends BaseActivity
{
	private BluetoothService bluetoothService;

	private String mac;

	private int id;

	private boolean flag = false;

	/**
	 * Main-thread handler used only to post and cancel the timeout.
	 */
	private Handler handler = new Handler();

	/**
	 * Fired when a waiting step runs out of time; every step removes it before reposting so at
	 * most one copy is pending.
	 */
	private Runnable timeout = new Runnable()
	{
		@Override
		public void run()
		{
			SelectError();
		}
	};

	/**
	 * Set when the device reports a finished bind, so a late timeout or disconnect no longer shows
	 * the retry dialog.
	 */
	private boolean isSuccess = false;

	public static void showICEmpty(Context context, int studentId)
	{
		Intent intent = new Intent(context, ICEmptyUi.class);
		intent.putExtra("id", studentId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mac = ac.getLoginInfo().getRfToken();
		id = getIntent().getIntExtra("id", 0);
		bluetoothService = BluetoothService.getInstance(this);
		bluetoothService.setOnEventCallback(new SimpleBluetoothEventCallBack()
		{
			@Override
			public void onStateChange(int state)
			{
				// State 2 starts the card read with a 10 second limit, and state 0 is handled like
				// a timeout.
				if (state == 2)
				{
					bluetoothService.ReadIC();
					handler.postDelayed(timeout, 10 * 1000);
				}
				else if (state == 0)
				{
					SelectError();
				}
			}

			@Override
			public void onSuccess()
			{
				// Only a success for command state 4 counts as a finished bind; successes for
				// other commands are ignored.
				if (bluetoothService.getComandState() == 4)
				{
					isSuccess = true;
					handler.removeCallbacks(timeout);
					BoundToNet();
				}
			}

			@Override
			public void onReadStudent(int studentId)
			{
				super.onReadStudent(studentId);
				// Restarts the 10 second limit; Bound and DeviceHasBound both cancel it again
				// before their own waits.
				handler.removeCallbacks(timeout);
				handler.postDelayed(timeout, 10 * 1000);
				if (studentId != 0)
				{
					DeviceHasBound();
				}
				else
				{
					Bound();
				}
			}
		});
	}

	private void Bound()
	{
		handler.removeCallbacks(timeout);
		// Writing the bind is given 20 seconds, twice the read limit.
		bluetoothService.BoundIC(id);
		handler.postDelayed(timeout, 20 * 1000);
	}

	private void DeviceHasBound()
	{
		// The timer is cancelled so the question can stay open without the timeout dialog
		// appearing over it.
		handler.removeCallbacks(timeout);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("学生卡已被使用").setMessage("该红花已被使用，是否重新绑定？").setPositiveButton("是", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Bound();
			}
		}).setNeutralButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				isSuccess = false;
				dialog.dismiss();
				finish();
			}
		}).create();
		dialog.show();
	}

	private void SelectError()
	{
		// Skipped after success or once finishing, so no dialog opens on a closing screen.
		if (!isSuccess && !isFinishing())
		{
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle("连接超时").setMessage("魔法棒连接超时，是否重试").setPositiveButton("重试", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					bluetoothService.connect(mac);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					isSuccess = false;
					finish();
				}
			}).create();
			dialog.show();
		}
	}

	/** 绑定 **/
	private void BoundToNet()
	{
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				closeLoading();
				switch (msg.what)
				{
					case 0:
						ErrorTip.ErrorTips(ac, (Integer) msg.obj);
						break;
					case 1:
						BoundSuccess();
						break;
					case -1:
						((AppException) msg.obj).makeToast(ac);
						break;
				}
			}
		};

		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
					// Reports the binding for the student id to the server with a fixed address
					// string.
					Result r = AppContext.BoundDevice(id, "00:00:00:00:00:00");
					if (r.OK())
					{
						msg.what = 1;
					}
					else
					{
						msg.what = 0;
						msg.obj = r.getErrcode();
					}
				}
				catch (AppException e)
				{
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onDestroy()
	{
		if (bluetoothService != null)
		{
			bluetoothService.stopService();
			bluetoothService = null;
		}
		super.onDestroy();
	}

	private void BoundSuccess()
	{
		UserDao dao = ac.getHelper().getUserDao();
		User user = dao.QueryForId(id);
		user.setRfToken("00:00:00:00:00:00");
		dao.updateUser(user);

		UIHelper.ToastMessage(ac, "绑定成功");
		isSuccess = false;
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// An id of 0 means the intent carried no student, so the screen closes at once.
		if (id == 0)
		{
			UIHelper.ToastMessage(this, "数据异常");
			isSuccess = false;
			finish();
			return;
		}

		if (bluetoothService != null)
		{
			bluetoothService = BluetoothService.getInstance(this);
		}
		if (!bluetoothService.adapterEnabled())
		{
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 1 is handled in onActivityResult: declining closes the screen, and after
			// enabling, the onResume that follows connects.
			startActivityForResult(enableBtIntent, 1);
			return;
		}

		ShowLoading();
		bluetoothService.connect(mac);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case 1:
				if (resultCode != RESULT_OK)
				{
					Toast.makeText(getApplicationContext(), "蓝牙未启用.", Toast.LENGTH_SHORT).show();
					isSuccess = false;
					finish();
				}
				break;
		}
	}

}
