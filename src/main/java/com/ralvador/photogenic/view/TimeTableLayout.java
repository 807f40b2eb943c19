/*
 * Lays out a grid of consecutive day cells as table rows and lets the user pick a day and then one
 * of two time periods. Days absent from the list given to setAbleUseTime are greyed out and
 * disabled. Tapping a cell reports its date through OnItemClickListener and moves one shared
 * drop-down row, which holds two period buttons, directly beneath the cell's row. Tapping a period
 * reports its text and id through OnDoubleClickListener. setCurrentDate, setItemViewWidth and
 * setAbleUseTime must be called before addTableRows, which reads the calendar, sizes and list
 * while building.
 */
package com.ralvador.photogenic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.AbleYuYueInfo;
import com.ralvador.photogenic.info.DayTimePeriodInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TimeTableLayout extends TableLayout {
	// 日历
	Calendar cal;
	TextView DayText;
	TextView MonthText;
	TextView TimeText;
	SimpleDateFormat sdf;
	String timeformat = "yyyy年MM月dd日";
	View TableLayout;
	RelativeLayout ItemView;
	LayoutInflater layoutinflate;
	/**
	 * Grid size set by setItemViewWidth; each cell takes a share of it.
	 */
	int ScreenWidth, otherheight;
	int ScreenHeight;
	DayOfMonth dayofmonth;
	/**
	 * Running cell sequence number across all calls to addTableRows; it is never reset.
	 */
	int position = 0;
	/**
	 * Maps each cell view to its row index and sequence number, so a tap can find where to insert
	 * the drop-down row.
	 */
	private Map<View, IndexId> mViewPos = new HashMap<View, IndexId>();
	class IndexId {
		public int rows;
		public int position;
	}
	class DayOfMonth {
		public String time;
		public int year;
		public int month;
		public int day;
	}
	TextView timetext;
	OnItemClickListener listener;
	/**
	 * Child index at which the drop-down row currently sits, so it can be removed before the next
	 * insertion.
	 */
	int clickIndex = 0;
	/**
	 * False until the first cell tap; after that, every tap first removes the previous drop-down
	 * row and selection.
	 */
	boolean isClicked = false;
	/**
	 * Last tapped cell, whose marker image is hidden on the next tap.
	 */
	View view;
	boolean isSame = false;
	ArrayList<AbleYuYueInfo> timeList;
	ImageView showImg;
	LinearLayout downView;
	LinearLayout leftLayout,rightLayout;
	TextView leftTime, rightTime;

	RelativeLayout item;

	DayTimePeriodInfo lefttimeInfo, righttimeInfo;

	OnDoubleClickListener clicklistener;

	String selectTime;
	
	int padding = 10;
	
	public TimeTableLayout(Context context) {
		this(context, null);
	}
	public TimeTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	public void initViews(Context context) {
		layoutinflate = LayoutInflater.from(context);
		// Inflated once without a parent and reused for every selection, so it must be removed
		// before it is added under another row.
		downView = (LinearLayout) layoutinflate.inflate(R.layout.dow_view,
				null);
		leftLayout = (LinearLayout) downView.findViewById(R.id.left_layout);
		rightLayout = (LinearLayout) downView.findViewById(R.id.right_layout);
		leftTime = (TextView) downView.findViewById(R.id.left_time);
		rightTime = (TextView) downView.findViewById(R.id.right_time);
        // Each side marks its own layout selected and clears the other. It then reports its text
        // and period id only when both a listener and that side's period info are set.
        leftTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                leftLayout.setSelected(true);
                rightLayout.setSelected(false);
                selectTime = leftTime.getText().toString();
                if(clicklistener!=null && lefttimeInfo!=null){
                	clicklistener.onClick(v, selectTime,lefttimeInfo.periodId);
                }
			}
		});
        rightTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				rightLayout.setSelected(true);
				leftLayout.setSelected(false);
                selectTime = rightTime.getText().toString();
                if(clicklistener!=null && righttimeInfo!=null){
                	clicklistener.onClick(v, selectTime,righttimeInfo.periodId);
                }
			}
		});
	}
	/**
	 * 添加TableRow
	 * 
	 * @param Rows行数
	 * @param Columns列数
	 * @param context使用的对象
	 * */
	public void addTableRows(int Rows, int Columns, Context context) {
		// Rows are appended after any existing children, and the cells in a row are filled left to
		// right with consecutive days.
		for (int i = 0; i < Rows; i++) {
			TableRow row = new TableRow(context);
			addView(row);
			for (int j = 0; j < Columns; j++) {
				isSame = false;
				TableLayout = layoutinflate
						.inflate(R.layout.time_table_view, null);
				// 记录格子所在的行和序号
				IndexId indexid = new IndexId();
				indexid.rows = i;
				indexid.position = position;
				mViewPos.put(TableLayout, indexid);
				position++;
				ItemView = (RelativeLayout) TableLayout
						.findViewById(R.id.tablayout);
				ViewGroup.LayoutParams layoutparams = ItemView.getLayoutParams();
				// Integer division: a width of 1080 over 7 columns gives 154 pixels, and a height
				// of 1200 over 3 rows gives 1200 / 6 = 200, so the rows fill half the given
				// height.
				layoutparams.width = ScreenWidth / (Columns);
				layoutparams.height = ScreenHeight / (Rows * 2);
				ItemView.setLayoutParams(layoutparams);
				// 设置Item的宽
				TimeText = (TextView) TableLayout.findViewById(R.id.time);
				MonthText = (TextView) TableLayout.findViewById(R.id.month);
				DayText = (TextView) TableLayout.findViewById(R.id.day);
				showImg = (ImageView) TableLayout.findViewById(R.id.show_view);
				// Advances the shared calendar by one day before each cell, so the first cell
				// already shows the day after the setCurrentDate date.
				dayofmonth = getCurrentDate(1);
				TimeText.setText(dayofmonth.time);
				MonthText.setText(dayofmonth.month + "月");
				DayText.setText(dayofmonth.day + "日");
				row.addView(TableLayout);
				// With no list set, every cell stays enabled. With a list, a cell stays enabled
				// only when some reserve_date string exactly equals its date formatted with
				// timeformat.
				if (timeList != null) {
					for (int k = 0; k < timeList.size(); k++) {
						AbleYuYueInfo info = timeList.get(k);
						if (info.reserve_date.equals(dayofmonth.time)) {
							isSame = true;
							TableLayout.setClickable(true);
						}
					}
					if (!isSame) {
						ItemView.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.un_normal_img));
						TableLayout.setClickable(false);
						TableLayout.setEnabled(false);
						TableLayout.setFocusable(false);
					}
				}

				TableLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {

						// Taps do nothing until an OnItemClickListener is set.
						if (listener != null) {
							if (!isClicked) {
								isClicked = true;
							} else {
								if (view != null) {
									view.findViewById(R.id.show_view)
											.setVisibility(View.GONE);
								}
								// The previous drop-down row is taken out first, so child indices
								// again match row numbers and the same view can be re-added.
								removeViewAt(clickIndex);
								item.setSelected(false);
							}
							view = v;
							clickIndex = mViewPos.get(v).rows + 1;
							timetext = (TextView) v.findViewById(R.id.time);
							listener.onItemClick(v, timetext.getText()
									.toString());
							v.findViewById(R.id.show_view).setVisibility(
									View.VISIBLE);

							item = (RelativeLayout) v
									.findViewById(R.id.tablayout);
							item.setSelected(true);
							// Index rows + 1 places the drop-down directly below the tapped cell's
							// row; a tap in row 2 inserts it as child 3.
							addView(downView,
									mViewPos.get(v).rows + 1);
						}

					}
				});
			}
		}
	}

	// 初始化日历
	/**
	 * 初始化日历
	 * 
	 * @param date初始化日历日期
	 * */
	public void setCurrentDate(String date) {
		// sdf is created here, so formatToDate, formatToString and therefore getCurrentDate need
		// this call first.
		sdf = new SimpleDateFormat(timeformat);
		cal = Calendar.getInstance();
		cal.setTime(formatToDate(date));
	}

	// 改变日期
	/**
	 * 改变日期
	 * 
	 * @param position改变几天的日期
	 * */
	public DayOfMonth getCurrentDate(int position) {
		// Mutates the shared calendar, so each call moves the date on; Calendar rolls the month
		// and year over as days overflow.
		cal.add(Calendar.DAY_OF_MONTH, position);
		DayOfMonth dayofmonth = new DayOfMonth();
		dayofmonth.year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the + 1.
		dayofmonth.month = cal.get(Calendar.MONTH) + 1;
		dayofmonth.day = cal.get(Calendar.DAY_OF_MONTH);
		dayofmonth.time = formatToString(cal.getTime());
		return dayofmonth;
	}

	public Date formatToDate(String date) {
		// Stays null when the text does not match timeformat; the parse error is only logged.
		Date da = null;
		try {
			da = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return da;
	}

	public String formatToString(Date date) {
		return sdf.format(date);
	}

	/**
	 * @param width宽
	 * @param height长
	 * */
	public void setItemViewWidth(int width, int height, int otherheight) {
		this.ScreenWidth = width;
		this.ScreenHeight = height;
		this.otherheight = otherheight;

	}

	/**
	 * 设置Item单击事件
	 * 
	 * @param listener单击事件
	 * */

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, String itemTime);
	}

	public void onItemClick(View view, String time) {

	}
	public void setOnDoubleClickListener(OnDoubleClickListener clicklistener){
		this.clicklistener = clicklistener;
	}
	public interface OnDoubleClickListener{
		public void onClick(View view, String time,String timeId);
	}
	public void onClick(View view, String time,String timeId){
		
	}
	
	/**
	 * Either period may be null, which leaves that side's text unchanged and its taps unreported.
	 */
	public void setDayTimePeriod(DayTimePeriodInfo leftInfo,
			DayTimePeriodInfo rightInfo) {
		// Both layouts are made non-clickable, and their selected state is driven only by the
		// TextView listeners set in initViews.
		lefttimeInfo = leftInfo;
		righttimeInfo = rightInfo;
		if(lefttimeInfo != null){
		leftTime.setText(lefttimeInfo.periodTime);
		leftLayout.setClickable(false);
		}
		if(righttimeInfo != null){
		rightTime.setText(righttimeInfo.periodTime);
		rightLayout.setClickable(false);
		}
	}
	public void setAbleUseTime(ArrayList<AbleYuYueInfo> ableTimeList) {
		// Only stores the list, so it affects cells built by later addTableRows calls and not
		// existing ones.
		timeList = ableTimeList;
	}
}
