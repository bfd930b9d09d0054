/*
 * Base activity that registers each instance with ActivityCollector for its lifetime, reports
 * resume and pause to MobclickAgent, and offers two navigation styles with matching animations.
 * pushActivity and presentActivity tag the outgoing intent with ACTIVITY_IN_MODE. The started
 * activity reads that tag in onBackPressed, so it closes with the popActivity or dismissActivity
 * animation that matches how it was opened. All starts go through startActivityForResult, so
 * callers receive onActivityResult even with DEFAULT_REQUEST_CODE. One LoadDialog is tracked at a
 * time, and onDestroy hides it.
 */
package com.pelvavik.app.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.pelvavik.app.R;
import com.pelvavik.app.utils.ActivityCollector;
import com.pelvavik.app.view.LoadDialog;

public class Base1Activity extends AppCompatActivity{

    /**
     * Zero is a non-negative request code, so startActivityForResult still delivers a result for
     * plain pushes and presents.
     */
    public static final int DEFAULT_REQUEST_CODE = 0;
    /**
     * Intent extra key recording how an activity was opened; onBackPressed reads it back.
     */
    public static final String ACTIVITY_IN_MODE = "activity_in_mode";
    public static final int ACTIVITY_IN_PUSH = 1;
    public static final int ACTIVITY_IN_PRESENT = 2;

    /**
     * The only dialog this activity tracks; it is replaced on every showProgressDialog call.
     */
    private LoadDialog mLoadDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so the collector holds an instance only between
        // create and destroy.
        ActivityCollector.addActivity(this);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统操作有关的代码放在此
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        UMShareAPI.get(this).release();

        // Dismisses a dialog that is still showing so it is not left attached to the destroyed
        // activity.
        hideProgressDialog();
    }


    @Override
    public void onBackPressed() {
        // An intent not started through pushActivity or presentActivity has no tag and defaults to
        // ACTIVITY_IN_PUSH, so back uses the slide-right pop animation.
        int activity_in_mode = getIntent().getIntExtra(ACTIVITY_IN_MODE, ACTIVITY_IN_PUSH);
        if (activity_in_mode == ACTIVITY_IN_PRESENT) {
            dismissActivity();
        } else {
            popActivity();
        }
    }

    public void pushActivity(Intent intent) {pushActivity(intent, DEFAULT_REQUEST_CODE);}

    public void pushActivity(Intent intent, int requestCode) {
        intent.putExtra(ACTIVITY_IN_MODE, ACTIVITY_IN_PUSH);
        startActivityForResult(intent, requestCode);
        // overridePendingTransition follows the start call so it applies to this transition; the
        // new page enters from the right while this one leaves to the left.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void popActivity() {popActivity(RESULT_CANCELED);}

    public void popActivity(int resultCode) {popActivity(resultCode, null);}

    /**
     * With null data only the code is set, so the caller's onActivityResult gets a null Intent; a
     * bare popActivity() reports RESULT_CANCELED.
     */
    public void popActivity(int resultCode, @Nullable Intent data) {
        if (data != null) {
            setResult(resultCode, data);
        } else {
            setResult(resultCode);
        }
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    public void presentActivity(Intent intent) {presentActivity(intent, DEFAULT_REQUEST_CODE);}

    public void presentActivity(Intent intent, int requestCode) {
        intent.putExtra(ACTIVITY_IN_MODE, ACTIVITY_IN_PRESENT);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.hold_place);
    }

    public void dismissActivity() {dismissActivity(RESULT_CANCELED);}

    public void dismissActivity(int resultCode) {dismissActivity(resultCode, null);}

    /**
     * Mirrors popActivity but slides this page down while the one below holds still, matching the
     * from-bottom entry used by presentActivity.
     */
    public void dismissActivity(int resultCode, @Nullable Intent data) {
        if (data != null) {
            setResult(resultCode, data);
        } else {
            setResult(resultCode);
        }
        finish();
        overridePendingTransition(R.anim.hold_place, R.anim.out_to_bottom);
    }

    public Base1Activity getActivity() {
        return this;
    }

    public void showProgressDialog() {
        showProgressDialog(null, false, false);
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, false, false);
    }

    public void showProgressDialog(@Nullable String message, boolean isCancelable) {
        showProgressDialog(message, false, isCancelable);
    }

    /**
     * Every overload ends here, and the one- and two-argument forms always leave touch-outside
     * cancel off. The old dialog is hidden first, so at most one is tracked.
     */
    public void showProgressDialog(@Nullable String message, boolean isCanceledOnTouchOutside, boolean isCancelable) {
        hideProgressDialog();
        mLoadDialog = new LoadDialog(this, message);
        mLoadDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        mLoadDialog.setCancelable(isCancelable);
        mLoadDialog.show();
    }

    public void hideProgressDialog() {
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
    }

}
