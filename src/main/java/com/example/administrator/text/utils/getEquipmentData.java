/*
 * Gives one shared reader of the current Wi-Fi connection. Each getter asks WifiManager again, so
 * values reflect the connection at the moment of the call.
 */
package com.example.administrator.text.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Reads the device's current Wi-Fi connection: network name, IPv4 address, the access point's
 * MAC (BSSID) and the phone's own Wi-Fi MAC.
 */
public class getEquipmentData {
    private static getEquipmentData mGetEquipmentData;
    private Context mContext;

    private getEquipmentData(Context context) {
        // Keeps the application context, so the shared instance does not hold on to the activity
        // that created it.
        this.mContext = context.getApplicationContext();
    }

    public static getEquipmentData newInstance(Context context) {
        // The first caller's context is kept; contexts passed on later calls are ignored.
        if (mGetEquipmentData == null) {
            synchronized (getEquipmentData.class) {
                if (mGetEquipmentData == null) {
                    mGetEquipmentData = new getEquipmentData(context);
                }
            }
        }
        return mGetEquipmentData;
    }

    private WifiInfo getWifiInfo() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    /**
     * The SSID without the quotes Android puts around it.
     */
    public String getWIFIName() {
        // A name reported as "home", with its quotes, comes back as home.
        return getWifiInfo().getSSID().replace("\"", "");
    }

    /**
     * The Wi-Fi IPv4 address, dotted. WifiInfo gives it as an int with the first byte lowest.
     */
    public String getI_IP() {
        int ip = getWifiInfo().getIpAddress();
        // With ip = 0x0101A8C0 the low byte C0 comes first, giving 192.168.1.1.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    public String getWiFiMac() {
        return getWifiInfo().getBSSID();
    }

    public String getIMAC() {
        return getWifiInfo().getMacAddress();
    }
}
