/*
 * One screen serves both registration and password reset, chosen by the IS_REGISTER extra (default
 * true), which sets the title, button text and agreement row. Sending a verification code starts a
 * countdown on the send button through Timing, and the button's selected state mirrors that
 * countdown so repeat taps are ignored. Submitting validates phone, code and password, hashes the
 * password with MD5Util and posts a register or forget request; MCallBack hands the uid and token
 * back to the caller on success or clears the in-flight state on failure. isOnLogin blocks
 * duplicate submissions while a request is outstanding.
 */
package com.pelvavik.app.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelvavik.app.R;
import com.pelvavik.app.base.Base1Activity;
import com.pelvavik.app.base.BaseCallBack;
import com.pelvavik.app.base.BaseRes1;
import com.pelvavik.app.databinding.ActivityRegisterOrModifyBinding;
import com.pelvavik.app.http.HttpClient;
import com.pelvavik.app.model.params.ForgetParam;
import com.pelvavik.app.model.params.RegisterParam;
import com.pelvavik.app.model.params.VerificationCodeParam;
import com.pelvavik.app.utils.MD5Util;
import com.pelvavik.app.utils.Timing;
import com.pelvavik.app.utils.ToastSet;
import com.pelvavik.app.utils.Tools;
import com.pelvavik.app.view.AgreementPopupWindow;

import retrofit2.Call;

public class RegisterOrModifyActivity extends Base1Activity implements View.OnClickListener {
    public static final String IS_REGISTER = "is_register";

    private boolean isRegister;
    private ActivityRegisterOrModifyBinding mBinding;
    private Timing mTiming;
    private AgreementPopupWindow mAgreementPopupWindow;
    /**
     * Set when a request is sent and cleared only in MCallBack.onFailure; on success the activity
     * is popped instead.
     */
    private boolean isOnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_register_or_modify);
        initView();
    }

    private void initView() {
        isRegister = getIntent().getBooleanExtra(IS_REGISTER, true);
        mBinding.ivBack.setOnClickListener(this);
        mBinding.btSendVerification.setOnClickListener(this);
        mBinding.btLogin.setOnClickListener(this);

        if (isRegister) {
            mBinding.tvTitle.setText(R.string.register_or_modify_register);
            mBinding.tvPassword.setText(R.string.register_or_modify_passwprd);
            mBinding.btLogin.setText(R.string.register_or_modify_register);
            mBinding.llAgreement.setVisibility(View.VISIBLE);
            mBinding.llAgreement.setOnClickListener(this);
        } else {
            mBinding.tvTitle.setText(R.string.register_or_modify_reset);
            mBinding.tvPassword.setText(R.string.register_or_modify_new_password);
            mBinding.btLogin.setText(R.string.register_or_modify_reset);
            mBinding.llAgreement.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty("")) {
            mBinding.llAgreement.setVisibility(View.GONE);
        }
        mBinding.btSendVerification.setText("发送验证码");
        // Timing drives the send button's text; onStart and onComplete toggle its selected state,
        // which onClick checks before sending.
        mTiming = new Timing();
        mTiming.setTextView(mBinding.btSendVerification);
        mTiming.setTimingComplete(new Timing.TimingComplete() {
            @Override
            public void onStart() {
                mBinding.btSendVerification.setSelected(true);
            }

            @Override
            public void onComplete() {
                mBinding.btSendVerification.setSelected(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_send_verification:
                // A selected button means the countdown is running, so the tap is ignored.
                if (!v.isSelected()) send();
                break;
            case R.id.bt_login:
                login();
                break;
            case R.id.ll_agreement:
                showAgreement();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (Tools.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer updates the button after the activity is gone.
        if (mTiming != null) mTiming.stopTime();
        super.onDestroy();
    }

    private void showAgreement() {
        // Any open agreement popup is dismissed and replaced, so at most one is showing.
        if (mAgreementPopupWindow != null && mAgreementPopupWindow.isShowing()) {
            mAgreementPopupWindow.dismiss();
        }
        mAgreementPopupWindow = new AgreementPopupWindow(this);
        mAgreementPopupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        mAgreementPopupWindow.loadWebUrl("");
    }

    private void login() {
        // Ignores taps while a register or reset request is in flight.
        if (isOnLogin) return;
        String phone = mBinding.edtPhone.getText().toString();
        String password = mBinding.edtPassword.getText().toString();
        String code = mBinding.edtVerification.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            ToastSet.showText(this, R.string.error_user_name_empty);
            return;
        }
        // The phone must be exactly 11 characters and pass Tools.isMobile; a 10-character entry is
        // rejected before isMobile is consulted.
        if (phone.length() != 11 || !Tools.isMobile(phone)) {
            ToastSet.showText(this, R.string.error_user_name);
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastSet.showText(this, R.string.error_verification_code_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastSet.showText(this, R.string.error_password_empty);
            return;
        }
        // Accepts 6 to 14 characters inclusive: 5 or 15 characters are rejected, 6 and 14 pass.
        if (password.length() < 6 || password.length() > 14) {
            ToastSet.showText(this, R.string.error_password_length);
            return;
        }

        isOnLogin = true;
        showProgressDialog();
        if (isRegister) {
            RegisterParam param = new RegisterParam();
            param.username = phone;
            param.yzm = code;
            // Only the hash is sent, and password2 repeats it because the screen has a single
            // password field.
            param.password = MD5Util.md5(password);
            param.password2 = param.password;


            HttpClient.Builder.getMainService().
                    postRegister(param).enqueue(new MCallBack(this));
        } else {
            ForgetParam param = new ForgetParam();
            param.username = phone;
            param.yzm = code;
            param.password = MD5Util.md5(password);
            param.password2 = param.password;
            HttpClient.Builder.getMainService().
                    postForget(param).enqueue(new MCallBack(this));
        }
    }

    private void send() {
        String phone = mBinding.edtPhone.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            ToastSet.showText(this, R.string.error_user_name_empty);
            return;
        }
        if (phone.length() != 11 || !Tools.isMobile(phone)) {
            ToastSet.showText(this, R.string.error_user_name);
            return;
        }

        // The countdown starts before the request is answered; onFailure calls removeTime so the
        // button can be tapped again at once.
        mTiming.startTiming();

        VerificationCodeParam param = new VerificationCodeParam();
        param.tel = phone;

        HttpClient.Builder.getMainService().
                postVerificationCode(param).enqueue(new BaseCallBack<BaseRes1<String>>(
                this, getString(R.string.register_or_modify_send_verification_code_fail)) {
            @Override
            public void onSuccess(Call<BaseRes1<String>> call, BaseRes1<String> data) {

            }

            @Override
            public void onFailure(Call<BaseRes1<String>> call, Throwable t) {
                super.onFailure(call, t);
                mTiming.removeTime();
            }
        });
    }

    /**
     * Shared by both the register and the reset request.
     */
    private class MCallBack extends BaseCallBack<BaseRes1<String>> {

        public MCallBack(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(Call<BaseRes1<String>> call, BaseRes1<String> data) {
            Intent intent = new Intent();
            // The response's msg carries the uid and its data carries the token, as the
            // LoginActivity extra keys expect.
            intent.putExtra(LoginActivity.LOGIN_UID, data.getMsg());
            intent.putExtra(LoginActivity.LOGIN_TOKEN, data.getData());
            // Returns RESULT_OK with the credentials to the calling activity.
            popActivity(RESULT_OK, intent);
        }

        @Override
        public void onFailure(Call<BaseRes1<String>> call, Throwable t) {
            // Clears the dialog and the in-flight flag so the user can submit again.
            super.onFailure(call, t);
            hideProgressDialog();
            isOnLogin = false;
        }
    }
}
