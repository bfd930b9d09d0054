// Stand-in for the Ping++ payment SDK's payment screen (not served): answers at once with
// RESULT_OK and "pay_result" ("invalid" plus "error_msg" when the charge isn't a JSON object).
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String charge = getIntent().getStringExtra(Pingpp.EXTRA_CHARGE);
        Intent result = new Intent();
        try {
            if (charge == null) {
                throw new JSONException("No charge");
            }
            new JSONObject(charge);
            result.putExtra("pay_result", Pingpp.testResult());
        } catch (JSONException e) {
            result.putExtra("pay_result", "invalid");
            result.putExtra("error_msg", "Charge is not a JSON object: " + e.getMessage());
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
