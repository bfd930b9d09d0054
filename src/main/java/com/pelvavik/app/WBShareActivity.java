/*
 * Relies entirely on inherited UMeng Weibo share-callback behavior and adds nothing.
 */
package com.pelvavik.app;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
