/*
 * Turns connectivity broadcasts into EventBus messages, each a new JSONObject whose type is
 * "networkChange" with no detail about which network changed. Below Lollipop it reads the wifi and
 * mobile NetworkInfo and posts exactly once per broadcast. From Lollipop on it checks every
 * network and posts once for each network in the CONNECTED state.
 */
package com.example.administrator.text.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkstateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager connMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetworkInfo = connMgr
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobNetworkInfo = connMgr
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // A device without a mobile (or wifi) radio has no info for that type.
                NetworkInfo.State mobile = mobNetworkInfo == null ? NetworkInfo.State.UNKNOWN : mobNetworkInfo.getState();
                boolean wifiConnected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
                boolean mobConnected = mobNetworkInfo != null && mobNetworkInfo.isConnected();
                // All four wifi/mobile combinations call postEvent, including both disconnected,
                // so subscribers learn only that connectivity changed and must query the state
                // themselves.
                if (wifiConnected
                        && mobConnected) {
                    postEvent();
                } else if (wifiConnected
                        && !mobConnected) {
                    postEvent();
                } else if (!wifiConnected
                        && mobConnected) {
                    postEvent();
                } else {
                    postEvent();
                }
            } else {//Android 5.0及以上
                // 获取设备上所有网络
                System.out.println("API level 大于21");
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network[] networks = connectivityManager.getAllNetworks();
                boolean connected = false;
                // An empty network array posts no event on this path; connected is reassigned for
                // each network, so after the loop it holds only the last network's state.
                for (int i = 0; i < networks.length; i++) {
                    // 获取ConnectivityManager对象对应的NetworkInfo对象
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networks[i]);
                    if (networkInfo != null) {
                        connected = networkInfo.getState() == NetworkInfo.State.CONNECTED;
                        // Each connected network posts separately, so wifi and mobile both up give
                        // two events for one broadcast.
                        if (connected) {
                            postEvent();
                        }
                        LogUtil.eE("",
                                "..........6.........." + connected);
                    }
                }

            }
        }

    }

    /**
     * If put throws, the stack trace is printed and no event is posted.
     */
    private void postEvent() {
        JSONObject object = new JSONObject();
        try {
            object.put("type", "networkChange");
            EventBus.getDefault().post(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
