/*
 * Base reply fields plus a single String data value.
 */
package com.tb.library_base.bean.response;

public class HttpResponseBean extends BaseResponeBean {
    public String data;
}
