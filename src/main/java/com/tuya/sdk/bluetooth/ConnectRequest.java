/*
 * Carries a validated connection setup to ConnectImpl.connect: the ConnectConfig, the BleDevice
 * and an optional status listener. Builder collects these values, checks address, timeout and MTU
 * in build, and packs the connection values into a ConnectConfig.
 */
package com.tuya.sdk.bluetooth;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ConnectRequest {

    public ConnectConfig config;

    public ConnectStatusListener listener;

    public BleDevice device;

    public ConnectStatusListener getListener() {
        return listener;
    }

    public ConnectConfig getConfig() {
        return config;
    }

    public BleDevice getDevice() {
        return device;
    }

    public static class Builder {

        /**
         * 30 seconds by default, which is inside the range build accepts.
         */
        public long timeout = 30 * 1000;

        public String address;

        public int mtu = 23;

        public List<ConnectConfig.UuidPair> readPairs = new ArrayList<>();

        public List<ConnectConfig.UuidPair> notifyPairs = new ArrayList<>();

        public BleDevice device;

        public ConnectStatusListener listener;

        /**
         * Pairs are appended, and that order is the order in which ConnectImpl enables
         * notifications.
         */
        public Builder addNotifyPair(ConnectConfig.UuidPair pair) {
            notifyPairs.add(pair);
            return this;
        }

        public Builder addReadPair(ConnectConfig.UuidPair pair) {
            readPairs.add(pair);
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setDevice(BleDevice device) {
            this.device = device;
            return this;
        }

        public Builder setListener(ConnectStatusListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setMtu(int mtu) {
            this.mtu = mtu;
            return this;
        }

        public ConnectRequest build() {
            if (TextUtils.isEmpty(address)) {
                throw new IllegalArgumentException("address is null");
            }
            // Bounds are inclusive: 5000 and 100000 pass, while 4999 or 100001 throw.
            if (timeout < 5000 || timeout > 100 * 1000) {
                throw new IllegalArgumentException("timeout range [5000-100000]");
            }
            // Only values below 23 are rejected here; 23 itself makes ConnectImpl skip MTU
            // negotiation.
            if (mtu < 23) {
                throw new IllegalArgumentException("mtu range [23-517]");
            }


            ConnectRequest request = new ConnectRequest();
            // The builder's own list objects are handed to the config, not copies.
            request.config = new ConnectConfig(address, timeout, readPairs, notifyPairs, mtu);
            request.device = this.device;
            request.listener = listener;
            return request;
        }
    }
}
