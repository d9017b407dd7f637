/*
 * Lazily creates one shared instance that holds the application context, and runs a blocking
 * single ping whose process exit code tells whether a host answered.
 */
package com.example.administrator.text.utils;

import android.content.Context;

import java.io.IOException;

public class NewFiH5Utils {
    private static NewFiH5Utils mNewFiH5Utils;
    private Context mContext;

    private NewFiH5Utils(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public static NewFiH5Utils newInstance(Context context) {
        // Double-checked: the outer test skips the lock once the instance exists, and the inner
        // one keeps two racing threads from both creating it; later calls' contexts are ignored.
        if (mNewFiH5Utils == null) {
            synchronized (NewFiH5Utils.class) {
                if (mNewFiH5Utils == null) {
                    mNewFiH5Utils = new NewFiH5Utils(context);
                }
            }
        }
        return mNewFiH5Utils;
    }

    /**
     * Ping指定的ip一次（超时2秒），返回ping命令的退出码，0 表示联通；命令执行失败时返回 2
     *
     * @param ipAddress ip或者域名,如果是域名，切记不能带 http:// 这种前缀
     * @return ping命令的退出码
     */
    public int getPing(String ipAddress) {
        int result = 2;
        try {
            Process process = Runtime.getRuntime().exec(
                    new String[]{"ping", "-c", "1", "-w", "2", String.valueOf(ipAddress)});
            // Blocks the calling thread until ping exits, about two seconds at most given -w 2.
            result = process.waitFor();
            // Closes the process's streams.
            process.destroy();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }
}
