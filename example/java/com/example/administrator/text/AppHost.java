/*
 * Runs the app's MainActivity under Robolectric and feeds it a script. Each JSON line plays the
 * page, plays the user answering a permission request, or changes the state of the device. After
 * each line the main looper is drained, and whatever reached the page or the screen since the
 * previous line is collected. play() keeps one activity, one page and two running counters across
 * all lines, and always tears the activity down at the end.
 */
package com.example.administrator.text;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.uzmap.pkg.openapi.WebViewProvider;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Example host: boots the app from its AndroidManifest.xml under Robolectric and plays the page
 * and the device from the JSON lines of the file in property "page" (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        play(Files.readAllLines(Paths.get(System.getProperty("page"))));
    }

    /**
     * Starts MainActivity, plays the lines, and returns what the page received ("page <- NAME
     * JSON") and the toasts ("toast: TEXT"), in order; each is printed too, with the app's log.
     */
    public static List<String> play(List<String> lines) throws Exception {
        // Logs written before play starts, such as during application creation, are printed first.
        // From then on, logs stream straight to standard output.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        ShadowLog.stream = System.out;
        // Reported as mounted, so app code that checks the external storage state before writing
        // finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume before the first line is
        // played.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        WebViewProvider page = activity.getWebViewProvider();
        List<String> out = new ArrayList<>();
        // Both counters start at what already exists, so only page messages and toasts caused by
        // the script lines are reported.
        int events = 0, toasts = ShadowToast.shownToastCount();
        try {
            for (String line : lines) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                JSONObject step = new JSONObject(line);
                // Only the first key found in this order is acted on. A line with none of these
                // keys does nothing, but it still drains the looper and collects results.
                if (step.has("send")) {
                    page.send("AppReceiveMessage", step.getJSONObject("send"));
                } else if (step.has("grant")) {
                    JSONArray permissions = step.getJSONArray("grant");
                    for (int i = 0; i < permissions.length(); i++) {
                        shadowOf(app).grantPermissions(permissions.getString(i));
                    }
                } else if (step.has("answer")) {
                    answer(app, activity, step.getBoolean("answer"));
                } else if (step.has("wifi")) {
                    wifi(app, step.getJSONObject("wifi"));
                } else if (step.has("broadcast")) {
                    // The value of "broadcast" is ignored; the line always sends a connectivity
                    // change, so that a preceding "wifi" line can be noticed.
                    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                } else if (step.has("post")) {
                    EventBus.getDefault().post(step.getJSONObject("post"));
                } else if (step.has("key")) {
                    // The value of "key" is ignored. A back-key release goes to the activity's
                    // mCustomized_edit before the input method sees it.
                    activity.mCustomized_edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                // Runs the main-looper work that the step queued, so its messages and toasts exist
                // before they are collected.
                shadowOf(Looper.getMainLooper()).idle();
                // events stays where the previous step left it, so every message the page received
                // is reported exactly once.
                for (; events < page.received().size(); events++) {
                    out.add("page <- " + page.received().get(events));
                    System.out.println(out.get(out.size() - 1));
                }
                // Adds one line for each toast shown since the last step, each read as the text of
                // the most recent toast.
                for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                    out.add("toast: " + ShadowToast.getTextOfLatestToast());
                    System.out.println(out.get(out.size() - 1));
                }
            }
        } finally {
            // Runs even when a line fails to parse, so the activity is always destroyed.
            controller.pause().stop().destroy();
        }
        return out;
    }

    /** The user allows or denies every permission of the last request. */
    private static void answer(Application app, MainActivity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same result; for example, two permissions denied
        // give {DENIED, DENIED}.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting or denying app-wide keeps later permission checks consistent with the answer
        // handed to the activity.
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
        // As the system does when it delivers the answer, the request stops being pending.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        // Delivered directly, with the request's own code, so the activity can tell which request
        // is being answered.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Sets up the connection that getEquipmentData reads through WifiManager.getConnectionInfo.
     * All four keys, ssid, bssid, mac and ip, are required; a missing one throws JSONException.
     */
    private static void wifi(Application app, JSONObject wifi) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = shadowOf(info);
        shadow.setSSID(wifi.getString("ssid"));
        shadow.setBSSID(wifi.getString("bssid"));
        shadow.setMacAddress(wifi.getString("mac"));
        shadow.setInetAddress(InetAddress.getByName(wifi.getString("ip")));
        // COMPLETED marks the connection as fully established.
        shadow.setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}
