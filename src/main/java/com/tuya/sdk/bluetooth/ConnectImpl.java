/*
 * Drives one BLE connection from request to ready state. connect stores the config and device,
 * registers the request's listener and starts a reused ConnectTask with this object as its
 * callback. When the task reports onConnected, startNotify enables each configured notify pair in
 * turn, then requestMtu negotiates the MTU, then onDealSuccess reports success. Any action failure
 * disconnects the task and goes through onConnectError. The stored ConnectResponse is answered at
 * most once and then cleared, while listeners receive string states such as CONNECTED, DISCONNECT
 * and CONNECT_BREAK.
 */
package com.tuya.sdk.bluetooth;

import android.text.TextUtils;

import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectImpl implements ConnectTaskCallback {

    public static final String TAG = "tyble_ConnectImpl";

    /**
     * 23 is the default BLE ATT MTU; when the config asks for exactly this, requestMtu reports it
     * without running an MtuAction.
     */
    public final int defaultMtu = 23;

    public ConnectConfig config;

    public BleDevice device;

    public List<ConnectStatusListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Created on the first connect and then reused; each later connect calls prepare again with
     * the new config.
     */
    public ConnectTask connectTask = null;

    public ConnectResponse connectResponse;

    /**
     * Disconnects any running task, then drops every listener and the device, so the next connect
     * starts without old monitors.
     */
    public void reset(String address) {
        if (connectTask != null) {
            connectTask.disconnect();
        }
        listeners.clear();
        device = null;
    }

    /**
     * Returns 0 while no connect has ever created a task.
     */
    public int getState(String address) {
        if (connectTask != null) {
            return connectTask.getConnectState(address);
        }
        return 0;
    }

    public void connect(final ConnectRequest request, final ConnectResponse callback) {
        config = request.getConfig();
        device = request.getDevice();
        // config and device have already been replaced by the request's values before this check,
        // so the error path still leaves them changed.
        if (config == null) {
            if (callback != null) {
                callback.onError(205100, "MSG_CONN_PARAM_ERROR");
            }
            return;
        }

        // 添加全局的monitor
        addListener(request.getListener());

        // Kept so that exactly one of onDealSuccess or onConnectError answers it; both null it
        // after use.
        connectResponse = callback;
        if (connectTask == null) {
            connectTask = new ConnectTask();
        }
        // prepare must run before start so the task has the config and this callback when
        // connection events arrive.
        connectTask.prepare(config, this);
        connectTask.start();
    }

    @Override
    public void onConnected(String address) {
        // After the link comes up, notification setup starts from the first pair.
        startNotify(0);
    }

    @Override
    public void onConnectError(String address, int code, String msg) {
        L.d(TAG, "onConnectError() called with: mac = [" + address + "], code = [" + code + "], msg = [" + msg + "] connectResponse = " + connectResponse);
        if (connectResponse != null) {
            connectResponse.onError(code, msg);
            connectResponse = null;
        }
        // Listeners see CONNECT_BREAK and are then removed, so a listener must be registered again
        // on the next connect.
        notifyListeners(address, "CONNECT_BREAK");
        listeners.clear();
        device = null;
    }

    @Override
    public void onDisconnected(String address) {
        notifyListeners(address, "DISCONNECT");
    }

    /**
     * Walks the notify pairs one at a time: each success or skip recurses with index + 1, and
     * index == size moves on to MTU. For example, with 3 pairs the calls run 0, 1, 2, then 3 calls
     * requestMtu; an error at any index stops the chain.
     */
    public void startNotify(final int index) {
        L.i(TAG, "startNotify: index = " + index);
        List<ConnectConfig.UuidPair> uuidPairs = config.getNotifyPairs();
        if (uuidPairs == null) {
            uuidPairs = new ArrayList<>();
        }
        if (index < uuidPairs.size()) {
            final ConnectConfig.UuidPair uuidPair = uuidPairs.get(index);
            HashMap<String, String> characteristicServices = connectTask.getCharacteristicServices();
            // A pair is enabled only when the task's discovered map links its characteristic UUID
            // string to this same service UUID string; otherwise it is skipped without an error.
            boolean exist = characteristicServices != null && TextUtils.equals(characteristicServices.get(uuidPair.characteristicUuid.toString()), uuidPair.serviceUuid.toString());
            if (exist) {
                startNotifyAction(config.getAddress(), uuidPair, new ActionResponse<Boolean>() {
                    @Override
                    public void onError(int code, String error) {
                        onDealError(code, error);
                    }

                    @Override
                    public void onSuccess(Boolean success) {
                        startNotify(index + 1);
                    }
                });
            } else {
                startNotify(index + 1);
            }
        } else {
            requestMtu();
        }
    }

    private void onDealError(int code, String error) {
        L.d(TAG, "onDealError() called with: code = [" + code + "], msg = [" + error + "]");
        // The link is dropped before the error is reported, so listeners get CONNECT_BREAK only
        // after disconnect has been requested.
        if (connectTask != null) {
            connectTask.disconnect();
        }
        onConnectError(config.getAddress(), code, error);
    }

    private void onDealSuccess(int mtu) {
        L.d(TAG, "onDealSuccess() called with: mtu = [" + mtu + "] connectResponse = " + connectResponse);
        if (connectResponse != null) {
            connectResponse.onSuccess(config.getAddress(), mtu);
            connectResponse = null;
        }
        notifyListeners(config.getAddress(), "CONNECTED");
    }

    private void requestMtu() {
        int mtu = config.getMtu();
        // For example, mtu 247 starts an MtuAction and reports the value it returns, while mtu 23
        // reports 23 at once.
        if (mtu != defaultMtu) {
            new MtuAction(config.getAddress(), mtu, new ActionResponse<Integer>() {
                @Override
                public void onError(int code, String error) {
                    onDealError(code, error);
                }

                @Override
                public void onSuccess(Integer integer) {
                    onDealSuccess(integer);
                }
            }).startAction();
        } else {
            onDealSuccess(defaultMtu);
        }
    }

    public void startNotifyAction(String address, ConnectConfig.UuidPair uuidPair, ActionResponse<Boolean> callback) {
        new NotifyAction(address, device, uuidPair, callback).startAction();
    }

    /**
     * Null listeners and duplicates are ignored, so each listener is notified once per state.
     */
    public void addListener(ConnectStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The copy-on-write list lets a callback add or remove listeners while this loop is running.
     */
    public void notifyListeners(String address, String state) {
        for (ConnectStatusListener monitor : listeners) {
            monitor.onStatusChanged(address, state);
        }
    }

    public void removeListener(ConnectStatusListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
}
