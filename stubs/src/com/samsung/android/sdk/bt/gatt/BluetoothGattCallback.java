// Stand-in for the Samsung BLE SDK (com.samsung.android.sdk.bt.gatt): GATT events.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothDevice;

/**
 * Each callback has an empty body, so a subclass overrides only the events it handles.
 */
public abstract class BluetoothGattCallback {
    public void onAppRegistered(int status) {}
    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {}
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {}
    public void onServicesDiscovered(BluetoothDevice device, int status) {}
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {}
    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {}
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {}
    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {}
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {}
}
