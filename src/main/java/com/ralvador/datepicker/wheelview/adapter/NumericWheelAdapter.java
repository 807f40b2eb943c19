/*
 * Supplies wheel rows for a range of integers as centred text views, reusing any TextView passed
 * back as convertView. Index 0 maps to minValue, and each row's text is the formatted value plus
 * the label. The fixed text size and vertical padding set the row height, which the wheel measures
 * from item 0.
 */
package com.ralvador.datepicker.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items for the numbers minValue..maxValue, each written with the format (plain digits when
 * none is given) and followed by the label.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private static final int TEXT_COLOR = 0xFF585858;
    private static final int TEXT_SIZE_SP = 18;

    private Context context;
    private int minValue;
    private int maxValue;
    private String format;
    private String label = "";
    private DataSetObservable observable = new DataSetObservable();

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive, so 1 to 12 gives 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : newTextView();
        int value = minValue + index;
        // A format such as "%02d" turns 5 into "05"; with no format, the plain decimal is used.
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        textView.setText(text + label);
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Reuses a TextView when one is passed back and blanks its text.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : newTextView();
        textView.setText("");
        return textView;
    }

    private TextView newTextView() {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(TEXT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        // 8 dp in pixels; at a density of 2, that is 16 pixels above and below the text.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are kept but nothing here notifies them.
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
