// Stand-in for the Xiaomi push SDK's file helper c: whether external storage can be written.
package com.xiaomi.channel.commonutils.file;

import android.os.Environment;

public class c {

    /** External storage mounted and writable. */
    public static boolean d() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
