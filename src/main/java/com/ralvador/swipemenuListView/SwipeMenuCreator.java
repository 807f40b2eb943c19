package com.ralvador.swipemenuListView;

/**
 * Fills the menu of one row with its buttons.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
