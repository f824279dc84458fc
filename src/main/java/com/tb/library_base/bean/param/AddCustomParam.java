/*
 * Carries a user id with the list of OneCustom mode groups to add.
 */
package com.tb.library_base.bean.param;

import java.util.ArrayList;

public class AddCustomParam {
    public long uid;
    public ArrayList<OneCustom> userCustomizeModeParams;

}
