package com.ralvador.datepicker.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the wheel starts moving by touch/gesture
 * <p>The onScrollingFinished() method is called when the wheel stops moving by
 * <li> touch gesture
 * <li> wheel reaches predefined position: center, (items count - 1) positions
 * <li> current wheel value was changed
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
