// Stand-in for com.alibaba.ailabs.tg.utils.StringUtils from the Aliyun SDK (not available).
package com.alibaba.ailabs.tg.utils;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
