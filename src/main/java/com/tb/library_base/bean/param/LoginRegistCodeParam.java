/*
 * Account and verification code for code login, plus phone and app version strings.
 */
package com.tb.library_base.bean.param;

public class LoginRegistCodeParam {

    public String account,verificationCode;
    public String phoneModel;//手机型号
    public String phoneSystem;//手机操作系统大版本号，如iOS10
    public String appVersion;//APP版本号大版本号，如1.0.2
}
