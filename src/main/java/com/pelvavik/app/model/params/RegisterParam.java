/*
 * JSON body for postRegister, same shape as ForgetParam; the test sets both passwords to one hash.
 */
package com.pelvavik.app.model.params;

public class RegisterParam {

    public String username;
    public String yzm;
    public String password;
    public String password2;
}
