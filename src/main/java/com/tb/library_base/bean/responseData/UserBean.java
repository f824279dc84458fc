/*
 * Plain data holder for one user's profile: account, area, nickname, avatar link, gender, age,
 * birthday, height and weight.
 */
package com.tb.library_base.bean.responseData;

public class UserBean {
    public long uid;
    public String account; //phone 
    public String area;
    public String nickName;

    public String headImageUrl;

    public String gender;
    public int age;
    public String birthday;
    public int height;
    public int weight;

}
