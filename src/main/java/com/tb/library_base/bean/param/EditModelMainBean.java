/*
 * Carries a user id with the list of resident model names to set.
 */
package com.tb.library_base.bean.param;

import java.util.ArrayList;

public class EditModelMainBean {

    public long uid;
    public ArrayList<String> residentModels;
}
