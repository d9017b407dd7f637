package com.uzmap.pkg.openapi;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the APICloud engine's web view (stubs/): the page an ExternalActivity shows. What
 * the page sends goes to the activity's listener for that event name; what the activity sends to
 * the page is kept, in order, as "NAME JSON".
 */
public class WebViewProvider {
    private final Map<String, Html5EventListener> mListeners = new HashMap<>();
    private final List<String> mReceived = new ArrayList<>();

    void addListener(Html5EventListener listener) {
        mListeners.put(listener.getName(), listener);
    }

    void receive(String eventName, JSONObject extra) {
        mReceived.add(eventName + " " + extra);
    }

    /** The page sends extra on eventName; nothing happens when no listener has that name. */
    public void send(String eventName, Object extra) {
        Html5EventListener listener = mListeners.get(eventName);
        if (listener != null) {
            listener.onReceive(this, extra);
        }
    }

    /** The events the page has received so far, each as "NAME JSON". */
    public List<String> received() {
        return mReceived;
    }
}
