/*
 * Request with a user id, a user-device match id and a tap-position flag.
 */
package com.tb.library_base.bean.reportParam;

public class OperationParam {
    public long uid;
    public long userMacMatchId;
    public boolean isUseTapPosition123;
}
