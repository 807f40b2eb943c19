/*
 * Turns a timestamp, or a "yyyy-MM-dd HH:mm:ss" string, into text. The result is either a relative
 * Chinese label (seconds, minutes, hours or days ago, or "just now") or a short "MM-dd" / "HH:mm"
 * form, chosen by whether the date is today. Unparsable strings give null.
 */
package com.ralvador.photogenic.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String getStandardDate(long timeMillis) {

        StringBuilder sb = new StringBuilder();


        long time = System.currentTimeMillis() - timeMillis;
        // time / 1000 is integer division, so ceil has no effect there, while the other units
        // divide by a float and round up; 90000 ms gives mill 90, minute 2, hour 1, day 1,
        // producing "2分钟前".
        long mill = (long) Math.ceil(time / 1000);//秒前 
        long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前 
        long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时 
        long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前 

        // Each branch needs its rounded-up count above 1, so an amount of exactly one unit falls
        // through to the smaller unit; a time in the future makes every count 0 or less and gives
        // "刚刚".
        if (day - 1 > 0) {
            sb.append(day + "天");
        } else if (hour - 1 > 0) {
            // If the hour count reaches 24 while day is still 1, the label is "1天".
            if (hour >= 24) {
                sb.append("1天");
            } else {
                sb.append(hour + "小时");
            }
        } else if (minute - 1 > 0) {
            // Between 59 and 60 minutes, hour rounds up to 1 and its branch is skipped, so the
            // label is "1小时" instead of "60分钟".
            if (minute == 60) {
                sb.append("1小时");
            } else {
                sb.append(minute + "分钟");
            }
        } else if (mill - 1 > 0) {
            if (mill == 60) {
                sb.append("1分钟");
            } else {
                sb.append(mill + "秒");
            }
        } else {
            sb.append("刚刚");
        }
        // Every label except "刚刚" gets the "ago" suffix.
        if (!sb.toString().equals("刚刚")) {
            sb.append("前");
        }

        return sb.toString();
    }


    public static String getStandardTime(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            date = sdf.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure is only logged and yields null.
        return null == date ? null : getStandardDate(date.getTime());
    }


    public static String getStandardDate(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            date = sdf.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (null == date) {
            return null;
        } else {

            StringBuilder sb = new StringBuilder();
            long t = date.getTime();
            String currentTime = sdf.format(System.currentTimeMillis());
            // Compares the first ten characters, the yyyy-MM-dd part, of now and of the input:
            // another day gives "MM-dd", the same day gives "HH:mm".
            if (!currentTime.substring(0, 10).equals(dateTime.substring(0, 10))) {
                SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd", Locale.getDefault());
                sb.append(sdf1.format(t));
            } else {

                SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                sb.append(sdf2.format(t));

            }

            return sb.toString();

        }
    }


}
