/*
 * JSON body for postLogin; the tests put the MD5 hex of the password here, not the plain text.
 */
package com.pelvavik.app.model.params;

public class LoginParam {

    public String username;
    public String password;
}
