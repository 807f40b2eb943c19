/*
 * Declares the contract for building a puzzle view from photos, a layout id and two text strings.
 */
package com.ralvador.puzzle.puzzleAdapter;

import android.graphics.Bitmap;
import android.view.View;

import java.util.List;

public interface PuzzleViewAdapter {
    public View initView(List<Bitmap> photos,int layoutId,String location,String content);
}
