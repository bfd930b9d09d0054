// Stand-in for the UMeng share SDK's Weibo callback activity (not served):
// opened on the platform's intent, hands it to nothing and finishes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
