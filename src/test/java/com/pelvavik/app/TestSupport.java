/*
 * Static helpers for the Robolectric tests. idleUntil polls the main looper against a condition
 * with a 10 s wall-clock limit, and lastToast reads the message of the newest toast. startServer
 * runs ShopApiServer and points the app at it through a system property.
 */
package com.pelvavik.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvavik.app.server.ShopApiServer;

import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Shared by the tests: waiting on the main looper, reading ToastSet's toasts, the API stand-in. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; HTTP replies arrive from OkHttp's threads. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks already due on the main looper; the 20 ms sleep below lets other
            // threads post before the next round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition gets one more check after the deadline passes, before the test fails.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The text of the latest toast that ToastSet showed, or null. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Expects the toast's view to be a ViewGroup whose first child is the TextView.
        return toast == null ? null : ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
    }

    /** Starts the shop API stand-in on a free loopback port and points the app's HttpClient at it. */
    public static ShopApiServer startServer() throws Exception {
        // Port 0 lets the system choose a free port, which getUrl then reports.
        ShopApiServer server = ShopApiServer.start(0);
        System.setProperty("shop.api.url", server.getUrl());
        return server;
    }
}
