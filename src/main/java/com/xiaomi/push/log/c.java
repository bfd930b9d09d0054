/*
 * Runs one log job in two steps on its outer b instance. b() writes logs between startTime and
 * endTime into a .logcache folder, bounded by maxSize, and keeps the result in file. c() then
 * queues an UploadTask for that file with tag, description and uploadNow, and calls b.runNext.
 * Because file is set in b() and read in c(), b() must run before c().
 */
package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

class c extends b.Task {
    File file;
    final b uploader;
    final int maxSize;
    final Date startTime;
    final Date endTime;
    final String tag;
    final String description;
    final boolean uploadNow;

    c(b outer, int maxSize, Date startTime, Date endTime, String tag, String description, boolean uploadNow) {
        // b.Task is an inner class of b, so its constructor needs outer as the enclosing instance.
        outer.super();
        this.uploader = outer;
        this.maxSize = maxSize;
        this.startTime = startTime;
        this.endTime = endTime;
        this.tag = tag;
        this.description = description;
        this.uploadNow = uploadNow;
    }

    // Writes the collected logs into the ".logcache" folder of the external files directory
    @Override
    public void b() {
        // When this check fails, or a NullPointerException occurs below, file stays null and c()
        // queues nothing.
        if (com.xiaomi.channel.commonutils.file.c.d()) {
            try {
                File dir = new File(uploader.context.getExternalFilesDir(null) + "/.logcache");
                dir.mkdirs();
                if (dir.isDirectory()) {
                    LogCollector builder = new LogCollector();
                    builder.a(maxSize);
                    file = builder.a(uploader.context, startTime, endTime, dir);
                }
            } catch (NullPointerException e) {
                // ignored
            }
        }
    }

    // Queues the written file and triggers the next step without delay
    @Override
    public void c() {
        if (file != null && file.exists()) {
            uploader.queue.add(uploader.new UploadTask(tag, description, file, uploadNow));
        }
        b.runNext(uploader, 0L);
    }
}
