/*
 * JSON body for postVerificationCode; tel is the number that should receive the code.
 */
package com.pelvavik.app.model.params;

public class VerificationCodeParam {

    public String tel;
}
