package com.norteza.homebridge.teacher.bluetooth.le;

import android.bluetooth.BluetoothAdapter;

/** Requests a BLE backend takes from the app. */
public interface IBle {
	BluetoothAdapter getAdapter();
	boolean requestConnect(String address);
	boolean requestReadCharacteristic(String address, BleGattCharacteristic characteristic);
	boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic);
	boolean requestStopNotification(String address, BleGattCharacteristic characteristic);
	boolean requestIndication(String address, BleGattCharacteristic characteristic);
	boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remarks);
}
