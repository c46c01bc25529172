/*
 * Enables notifications on one characteristic through BleClient and reports the outcome once
 * through its callback. It uses the handler inherited from BleAction: message 101 reports failure,
 * and message 102 reports success 300 ms after BleClient returns code 0. The callback is set to
 * null after the first report, so any later message or result does nothing.
 */
package com.tuya.sdk.bluetooth;

import android.os.Message;

public class NotifyAction extends BleAction {

    public static final String TAG = "tyble_BleNotifyAction";

    public BleDevice device;

    public String address;

    public ConnectConfig.UuidPair pair;
    
    public ActionResponse<Boolean> callback;
    
    public NotifyAction(String address, BleDevice device, ConnectConfig.UuidPair pair, ActionResponse<Boolean> callback) {
        this.address = address;
        this.pair = pair;
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void startAction() {
        // 101 fires as a timeout if the notify result does not arrive in time
        handler.sendEmptyMessageDelayed(101, 10000L);
        BleLog.log(TAG, "startAction: ");
        BleClient.getInstance().startNotify(device, address, pair.serviceUuid, pair
                .characteristicUuid,
                new BleNotifyCallback() {

                    @Override
                    public void onNotifyResult(int code) {
                        BleLog.log(TAG, "onBleNotifyCallback: code = "
                                + code + ", actionResponse= " + callback);
                        // Clearing every pending message cancels the 10-second timeout before a
                        // result is acted on.
                        handler.removeCallbacksAndMessages(null);
                        // A non-zero code reports the error right away, without going through the
                        // handler.
                        if (code == 0) {
                            handler.sendEmptyMessageDelayed(102, 300L);
                        } else if (callback != null) {
                            callback.onError(205104, "MSG_NOTIFY_ERROR_NOTIFY");
                            callback = null;
                        }
                    }
                });
    }

    @Override
    public void release() {
        // Clearing the callback here means a pending 101 or 102 message will no longer report
        // anything.
        callback = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // notify failed or timed out
            case 101:
                if (callback != null) {
                    callback.onError(205104, "MSG_NOTIFY_ERROR_NOTIFY");
                    callback = null;
                }
                break;

            // notify enabled
            case 102:
                if (callback != null) {
                    callback.onSuccess(true);
                    callback = null;
                }
                break;
        }
        // Defers to BleAction after handling, so any base-class handling of these messages still
        // runs.
        return super.handleMessage(msg);
    }
}
