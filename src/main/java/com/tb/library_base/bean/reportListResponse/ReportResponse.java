/*
 * Wraps the list of ReportBean entries in the report list reply.
 */
package com.tb.library_base.bean.reportListResponse;

import java.util.ArrayList;

public class ReportResponse {
    public ArrayList<ReportBean> list;
}
