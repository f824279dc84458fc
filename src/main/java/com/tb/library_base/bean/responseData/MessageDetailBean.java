/*
 * Plain data holder for one message's topic, text, type and update time.
 */
package com.tb.library_base.bean.responseData;

public class MessageDetailBean {
    public String topic;  //标题
    public String message; //内容
    public String type;
    public String updateTime;
}
