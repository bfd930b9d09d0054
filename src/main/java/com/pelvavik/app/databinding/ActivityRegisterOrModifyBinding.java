/*
 * Typed handles to the views of the shared register and password-reset layout, looked up once when
 * the binding is built so one screen can serve both modes by changing title and labels.
 */
package com.pelvavik.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvavik.app.R;

/**
 * A generated class to bind the views of layout activity_register_or_modify (see BR).
 */
public class ActivityRegisterOrModifyBinding extends android.databinding.ViewDataBinding {
  public final Button btLogin;
  public final TextView btSendVerification;
  public final EditText edtPassword;
  public final EditText edtPhone;
  public final EditText edtVerification;
  public final ImageView ivBack;
  public final LinearLayout llAgreement;
  public final TextView tvPassword;
  public final TextView tvTitle;

  /**
   * A layout lacking one of these ids leaves that field null; a view of another class throws
   * ClassCastException during construction.
   */
  public ActivityRegisterOrModifyBinding(View root) {
    super(root);
    this.btLogin = (Button) root.findViewById(R.id.bt_login);
    // The send-code control is typed as TextView, so any TextView subclass in the layout fits, and
    // its text can be replaced freely, for example by a countdown.
    this.btSendVerification = (TextView) root.findViewById(R.id.bt_send_verification);
    this.edtPassword = (EditText) root.findViewById(R.id.edt_password);
    this.edtPhone = (EditText) root.findViewById(R.id.edt_phone);
    this.edtVerification = (EditText) root.findViewById(R.id.edt_verification);
    this.ivBack = (ImageView) root.findViewById(R.id.iv_back);
    this.llAgreement = (LinearLayout) root.findViewById(R.id.ll_agreement);
    this.tvPassword = (TextView) root.findViewById(R.id.tv_password);
    this.tvTitle = (TextView) root.findViewById(R.id.tv_title);
  }

  /**
   * Builds a new binding on every call; nothing is cached.
   */
  public static ActivityRegisterOrModifyBinding bind(View view) {
    return new ActivityRegisterOrModifyBinding(view);
  }
}
