/*
 * Opens the system dialer, SMS composer or mail composer for a number or address the page
 * supplies; each only prefills, and the user still has to place the call or send.
 */
package com.pelvavik.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 网页调用的打电话、发短信、发邮件
 */
public class WebFunction {

    public static void callPhone(Activity activity, String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }

    public static void doSendSMSTo(Activity activity, String phone, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        // sms_body prefills the message text in apps that read that extra.
        intent.putExtra("sms_body", message);
        activity.startActivity(intent);
    }

    public static void sendEmails(Activity activity, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        // startActivity throws ActivityNotFoundException when no installed app handles the intent.
        activity.startActivity(intent);
    }
}
