/*
 * Runs the app under Robolectric through scripted lines: Wi-Fi values, permission grants and
 * answers, page messages, broadcasts, posts and keys. It then compares the page events and toasts
 * that come back, each as one string. Helpers wrap page messages in the send envelope and pull the
 * Tuya events out of the output as JSON. This instance's subscriber counts EventBus posts, but
 * only while a test registers it around direct calls. Static singletons are cleared before each
 * test, but the Tuya stub's account records are static and survive, so each Tuya test uses its own
 * uId.
 */
package com.example.administrator.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.example.administrator.text.utils.NetWorkstateReceiver;
import com.example.administrator.text.utils.NewFiH5Utils;
import com.example.administrator.text.utils.TuyaHomeSdkUtil;
import com.example.administrator.text.utils.getEquipmentData;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * NETWORK carries all four Wi-Fi values and NETWORK1 carries all but the phone MAC, so the
     * expected string shows which of the two events the app sent.
     */
    private static final String WIFI = "{\"wifi\": {\"ssid\": \"Home\", \"ip\": \"192.168.1.20\", "
            + "\"bssid\": \"11:22:33:44:55:66\", \"mac\": \"aa:bb:cc:dd:ee:ff\"}}";
    private static final String NETWORK = "page <- appApicloudData {\"type\":\"networkChange\",\"wifiName\":\"Home\","
            + "\"wifiIp\":\"192.168.1.20\",\"apMac\":\"11:22:33:44:55:66\",\"phoneMac\":\"aa:bb:cc:dd:ee:ff\"}";
    private static final String NETWORK1 = "page <- appApicloudData {\"type\":\"networkChange1\",\"wifiName\":\"Home\","
            + "\"wifiIp\":\"192.168.1.20\",\"apMac\":\"11:22:33:44:55:66\"}";
    private static final String POPVIEW = "page <- popView_EventListener {\"type\":1}";
    /**
     * The toast expected when a needed permission is answered with DENY, as in the type 3 and type
     * 6 tests.
     */
    private static final String DENIED = "toast: 授权失败";
    /**
     * Granting these up front lets type 6 go ahead with no answer line; LOCATION does the same for
     * type 7.
     */
    private static final String STORAGE_CAMERA = "{\"grant\": [\"android.permission.WRITE_EXTERNAL_STORAGE\", \"android.permission.CAMERA\"]}";
    private static final String LOCATION = "{\"grant\": [\"android.permission.ACCESS_COARSE_LOCATION\", "
            + "\"android.permission.ACCESS_FINE_LOCATION\", \"android.permission.READ_PHONE_STATE\"]}";
    /**
     * Answers to a permission request; ALLOW or DENY picks which branch the type 1, 3, 6 and 7
     * tests see.
     */
    private static final String ALLOW = "{\"answer\": true}", DENY = "{\"answer\": false}";

    /**
     * Codes posted on EventBus while this test is registered. JUnit makes a new AppTest for every
     * test, so the list always starts empty.
     */
    private final List<String> posted = new ArrayList<>();

    /**
     * Also called in the middle of a test to give the next play fresh singletons. The Tuya stub's
     * static records are not touched, so an account made earlier still exists.
     */
    @Before
    public void newProcess() {
        // A new process has no singletons yet; Robolectric keeps static fields from test to test.
        ReflectionHelpers.setStaticField(getEquipmentData.class, "mGetEquipmentData", null);
        ReflectionHelpers.setStaticField(NewFiH5Utils.class, "mNewFiH5Utils", null);
        ReflectionHelpers.setStaticField(TuyaHomeSdkUtil.class, "mTuyaHomeSdkUtil", null);
    }

    /**
     * The tests compare the returned output as an ordered list, so both the events and their order
     * are checked.
     */
    private static List<String> play(String... lines) throws Exception {
        return AppHost.play(Arrays.asList(lines));
    }

    /**
     * For example, send("{\"type\": 5}") gives {"send": {"type": 5}}.
     */
    private static String send(String message) {
        return "{\"send\": " + message + "}";
    }

    /**
     * Builds a type 8 bind message. The password is always pw1, so tests change the outcome
     * through uId, phone or ssid; an empty uId or ssid goes in as an empty JSON string.
     */
    private static String bind(String uId, String phone, String ssid) {
        return send("{\"type\": 8, \"uId\": \"" + uId + "\", \"phone\": \"" + phone + "\", \"ssid\": \"" + ssid
                + "\", \"password\": \"pw1\"}");
    }

    /** The Tuya events the page received, as JSON. */
    private static List<JSONObject> tuya(List<String> out) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Keeps only lines with the netThingH5Native_EventL prefix, in output order, and parses
        // the rest of each line. Other page events and toasts are skipped, and a remainder that is
        // not JSON throws JSONException.
        for (String line : out) {
            if (line.startsWith("page <- netThingH5Native_EventL ")) {
                events.add(new JSONObject(line.substring("page <- netThingH5Native_EventL ".length())));
            }
        }
        return events;
    }

    /**
     * Each Tuya event's code, in order. getString throws when an event has no code, which fails
     * the test rather than skipping that event.
     */
    private static List<String> codes(List<String> out) throws Exception {
        List<String> codes = new ArrayList<>();
        for (JSONObject event : tuya(out)) {
            codes.add(event.getString("code"));
        }
        return codes;
    }

    /**
     * optString gives an empty string for an event without a code, so such an event still adds to
     * posted and to its size.
     */
    @Subscribe
    public void onEvent(JSONObject event) {
        posted.add(event.optString("code"));
    }

    @Test
    public void appStartsFromTheManifestAndAnswersThePage() throws Exception {
        // Robolectric builds the application class named in the manifest, so this fails if the
        // manifest names another class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // Type 5 answers with NETWORK1, which has no phoneMac, whereas type 1 and the connectivity
        // broadcast send NETWORK.
        assertEquals(Arrays.asList(NETWORK1), play(WIFI, send("{\"type\": 5}")));
    }

    @Test
    public void type1SendsTheNetworkThenChecksStorageAndCamera() throws Exception {
        assertEquals(Arrays.asList(NETWORK), play(WIFI, send("{\"type\": 1}")));
        // Adding ALLOW also gives POPVIEW, so the storage and camera request is what stands
        // between the network event and the popup.
        assertEquals(Arrays.asList(NETWORK, POPVIEW), play(WIFI, send("{\"type\": 1}"), ALLOW));
    }

    @Test
    public void type6OpensThePickerOnlyWithStorageAndCamera() throws Exception {
        assertEquals(Arrays.asList(DENIED), play(send("{\"type\": 6}"), DENY));
        // With the grants preset, no answer line is needed and POPVIEW comes straight away; type 6
        // sends no network event.
        assertEquals(Arrays.asList(POPVIEW), play(STORAGE_CAMERA, send("{\"type\": 6}")));
    }

    @Test
    public void type3AsksForTheCameraOnlyWhenNotGranted() throws Exception {
        assertEquals(Arrays.asList(DENIED), play(send("{\"type\": 3}"), DENY));
        // ALLOW on type 3 gives NETWORK1, the same event that type 5 sends.
        assertEquals(Arrays.asList(NETWORK1), play(WIFI, send("{\"type\": 3}"), ALLOW));
        // With no grant and no answer, type 3 produces no output at all.
        assertEquals(Collections.emptyList(), play(send("{\"type\": 3}")));
    }

    @Test
    public void type7ReportsTheLocationPermission() throws Exception {
        // DENY gives state 0 plus a toast, while the granted LOCATION set gives state 1 and no
        // toast.
        assertEquals(Arrays.asList("page <- mapStat_EventListener {\"type\":1,\"state\":0}", "toast: 获取位置权限失败，请手动开启"),
                play(send("{\"type\": 7}"), DENY));
        assertEquals(Arrays.asList("page <- mapStat_EventListener {\"type\":1,\"state\":1}"), play(LOCATION, send("{\"type\": 7}")));
    }

    @Test
    public void type4PingsAndBadMessagesAreDropped() throws Exception {
        assertEquals(Arrays.asList("page <- ping_EventListener {\"pingState\":1,\"pingType\":3}",
                        "page <- ping_EventListener {\"pingState\":0,\"pingType\":4}"),
                play(send("{\"ip\": \"127.0.0.1\", \"pingType\": 3}"), send("{\"type\": 4, \"ip\": \"127.0.0.1\", \"pingType\": 3}"),
                        send("{\"type\": 4, \"ip\": \"nohost.invalid\", \"pingType\": 4}")));
    }

    @Test
    public void type2MovesTheTaskBackAndKeepsListening() throws Exception {
        // After type 2, a later type 5 still gets NETWORK1, so the page listener keeps working
        // while the task is in the background.
        assertEquals(Arrays.asList(NETWORK1), play(WIFI, send("{\"type\": 2}"), send("{\"type\": 5}")));
    }

    @Test
    public void connectivityBroadcastSendsTheNetwork() throws Exception {
        // The broadcast sends the full NETWORK event, including the phone MAC.
        assertEquals(Arrays.asList(NETWORK), play(WIFI, "{\"broadcast\": \"connectivity\"}"));
        // Below API 21, a device without a mobile radio still posts one event.
        Context app = RuntimeEnvironment.getApplication();
        // Removing the mobile NetworkInfo and forcing SDK_INT to 19 (KITKAT) puts the receiver on
        // its pre-21 path with no mobile network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        EventBus.getDefault().register(this);
        // The finally block unregisters and restores SDK_INT. The default EventBus and the SDK
        // field are static, so either would otherwise carry over into later tests.
        try {
            new NetWorkstateReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        } finally {
            EventBus.getDefault().unregister(this);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Exactly one post is expected on that path; a second post, or none, fails here.
        assertEquals(1, posted.size());
    }

    @Test
    public void paymentAndSignInEventsReachThePage() throws Exception {
        // payChoose gets only the type, so the extra x is dropped; weSign also carries its code.
        assertEquals(Arrays.asList("page <- payChoose_EventListener {\"type\":\"weChatPay\"}",
                        "page <- weSign_EventListener {\"type\":\"weSign\",\"code\":\"abc\"}"),
                play("{\"post\": {\"type\": \"weChatPay\", \"x\": 1}}", "{\"post\": {\"type\": \"weSign\", \"code\": \"abc\"}}"));
    }

    @Test
    public void backKeyBeforeTheInputMethodIsHeard() throws Exception {
        // This test checks only the app3c log for the expected message, not the page output.
        play("{\"key\": \"back\"}");
        boolean heard = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("app3c")) {
            heard |= item.msg.equals("....键盘隐藏....");
        }
        assertTrue(heard);
    }

    @Test
    public void type8RegistersLogsInAndPairsIntoOneHome() throws Exception {
        // A fresh uId gives three Tuya events with codes 0, 0 and 1; the third carries uid and
        // devid.
        List<String> out = play(bind("u100", "13800000000", "Home"));
        assertEquals(Arrays.asList("0", "0", "1"), codes(out));
        List<JSONObject> first = tuya(out);
        // The second bind reuses an existing account in the stub's static records. Its third event
        // still has code 1, and its devid differs because each stub pairing makes a device from
        // the next counter value.
        List<JSONObject> second = tuya(play(bind("u100", "13800000000", "Home")));
        assertTrue(first.get(2).getString("uid").length() > 0);
        assertEquals("1", second.get(2).getString("code"));
        assertNotEquals(first.get(2).getString("devid"), second.get(2).getString("devid"));
        // The stub calls back before queryHomeList returns, so homes is already filled on the next
        // line. onError is empty, so a failed query shows up as a size of 0.
        final List<HomeBean> homes = new ArrayList<>();
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                homes.addAll(homeBeans);
            }

            @Override
            public void onError(String errorCode, String error) {
            }
        });
        // Both pairings landed in one home with two devices, so the second bind used the home the
        // first bind made instead of creating another.
        assertEquals(1, homes.size());
        assertEquals(2, homes.get(0).getDeviceList().size());
    }

    @Test
    public void type8WithAWrongPasswordOrNoSsidDoesNotPair() throws Exception {
        // Creates account u101 with phone 13800000000.
        play(bind("u101", "13800000000", "Home"));
        // The same uId with another phone must give the single code -11 and no pairing event.
        assertEquals(Arrays.asList("-11"), codes(play(bind("u101", "13900000000", "Home"))));
        // Clears the singletons before the next bind; the stub's account for u101 remains.
        newProcess();
        // An empty ssid reaches the stub's pairing, and its WIFI_SSID_EMPTY error code reaches the
        // page unchanged.
        assertEquals(Arrays.asList("WIFI_SSID_EMPTY"), codes(play(bind("u101", "13800000000", ""))));
    }

    @Test
    public void type9RemovesTheDeviceThenReportsUnbound() throws Exception {
        play(bind("u102", "13800000000", "Home"));
        // devId "any" matches no device the stub creates, since those are "dev" plus a number, so
        // the result does not depend on it.
        String remove = send("{\"type\": 9, \"devId\": \"any\", \"uId\": \"u102\", \"phone\": \"13800000000\"}");
        // Both removals in one play answer code 11: the first with the unbound-successfully
        // message, the second with the already-unbound one.
        List<JSONObject> events = tuya(play(remove, remove));
        assertEquals("11", events.get(0).getString("code"));
        assertEquals("解绑成功", events.get(0).getString("msg"));
        assertEquals("11", events.get(1).getString("code"));
        assertEquals("已经解绑", events.get(1).getString("msg"));
    }

    @Test
    public void type10LogsOut() throws Exception {
        // The stub's logout succeeds even with no one logged in, which gives code 1.
        assertEquals(Arrays.asList("1"), codes(play(send("{\"type\": 10}"))));
    }

    @Test
    public void tuyaFailuresPostTheirCodes() throws Exception {
        // An empty uId meets the stub's ILLEGAL_ACCOUNT error, which the page gets as -10.
        assertEquals(Arrays.asList("-10"), codes(play(bind("", "13800000000", "Home"))));
        // Registration comes after the play, so -10 does not appear in posted; only the direct
        // calls below are counted.
        TuyaHomeSdkUtil util = TuyaHomeSdkUtil.newInstance(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
        try {
            // Logging out first clears the stub's logged-in account, so every later call fails:
            // queryHomeList and createHome with USER_SESSION_INVALID, and getToken(-1) with
            // HOME_NOT_FOUND.
            util.signOutLogin();
            ReflectionHelpers.callInstanceMethod(util, "queryHomeList");
            ReflectionHelpers.callInstanceMethod(util, "createHome", ClassParameter.from(String.class, "home"),
                    ClassParameter.from(double.class, 0d), ClassParameter.from(double.class, 0d),
                    ClassParameter.from(String.class, ""), ClassParameter.from(List.class, new ArrayList<String>()));
            ReflectionHelpers.callInstanceMethod(util, "getToken", ClassParameter.from(long.class, -1L));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // posted follows the call order: logout 1, query -14, create home -13, token -12.
        assertEquals(Arrays.asList("1", "-14", "-13", "-12"), posted);
    }
}
