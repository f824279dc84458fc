/*
 * Delivers user info on success, or an error message on failure.
 */
package com.tb.library_base.myInterface;

import com.tb.library_base.bean.UserInfo;

public interface UserInfoCallBack {
    void userInfo(UserInfo user);

    void onFailure(String errMessage);
}
