/*
 * Base reply fields plus a single boolean data value.
 */
package com.tb.library_base.bean.response;

public class CommonBoolResponse extends BaseResponeBean {
    public boolean data;
}
