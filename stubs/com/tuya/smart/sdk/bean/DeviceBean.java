// A plain stand-in for the smart-lock cloud SDK's device bean: a device paired into a home.
package com.tuya.smart.sdk.bean;

public class DeviceBean {
    private final String devId;
    private final String uuid;
    private final String name;

    public DeviceBean(String devId, String uuid, String name) {
        this.devId = devId;
        this.uuid = uuid;
        this.name = name;
    }

    public String getDevId() {
        return devId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
