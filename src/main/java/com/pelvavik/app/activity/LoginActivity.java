/*
 * Runs the login screen: phone-number and password login against the main service, plus WeChat, QQ
 * and Weibo login through the UMeng SDK, with links to the register and forgot-password screens.
 * Every successful path ends the same way, closing the screen with RESULT_OK and an Intent
 * carrying a uid under LOGIN_UID and a token under LOGIN_TOKEN. The isOnLogin flag is shared by
 * all paths: it is set when a request starts and cleared on failure, error or cancel, and while it
 * is set every click is ignored. Input fields show a clear icon only when focused and non-empty,
 * and touches outside them hide the keyboard.
 */
package com.pelvavik.app.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.pelvavik.app.R;
import com.pelvavik.app.base.Base1Activity;
import com.pelvavik.app.base.BaseCallBack;
import com.pelvavik.app.base.BaseRes1;
import com.pelvavik.app.config.SystemParams;
import com.pelvavik.app.databinding.ActivityLoginBinding;
import com.pelvavik.app.http.HttpClient;
import com.pelvavik.app.model.params.LoginParam;
import com.pelvavik.app.utils.MD5Util;
import com.pelvavik.app.utils.ToastSet;
import com.pelvavik.app.utils.Tools;

import java.util.Map;

import retrofit2.Call;

public class LoginActivity extends Base1Activity implements View.OnClickListener {
    /**
     * Extra key for the uid in the result Intent; the third-party path also stores the uid in
     * SystemParams under this key.
     */
    public static final String LOGIN_UID = "LoginUid";
    public static final String LOGIN_TOKEN = "LoginToken";

    private ActivityLoginBinding mBinding;

    /**
     * True while a login request or authorization is in flight. It is left true on success because
     * the screen closes.
     */
    private boolean isOnLogin = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_login);
        initView();
    }

    private void initView() {
        //对用户名和密码输入框设置监听事件
        mBinding.editUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mBinding.editUserName.length() > 0) {
                        mBinding.ivClearUserName.setVisibility(View.VISIBLE);
                    } else {
                        mBinding.ivClearUserName.setVisibility(View.GONE);
                    }
                    mBinding.ivClearPassword.setVisibility(View.GONE);
                } else {
                    mBinding.ivClearUserName.setVisibility(View.GONE);
                }
            }
        });
        mBinding.editUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text changes toggle the icon regardless of focus; the focus listener then
                // corrects it when focus moves.
                if (s.length() > 0) {
                    mBinding.ivClearUserName.setVisibility(View.VISIBLE);
                } else {
                    mBinding.ivClearUserName.setVisibility(View.GONE);
                }
            }
        });
        mBinding.editPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mBinding.editPassword.length() > 0) {
                        mBinding.ivClearPassword.setVisibility(View.VISIBLE);
                    } else {
                        mBinding.ivClearPassword.setVisibility(View.GONE);
                    }
                    mBinding.ivClearUserName.setVisibility(View.GONE);
                } else {
                    mBinding.ivClearPassword.setVisibility(View.GONE);
                }
            }
        });
        mBinding.editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mBinding.ivClearPassword.setVisibility(View.VISIBLE);
                } else {
                    mBinding.ivClearPassword.setVisibility(View.GONE);
                }
            }
        });

        // 当第三方登录未安装时，隐藏图标
        UMShareAPI umShareAPI = UMShareAPI.get(this);

        // Hides each platform icon when the SDK reports that its client app is not installed, so
        // the user cannot start an authorization that has no app to handle it.
        if (TextUtils.isEmpty("YOUR_WEIXIN_APP_ID") || !umShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
            mBinding.ivWeixin.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty("YOUR_QQ_APP_KEY") || !umShareAPI.isInstall(this, SHARE_MEDIA.QQ)) {
            mBinding.ivQq.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty("YOUR_SINA_APP_KEY") || !umShareAPI.isInstall(this, SHARE_MEDIA.SINA)) {
            mBinding.ivSina.setVisibility(View.GONE);
        }

        mBinding.ivBack.setOnClickListener(this);
        mBinding.tvForgetPassword.setOnClickListener(this);
        mBinding.tvRegister.setOnClickListener(this);
        mBinding.ivWeixin.setOnClickListener(this);
        mBinding.ivQq.setOnClickListener(this);
        mBinding.ivSina.setOnClickListener(this);
        mBinding.btnLogin.setOnClickListener(this);
        mBinding.ivClearUserName.setOnClickListener(this);
        mBinding.ivClearPassword.setOnClickListener(this);
        // Both clear icons start hidden; the focus and text listeners show them later.
        mBinding.ivClearUserName.setVisibility(View.GONE);
        mBinding.ivClearPassword.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded first so the UMeng SDK can deliver the results of its authorization screens to
        // the listeners in thirdPartyLogin and thirdPartyLogin2.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 223 is the request code used for both the register and forgot-password screens. A
            // RESULT_OK from either is passed straight back to this screen's caller with the same
            // uid and token extras.
            case 223:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra(LOGIN_UID, data.getStringExtra(LOGIN_UID));
                    intent.putExtra(LOGIN_TOKEN, data.getStringExtra(LOGIN_TOKEN));
                    dismissActivity(RESULT_OK, intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Back, clear and navigation taps are also ignored while a login is running.
        if (!isOnLogin) {
            switch (v.getId()) {
                //返回上一页面
                case R.id.iv_back:
                    onBackPressed();
                    break;
                //清空用户名
                case R.id.iv_clear_user_name:
                    mBinding.editUserName.setText("");
                    mBinding.ivClearUserName.setVisibility(View.GONE);
                    break;
                //清空密码
                case R.id.iv_clear_password:
                    mBinding.editPassword.setText("");
                    mBinding.ivClearPassword.setVisibility(View.GONE);
                    break;
                //提交登录
                case R.id.btn_login:
                    login();
                    break;
                //跳转注册界面
                case R.id.tv_register:
                    Intent intentRegister = new Intent(this, RegisterOrModifyActivity.class);
                    intentRegister.putExtra(RegisterOrModifyActivity.IS_REGISTER, true);
                    pushActivity(intentRegister, 223);
                    break;
                //忘记密码
                case R.id.tv_forget_password:
                    Intent intentForget = new Intent(this, RegisterOrModifyActivity.class);
                    intentForget.putExtra(RegisterOrModifyActivity.IS_REGISTER, false);
                    pushActivity(intentForget, 223);
                    break;
                //微信登录
                case R.id.iv_weixin:
                    thirdPartyLogin(SHARE_MEDIA.WEIXIN);
                    break;
                //QQ登录
                case R.id.iv_qq:
                    thirdPartyLogin(SHARE_MEDIA.QQ);
                    break;
                //新浪微博登录
                case R.id.iv_sina:
                    thirdPartyLogin(SHARE_MEDIA.SINA);
                    break;
                default:
                    break;
            }
        }
    }

    private void login() {
        if (!isOnLogin) {
            // 检查用户名
            String userName = mBinding.editUserName.getText().toString();
            if (TextUtils.isEmpty(userName)) {
                ToastSet.showText(this, R.string.login_user_name_empty);
                return;
            } else if (userName.length() != 11 || !Tools.isMobile(userName)) {
                ToastSet.showText(this, R.string.login_user_name_error);
                return;
            }

            // 检查密码
            String password = mBinding.editPassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastSet.showText(this, R.string.login_password_empty);
                return;
            } else if (password.length() < 6 || password.length() > 14) {
                ToastSet.showText(this, R.string.login_password_length_error);
                return;
            }

            // 后台请求登录
            isOnLogin = true;
            showProgressDialog(getString(R.string.login_in_login));
            LoginParam param = new LoginParam();
            param.username = userName;
            // The server receives the MD5 digest from MD5Util, never the plain password.
            param.password = MD5Util.md5(password);
            HttpClient.Builder.getMainService().postLogin(param)
                    .enqueue(new BaseCallBack<BaseRes1<String>>(this) {
                        @Override
                        public void onSuccess(Call<BaseRes1<String>> call, BaseRes1<String> data) {
                            Intent intent = new Intent();
                            // The response's message field carries the uid and its data field
                            // carries the token.
                            intent.putExtra(LOGIN_UID, data.getMsg());
                            intent.putExtra(LOGIN_TOKEN, data.getData());
                            dismissActivity(RESULT_OK, intent);
                        }

                        @Override
                        public void onFailure(Call<BaseRes1<String>> call, Throwable t) {
                            // The base callback's own failure handling runs first; then the flag
                            // and dialog are reset so the form is usable again.
                            super.onFailure(call, t);
                            isOnLogin = false;
                            hideProgressDialog();
                        }
                    });
        }
    }

    /**
     * @function 第三方登录
     */
    private void thirdPartyLogin(SHARE_MEDIA loginType) {
        if (!isOnLogin) {
            isOnLogin = true;
            showProgressDialog("", true);
            // Clears the platform's stored authorization first. thirdPartyLogin2 runs whether the
            // clearing completes, fails or is canceled, so getPlatformInfo always follows.
            UMShareAPI.get(this).deleteOauth(this, loginType, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    thirdPartyLogin2(share_media);
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    thirdPartyLogin2(share_media);
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    thirdPartyLogin2(share_media);
                }
            });
        }
    }

    /**
     * Requests the user's platform info. On success it needs both uid and accessToken in the
     * returned map, saves them to SystemParams under LOGIN_UID and LOGIN_TOKEN, and closes the
     * screen with them. Error and cancel reset isOnLogin and the dialog and show a toast.
     */
    private void thirdPartyLogin2(SHARE_MEDIA loginType) {
        UMShareAPI.get(this).getPlatformInfo(this, loginType, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                String uid = map.get("uid");
                String accessToken = map.get("accessToken");
                // A missing or empty uid or token is handled exactly like a cancel, which resets
                // the flag and the dialog.
                if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(accessToken)) {
                    onCancel(share_media, i);
                    return;
                }
                SystemParams.getInstance().setString(LOGIN_UID, uid);
                SystemParams.getInstance().setString(LOGIN_TOKEN, accessToken);
                ToastSet.showText(getActivity(), "授权成功！");
                Intent intent = new Intent();
                intent.putExtra(LOGIN_UID, uid);
                intent.putExtra(LOGIN_TOKEN, accessToken);
                dismissActivity(RESULT_OK, intent);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                isOnLogin = false;
                hideProgressDialog();
                ToastSet.showText(getActivity(), "授权失败！");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                isOnLogin = false;
                hideProgressDialog();
                ToastSet.showText(getActivity(), "授权取消！");
            }
        });
    }

    /**
     * @function 点击空白区域隐藏软键盘并取消获取焦点
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial touch-down is checked, not moves or releases.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (Tools.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Clearing focus fires the field's focus listener, which hides its clear icon.
                v.clearFocus();
            }
        }
        // The event is always passed on, so the touched view still receives it.
        return super.dispatchTouchEvent(ev);
    }
}
