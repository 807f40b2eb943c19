/*
 * Groups integer codes for booking periods: the view mode of a day, the state of a single period,
 * and the combined state of a day's two halves.
 */
package com.ralvador.photogenic.utils;

public class Constants {

	//状态模式 {0:正常模式,1:多选时间模式}
	public static class PeriodDayMode{
		public static final int NORMAL = 0;
		public static final int CLICK = 1;
	}
	
	//0表示可预约，1表示当前已被预约,2表示已选择
	public static class PeriodState{
		public static final int FREE = 0;
		public static final int BUSY = 1;
		public static final int CLICK = 2;
	}
	//0[allBusy]:全场被预约,1[firstBusy]:上半场被预约,2[lastBusy]:下半场被预约，3[allFree]:全场可预约,-1[firstBusyClick]:上半场已选择,-2[lastBusyClick]:下半场已选择,-3[allFreeClick]:全场已选择
	public static class PeriodDayState{
		public static final int allBusy = 0;
		public static final int firstBusy = 1;
		public static final int lastBusy = 2;
		public static final int allFree = 3;
		/**
		 * Each selected value is the negated busy or free value, so -1, -2 and -3 pair with
		 * firstBusy 1, lastBusy 2 and allFree 3; allBusy 0 has no selected form.
		 */
		public static final int firstBusyClick = -1;
		public static final int lastBusyClick = -2;
		public static final int allFreeClick = -3;
	}
}
