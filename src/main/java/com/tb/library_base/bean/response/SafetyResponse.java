/*
 * Safety reply holding a device serial, an A1 string, a show flag and a user id.
 */
package com.tb.library_base.bean.response;

public class SafetyResponse extends BaseResponeBean {

    public SafetyModel data;

    public class SafetyModel {

        public  String macSn,A1;
        public boolean isShowUserSafetyPrecautions;
        public long uid;
    }

}
