/*
 * One mode option that may be user-customized; enabled starts as true.
 */
package com.tb.library_base.bean;

public class CustomModelChild {
    public String modelChild;
    public int index;
    public boolean isCustomizeModel;
    public String uniqueTopic;
    public boolean enabled = true;
}
