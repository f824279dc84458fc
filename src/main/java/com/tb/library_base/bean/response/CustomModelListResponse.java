/*
 * Base reply fields plus a list of CustomModelHomeBean items as data.
 */
package com.tb.library_base.bean.response;

import com.tb.library_base.bean.CustomModelHomeBean;

import java.util.ArrayList;

public class CustomModelListResponse extends BaseResponeBean {
    public ArrayList<CustomModelHomeBean> data;
}
