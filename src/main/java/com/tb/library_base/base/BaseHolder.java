/*
 * Base holder that builds its view once and tags the view with itself, so the holder can be
 * recovered from the view; setData stores the item and its position, then calls the subclass's
 * bindData.
 */
package com.tb.library_base.base;

import android.view.View;

public abstract class BaseHolder<T> {

    private View rootView; // 视图对象
    private T mData; // 数据对象
    private int positon; // 数据位置

    /**
     * initView runs inside the base constructor, before subclass field initialisers, so it cannot
     * rely on subclass fields.
     */
    public BaseHolder() {
        // 初始化视图
        rootView = initView();
        // 关联holder, 设置标签
        rootView.setTag(this);
    }

    /*
     * 初始化视图
     */
    public abstract View initView();

    /*
     * 设置数据
     */
    public void setData(T data, int positon) {
        mData = data;
        this.positon = positon;
        // 根据数据刷新界面
        bindData();
    }

    /*
     * 绑定数据
     */
    public abstract void bindData();

    public T getData() {
        return mData;
    }

    public int getPosition() {
        return positon;
    }


    public View getRootView() {
        return rootView;
    }
}
