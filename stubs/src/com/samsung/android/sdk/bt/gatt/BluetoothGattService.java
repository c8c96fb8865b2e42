// Stand-in for the Samsung BLE SDK (com.samsung.android.sdk.bt.gatt): a service (type only).
package com.samsung.android.sdk.bt.gatt;

public class BluetoothGattService {}
