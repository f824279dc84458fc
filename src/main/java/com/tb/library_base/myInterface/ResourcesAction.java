/*
 * Lets an implementer supply only getContext and get string, color, drawable, resource and
 * system-service lookups, each default method resolving through that Context.
 */
package com.tb.library_base.myInterface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

public interface ResourcesAction {
    Context getContext();

    default String getString(@StringRes int res) {
        return getContext().getString(res);
    }

    /**
     * Formats args into the string resource through Resources.getString; a resource with %d and
     * the argument 3 yields the text with 3 in that place.
     */
    default String getString(@StringRes int res, Object... args) {
        return getResources().getString(res, args);
    }

    @ColorInt
    default int getColor(@ColorRes int color) {
        // ContextCompat chooses the lookup suited to the device's API level, so callers need not
        // branch on it.
        return ContextCompat.getColor(getContext(), color);
    }

    default Drawable getDrawable(@DrawableRes int drawableRes){
        return ContextCompat.getDrawable(getContext(),drawableRes);
    }

    default Resources getResources() {
        return getContext().getResources();
    }

    /** 获取系统服务 */
    default <S> S getSystemService(@NonNull Class<S> serviceClass) {
        return ContextCompat.getSystemService(getContext(), serviceClass);
    }
}
