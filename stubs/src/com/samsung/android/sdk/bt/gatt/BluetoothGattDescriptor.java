// Stand-in for the Samsung BLE SDK (com.samsung.android.sdk.bt.gatt): a descriptor and the values of a client configuration.
package com.samsung.android.sdk.bt.gatt;

public class BluetoothGattDescriptor {
    public static final byte[] ENABLE_NOTIFICATION_VALUE = {0x01, 0x00};
    public static final byte[] DISABLE_NOTIFICATION_VALUE = {0x00, 0x00};

    public boolean setValue(byte[] value) { return true; }
}
