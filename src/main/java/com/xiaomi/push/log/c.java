package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

class c extends b.b_2 {
    File a;
    final b h;
    final int b_4;
    final Date c_3;
    final Date d;
    final String e;
    final String f;
    final boolean g;

    c(b outer, int context, Date startTime, Date endTime, String tag, String description, boolean uploadNow) {
        outer.super();
        this.h = outer;
        this.b_4 = context;
        this.c_3 = startTime;
        this.d = endTime;
        this.e = tag;
        this.f = description;
        this.g = uploadNow;
    }

    // Writes the collected logs into the ".logcache" folder of the external files directory
    @Override
    public void b() {
        if (com.xiaomi.channel.commonutils.file.c.d()) {
            try {
                File file = new File(h.b_4.getExternalFilesDir(null) + "/.logcache");
                file.mkdirs();
                if (file.isDirectory()) {
                    a_2 builder = new a_2();
                    builder.a(b_4);
                    a = builder.a(h.b_4, c_3, d, file);
                }
            } catch (NullPointerException e) {
                // ignored
            }
        }
    }

    // Queues the written file and triggers the next step without delay
    @Override
    public void c() {
        if (a != null && a.exists()) {
            h.a.add(h.new c(e, f, a, g));
        }
        b.access$3400(h, 0L);
    }
}
