/*
 * Pairs an account with the verification code needed to clear it.
 */
package com.tb.library_base.bean.param;

public class ClearAccountParam {

    public String account;
    public String verificationCode;
}
