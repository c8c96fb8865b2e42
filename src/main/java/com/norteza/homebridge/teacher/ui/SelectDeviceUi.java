/*
 * Finds a Bluetooth device that answers as expected and returns its address to the caller as the
 * activity result. It first tries the address stored as the login rfToken while a non-cancelable
 * dialog is shown, and on failure walks the bonded devices one by one through testDevice. A
 * connection state of 2 starts Validate, which arms a 10-second timeout, and a state of 0 calls
 * TryFail. onSuccess with command state 16 sets Success and ends through TrySuccess. Choosing
 * manual selection lists the bonded devices, adds scanned ones, and connects to whichever row is
 * tapped.
 */
package com.norteza.homebridge.teacher.ui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bluetooth.BluetoothService;
import com.norteza.homebridge.teacher.bluetooth.SimpleBluetoothEventCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectDeviceUi extends BaseActivity {
	private ListView listView;
	private SimpleAdapter adapter;
	private List<Map<String, String>> listData=new ArrayList<Map<String, String>>();
	private BluetoothService bluetoothService;
	/**
	 * The scan button stays disabled while a scan runs, and each discovered device is appended as
	 * a name and address row.
	 */
	private BluetoothService.OnBluetoothScanCallback scanBack=new BluetoothService.OnBluetoothScanCallback() {
		@Override
		public void onStopScan() {
			
			findViewById(R.id.select_device_scan_btn).setEnabled(true);
		}
		
		@Override
		public void onStartScan() {
			
			findViewById(R.id.select_device_scan_btn).setEnabled(false);
		}
		
		@Override
		public void onDeviceDiscovered(BluetoothDevice device, int rssi) {
			Map<String, String> temp=new HashMap<String, String>();
			temp.put("name", device.getName());
			temp.put("address", device.getAddress());
			listData.add(temp);
			adapter.notifyDataSetChanged();
			
		}
	} ;
	private String mac=null;
	private AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Rows are the name/address maps built for SimpleAdapter, and the list stays disabled
			// until a manual failure re-enables it in TryFail.
			Map<String, String> temp =(Map<String, String>) adapter.getItem(position);
			mac=temp.get("address");
			bluetoothService.connect(mac);
			listView.setEnabled(false);
				
		}
	};
	private AlertDialog CancelDialog;
	/**
	 * Set only when onSuccess sees command state 16; once it is true, TryFail and any pending
	 * validation timeout do nothing.
	 */
	private boolean Success=false;
	private Set<BluetoothDevice> devices;
	/**
	 * Cursor into the bonded set for automatic tries; it is null until testDevice first runs.
	 */
	private BluetoothDevice Trydevice;
	private AlertDialog NoSuitDevice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectdevice);
		
		listView=(ListView) this.findViewById(R.id.select_device_lv);
		adapter=new SimpleAdapter(this, listData, android.R.layout.simple_list_item_2,
				new String[] { "name","address" }, new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);
		this.findViewById(R.id.select_device_scan_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startScan();
				
			}
		});
		listView.setOnItemClickListener(itemClick);
		bluetoothService = BluetoothService.getInstance(this);
		bluetoothService.setOnEventCallback(EventBack);
		bluetoothService.setOnScanCallback(scanBack);
		
		// The bonded set is read once here and then walked by testDevice.
		devices = bluetoothService.getAdapter().getBondedDevices();
		
		// Both dialogs share dialogClick: the negative button stops the service and finishes, and
		// the neutral button switches to manual selection.
		CancelDialog=new AlertDialog.Builder(this).setTitle("自动连接中").setMessage("自动连接设备中")
				.setCancelable(false).setNegativeButton("退出", dialogClick)
				.setNeutralButton("手动选择", dialogClick).create();
		CancelDialog.setCanceledOnTouchOutside(false);
		NoSuitDevice = new AlertDialog.Builder(this).setTitle("自动连接失败").setMessage("无法自动连接设备，请手动选择设备")
				.setNegativeButton("退出", dialogClick)
				.setNeutralButton("手动选择", dialogClick)
				.setCancelable(false)
				.create();
		NoSuitDevice.setCanceledOnTouchOutside(false);
		CancelDialog.show();
		TryConnect(ac.getLoginInfo().getRfToken());
	}
	private void startScan(){
		if(bluetoothService!=null){
			bluetoothService.startScan();
		}
		
	
	}
	private DialogInterface.OnClickListener dialogClick=new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
					bluetoothService.stopService();
					finish();
				break;
			case DialogInterface.BUTTON_NEUTRAL:
					ManualSelect();
				break;
			default:
				break;
			}
		}
	};
	private boolean isManual=false;
	/**
	 * Manual mode is marked first, so later failures re-enable the list instead of trying the next
	 * bonded device.
	 */
	private void ManualSelect(){
		isManual=true;
		bluetoothService.stopService();
		Set<BluetoothDevice> temp=bluetoothService.getAdapter().getBondedDevices();
		for(BluetoothDevice device:temp){
			Map<String, String> map =new HashMap<String, String>();
			
			map.put("name", device.getName());
			map.put("address", device.getAddress());
			listData.add(map);
		}
		adapter.notifyDataSetChanged();
		
	}
	@Override
	public void onBackPressed() {
		if(bluetoothService!=null){
			bluetoothService.stopService();
			bluetoothService=null;
		}
		super.onBackPressed();
	}
	private BluetoothService.OnBluetoothEventCallback EventBack=new SimpleBluetoothEventCallBack() {
		@Override
		public void onStateChange(int status) {
			// Status 0 counts as a failed try and status 2 starts validation; any other status is
			// ignored.
			if(status==0){
				TryFail();
			}else if(status==2){
				Validate();
			}
			
		}
		@Override
		public void onSuccess() {
			if(bluetoothService.getComandState()==16){
				Success=true;
				TrySuccess();
			}
			
			
		}
	};
	@Override
	protected void onResume() {
		
		super.onResume();
		// When the adapter is off, the user is asked to enable it under request code 1, which
		// onActivityResult answers.
		if(!bluetoothService.adapterEnabled()){
			startActivityForResult(new Intent(BluetoothAdapter.
					ACTION_REQUEST_ENABLE), 1); 
		}
		if(bluetoothService==null){
			bluetoothService=BluetoothService.getInstance(this);
		}
	
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Refusing to enable Bluetooth closes the screen, while enabling it retries the rfToken
		// address.
		if(requestCode==1){
			if(resultCode!=RESULT_OK){
				bluetoothService.stopService();
				finish();
			}else{
				TryConnect(ac.getLoginInfo().getRfToken());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
}

	
	/**
	 * Example with bonded devices A, B and C: the first call tries A, and each later call, on
	 * reaching the device last tried, sets isnext and tries the next one, B and then C. A call
	 * after C has been tried skips A and B, marks C, and leaves the loop with isnext still set, so
	 * the auto dialog is swapped for NoSuitDevice.
	 */
	private void testDevice(){
		boolean isnext=false;
		if(devices==null||devices.isEmpty())return;
		for(BluetoothDevice device:devices){
			if(Trydevice==null){
				Trydevice=device;
			}else if(Trydevice==device){
				isnext=true;
				continue;
			}else{
				if(!isnext)continue;
				Trydevice=device;
				isnext=false;
			}
			Log.e("device", Trydevice.toString());
			TryConnect(Trydevice.getAddress());
			break;
			
		}
		if(isnext){
			CancelDialog.dismiss();
			NoSuitDevice.show();
		}
	}
	private void TryConnect(String address){
		bluetoothService.connect(address);
	}
	private void TryFail(){
		if(Success||isFinishing())return;
		if(!isManual){
			// In automatic mode a failure tries the next bonded device.
			testDevice();
		}else{
			listView.setEnabled(true);
			AlertDialog dialog=new AlertDialog.Builder(this).setTitle("没有检测到魔法棒")
					.setMessage("选择的设备有误，请更换选择！").setPositiveButton("确定", null)
					.create();
			dialog.show();
		}
	}
	private void TrySuccess(){
		if(CancelDialog.isShowing())
			CancelDialog.dismiss();
		bluetoothService.stopService();
		bluetoothService=null;
		Intent i=new Intent();
		// In automatic mode the result carries the rfToken address, and in manual mode it carries
		// the tapped row's address.
		if(!isManual){
			i.putExtra("address", ac.getLoginInfo().getRfToken());
		}else{
			i.putExtra("address", mac);
		}
		
		setResult(RESULT_OK,i);
		finish();
	}
	private void Validate(){
		if(bluetoothService!=null){
			Log.e("Validate", "Validate");
			bluetoothService.SetUnlimit();
			// Validation gets 10 seconds. TryFail then runs and does nothing if Success was set in
			// the meantime or the screen is closing.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					TryFail();
					
				}
			}, 10000);
		}
	}

	}
