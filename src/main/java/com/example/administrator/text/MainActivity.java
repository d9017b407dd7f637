/*
 * Hosts the APICloud HTML5 page and bridges it to native features. The page sends JSON through the
 * AppReceiveMessage listener, and its integer type selects a permission check, a network report, a
 * ping or a Tuya account action. Results go back to the page through sendEventToHtml5 under named
 * events. Other components post JSONObject events over EventBus, which are forwarded to the page
 * in the same way. Permission answers arrive in onRequestPermissionsResult, are told apart by the
 * three request codes, and trigger the matching report.
 */
package com.example.administrator.text;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.widget.Toast;

import com.example.administrator.text.utils.LogUtil;
import com.example.administrator.text.utils.NewFiH5Utils;
import com.example.administrator.text.utils.TextEditTextView;
import com.example.administrator.text.utils.TuyaHomeSdkUtil;
import com.example.administrator.text.utils.getEquipmentData;
import com.uzmap.pkg.openapi.ExternalActivity;
import com.uzmap.pkg.openapi.Html5EventListener;
import com.uzmap.pkg.openapi.WebViewProvider;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ExternalActivity {
    /**
     * Tag used for this activity's log lines.
     */
    private static final String App3C = "app3c";
    /**
     * Created in init; its only listener logs when the soft keyboard hides.
     */
    TextEditTextView mCustomized_edit;
    /**
     * runtime permission start.
     ************************************************************* **********
     */
    // MY_PERMISSIONS_REQUEST_CALL_CAMERA相机权限获取
    private static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 0x01;
    // MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE外部存储
    private static final int MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 0x02;
    // MY_PERMISSIONS_REQUEST_LOCATION位置
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 0x03;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init registers with EventBus and adds the page listener; onDestroy undoes the EventBus
        // registration.
        init();
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weeks.
        // For example, Wednesday is 4 and maps to index 3. The result is only printed.
        Calendar cal = Calendar.getInstance();
        //这就是 获取周几的一种方式
        String week = weeks[cal.get(Calendar.DAY_OF_WEEK) - 1];
        System.out.println("今天是" + week);
        System.out.println("今天是.." + cal.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * Initialize.
     **/
    private void init() {
        /**
         * Event listener Registration.
         */
        EventBus.getDefault().register(this);
        getAddHtml5EventListener();
        /**
         * SurfaceView start.
         */
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mCustomized_edit = new TextEditTextView(this);
        mCustomized_edit.setOnKeyBoardHideListener(new TextEditTextView.OnKeyBoardHideListener() {
            @Override
            public void onKeyHide(int currentVisibleHeight, KeyEvent event) {
                LogUtil.eE(App3C, "....键盘隐藏....");


            }

        });
    }

    /*****
     * start
     ************************************************/
    /**
     * apiclou获取原生数据监听事件
     * Obtain native data listening event
     */
    private void getAddHtml5EventListener() {
        // The payload's toString must be a JSON object with an integer "type". Types not listed in
        // the switch are ignored.
        this.addHtml5EventListener(new Html5EventListener("AppReceiveMessage") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object o) {
                try {
                    LogUtil.eE(App3C, "....apiloud发来的消息...." + o.toString());
                    // A missing or non-numeric type, a missing field, or a JSONException thrown by
                    // any helper called below is caught here; it is only printed and the message
                    // is dropped.
                    JSONObject jsonObject = new JSONObject(o.toString());
                    switch (jsonObject.getInt("type")) {
                        //发送网络位置信息
                        case 1:
                            // Type 1 does two things: it first sends network details, then runs
                            // the storage and camera check, so the page may also receive
                            // popView_EventListener.
                            sendOutInitDataAPICloud();
                            isGrantExternalRW();
                            break;
                        //打开摄像头授权
                        case 3:
                            authorizationCamera();
                            break;
                        //获取相册权限
                        case 6:
                            isGrantExternalRW();
                            break;
                        //关闭原生页面
                        case 2:
                            // Sends the whole task to the background instead of finishing the
                            // activity.
                            moveTaskToBack(true);
                            break;
                        //用户APP里的点击开关
                        case 4:
                            // Requires both "ip" and "pingType"; getString and getInt throw if
                            // either is missing.
                            getPing(jsonObject.getString("ip"), jsonObject.getInt("pingType"));
                            break;
                        //热点信息
                        case 5:
                            wifiData();
                            break;
                        //获取位置权限
                        case 7:
                            authorizationLocation();
                            break;
                        //涂鸦设备绑定
                        case 8:
                            // All four fields must be present in the message, even if some of them
                            // are empty.
                            equipmentWiFi(jsonObject.getString("uId"), jsonObject.getString("phone"), jsonObject.getString("ssid"), jsonObject.getString("password"));
                            break;
                        //删除涂鸦设备
                        case 9:
                            removeDevice(jsonObject.getString("devId"), jsonObject.getString("uId"), jsonObject.getString("phone"));
                            break;
                        //涂鸦退出账号
                        case 10:
                            signOutLogin();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 给html5发送网络信息
     */
    private void sendOutInitDataAPICloud() throws JSONException {
        // Sends the Wi-Fi name, IP, access point MAC and phone MAC under appApicloudData with type
        // networkChange. It runs for page type 1 and for EventBus networkChange events.
        JSONObject obj = new JSONObject();
        obj.put("type", "networkChange");
        obj.put("wifiName", getEquipmentData.newInstance(this).getWIFIName());
        obj.put("wifiIp", getEquipmentData.newInstance(this).getI_IP());
        obj.put("apMac", getEquipmentData.newInstance(this).getWiFiMac());
        obj.put("phoneMac", getEquipmentData.newInstance(this).getIMAC());
        sendEventToHtml5("appApicloudData", obj);
    }

    /**
     * 给html5发送网络信息
     */
    private void wifiData() throws JSONException {
        // Same as sendOutInitDataAPICloud, but the type is networkChange1 and phoneMac is left
        // out. It runs for page type 5 and after a granted camera request.
        LogUtil.eE(App3C, "....apiloud发来的消息.1...");
        JSONObject obj = new JSONObject();
        obj.put("type", "networkChange1");
        obj.put("wifiName", getEquipmentData.newInstance(this).getWIFIName());
        obj.put("wifiIp", getEquipmentData.newInstance(this).getI_IP());
        obj.put("apMac", getEquipmentData.newInstance(this).getWiFiMac());
        sendEventToHtml5("appApicloudData", obj);
    }

    /**
     * EventBus 解耦接受推送过来的数据
     * network、JPush pass-through message
     * change network data
     * APICloud page End Back
     */
    @Subscribe
    public void onEventMainThread(JSONObject jsonObject) throws JSONException {
        // A null event is ignored. A non-null event without "type" makes get throw a JSONException
        // out of this subscriber. Type values other than the four checked here do nothing.
        if (jsonObject != null) {
            LogUtil.eE("", "....onEventMainThread...." + jsonObject);
            //Change network data
            if (jsonObject.get("type").equals("networkChange")) {
                sendOutInitDataAPICloud();
            } else if (jsonObject.get("type").equals("weChatPay")) {
                //Mobile phone payment status
                JSONObject obj = new JSONObject();
                // For weChatPay, only a fresh object holding the type is sent, so fields of the
                // incoming event are dropped. weSign and tuyaSatae forward the incoming object
                // unchanged.
                obj.put("type", "weChatPay");
                sendEventToHtml5("payChoose_EventListener", obj);
            } else if (jsonObject.get("type").equals("weSign")) {
                //WeChat logon status
                sendEventToHtml5("weSign_EventListener", jsonObject);
            } else if (jsonObject.get("type").equals("tuyaSatae")) {
                //Login Tuya
                sendEventToHtml5("netThingH5Native_EventL", jsonObject);
            }
        }
    }

    /**
     * Unsubscribe
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init. EventBus holds its subscribers, so without this
        // call the destroyed activity would stay referenced and keep receiving events.
        EventBus.getDefault().unregister(this);

    }

    /**
     * The user's APP clicks on the switch to monitor changes in the network
     */
    private void getPing(String ip, int pingType) throws JSONException {
        // A state of 0 is reported as pingState 1, and any other value as 0. For example, state 0
        // with pingType 2 sends {"pingState":1,"pingType":2}.
        int state = NewFiH5Utils.newInstance(this).getPing(ip);
        JSONObject object = new JSONObject();
        if (state == 0) {
            object.put("pingState", 1);
        } else {
            object.put("pingState", 0);
        }
        object.put("pingType", pingType);
        sendEventToHtml5("ping_EventListener", object);
    }

    /**
     * 涂鸦注册账号
     * Register the tuya account
     */
    private void equipmentWiFi(String uId, String phone, String ssid, String password) {
        // The call is skipped only when all four strings are empty; a single non-empty one is
        // enough to register.
        if (!uId.equals("") || !phone.equals("") || !ssid.equals("") || !password.equals("")) {
            TuyaHomeSdkUtil.newInstance(this).registerAccount(uId, phone, ssid, password);
        }
    }

    /**
     * Delete涂鸦devices
     * Delete equipment
     */
    private void removeDevice(String devId, String uId, String phone) {
        // Deletion goes through loginWithUid, with the device id passed along.
        TuyaHomeSdkUtil.newInstance(this).loginWithUid(uId, phone, devId, 2);
    }

    /**
     * 涂鸦退出登录
     * Quit the tuya account
     */
    private void signOutLogin() {
        TuyaHomeSdkUtil.newInstance(this).signOutLogin();
    }

    /**
     * Android意图输出处理一
     */
    private void getPicEventListener() throws JSONException {
        // Tells the page that storage and camera access is available, under popView_EventListener
        // with type 1.
        JSONObject obj = new JSONObject();
        obj.put("type", 1);
        sendEventToHtml5("popView_EventListener", obj);
    }

    /**
     * 向html5推送位置权限状态
     * Push the location permission state
     */
    private void getPushMapState(int value) throws JSONException {
        // Reports the location permission to the page as state 1 (granted) or 0 (denied).
        LogUtil.eE(App3C, "........getPushMapState..........");
        JSONObject obj = new JSONObject();
        obj.put("type", 1);
        obj.put("state", value);
        sendEventToHtml5("mapStat_EventListener", obj);
    }

    /*****
     * end
     ****************************************************/


    /***
     * Android 6.0 start 有需要申请的权限都可以拿过来
     * Android 6.0 Begin All the permissions that need to be applied can be brought over
     ***************************************************/

    /**
     * 获取打开摄像头
     * Open the camera
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void authorizationCamera() {
        // Only CAMERA is checked, but CAMERA and READ_EXTERNAL_STORAGE are both requested under
        // code 1. When the permission is already held, nothing is sent to the page; only the grant
        // path in onRequestPermissionsResult calls wifiData.
        if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            LogUtil.eE(App3C, "........没有权限..........");
            ActivityCompat
                    .requestPermissions(MainActivity.this,
                            new String[]{android.Manifest.permission.CAMERA,
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_CALL_CAMERA);
        } else {
            LogUtil.eE(App3C, "........有权限..........");
        }
    }

    /**
     * 获取外部存储权限
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void isGrantExternalRW() throws JSONException {
        // Permission array that needs to be declared dynamically
        String[] PERMISSIONS_STORAGE = {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA};
        // Before Android M, permissions are granted at install time, so the page is told directly
        // that access is available. From M on, only WRITE_EXTERNAL_STORAGE and CAMERA are checked,
        // but three permissions are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Check whether you have authorization
            int permissionStorage = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionCamera = checkSelfPermission(android.Manifest.permission.CAMERA);
            if (permissionStorage != PackageManager.PERMISSION_GRANTED || permissionCamera != PackageManager.PERMISSION_GRANTED) {
                //Do not apply for authorization
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
                LogUtil.eE(App3C, "........没有授权去申请..........");
            } else {
                //已经授权
                getPicEventListener();
                LogUtil.eE(App3C, "........已经授权..........");
            }
        } else {
            //已经授权
            getPicEventListener();
            LogUtil.eE(App3C, "........已经授权..........");
        }
    }

    /***
     * 获取地理位置权限
     */
    private void authorizationLocation() throws JSONException {
        // All three permissions must be granted to report state 1. Otherwise all three are
        // requested under MY_PERMISSIONS_REQUEST_LOCATION, and the answer arrives in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED
        ) {
            getPushMapState(1);
            LogUtil.eE(App3C, "........已经授权..........");
        } else {
            ActivityCompat
                    .requestPermissions(MainActivity.this,
                            new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.READ_PHONE_STATE},
                            MY_PERMISSIONS_REQUEST_LOCATION);
            // The page gets no location state until the user answers the request.
            LogUtil.eE(App3C, "........没有授权去申请..........");
        }
    }

    /**
     * Interpretation of authorization results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For each code, only grantResults[0] decides the outcome, meaning the first permission in
        // the requested array: CAMERA for code 1, WRITE_EXTERNAL_STORAGE for code 2 and
        // ACCESS_COARSE_LOCATION for code 3.
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_CAMERA) {
            // If the request is cancelled, the results arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtil.eE(App3C, ".....相机...授权成功..........");
                try {
                    // A granted camera request sends Wi-Fi details, not the popView event.
                    wifiData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // permission denied.
                Toast.makeText(MainActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (requestCode == MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission granted.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    LogUtil.eE(App3C, ".....外部存储...授权成功..........");
                    try {
                        getPicEventListener();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // permission denied.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    // The location result always reaches the page, as 1 or 0, so the page never
                    // waits on an answered request.
                    getPushMapState(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                //被禁止了
                try {
                    getPushMapState(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), "获取位置权限失败，请手动开启", Toast.LENGTH_SHORT).show();
            } //permission denied
        }
        // Called for every request code, including codes this activity does not handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
