/*
 * Receives either a parsed HTTP response or a failure signal without details.
 */
package com.tb.library_base.myInterface;

import com.tb.library_base.bean.response.HttpResponseBean;

public interface HttpCallBack {
    void onResponse(HttpResponseBean response);
    void onFailure();
}
