/*
 * Common reply header with a success flag, a code and a message, which the typed replies extend.
 */
package com.tb.library_base.bean.response;

public class BaseResponeBean {
    public boolean success;
    public String code;
    public String msg;
}
