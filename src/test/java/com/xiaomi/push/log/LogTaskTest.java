/*
 * Writes a fixed push.log under the app's files folder before each test. It then runs the task
 * with external storage mounted and with it unmounted, checking the cache file's folder and
 * content, the uploader's queue, and the PushLogUploader log lines.
 */
package com.xiaomi.push.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;

/** The push log task collects a span of the app's log and hands it to the uploader. */
@RunWith(RobolectricTestRunner.class)
public class LogTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each method, so each test gets its own uploader and
     * queue.
     */
    private final b uploader = new b(context);
    private c task;

    @Before
    public void writeLog() throws Exception {
        File log = new File(context.getFilesDir(), "log");
        log.mkdirs();
        // Two stamped lines one second outside 10:00:00 to 11:00:00 and one line with no stamp
        // surround the two in-span lines, so the expected content tests both bounds and the
        // unstamped case.
        Files.write(new File(log, "push.log").toPath(), Arrays.asList("2024-03-01 09:59:59 before",
                "2024-03-01 10:00:00 first", "no stamp", "2024-03-01 11:00:00 last", "2024-03-01 11:00:01 after"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        task = new c(uploader, 1 << 20, format.parse("2024-03-01 10:00:00"), format.parse("2024-03-01 11:00:00"),
                "tag", "description", true);
    }

    @Test
    public void spanIsWrittenAndUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        task.b();
        assertEquals(new File(context.getExternalFilesDir(null), ".logcache"), task.file.getParentFile());
        // Only the lines stamped exactly 10:00:00 and 11:00:00 are expected, each ending in a
        // newline, so both ends of the span count as inside.
        assertEquals("2024-03-01 10:00:00 first\n2024-03-01 11:00:00 last\n", new String(Files.readAllBytes(task.file.toPath()), "UTF-8"));
        task.c();
        assertEquals(1, uploader.queue.size());
        // The queue is expected to be empty only after the main looper has run its posted work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(uploader.queue.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("PushLogUploader").get(0).msg.contains(task.file.getPath()));
    }

    @Test
    public void nothingIsWrittenOrQueuedWithoutStorage() {
        // With storage unmounted the test expects no file, and no PushLogUploader log even after
        // the looper runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        task.b();
        assertNull(task.file);
        task.c();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("PushLogUploader").isEmpty());
    }
}
