/*
 * Binds items of a public list to row views through holders that subclasses supply from
 * createHolder; getView pairs each position with a holder and returns its root view, and setList
 * replaces the list and refreshes.
 */
package com.tb.library_base.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter {
    public List<T> list;

    public abstract BaseHolder createHolder();

    public MyBaseAdapter(List<T> list) {
        this.list=list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so no row views are requested until a list is set.
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            BaseHolder holder;
            if (convertView==null){
                holder=createHolder();
            }else {
                // A recycled row carries its holder in the view tag, so only new rows cost a
                // createHolder call.
                holder= (BaseHolder) convertView.getTag();
            }
        holder.setData(list.get(position),position);
            return holder.getRootView();
    }

    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

}
