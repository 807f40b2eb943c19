/*
 * Generic list adapter base that keeps its items in an ArrayList and answers count, item and id
 * from it, leaving getView to subclasses. It holds click, long-click and data-change listeners for
 * subclasses to invoke. Its notifyDataSetChanged notifies the data-change listener before the
 * normal adapter refresh.
 */
package com.ralvador.photogenic.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    public BaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Starts empty; setListObj stores the caller's list by reference, and a null list is tolerated
     * by getCount and getItem.
     */
    private ArrayList<T> listObj = new ArrayList<T>();
    protected Context context;

    public void setListObj(ArrayList<T> listObj) {
        this.listObj = listObj;
    }

    public ArrayList<T> getListObj() {
        return this.listObj;
    }

    public void clear() {
        // Empties the stored list in place, so a list handed in through setListObj is itself
        // cleared.
        this.listObj.clear();
        notifyDataSetChanged();
    }

    public void toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    protected OnItemLongClickListener onItemLongClickListener;
    protected OnItemClickListener onItemClickListener;

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseAdapter<? extends Object> adapter, View view, View item, int position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        this.onItemLongClickListener = l;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseAdapter<? extends Object> adapter, View view, View item, int position);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.onItemClickListener = l;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    protected OnNotifyDateSetChangedListener onNotifyDateSetChangedListener;

    public void setOnNotifyDateSetChangedListener(OnNotifyDateSetChangedListener onNotifyDateSetChangedListener) {
        this.onNotifyDateSetChangedListener = onNotifyDateSetChangedListener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The listener runs before the framework refresh, on every notify, including those from
        // clear.
        if (onNotifyDateSetChangedListener != null) {
            onNotifyDateSetChangedListener.onNotifyDateSetChanged();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public synchronized int getCount() {
        // A null list counts as zero items.
        return listObj != null ? listObj.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Returns null when the list is null or position is at or past the size; only the upper
        // bound is checked.
        return listObj != null && listObj.size() > position ? listObj.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        T item = getItem(position);
        // The id comes from the item's hashCode, so equal items share an id; an item hashing to 42
        // gets id 42, and a missing item gets 0.
        return item != null ? item.hashCode() : 0;
    }


    public static interface OnNotifyDateSetChangedListener {
        void onNotifyDateSetChanged();
    }
}
