/*
 * Maps a puzzle number to the id of its inflatable layout resource, so a caller can choose one of
 * nine puzzle layouts by an int. The id can then be passed on, for example as the layoutId
 * argument of a PuzzleViewAdapter.
 */
package com.ralvador.puzzle.factroy;

import com.ralvador.puzzle.R;

public class PuzzleViewFactory {

    /**
     * Valid puzzle numbers run from 1 to 9. Each constant is used as a case label below, so every
     * value must stay distinct.
     */
    public static final int PUZZLE_1_VERSION_1 = 1;
    public static final int PUZZLE_2_VERSION_1 = 2;
    public static final int PUZZLE_3_VERSION_1 = 3;
    public static final int PUZZLE_4_VERSION_1 = 4;
    public static final int PUZZLE_5_VERSION_1 = 5;
    public static final int PUZZLE_6_VERSION_1 = 6;
    public static final int PUZZLE_7_VERSION_1 = 7;
    public static final int PUZZLE_8_VERSION_1 = 8;
    public static final int PUZZLE_9_VERSION_1 = 9;

    public static int getPuzzleView(int puzzleNum) {
        // Stays 0 when no case matches, so any number outside 1 to 9, such as 0 or 10, returns 0
        // rather than a layout id.
        int id = 0;
        switch (puzzleNum) {
            case PUZZLE_1_VERSION_1:
                id = R.layout.view_puzzle1_version1;
                break;
            case PUZZLE_2_VERSION_1:
                id = R.layout.view_puzzle2_version1;
                break;
            case PUZZLE_3_VERSION_1:
                id = R.layout.view_puzzle3_version1;
                break;
            case PUZZLE_4_VERSION_1:
                id = R.layout.view_puzzle4_version1;
                break;
            case PUZZLE_5_VERSION_1:
                id = R.layout.view_puzzle5_version1;
                break;
            case PUZZLE_6_VERSION_1:
                id = R.layout.view_puzzle6_version1;
                break;
            case PUZZLE_7_VERSION_1:
                id = R.layout.view_puzzle7_version1;
                break;
            case PUZZLE_8_VERSION_1:
                id = R.layout.view_puzzle8_version1;
                break;
            case PUZZLE_9_VERSION_1:
                id = R.layout.view_puzzle9_version1;
                break;
        }
        return id;
    }
}
