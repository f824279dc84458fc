/*
 * Base reply fields plus a ReportDetail value.
 */
package com.tb.library_base.bean.response;

import com.tb.library_base.bean.reportDetail.ReportDetail;

public class ReportDetailResponse extends BaseResponeBean {
    public ReportDetail data;
}
