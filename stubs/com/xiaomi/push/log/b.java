// Stand-in for the Xiaomi push SDK's log uploader b: runs queued log tasks one after another on the main looper.
package com.xiaomi.push.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

public class b {

    static final String TAG = "PushLogUploader";

    final Context b_4;
    final ConcurrentLinkedQueue<b_2> a = new ConcurrentLinkedQueue<>();
    final Handler handler = new Handler(Looper.getMainLooper());

    public b(Context context) {
        b_4 = context;
    }

    /**
     * After delay ms, on the main looper, takes the head of the queue and runs its b() then its c().
     * Does nothing when the queue is empty by then.
     */
    static void access$3400(final b outer, long delay) {
        outer.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                b_2 task = outer.a.poll();
                if (task != null) {
                    task.b();
                    task.c();
                }
            }
        }, delay);
    }

    /** A queued task: b() does the work, c() what follows it. */
    abstract class b_2 {

        public abstract void b();

        public void c() {
        }
    }

    /**
     * Uploads a collected log file. The push log server can't be reached from here, so b() only
     * logs that the file is ready; c() goes on with the next queued task.
     */
    class c extends b_2 {

        final String tag;
        final String description;
        final File file;
        final boolean uploadNow;

        c(String tag, String description, File file, boolean uploadNow) {
            this.tag = tag;
            this.description = description;
            this.file = file;
            this.uploadNow = uploadNow;
        }

        @Override
        public void b() {
            Log.i(TAG, "log file ready to upload: " + file + " tag=" + tag + " description=" + description
                    + " uploadNow=" + uploadNow);
        }

        @Override
        public void c() {
            access$3400(b.this, 0L);
        }
    }
}
