/*
 * Report list reply: the base success, code and msg fields plus a ReportResponse.
 */
package com.tb.library_base.bean.reportListResponse;

import com.tb.library_base.bean.response.BaseResponeBean;

public class ReportListResponse extends BaseResponeBean {
    public ReportResponse data;
}
