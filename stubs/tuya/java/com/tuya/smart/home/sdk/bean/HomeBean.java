package com.tuya.smart.home.sdk.bean;

import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Tuya SDK (stubs/): a home and its devices. */
public class HomeBean {
    private final long mHomeId;
    private final List<DeviceBean> mDeviceList = new ArrayList<>();

    public HomeBean(long homeId) {
        mHomeId = homeId;
    }

    public long getHomeId() {
        return mHomeId;
    }

    public List<DeviceBean> getDeviceList() {
        return mDeviceList;
    }
}
