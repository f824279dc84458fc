/*
 * Base reply fields plus a UserBean value.
 */
package com.tb.library_base.bean.response;

import com.tb.library_base.bean.responseData.UserBean;

public class UserResponseBean extends BaseResponeBean {
    public UserBean data;

}
