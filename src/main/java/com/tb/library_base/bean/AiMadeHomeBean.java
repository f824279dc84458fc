/*
 * A group of mode options under one pattern, with the number of options shown per row.
 */
package com.tb.library_base.bean;

import java.util.List;

public class AiMadeHomeBean {

    public List<AiMadeBean> modelChildList;
    public int childLineShowOptionNum;
    public String modelPattern;
    public String modelOptionType;
}
