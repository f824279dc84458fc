/*
 * Carries only the account to log out.
 */
package com.tb.library_base.bean.param;

public class LogoutParam {
    public String account;
}
