// Stand-in for the Xiaomi push SDK's log collector: gathers the app's log lines of a time span into one file.
package com.xiaomi.push.log;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Reads every file in context.getFilesDir()/log (by file name order, line by line, UTF-8). A line
 * counts when it starts with a "yyyy-MM-dd HH:mm:ss" stamp within [start, end]; other lines are
 * skipped. The counted lines go, each ending in '\n', into a new log_*.txt file in the given
 * folder, stopping at the first line that would take it past the max size.
 */
class LogCollector {

    static final String LOG_DIR = "log";
    static final String STAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private int maxSize = 1024 * 1024;

    /** The most bytes the written file may hold. */
    void a(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Returns the written file, or null when no line falls in the span (or fits), nothing is
     * written then. A null start or end leaves that side open.
     */
    File a(Context context, Date start, Date end, File dir) {
        File[] files = new File(context.getFilesDir(), LOG_DIR).listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        SimpleDateFormat format = new SimpleDateFormat(STAMP_FORMAT, Locale.US);
        format.setLenient(false);
        ByteArrayOutputStream collected = new ByteArrayOutputStream();
        try {
            for (File file : files) {
                if (file.isFile() && !collect(file, format, start, end, collected)) {
                    break;
                }
            }
            if (collected.size() == 0) {
                return null;
            }
            File out = new File(dir, "log_" + System.currentTimeMillis() + ".txt");
            for (int i = 1; out.exists(); i++) {
                out = new File(dir, "log_" + System.currentTimeMillis() + "_" + i + ".txt");
            }
            OutputStream os = new FileOutputStream(out);
            try {
                collected.writeTo(os);
            } finally {
                os.close();
            }
            return out;
        } catch (IOException e) {
            return null;
        }
    }

    // false once the size limit is reached
    private boolean collect(File file, SimpleDateFormat format, Date start, Date end, ByteArrayOutputStream collected)
            throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() < STAMP_FORMAT.length()) {
                    continue;
                }
                Date time = format.parse(line.substring(0, STAMP_FORMAT.length()), new ParsePosition(0));
                if (time == null || (start != null && time.before(start)) || (end != null && time.after(end))) {
                    continue;
                }
                byte[] bytes = (line + "\n").getBytes(UTF_8);
                if (collected.size() + bytes.length > maxSize) {
                    return false;
                }
                collected.write(bytes);
            }
            return true;
        } finally {
            reader.close();
        }
    }
}
