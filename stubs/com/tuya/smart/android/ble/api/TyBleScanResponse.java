// A plain stand-in for the smart-lock BLE SDK's scan callback.
package com.tuya.smart.android.ble.api;

public interface TyBleScanResponse {
    void onResult(ScanDeviceBean scanDeviceBean);
}
