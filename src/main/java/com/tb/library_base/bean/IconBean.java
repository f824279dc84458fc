/*
 * Holds a base URL and an uploaded head image path as plain strings.
 */
package com.tb.library_base.bean;

public class IconBean {
        public String nginxUrl;   //nginx环境
        public String headImageUrl;   //上传服务器的图片
}
