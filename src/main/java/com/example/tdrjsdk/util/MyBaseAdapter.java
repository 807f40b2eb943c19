/*
 * Adapts an in-memory list of items to an AdapterView. It inflates one row layout chosen by the
 * subclass and reuses recycled rows through a holder kept in each row's tag. getView finds or
 * creates the holder, then passes the holder, the item and the position to the subclass's
 * initViews to fill the row. AdapterClick lets row code forward clicks to a listener.
 */
package com.example.tdrjsdk.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class MyBaseAdapter<T> extends BaseAdapter {
    private ArrayList<T> listObj = new ArrayList<>();
    private Context context;
    public MyBaseAdapter(Context context){
        this.context=context;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes the caller makes show on
     * the next redraw. Passing null makes getCount throw.
     */
    public void setListObj(ArrayList<T> listobj) {
        this.listObj = listobj;
    }
    public ArrayList<T> getListObj() {
        return listObj;
    }

    @Override
    public int getCount() {
        return listObj.size();
    }

    @Override
    public T getItem(int position) {
        return listObj.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position, not the item, so an item's id changes when rows before it
        // are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder holder = null;
        if (convertView == null) {
            // Inflated with no parent, and only when no recycled view is offered. Later calls
            // reuse that view and the holder stored in its tag.
            convertView = LayoutInflater.from(context).inflate(setLatoutId(), null);
            holder = new AdapterHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder =(AdapterHolder)convertView.getTag();
        }
        // Runs for new and recycled rows alike, so initViews must set every view it uses or old
        // values remain.
        initViews(holder,getItem(position),position);

        return convertView;
    }
    public abstract void initViews(AdapterHolder holder, T object, int position);
    public abstract int setLatoutId();

    protected  OnItemClickListener onItemClickListener;
    public  void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(MyBaseAdapter<?> adapter, View adapterView, View view, int position);
    }

    public static class AdapterClick implements View.OnClickListener{
        private View itemView;
        private MyBaseAdapter<?> adapter;
        private int position;
        private OnItemClickListener onItemClickListener;

        /**
         * Position and listener are fixed at construction, so an instance built for a recycled row
         * needs rebuilding. A listener set on the adapter later does not reach an existing
         * instance.
         */
        public AdapterClick(MyBaseAdapter<?> adapter, View itemView, int position, OnItemClickListener onItemClickListener) {
            this.adapter = adapter;
            this.position = position;
            this.onItemClickListener = onItemClickListener;
            this.itemView = itemView;
        }
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(adapter, itemView, v, position);
            }
        }
    }
}
