/*
 * Paged message list holding totals, page numbers and row range, with MessageDetailBean items.
 */
package com.tb.library_base.bean.response;

import com.tb.library_base.bean.responseData.MessageDetailBean;

import java.util.List;

public class MessageListBean {
    public int total,size, pageNum, pageSize,startRow,endRow,pages;
    public List<MessageDetailBean> list;

}
