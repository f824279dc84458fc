/*
 * Login or register result with ids, tokens, mode and status strings, and a password-set flag.
 */
package com.tb.library_base.bean.response;

public class LoginRegistResponseBean {

    public String uid,loginMode,accessToken,refreshToken,account,authCode,loginStatus,visitorAccount;
    public boolean isSetPassword;

}
