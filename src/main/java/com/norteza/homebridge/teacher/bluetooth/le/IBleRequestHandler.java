package com.norteza.homebridge.teacher.bluetooth.le;

/** The GATT operations that carry out the requests of IBle. */
public interface IBleRequestHandler {
	boolean connect(String address);
	boolean readCharacteristic(String address, BleGattCharacteristic characteristic);
	boolean characteristicNotification(String address, BleGattCharacteristic characteristic);
	boolean writeCharacteristic(String address, BleGattCharacteristic characteristic);
}
