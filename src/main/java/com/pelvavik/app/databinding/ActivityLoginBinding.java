/*
 * Typed handles to the views of the login layout, looked up once when the binding is built so the
 * login screen can read the name and password fields and wire its buttons and links without
 * repeated lookups.
 */
package com.pelvavik.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvavik.app.R;

/**
 * A generated class to bind the views of layout activity_login (see BR).
 */
public class ActivityLoginBinding extends android.databinding.ViewDataBinding {
  public final Button btnLogin;
  public final EditText editPassword;
  public final EditText editUserName;
  public final ImageView ivBack;
  public final ImageView ivClearPassword;
  public final ImageView ivClearUserName;
  public final ImageView ivQq;
  public final ImageView ivSina;
  public final ImageView ivWeixin;
  public final TextView tvForgetPassword;
  public final TextView tvRegister;

  /**
   * Each field is resolved by id from the inflated root; an id missing from the layout leaves its
   * field null, and a view of a different class throws ClassCastException here rather than at
   * first use.
   */
  public ActivityLoginBinding(View root) {
    super(root);
    this.btnLogin = (Button) root.findViewById(R.id.btn_login);
    this.editPassword = (EditText) root.findViewById(R.id.edit_password);
    this.editUserName = (EditText) root.findViewById(R.id.edit_user_name);
    this.ivBack = (ImageView) root.findViewById(R.id.iv_back);
    this.ivClearPassword = (ImageView) root.findViewById(R.id.iv_clear_password);
    this.ivClearUserName = (ImageView) root.findViewById(R.id.iv_clear_user_name);
    this.ivQq = (ImageView) root.findViewById(R.id.iv_qq);
    this.ivSina = (ImageView) root.findViewById(R.id.iv_sina);
    this.ivWeixin = (ImageView) root.findViewById(R.id.iv_weixin);
    this.tvForgetPassword = (TextView) root.findViewById(R.id.tv_forget_password);
    this.tvRegister = (TextView) root.findViewById(R.id.tv_register);
  }

  /**
   * Plain factory with no caching, so every call repeats all the lookups and yields a new binding.
   */
  public static ActivityLoginBinding bind(View view) {
    return new ActivityLoginBinding(view);
  }
}
