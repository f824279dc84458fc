/*
 * Base reply fields plus an OperationData value.
 */
package com.tb.library_base.bean.response;

import com.tb.library_base.bean.responseData.OperationData;

public class OperationResponse extends BaseResponeBean {
    public OperationData data;
}
