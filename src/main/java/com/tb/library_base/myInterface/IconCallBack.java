/*
 * Reports an icon path on success, or an error message on failure.
 */
package com.tb.library_base.myInterface;

public interface IconCallBack {
    void onResponse(String iconPath);
    void onFailure(String errMessage);
}
