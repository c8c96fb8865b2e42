// Stand-in for the Samsung BLE SDK (com.samsung.android.sdk.bt.gatt): a descriptor (type only).
package com.samsung.android.sdk.bt.gatt;

public class BluetoothGattDescriptor {}
