/*
 * Profile update fields where uid is a String and the head image is Base64 text. Int fields that
 * are never set stay 0.
 */
package com.tb.library_base.bean.param;

public class UserParam {

    public String uid;
    public String nickName;
    public int age;
    public String gender;
    public int height;
    public int weight;
    public String birthday;
    public String headImageBase64;
    public String area;
}
