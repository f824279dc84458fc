/*
 * Groups a user id and a chat id with a list of AIMadeModelParam mode entries.
 */
package com.velrivik.module_home.bean.param;

import java.util.ArrayList;

public class AiMadeMain {

    //用户ID
    public long uid;

    //会话id
    public String chatId;

    //模式属性
    public ArrayList<AIMadeModelParam> aiCustomizeModeParams;


}
