/*
 * Base reply fields plus a single int data value.
 */
package com.tb.library_base.bean.response;

public class SyncOtaResponse extends BaseResponeBean {

    public int data;
}
