package com.tb.library_base.bean.param;

import java.util.ArrayList;

/**
 * One custom mode group: a pattern name and the names of its child modes.
 */
public class OneCustom {

    public String modelPattern;
    public ArrayList<String> modelChildList;
}
