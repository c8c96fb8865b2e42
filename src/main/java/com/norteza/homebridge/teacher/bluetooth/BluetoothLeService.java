package com.norteza.homebridge.teacher.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Event sink of the Samsung BLE backend (le/SamsungBle): hands its events to the BluetoothService,
 * whose frames and callbacks they share.
 */
public class BluetoothLeService {
	private final Context context;
	private final BluetoothService service;

	public BluetoothLeService(Context context) {
		this.context = context;
		service = BluetoothService.getInstance(context);
	}

	public Context getContext() {
		return context;
	}

	public void bleConnectionStateChange(int status, int newState, BluetoothDevice device) {
		service.setState(newState == BluetoothProfile.STATE_CONNECTED ? 2
				: newState == BluetoothProfile.STATE_CONNECTING ? 1 : 0);
	}

	public void bleGattDisConnected(String address) {
		service.setState(0);
	}

	public void bleLeScan(BluetoothDevice device, int rssi) {
		service.found(device, rssi);
	}

	public void bleServicesDiscovered(int status) {
		service.setState(2);
	}

	public void bleCharacteristicWrite(int status, byte[] value) {
		service.post(BluetoothService.WRITTEN, value, null);
	}

	public void bleCharacteristicRead(int status, byte[] value) {
		service.receive(value);
	}

	public void bleCharacteristicChange(byte[] value) {
		service.receive(value);
	}
}
