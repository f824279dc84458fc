/*
 * Holds an account, user id, topic and message text for a message request.
 */
package com.tb.library_base.bean.param;

public class AddMsgParam {

    public String account;
    public long uid;
    public String topic;
    public String message;
}
