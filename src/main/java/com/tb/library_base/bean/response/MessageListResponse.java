/*
 * Base reply fields plus a MessageListBean page as data.
 */
package com.tb.library_base.bean.response;

public class MessageListResponse extends BaseResponeBean {
    public MessageListBean data;
}
