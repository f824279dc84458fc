/*
 * Base reply fields plus a list of AiMadeHomeBean items as data.
 */
package com.tb.library_base.bean.response;

import com.tb.library_base.bean.AiMadeHomeBean;

import java.util.ArrayList;

public class AiMadeListResponse extends BaseResponeBean {
    public ArrayList<AiMadeHomeBean> data;
}
