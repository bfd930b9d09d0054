// Stand-in for the Ping++ payment SDK (not served): createPayment opens PaymentActivity,
// which answers at once; unpaid ("cancel") unless a test set another result.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 0x1F2;

    /** Extra holding the charge passed to PaymentActivity. */
    static final String EXTRA_CHARGE = "charge";

    private static final String DEFAULT_RESULT = "cancel";

    private static String testResult = DEFAULT_RESULT;

    private Pingpp() {
    }

    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(EXTRA_CHARGE, charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /**
     * Only tests call this: the pay_result PaymentActivity answers for a valid charge
     * (e.g. "success"). Null restores the default "cancel".
     */
    public static synchronized void setTestResult(String payResult) {
        testResult = payResult == null ? DEFAULT_RESULT : payResult;
    }

    static synchronized String testResult() {
        return testResult;
    }
}
