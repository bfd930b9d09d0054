// Stand-in for the UMeng share SDK (not served): open() shows an AlertDialog list of the
// display-list platforms; choosing one sends an ACTION_SEND text to that platform's app, started for
// a result that UMShareAPI.onActivityResult answers. Dismissing the panel reports nothing.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms.clone();
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the share panel. */
    public void open() {
        final SHARE_MEDIA[] platforms = displayList;
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].getDisplayName();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        share(platforms[which]);
                    }
                })
                .show();
    }

    private void share(SHARE_MEDIA platform) {
        if (listener != null) {
            listener.onStart(platform);
        }
        if (!UMShareAPI.isAppInstalled(activity, platform)) {
            if (listener != null) {
                listener.onError(platform, new Throwable(platform + " not installed"));
            }
            return;
        }
        // The UMeng SDK passes a UMWeb to the platform's own SDK as a link card; this stub instead
        // sends plain text (the description, a space, then the URL) through the system share
        // intent.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(platform.getAppPackage());
        if (web != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, web.getDescription() + " " + web.toUrl());
        }
        try {
            activity.startActivityForResult(intent, UMShareAPI.REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
            return;
        }
        UMShareAPI.get(activity).awaitShare(platform, listener);
    }
}
