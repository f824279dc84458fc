/*
 * One selectable mode option: its label, its index and a selection flag.
 */
package com.tb.library_base.bean;

public class AiMadeBean {

    public String modelChild;
    public int index;
    public boolean selected;
}
