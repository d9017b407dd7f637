package com.tuya.smart.home.sdk;

import android.app.Application;
import android.util.Log;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.api.ITuyaHome;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Tuya SDK and its cloud (stubs/): a plain in-memory cloud of accounts, their
 * homes, pairing tokens and devices. Every callback is called at once, on the calling thread,
 * with a result computed from those records.
 */
public class TuyaHomeSdk {
    private static class Account {
        String password;
        User user;
        List<HomeBean> homes = new ArrayList<>();
    }

    private static final Map<String, Account> sAccounts = new HashMap<>();
    private static final Map<String, HomeBean> sTokens = new HashMap<>();
    private static Account sLoggedIn;
    private static long sLastId;
    private static boolean sDebug;

    /**
     * This only logs. The Tuya SDK's init also reads the app key and secret from the manifest and
     * starts its cloud services, and none of that happens here.
     */
    public static void init(Application application) {
        Log.i("TuyaHomeSdk", "initialised for " + application.getPackageName());
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    private static void log(String message) {
        if (sDebug) {
            Log.d("TuyaHomeSdk", message);
        }
    }

    private static HomeBean findHome(long homeId) {
        if (sLoggedIn != null) {
            for (HomeBean home : sLoggedIn.homes) {
                if (home.getHomeId() == homeId) {
                    return home;
                }
            }
        }
        return null;
    }

    public static UserManager getUserInstance() {
        return new UserManager();
    }

    public static HomeManager getHomeManagerInstance() {
        return new HomeManager();
    }

    public static Activator getActivatorInstance() {
        return new Activator();
    }

    public static ITuyaHome newHomeInstance(final long homeId) {
        return new ITuyaHome() {
            @Override
            public void getHomeDetail(ITuyaHomeResultCallback callback) {
                HomeBean home = findHome(homeId);
                if (home == null) {
                    callback.onError("HOME_NOT_FOUND", "no home " + homeId);
                } else {
                    callback.onSuccess(home);
                }
            }

            @Override
            public void dismissHome(IResultCallback callback) {
                HomeBean home = findHome(homeId);
                if (home == null) {
                    callback.onError("HOME_NOT_FOUND", "no home " + homeId);
                } else {
                    sLoggedIn.homes.remove(home);
                    log("home dismissed " + homeId);
                    callback.onSuccess();
                }
            }
        };
    }

    public static ITuyaDevice newDeviceInstance(final String devId) {
        return new ITuyaDevice() {
            @Override
            public void removeDevice(IResultCallback callback) {
                if (sLoggedIn != null) {
                    for (HomeBean home : sLoggedIn.homes) {
                        for (DeviceBean device : home.getDeviceList()) {
                            if (device.devId.equals(devId)) {
                                home.getDeviceList().remove(device);
                                log("device removed " + devId);
                                callback.onSuccess();
                                return;
                            }
                        }
                    }
                }
                callback.onError("DEVICE_NOT_FOUND", "no device " + devId);
            }
        };
    }

    /** Accounts, keyed by country code and uid. */
    public static class UserManager {
        public void registerAccountWithUid(String countryCode, String uid, String password, IRegisterCallback callback) {
            String key = countryCode + "/" + uid;
            if (uid.isEmpty() || password.isEmpty()) {
                callback.onError("ILLEGAL_ACCOUNT", "uid and password are required");
                return;
            }
            if (sAccounts.containsKey(key)) {
                callback.onError("IS_EXISTS", "account exists");
                return;
            }
            Account account = new Account();
            account.password = password;
            account.user = new User("ay" + (++sLastId) + uid);
            sAccounts.put(key, account);
            log("registered " + account.user.getUid());
            callback.onSuccess(account.user);
        }

        public void loginWithUid(String countryCode, String uid, String password, ILoginCallback callback) {
            Account account = sAccounts.get(countryCode + "/" + uid);
            if (account == null) {
                callback.onError("USER_NOT_EXISTS", "no account " + uid);
            } else if (!account.password.equals(password)) {
                callback.onError("USER_PASSWD_WRONG", "wrong password");
            } else {
                sLoggedIn = account;
                log("logged in " + account.user.getUid());
                callback.onSuccess(account.user);
            }
        }

        public void logout(ILogoutCallback callback) {
            sLoggedIn = null;
            callback.onSuccess();
        }
    }

    /** The homes of the logged-in account. */
    public static class HomeManager {
        public void queryHomeList(ITuyaGetHomeListCallback callback) {
            if (sLoggedIn == null) {
                callback.onError("USER_SESSION_INVALID", "not logged in");
            } else {
                callback.onSuccess(new ArrayList<>(sLoggedIn.homes));
            }
        }

        public void createHome(String name, double lon, double lat, String geoName, List<String> rooms,
                               ITuyaHomeResultCallback callback) {
            if (sLoggedIn == null) {
                callback.onError("USER_SESSION_INVALID", "not logged in");
                return;
            }
            HomeBean home = new HomeBean(++sLastId);
            sLoggedIn.homes.add(home);
            log("home created " + home.getHomeId() + " " + name);
            callback.onSuccess(home);
        }
    }

    /** Pairing tokens and pairing. */
    public static class Activator {
        public void getActivatorToken(long homeId, ITuyaActivatorGetToken callback) {
            HomeBean home = findHome(homeId);
            if (home == null) {
                callback.onFailure("HOME_NOT_FOUND", "no home " + homeId);
                return;
            }
            String token = "tk" + (++sLastId);
            sTokens.put(token, home);
            callback.onSuccess(token);
        }

        public SmartActivator newActivator(ActivatorBuilder builder) {
            return new SmartActivator(builder);
        }
    }

    /** One pairing: a device on the builder's Wi-Fi joins the home its token was issued for. */
    public static class SmartActivator {
        private final ActivatorBuilder mBuilder;

        SmartActivator(ActivatorBuilder builder) {
            mBuilder = builder;
        }

        /**
         * Pairing here succeeds at once, with no device present and no Wi-Fi password check. The
         * Tuya SDK's activator waits for a device in pairing mode and fails when its timeout runs
         * out.
         */
        public void start() {
            HomeBean home = sTokens.remove(mBuilder.token);
            if (home == null) {
                mBuilder.listener.onError("TOKEN_INVALID", "unknown or used token");
            } else if (mBuilder.ssid == null || mBuilder.ssid.isEmpty()) {
                mBuilder.listener.onError("WIFI_SSID_EMPTY", "no Wi-Fi to pair on");
            } else {
                DeviceBean device = new DeviceBean("dev" + (++sLastId));
                mBuilder.listener.onStep("device_find", mBuilder.ssid);
                home.getDeviceList().add(device);
                mBuilder.listener.onStep("device_bind_success", device.devId);
                mBuilder.listener.onActiveSuccess(device);
            }
        }
    }
}
