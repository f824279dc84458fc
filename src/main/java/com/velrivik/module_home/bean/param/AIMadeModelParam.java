package com.velrivik.module_home.bean.param;

import java.util.ArrayList;

public class AIMadeModelParam {

    //模式属性
    public String modelPattern; //取小写字符串 如 speed
    //模式组件 如 drain
    public ArrayList<String> modelChildList;
}
