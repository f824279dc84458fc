/*
 * A password and its confirmation for a user id, which is a String here.
 */
package com.tb.library_base.bean.param;

public class SetPsdParam {
    public String uid,passWord,agreementPassWord;
}
