package com.norteza.homebridge.teacher.bluetooth.le;

import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;

/** A GATT characteristic of the Samsung backend. */
public class BleGattCharacteristic {
	private final BluetoothGattCharacteristic gattCharacteristicS;

	public BleGattCharacteristic(BluetoothGattCharacteristic characteristic) {
		gattCharacteristicS = characteristic;
	}

	public BluetoothGattCharacteristic getGattCharacteristicS() {
		return gattCharacteristicS;
	}
}
