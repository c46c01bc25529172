// A plain stand-in for the smart-lock SDK's Bluetooth connection listener.
package com.tuya.smart.optimus.lock.api.callback;

public interface ConnectListener {
    void onStatusChanged(boolean online);
}
