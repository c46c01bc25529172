// A plain stand-in for the smart-lock cloud SDK's home bean: a home and the devices paired into it.
package com.tuya.smart.home.sdk.bean;

import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

public class HomeBean {
    private final long homeId;
    private final String name;
    private final List<DeviceBean> deviceList;

    public HomeBean(long homeId, String name, List<DeviceBean> deviceList) {
        this.homeId = homeId;
        this.name = name;
        this.deviceList = deviceList;
    }

    public long getHomeId() {
        return homeId;
    }

    public String getName() {
        return name;
    }

    public List<DeviceBean> getDeviceList() {
        return deviceList;
    }
}
