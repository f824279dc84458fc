package com.velrivik.module_home.bean;

public class DoorBean {


    //解锁动画类型 true:大小 false:小大
    public boolean isSmall;

    //0-4 0全开、1全关 2左开、3右开、4无上盖
    public int index;
    public boolean isSelected;

}
