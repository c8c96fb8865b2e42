// Stand-in for the Samsung BLE SDK (com.samsung.android.sdk.bt.gatt): there is no Samsung stack, so nothing happens.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothGatt {
    public void startScan() {}
    public void stopScan() {}
    public void cancelConnection(BluetoothDevice device) {}
    /**
     * This always returns false, so no connection starts and no connection-state callback follows;
     * the Samsung SDK returns true once it accepts the request.
     */
    public boolean connect(BluetoothDevice device, boolean autoConnect) { return false; }
    public boolean discoverServices(BluetoothDevice device) { return false; }
    public List<BluetoothGattService> getServices(BluetoothDevice device) { return new ArrayList<BluetoothGattService>(); }
    public BluetoothGattService getService(BluetoothDevice device, UUID uuid) { return null; }
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) { return false; }
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) { return false; }
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) { return false; }
    public boolean readDescriptor(BluetoothGattDescriptor descriptor) { return false; }
    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) { return false; }
    public boolean registerApp(BluetoothGattCallback callback) { return false; }
}
