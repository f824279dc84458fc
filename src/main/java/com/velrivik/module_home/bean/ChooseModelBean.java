/*
 * Holds a title given at construction, plus a command number and a drawable that are set later.
 */
package com.velrivik.module_home.bean;

import android.graphics.drawable.Drawable;

public class ChooseModelBean {

    public ChooseModelBean(String title) {
        this.title = title;
    }

    public String title;
    public int cmd;
    public Drawable drawable;



}
