/*
 * An avatar held as a base64 string alongside a Bitmap.
 */
package com.tb.library_base.bean;

import android.graphics.Bitmap;

public class UserAvaterBean {
    public String baseStr;  //base64字符串
    public Bitmap bitmap;
}
