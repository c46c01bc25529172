/*
 * Holds the parameters for one BLE connection: target address, timeout, the MTU to request, and
 * lists of service/characteristic UUID pairs for reads and for notifications.
 * ConnectRequest.Builder fills it in, and ConnectImpl reads it while connecting.
 */
package com.tuya.sdk.bluetooth;

import java.util.List;
import java.util.UUID;

public class ConnectConfig {

    public String address;

    public long timeout;

    public List<UuidPair> readPairs;

    /**
     * ConnectImpl enables these in list order after the link comes up; a null list counts as
     * empty.
     */
    public List<UuidPair> notifyPairs;

    /**
     * A value of 23 makes ConnectImpl skip MTU negotiation and report 23 as the result.
     */
    public int mtu;

    public List<UuidPair> getReadPairs() {
        return readPairs;
    }
    
    public List<UuidPair> getNotifyPairs() {
        return notifyPairs;
    }

    public int getMtu() {
        return mtu;
    }

    public long getTimeout() {
        return timeout;
    }
    
    public String getAddress() {
        return address;
    }

    public ConnectConfig(String address, long timeout, List<UuidPair> readPairs, List<UuidPair> notifyPairs, int mtu) {
        this.address = address;
        this.timeout = timeout;
        // The lists are kept as the references passed in, so later changes to the caller's list
        // show up here.
        this.readPairs = readPairs;
        this.notifyPairs = notifyPairs;
        this.mtu = mtu;
    }


    public static class UuidPair {

        public UUID serviceUuid;

        public UUID characteristicUuid;

        /**
         * Defaults to true, so the two-argument constructor below leaves pairs enabled.
         */
        public boolean enabled = true;

        public UuidPair(UUID serviceUuid, UUID characteristicUuid, boolean enabled) {
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
            this.enabled = enabled;
        }

        public UuidPair(UUID serviceUuid, UUID characteristicUuid) {
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
        }
    }
}
