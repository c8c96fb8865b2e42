// Stand-in for the Samsung BLE SDK (com.samsung.android.sdk.bt.gatt): no Samsung stack, so no proxy is ever given.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

public class BluetoothGattAdapter {
    public static boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) { return false; }
}
