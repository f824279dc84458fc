/*
 * Sends the report saved for the current account through HttpManager. The saved copy is cleared
 * only when the response reports success, so a failed upload keeps it for the next call, such as
 * the next connectivity change.
 */
package com.tb.library_base.tool;

import com.tb.library_base.bean.response.HttpResponseBean;
import com.tb.library_base.tool.http.HttpManager;

public class UploadReportTool {

    /**
     * 上传本地保存的报告
     */
    public static void uploadReport() {
        String lastReport = SharedHelper.getInstance().getLastReport();
        // isEmpty also treats the literal text "null" as empty, so no request is sent in that
        // case.
        if (StringUtils.isEmpty(lastReport)) {
            return;
        }
        HttpManager httpManager = new HttpManager();
        httpManager.updateReport(lastReport, HttpResponseBean.class, new HttpManager.CommonCallBack<HttpResponseBean>() {
            @Override
            public void onResponse(HttpResponseBean uploadReportBean) {
                if (uploadReportBean.success) {
                    // Storing "" makes the next call stop at the empty check instead of sending
                    // the same report again.
                    SharedHelper.getInstance().setLastReport("");
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }
}
