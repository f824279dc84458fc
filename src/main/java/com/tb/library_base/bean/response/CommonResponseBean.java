/*
 * Token fields with a result code and message, without the base reply fields.
 */
package com.tb.library_base.bean.response;

public class CommonResponseBean {
    public String access_token, refresh_token, openid, expires_in,result_code,message;
}
