// A plain stand-in for the smart-lock BLE SDK's scan result: a device heard advertising.
package com.tuya.smart.android.ble.api;

public class ScanDeviceBean {
    private final String uuid;
    private final String productId;
    private final String mac;

    public ScanDeviceBean(String uuid, String productId, String mac) {
        this.uuid = uuid;
        this.productId = productId;
        this.mac = mac;
    }

    public String getUuid() {
        return uuid;
    }

    public String getProductId() {
        return productId;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public String toString() {
        return "ScanDeviceBean{uuid=" + uuid + ", productId=" + productId + ", mac=" + mac + "}";
    }
}
