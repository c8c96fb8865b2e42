package com.norteza.homebridge.teacher.bluetooth.le;

import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

/** A GATT service of the Samsung backend. */
public class BleGattService {
	private final BluetoothGattService gattServiceS;

	public BleGattService(BluetoothGattService service) {
		gattServiceS = service;
	}
}
