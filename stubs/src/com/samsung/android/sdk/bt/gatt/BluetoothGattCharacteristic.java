// Stand-in for the Samsung BLE SDK (com.samsung.android.sdk.bt.gatt): a characteristic, empty here.
package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

public class BluetoothGattCharacteristic {
    public byte[] getValue() { return new byte[0]; }
    public BluetoothGattDescriptor getDescriptor(UUID uuid) { return null; }
}
