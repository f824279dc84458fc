/*
 * Base reply fields plus a ModeBean list as data; the inner ModelArray groups ModeBean children
 * under a pattern name.
 */
package com.tb.library_base.bean.response;

import com.tb.library_base.bean.ModeBean;

import java.util.ArrayList;

public class ModelListResponse extends BaseResponeBean {

    public ArrayList<ModeBean> data;

    public class ModelArray {
         public String modelPattern;
        public ArrayList<ModeBean> modelChildList;
    }
}
