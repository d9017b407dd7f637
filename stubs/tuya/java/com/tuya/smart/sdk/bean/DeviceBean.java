package com.tuya.smart.sdk.bean;

/** Stand-in for the Tuya SDK (stubs/): a paired device. */
public class DeviceBean {
    public String devId;

    public DeviceBean(String devId) {
        this.devId = devId;
    }
}
