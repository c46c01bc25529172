// A plain stand-in for the smart-lock BLE SDK's scan types.
package com.tuya.smart.android.ble.api;

public enum ScanType {
    /** Devices that pair on their own over BLE, such as the lock. */
    SINGLE
}
