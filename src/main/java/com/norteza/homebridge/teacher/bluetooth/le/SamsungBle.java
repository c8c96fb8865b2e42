/*
 * Adapts the SDK's BluetoothGatt proxy to the IBle and IBleRequestHandler interfaces used by
 * BluetoothLeService. The constructor asks for the GATT profile proxy. When
 * mProfileServiceListener receives it, the proxy is stored in mBluetoothGatt and registered with
 * mGattCallbacks, and only then can scans, connections, discovery, reads and writes go through it.
 * Results come back asynchronously in mGattCallbacks, which forwards them to the owning service.
 * Apart from startScan and stopScan, the methods that talk to a device use mBluetoothGatt and
 * mBtAdapter without null checks, so the proxy must be connected before they are called.
 */
package com.norteza.homebridge.teacher.bluetooth.le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.norteza.homebridge.teacher.bluetooth.BluetoothLeService;
import com.norteza.homebridge.teacher.bluetooth.BluetoothService;
import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SamsungBle implements IBle, IBleRequestHandler{
	/**
	 * Null when the device has no Bluetooth adapter; the constructor then never requests the
	 * proxy, so mBluetoothGatt stays null.
	 */
	private BluetoothAdapter mBtAdapter;
	/**
	 * Written only by mProfileServiceListener: set when the GATT proxy connects and reset to null
	 * when it disconnects.
	 */
	private BluetoothGatt mBluetoothGatt;
	private BluetoothLeService mService;
	/**
	 * True between a successful startScan and the matching stopScan, so repeated calls neither
	 * restart nor re-stop the scan.
	 */
	private boolean mScanning;
	public SamsungBle( BluetoothLeService service ){
		mService = service;
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if( null != mBtAdapter ){
			// The proxy arrives later through the listener, so right after construction
			// mBluetoothGatt is still null.
			BluetoothGattAdapter.getProfileProxy( mService.getContext()
					, mProfileServiceListener, BluetoothProfile.GATT );		
		}
	}
	public String getBTAdapterMacAddr(){		
		return null;
	}
	public void startScan(){
		if( !mScanning ){
			// With no proxy yet the flag stays false, so a later call can try again once the proxy
			// has connected.
			if( null == mBluetoothGatt ){
				mScanning = false;
			}else{
				mScanning = true;
				mBluetoothGatt.startScan();
			}
		}
	}
	public void stopScan(){
		if( mScanning ){
			// If the proxy was lost, nothing is stopped and mScanning stays true, so startScan
			// does nothing until a stopScan succeeds.
			if( null == mBluetoothGatt ){
				
			}else{
				mScanning = false;
				mBluetoothGatt.stopScan();
			}
			
		}
		
	}
	public boolean adapterEnabled(){
		return mBtAdapter!=null?mBtAdapter.isEnabled():false;
	}
	public void disconnect( String address ){
		BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
		mBluetoothGatt.cancelConnection(device);
	}
	public boolean discoverServices( String address ){		
		return mBluetoothGatt.discoverServices(mBtAdapter.getRemoteDevice(address));
	}
	/**
	 * Wraps each service the proxy reports for the device in a BleGattService, keeping the proxy's
	 * order.
	 */
	public ArrayList<BleGattService> getServices( String address ){
		ArrayList<BleGattService> bleGattServices = new ArrayList<BleGattService>();			
		BluetoothDevice device = mBtAdapter.getRemoteDevice( address );
		List<BluetoothGattService> gattServiceList = mBluetoothGatt.getServices(device);
		for( BluetoothGattService bluetoothGattService:gattServiceList ){
			bleGattServices.add( new BleGattService( bluetoothGattService )  );
		}
		return bleGattServices;		
	}
	public BleGattService getService( String device_address,UUID uuid ){
		BluetoothGattService serv = mBluetoothGatt.getService( mBtAdapter.getRemoteDevice( device_address )
				, uuid );
		
		// Null when the device has no service with this UUID.
		return null==serv?null:new BleGattService( serv );
	}

	/**
	 * The request methods delegate to the plain operations. For reads, writes and notifications
	 * the address is not used, because the wrapped characteristic already names the target.
	 */
	@Override
	public boolean requestConnect(String device_address) {
		return connect( device_address );
	}
	@Override
	public boolean requestReadCharacteristic(String device_address,
			BleGattCharacteristic characteristic) {
		return readCharacteristic( device_address, characteristic );
	}
	@Override
	public boolean requestCharacteristicNotification(String device_address,
			BleGattCharacteristic characteristic) {
		return characteristicNotification( device_address, characteristic );
	}
	@Override
	public boolean requestStopNotification(String device_address,
			BleGattCharacteristic notify_characteristic) {
		// Disabling skips the descriptor read that enabling uses. The local disable must succeed
		// and a CCC descriptor must exist; then the disable value is written at once and the
		// result of that write is returned.
		BluetoothGattCharacteristic gattCharacteristic = notify_characteristic.getGattCharacteristicS();
		BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor( BluetoothService.DESC_CCC);
		if( mBluetoothGatt.setCharacteristicNotification(gattCharacteristic,false ) && null != descriptor ){
			descriptor.setValue( BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE );
			return mBluetoothGatt.writeDescriptor( descriptor );
		}
		return false;
	}
	@Override
	public boolean requestIndication(String device_address,
			BleGattCharacteristic characteristic) {
		// Indications take the notification path, so the CCC descriptor receives
		// ENABLE_NOTIFICATION_VALUE.
		return characteristicNotification( device_address, characteristic );
	}
	@Override
	public boolean requestWriteCharacteristic(String device_address,
			BleGattCharacteristic characteristic, String remarks) {
		// remarks is ignored.
		return writeCharacteristic( device_address, characteristic );
	}
	
	@Override
	public BluetoothAdapter getAdapter() {
		
		return mBtAdapter;
	}
	@Override
	public boolean connect(String device_address) {
		BluetoothDevice device = mBtAdapter.getRemoteDevice( device_address);
		return mBluetoothGatt.connect(device ,false );
	}
	@Override
	public boolean readCharacteristic(String device_address,
			BleGattCharacteristic characteristic) {
		// Only starts the read; the value reaches mService through onCharacteristicRead.
		return mBluetoothGatt.readCharacteristic( characteristic.getGattCharacteristicS() );
	}
	/**
	 * Enabling is a two-step asynchronous chain. First the local enable and a read of the CCC
	 * descriptor happen here, then onDescriptorRead writes the enable value to it. Returns false if
	 * the local enable fails or the characteristic has no CCC descriptor.
	 */
	@Override
	public boolean characteristicNotification(String device_address,
			BleGattCharacteristic characteristic) {
		BluetoothGattCharacteristic gattCharacteristic = characteristic.getGattCharacteristicS();
		if( mBluetoothGatt.setCharacteristicNotification(gattCharacteristic,true ) ){
			BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor( BluetoothService.DESC_CCC);
			if( null != descriptor){
				return mBluetoothGatt.readDescriptor(descriptor );
			}
		}
		return false;		
	}
	@Override
	public boolean writeCharacteristic(String device_address,
			BleGattCharacteristic characteristic) {
		// Sends the value already set on the wrapped characteristic; the outcome reaches mService
		// through onCharacteristicWrite.
		return mBluetoothGatt.writeCharacteristic( characteristic.getGattCharacteristicS() );
	}
	
	private final BluetoothProfile.ServiceListener mProfileServiceListener = 
			new BluetoothProfile.ServiceListener() {

		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			// Registering mGattCallbacks here routes every later scan, connection and GATT result
			// back to this class.
			mBluetoothGatt =(BluetoothGatt) proxy;
			mBluetoothGatt.registerApp(mGattCallbacks);
		}

		@Override
		public void onServiceDisconnected(int profile) {
			// From here on startScan does nothing and onConnectionStateChange stops forwarding.
			mBluetoothGatt = null;
			
		}
		
	};
	/**
	 * Forwards status and raw values to mService; descriptor callbacks and app registration are
	 * not forwarded.
	 */
	private final BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {
		
		@Override
		public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
			Log.e("samsung", "onDescriptorWrite");
			
		}
		
		// Runs for every descriptor read, whatever its status, so any readDescriptor issued
		// through this proxy ends with the enable value being written.
		@Override
		public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {
			Log.e("samsung", "onDescriptorRead");
			// Second step of characteristicNotification: the descriptor just read is written back
			// to the device with notifications enabled.
			descriptor.setValue( BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE );
			mBluetoothGatt.writeDescriptor(descriptor);			
		}
		
		@Override
		public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
			Log.e("samsung", "onCharacteristicWrite");
			mService.bleCharacteristicWrite( status, characteristic.getValue() );
			
		}
		
		@Override
		public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
			Log.e("samsung", "onCharacteristicRead");
			mService.bleCharacteristicRead(status, characteristic.getValue());
		}

		@Override
		public void onAppRegistered(int status) {
			
			
		}

		@Override
		public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// The scan record is dropped; only the device and the signal strength are forwarded.
			mService.bleLeScan(device, rssi);
		}
		@Override
		public void onCharacteristicChanged( BluetoothGattCharacteristic characteristic ){
			Log.e("samsung", "onCharacteristicChanged");
			mService.bleCharacteristicChange( characteristic.getValue());
		}
		@Override
		public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
			// Drops state changes that arrive after the proxy has gone.
			if( null != mBluetoothGatt ){
				mService.bleConnectionStateChange( status, newState, device );
			}
		}
		@Override
		public void onServicesDiscovered( BluetoothDevice device, int status ){		
			String device_address = device.getAddress();
			// Status 0 counts as success, so bleServicesDiscovered only ever receives 0; any other
			// status disconnects the device and reports it as disconnected.
			if( 0!=status ){
				//断开
				disconnect( device_address );
				mService.bleGattDisConnected( device_address );
			}else{
				mService.bleServicesDiscovered( status );
			}
		}
	};


}
