// A plain stand-in for the smart-lock BLE SDK's pairing callback.
package com.tuya.smart.android.ble.api;

import com.tuya.smart.sdk.bean.DeviceBean;

public interface ITuyaBleConfigListener {
    void onSuccess(DeviceBean bean);

    void onFail(String code, String msg, Object handle);
}
