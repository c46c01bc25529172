// A plain stand-in for the smart-lock cloud SDK's product-info bean: what a scanned device is.
package com.tuya.smart.home.sdk.bean;

public class ConfigProductInfoBean {
    private final String name;
    private final String icon;

    public ConfigProductInfoBean(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
