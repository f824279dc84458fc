/*
 * A user profile record: address, gender, names, password, two head image strings and the creation
 * and update times, all stored as strings.
 */
package com.tb.library_base.bean;

public class UserInfo {
        public String address ;  //用户地址
        public String createTime ; // 创建日期
        public String gender; //性别
        public String uid;//用户唯一标识
        public String headImageDownLoadUrl; // 用户头像
        public String headImageUrl;
        public String nickName;//用户昵称
        public String passWord;//	用户登录密码
        public String updateTime;//更新日期
        public String userName;//	用户名

    /**
     * The getters only return fields and there are no setters, so values are written to the public
     * fields directly and nothing is checked.
     */
    public String getAddress() {
        return address;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getGender() {
        return gender;
    }

    public String getHeadImageDownLoadUrl() {
        return headImageDownLoadUrl;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPassWord() {
        return passWord;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUserName() {
        return userName;
    }
}
