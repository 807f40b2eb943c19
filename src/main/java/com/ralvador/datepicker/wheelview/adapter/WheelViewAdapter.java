package com.ralvador.datepicker.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {

	/**
	 * Gets items number
	 *
	 * @return the items number
	 */
	int getItemsCount();

	/**
	 * Gets a view item
	 *
	 * @param index
	 *        the item index
	 * @param convertView
	 *        the old view to reuse if possible
	 * @param parent
	 *        the parent that this view will eventually be attached to
	 * @return the item view
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Returns the empty item, shown in scrolling
	 *
	 * @param convertView
	 *        the old view to reuse if possible
	 * @param parent
	 *        the parent that this view will eventually be attached to
	 * @return the empty item
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Registers an observer that is called when changes happen to the data used
	 * by this adapter.
	 *
	 * @param observer
	 *        the object that gets notified when the data set changes
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregisters an observer from the adapter
	 *
	 * @param observer
	 *        the object to unregister
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
