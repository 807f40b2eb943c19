/*
 * Shows two time slots of one day, the first and last PeriodItemBean of a PeriodDayBean, as
 * selectable cells. A bean with getIsChecked false is drawn as taken and cannot be clicked; other
 * beans are drawn selected or normal according to getIsReserved. Tapping an unselected cell marks
 * it reserved, clears the previous selection kept in a static field, sends message 10 with the
 * bean to the handler passed to the constructor, and redraws.
 */
package com.ralvador.photogenic.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.PeriodDayBean;
import com.ralvador.photogenic.info.PeriodItemBean;

/**
 * 时间段选择
 */
public class TimePeriodGridAdapter extends BaseAdapter {
    PeriodDayBean periodDayBean;
    private LayoutInflater inflater;
    private Context context;
    private Handler mhHandler;
    /**
     * Static, so one selection is shared by all adapters of this class; choosing a cell in one
     * grid clears the bean selected in another.
     */
    private static PeriodItemBean curPeriodItemBean;

    public TimePeriodGridAdapter(PeriodDayBean periodDayBean, Context context, Handler handler) {
        this.periodDayBean = periodDayBean;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mhHandler = handler;
    }

    @Override
    public int getCount() {

        // Always two cells when a day is set, none when it is null.
        return periodDayBean != null ? 2 : 0;
    }

    @Override
    public Object getItem(int position) {

        // getItem and getItemId return placeholders; getView reads beans directly from
        // periodDayBean.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_time, null);
            vh = new ViewHolder();
            vh.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        PeriodItemBean b = null;
        // Position 0 shows the first period; every other position shows the last.
        if (position == 0) {
            b = periodDayBean.getFirstPeriodItemBean();
        } else {
            b = periodDayBean.getLastPeriodItemBean();
        }
        if (b != null) {
            vh.time.setText(b.getTimeText());
        } else {
            // A null bean returns the cell without setting text, style or click listener.
            return convertView;
        }
        // Removing the listener makes taps on a taken slot do nothing.
        if (!b.getIsChecked()) { // 已经被预约颜色
            vh.time.setOnClickListener(null);
            vh.time.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.time_already));
            vh.time.setTextColor(context.getResources().getColor(
                    R.color.text_alreay));
        } else {
            if (b.getIsReserved()) // 预约
            {

                vh.time.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.time_click));
                vh.time.setTextColor(context.getResources().getColor(
                        R.color.color_white));
            } else {
                vh.time.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.time_normal));
                vh.time.setTextColor(context.getResources().getColor(
                        R.color.text_black));
            }
            // Stores the bean on the view so the click handler reads it from the tapped view.
            vh.time.setTag(R.id.tag_time, b);
            vh.time.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    PeriodItemBean ob = (PeriodItemBean) v
                            .getTag(R.id.tag_time);
                    // Tapping the already-selected cell changes nothing and sends no message.
                    if (!ob.getIsReserved()) {

                        ob.setIsReserved(true);
                        if (curPeriodItemBean != null) {
                            curPeriodItemBean.setIsReserved(false);
                        }
                        curPeriodItemBean = ob;
                        // what 10 tells the receiving handler that obj holds the newly chosen
                        // PeriodItemBean.
                        Message m = new Message();
                        m.what = 10;
                        m.obj = ob;
                        mhHandler.sendMessage(m);
                        // Redraws this grid so the new selection shows as reserved.
                        notifyDataSetChanged();
                    }

                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        TextView time;

    }
}
