// A plain stand-in for the smart-lock SDK's Bluetooth lock handle.
package com.tuya.smart.optimus.lock.api;

import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.optimus.lock.api.bean.Record;
import com.tuya.smart.optimus.lock.api.callback.ConnectListener;
import com.tuya.smart.sdk.optimus.lock.bean.ble.BLELockUser;

import java.util.List;

public interface ITuyaBleLock {
    void connect(ConnectListener listener);

    boolean isBLEConnected();

    void getLockUsers(ITuyaResultCallback<List<BLELockUser>> callback);

    void unlock(String lockUserId);

    void getDynamicPassword(ITuyaResultCallback<String> callback);

    void getUnlockRecords(int offset, int limit, ITuyaResultCallback<Record> callback);
}
