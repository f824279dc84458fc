/*
 * Receives a parsed user response, or a failure signal without details.
 */
package com.tb.library_base.myInterface;

import com.tb.library_base.bean.response.UserResponseBean;

public interface HttpUserCallBack {
    void onResponse(UserResponseBean response);
    void onFailure();
}
