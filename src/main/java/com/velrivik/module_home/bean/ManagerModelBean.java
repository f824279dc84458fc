/*
 * Holds an image id, an image drawable, a title and a type.
 */
package com.velrivik.module_home.bean;

import android.graphics.drawable.Drawable;

public class ManagerModelBean {


    public int img;
    public Drawable imgRes;
    public String title;
    public int type;

}
