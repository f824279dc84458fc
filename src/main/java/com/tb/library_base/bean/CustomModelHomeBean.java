/*
 * A group of possibly customized mode options under one pattern, with a per-row count, an option
 * type and a pattern explanation.
 */
package com.tb.library_base.bean;

import java.util.ArrayList;

public class CustomModelHomeBean {
    public ArrayList<CustomModelChild> modelChildList;
    public int childLineShowOptionNum;
    public String modelPattern;
    public String modelOptionType;
    public String modelPatternExplain;
}
