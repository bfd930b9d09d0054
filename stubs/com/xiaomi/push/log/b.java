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

    final Context context;
    final ConcurrentLinkedQueue<Task> queue = new ConcurrentLinkedQueue<>();
    final Handler handler = new Handler(Looper.getMainLooper());

    public b(Context context) {
        this.context = context;
    }

    /**
     * After delay ms, on the main looper, takes the head of the queue and runs its b() then its c().
     * Does nothing when the queue is empty by then.
     */
    static void runNext(final b outer, long delay) {
        outer.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Task task = outer.queue.poll();
                if (task != null) {
                    task.b();
                    task.c();
                }
            }
        }, delay);
    }

    /** A queued task: b() does the work, c() what follows it. */
    abstract class Task {

        public abstract void b();

        public void c() {
        }
    }

    /**
     * Uploads a collected log file. The push log server can't be reached from here, so b() only
     * logs that the file is ready; c() goes on with the next queued task.
     */
    class UploadTask extends Task {

        final String tag;
        final String description;
        final File file;
        final boolean uploadNow;

        UploadTask(String tag, String description, File file, boolean uploadNow) {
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
            runNext(b.this, 0L);
        }
    }
}
