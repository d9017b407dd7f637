/*
 * Drives the Tuya home SDK through asynchronous callbacks, where each success handler starts the
 * next step, so callers return at once and learn results only from events. registerAccount stores
 * the Wi-Fi ssid and password in the singleton so configureNetwork can read them once a token
 * arrives, several callbacks later. Register and login successes record the user id, and pairing
 * success records the device id; postEvent attaches both to every event. loginWithUid's type picks
 * the continuation: 1 goes on to pairing, 2 to removal. removeDevice does not use its devId
 * argument; it removes the first device listed in each home.
 */
package com.example.administrator.text.utils;

import android.content.Context;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHome;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the chain register, login, find or create a home, fetch a token, then pair a device. Every
 * outcome is posted as a JSON event on the default EventBus; postEvent lists the codes.
 */
public class TuyaHomeSdkUtil {
    /**
     * Created once by newInstance and shared; the ssid, password and ids below live here between
     * calls.
     */
    private static TuyaHomeSdkUtil mTuyaHomeSdkUtil;
    private Context mContext;
    /**
     * Empty until registerAccount sets them; configureNetwork reads them when the token callback
     * fires.
     */
    private String mSSID, mPassword;
    /**
     * Sent with every event and empty until set: mUid on register or login success, mDevId on
     * pairing success.
     */
    private String mDevId = "", mUid = "";

    /**
     * Keeping the application context means the singleton does not hold on to an Activity.
     */
    private TuyaHomeSdkUtil(Context context) {
        this.mSSID = "";
        this.mPassword = "";
        mDevId = "";
        mUid = "";
        this.mContext = context.getApplicationContext();
    }

    /**
     * Double-checked creation; the context passed on later calls is ignored.
     */
    public static TuyaHomeSdkUtil newInstance(Context context) {
        if (mTuyaHomeSdkUtil == null) {
            synchronized (TuyaHomeSdkUtil.class) {
                if (mTuyaHomeSdkUtil == null) {
                    mTuyaHomeSdkUtil = new TuyaHomeSdkUtil(context);
                }
            }
        }
        return mTuyaHomeSdkUtil;
    }

    /**
     * UID注册，成功或账号已存在时登录
     * 之后根据是否拥有家庭获取token，此项目默认只创建一个家庭，再进行配网
     */
    public void registerAccount(final String mAccount, final String mPassword, String ssid, String password) {
        // Stored before the asynchronous call because pairing runs in a later callback that has no
        // access to these parameters.
        this.mSSID = ssid;
        this.mPassword = password;
        // Success and the IS_EXISTS error both continue into loginWithUid with type 1, so an
        // existing account simply logs in; any other error ends the chain with -10.
        TuyaHomeSdk.getUserInstance().registerAccountWithUid("86", mAccount, mPassword, new IRegisterCallback() {
            @Override
            public void onSuccess(User user) {
                LogUtil.eE("", "..registerAccount..." + "UID注册成功" + ".." + "uid..." + user.getUid());
                mUid = user.getUid();
                // The empty devId is unused because type 1 leads to pairing, not removal.
                loginWithUid(mAccount, mPassword, "", 1);
            }

            @Override
            public void onError(String code, String error) {
                LogUtil.eE("", "..registerAccount..." + "onError" + "..." + "code..." + code + ".." + "error.." + error);
                if (code.equals("IS_EXISTS")) {//已经注册
                    //登录
                    loginWithUid(mAccount, mPassword, "", 1);
                } else {
                    //账号注册失败
                    postEvent("-10", "涂鸦注册账号失败");
                }
            }
        });
    }

    //登录
    public void loginWithUid(final String mAccount, final String mPassword, final String devId, final int type) {
        // Login stores the uid again because the IS_EXISTS path never set it; a type other than 1
        // or 2 stops after login without posting any event.
        TuyaHomeSdk.getUserInstance().loginWithUid("86", mAccount, mPassword, new ILoginCallback() {
            @Override
            public void onSuccess(User user) {//用户信息
                LogUtil.eE("", "..loginWithUid..." + "onSuccess" + "..." + "code..." + user.getUid());
                mUid = user.getUid();
                if (type == 1) {
                    queryHomeList();//继续配网流程
                } else if (type == 2) {
                    removeDevice(devId);//继续解绑
                }
            }

            @Override
            public void onError(String s, String s1) {
                //账号登录失败

                postEvent("-11", "涂鸦登录账号失败");
                LogUtil.eE("", "..loginWithUid..." + "onError" + "..." + "code..." + s + ".." + "error.." + s1);
            }
        });
    }

    //退出
    public void signOutLogin() {
        // Only success posts code 1; a failed logout posts and logs nothing, so subscribers get no
        // event.
        TuyaHomeSdk.getUserInstance().logout(new ILogoutCallback() {
            @Override
            public void onSuccess() {
                LogUtil.eE("", "..退出成功..");
                postEvent("1", "退出成功");
            }

            @Override
            public void onError(String code, String error) {
            }
        });
    }

    /**
     * 创建家庭
     */
    private void createHome(String name, double lon, double lat, String geoName, List<String> roomName) {
        // Success goes straight to getToken with the new homeId; failure posts -13 and stops the
        // chain.
        TuyaHomeSdk.getHomeManagerInstance().createHome(name, lon, lat, geoName, roomName, new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                //创建成功，获取token
                getToken(bean.getHomeId());
                LogUtil.eE("", "..createHome..." + "onSuccess" + "..." + "homeId..." + bean.getHomeId() + "......." + bean.getDeviceList().size());
            }

            @Override
            public void onError(String s, String s1) {

                postEvent("-13", "创建涂鸦家庭失败");
                LogUtil.eE("", "..createHome..." + "onError" + "..." + "s..." + s + ".." + "s1.." + s1);
            }
        });
    }

    /**
     * For every home of the user it fetches the details, then removes that home's first device, or
     * dismisses the home when it has none. Results reach only the log, never EventBus, and detail
     * errors are ignored.
     */
    public void text() {
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                LogUtil.eE("", "......list....." + homeBeans.size());
                for (int i = 0; i < homeBeans.size(); i++) {
                    ITuyaHome iTuyaHome = TuyaHomeSdk.newHomeInstance(homeBeans.get(i).getHomeId());
                    iTuyaHome.getHomeDetail(new ITuyaHomeResultCallback() {
                        @Override
                        public void onSuccess(HomeBean bean) {
                            // Only one device goes per pass: a home with two devices keeps the
                            // second and is not dismissed.
                            if (bean.getDeviceList().size() > 0) {
                                LogUtil.eE("", "......onSuccess......devId.." + bean.getDeviceList().get(0).devId);
                                ITuyaDevice iTuyaDevice = TuyaHomeSdk.newDeviceInstance(bean.getDeviceList().get(0).devId);
                                iTuyaDevice.removeDevice(new IResultCallback() {
                                    @Override
                                    public void onError(String code, String s1) {
                                        LogUtil.eE("", "......onError..移除失败..." + code + ".." + "s1.." + s1);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        LogUtil.eE("", "......onSuccess..移除成功...");
                                    }
                                });
                            } else {
                                ITuyaHome iTuyaDevice = TuyaHomeSdk.newHomeInstance(bean.getHomeId());
                                iTuyaDevice.dismissHome(new IResultCallback() {
                                    @Override
                                    public void onError(String code, String error) {
                                        LogUtil.eE("", "......onSuccess..解散失败...");
                                    }

                                    @Override
                                    public void onSuccess() {
                                        LogUtil.eE("", "......onSuccess..解散成功...");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(String code, String error) {

                        }
                    });
                }
            }

            @Override
            public void onError(String errorCode, String error) {
                LogUtil.eE("", "..." + "获取失败" + "..." + "onError" + ".." + "s..." + errorCode);

            }
        });
    }

    //查询家庭列表接口，有就进行配网，没有就创建家庭进行配网
    private void queryHomeList() {
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                LogUtil.eE("", "......list....." + homeBeans.size());
                // With no homes, a home is created from fixed values with two rooms and the token
                // is fetched in its callback; otherwise the first home is used and any others are
                // ignored.
                if (homeBeans.size() == 0) {
                    //需要创建家庭的情况 .... 并且获取token
                    List<String> list = new ArrayList<>();
                    list.add("房间一");
                    list.add("房间二");
                    createHome("和谐和睦", 113.924571, 22.544012, "示例市示例区示例路", list);
                } else {
                    getToken(homeBeans.get(0).getHomeId());
                }
            }

            @Override
            public void onError(String errorCode, String error) {
                //获取家庭列表失败
                postEvent("-14", "获取涂鸦家庭失败--" + error);
                LogUtil.eE("", "..." + "获取失败" + "..." + "onError" + ".." + "s..." + errorCode);

            }
        });

    }

    /**
     * 获取token
     */
    private void getToken(long homeId) {

        // The homeId parameter is captured by the anonymous callback for logging, so it must stay
        // effectively final.
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, new ITuyaActivatorGetToken() {
            @Override
            public void onSuccess(String token) {
                LogUtil.eE("", "..getToken.." + "onSuccess" + "..." + "homeId.." + homeId);
                // An empty token neither pairs nor posts, so the chain ends without any event.
                if (token.length() != 0) {
                    configureNetwork(mSSID, mPassword, token);//继续配网流程
                }
            }

            @Override
            public void onFailure(String s, String s1) {

                LogUtil.eE("", "..getToken..." + "onFailure" + "..." + "s..." + s + ".." + "s1.." + s1);
                postEvent("-12", "获取涂鸦Token失败");
            }
        });
    }

    /**
     * 配网
     */
    private void configureNetwork(String ssid, String password, String token) {
        LogUtil.eE("", "..configureNetwork..." + "开始配网" + ".." + "ssid.." + ssid);
        // Pairs in TY_EZ mode with the stored ssid and password; start() begins the process and
        // the listener reports progress (code 0), success (1) or the SDK's error code.
        TuyaHomeSdk.getActivatorInstance().newActivator(new ActivatorBuilder()
                .setSsid(ssid)
                .setContext(mContext)
                .setPassword(password)
                .setActivatorModel(ActivatorModelEnum.TY_EZ)
                .setToken(token)
                .setListener(new ITuyaSmartActivatorListener() {
                    //设备配置过程中的错误信息
                    @Override
                    public void onError(String s, String s1) {
                        LogUtil.eE("", "..配网失败....." + "s..." + s + ".." + "s1.." + s1);
                        // The SDK's own code becomes the event code, so any code not listed at
                        // postEvent means a pairing error.
                        postEvent(s, "配网失败--" + s1);
                    }

                    @Override//配网成功result是设备bean对象
                    public void onActiveSuccess(DeviceBean deviceBean) {
                        LogUtil.eE("", "..配网成功..." + "devId..." + deviceBean.devId);
                        // Assigned before postEvent so the success event's devid field carries the
                        // new device; swapped, it would carry the previous or empty id.
                        mDevId = deviceBean.devId;
                        postEvent("1", "配网成功--");
                    }

                    @Override
                    public void onStep(String s, Object o) {
                        // Posted for each intermediate step, with the step name as msg; several
                        // may arrive before success or error.
                        postEvent("0", s);
                        LogUtil.eE("", "..设备绑定成功，但还未上线，此时设备处于离线状态，无法控制设备...s..." + s + ".." + "o.." + o);
                    }
                })).start();
    }

    /**
     * 删除设备
     */
    public void removeDevice(String devId) {
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                LogUtil.eE("", "......list..removeDevice..." + homeBeans.size());
                // One asynchronous detail request per home, so a user with n homes can receive up
                // to n events, in any order.
                for (int i = 0; i < homeBeans.size(); i++) {
                    ITuyaHome iTuyaHome = TuyaHomeSdk.newHomeInstance(homeBeans.get(i).getHomeId());
                    iTuyaHome.getHomeDetail(new ITuyaHomeResultCallback() {
                        @Override
                        public void onSuccess(HomeBean bean) {
                            if (bean.getDeviceList().size() > 0) {
                                LogUtil.eE("", "......onSuccess......devId.." + bean.getDeviceList().get(0).devId);
                                // A device with a null or empty devId is skipped and nothing is
                                // posted for that home.
                                if (notEmpty(bean.getDeviceList().get(0).devId)) {
                                    removeDeviceById(bean.getDeviceList().get(0).devId);
                                }
                            } else {
                                LogUtil.eE("", "..." + "没有数据..1" + "." + "onError" + ".." + "s...");
                                // Code 11 is used both here and for a completed removal, so only
                                // msg tells them apart.
                                postEvent("11", "已经解绑");
                            }
                        }

                        @Override
                        public void onError(String code, String error) {
                            postEvent(code, "解绑设备--" + error);
                        }
                    });
                }
                // With zero homes the loop did nothing, so 11 is posted directly; with homes, the
                // per-home callbacks report instead.
                if (homeBeans.size() == 0) {
                    postEvent("11", "解绑成功");
                    LogUtil.eE("", "..." + "没有数据..2" + "." + "onError" + ".." + "s...");
                }
            }

            @Override
            public void onError(String errorCode, String error) {
                postEvent(errorCode, "解绑设备--" + error);
                LogUtil.eE("", "..." + "获取失败" + "..." + "onError" + ".." + "s..." + errorCode);

            }
        });
    }

    /**
     * 删除单个设备
     */
    public void removeDeviceById(String devId) {
        // Success posts 11; failure posts the SDK's error code with its message.
        ITuyaDevice iTuyaDevice = TuyaHomeSdk.newDeviceInstance(devId);
        LogUtil.eE("", "......开始移除...");
        iTuyaDevice.removeDevice(new IResultCallback() {
            @Override
            public void onError(String code, String s1) {
                postEvent(code, "解绑设备--" + s1);
                LogUtil.eE("", "......onError..移除失败..." + code + ".." + "s1.." + s1);
            }

            @Override
            public void onSuccess() {
                postEvent("11", "解绑成功");
                LogUtil.eE("", "......onSuccess..移除成功...");
            }
        });
    }

    //通过EventBus发送状态消息

    /**
     * 1 成功
     * 11 已经解绑 / 解绑成功
     * -10 ~ -14 注册、登录、获取token、创建家庭、获取家庭列表失败
     * 0 sdk里返回的中间态数据
     * 其他状态码为sdk返回的错误码
     * uid 当前的涂鸦User, UId
     * sdkBrand 代表当前sdk的类型
     */

    private void postEvent(String status, String msg) {
        // Every event carries type, code, msg, uid, devid and sdkBrand; uid and devid are whatever
        // the fields hold at the moment of posting.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "tuyaSatae");
            jsonObject.put("code", status);
            jsonObject.put("msg", msg);
            jsonObject.put("uid", mUid);
            jsonObject.put("devid", mDevId);
            jsonObject.put("sdkBrand", "tuya");
            EventBus.getDefault().post(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only null and "" count as empty; a string of spaces passes.
     */
    private boolean notEmpty(String string) {
        return !(string == null || "".equals(string));
    }

}
