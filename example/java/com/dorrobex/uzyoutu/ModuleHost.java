/*
 * Drives the module outside its engine. run() starts YoutuServer, creates the module through
 * load(), then turns each JSON line of the calls file into one jsmethod_ call through call() and
 * prints the answer. call() is also the entry ModuleTest uses, so its "METHOD -> success|error
 * JSON" text is what those tests take apart.
 */
package com.dorrobex.uzyoutu;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.YoutuServer;

/**
 * Example host: loads the module that module.json registers for "youtu" as the APICloud engine
 * would, starts the service stand-in, and calls the methods of the file in property "calls"
 * (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleHost {

    @Test
    public void run() throws Exception {
        // Started before the module is created, so every call that follows has a server to reach.
        YoutuServer.start();
        UZModule module = load("youtu");
        // A missing "calls" property makes Paths.get throw a NullPointerException before any call
        // is made.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (!line.trim().isEmpty()) {
                JSONObject call = new JSONObject(line);
                // A line with no "args", or whose "args" is not an object, passes null, which
                // call() turns into an empty object.
                System.out.println(call(module, call.getString("method"), call.optJSONObject("args")));
            }
        }
    }

    /** Creates the class that the app's module.json registers under name. */
    public static UZModule load(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("module.json")) {
            JSONArray modules = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("modules");
            for (int i = 0; i < modules.length(); i++) {
                if (modules.getJSONObject(i).getString("name").equals(name)) {
                    // The first entry with a matching name wins. Its class must have a public
                    // constructor that takes a UZWebView, and each load passes a new UZWebView.
                    return (UZModule) Class.forName(modules.getJSONObject(i).getString("class"))
                            .getConstructor(UZWebView.class).newInstance(new UZWebView());
                }
            }
        }
        throw new IllegalArgumentException("no module " + name);
    }

    /** Calls jsmethod_METHOD with args and waits for its callback: "METHOD -> success JSON". */
    public static String call(UZModule module, String method, JSONObject args) throws Exception {
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        UZModuleContext context = new UZModuleContext(args == null ? new JSONObject() : args,
                (success, ret) -> answers.add(method + " -> " + (success ? "success " : "error ") + ret));
        // getMethod finds only public methods, so an unknown method name throws
        // NoSuchMethodException. An exception thrown inside the method arrives wrapped in
        // InvocationTargetException.
        module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        // Waits up to 60 seconds for the first callback. Any later answers stay in the queue
        // unread.
        String answer = answers.poll(60, TimeUnit.SECONDS);
        return answer == null ? method + " -> no answer" : answer;
    }
}
