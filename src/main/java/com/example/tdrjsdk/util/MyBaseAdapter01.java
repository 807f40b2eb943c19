/*
 * Adapts items kept in a map from row position to item, inflating one subclass-chosen row layout
 * and reusing recycled rows through a holder stored in each row's tag. getView finds or makes the
 * holder and passes the holder, the item and the position to the subclass's initViews.
 * AdapterClick forwards clicks inside a row to the listener given to it.
 */
package com.example.tdrjsdk.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;

public abstract class MyBaseAdapter01<T> extends BaseAdapter {
    private HashMap<Integer,T> listObj = new HashMap<>();
    private Context context;
    public MyBaseAdapter01(Context context){
        this.context=context;
    }

    /**
     * Stores the caller's map itself, so later changes to it show on the next redraw. A null map
     * makes getCount throw.
     */
    public void setListObj(HashMap<Integer,T> listObj) {
        this.listObj = listObj;
    }
    public HashMap<Integer,T> getListObj() {
        return listObj;
    }

    @Override
    public int getCount() {
        return listObj.size();
    }

    @Override
    public T getItem(int position) {
        // Looks the position up as a map key, so rows fill correctly only when the keys run from 0
        // to size-1. For example, position 2 in a map keyed {0, 1, 5} yields null, and the item at
        // key 5 is never shown.
        return listObj.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(setLatoutId(), null);
            holder = new AdapterHolder(convertView);
            // The holder rides on the view's tag, so a recycled view handed back as convertView
            // brings its holder with it.
            convertView.setTag(holder);
        }else{
            holder =(AdapterHolder)convertView.getTag();
        }
        // Called for fresh and recycled rows alike, so initViews must overwrite every view it
        // touches.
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
        void onItemClick(MyBaseAdapter01<?> adapter, View adapterView, View view, int position);
    }

    public static class AdapterClick implements View.OnClickListener{
        private View itemView;
        private MyBaseAdapter01<?> adapter;
        private int position;
        private OnItemClickListener onItemClickListener;

        public AdapterClick(MyBaseAdapter01<?> adapter, View itemView, int position, OnItemClickListener onItemClickListener) {
            this.adapter = adapter;
            this.position = position;
            this.onItemClickListener = onItemClickListener;
            this.itemView = itemView;
        }
        @Override
        public void onClick(View v) {
            // itemView is the row given at construction and v is the view actually clicked. With
            // no listener, the click is ignored.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(adapter, itemView, v, position);
            }
        }
    }
}
