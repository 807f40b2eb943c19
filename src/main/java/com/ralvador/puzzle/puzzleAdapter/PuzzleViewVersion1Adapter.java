/*
 * Inflates the given layout and fills it. The photos go into ImageViews found by tag, in list
 * order, and then the location and content strings go into two fixed TextViews. The Context given
 * at construction supplies the inflater.
 */
package com.ralvador.puzzle.puzzleAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvador.puzzle.R;

import java.util.List;

public  class PuzzleViewVersion1Adapter implements PuzzleViewAdapter {
    Context context;

    public PuzzleViewVersion1Adapter(Context context) {
        this.context = context;
    }

    @Override
    public View initView(List<Bitmap> photos, int layoutId, String location, String content) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutId, null);
        // Photo i goes into the view tagged puzzle_img_(i+1), so three photos fill puzzle_img_1 to
        // puzzle_img_3. A null list skips this loop, and the layout needs one tagged ImageView per
        // photo.
        for (int i = 0; photos != null && i < photos.size(); i++) {
            ImageView imageView = (ImageView) view.findViewWithTag("puzzle_img_" + (i + 1));
            imageView.setImageBitmap(photos.get(i));
        }
        // Every layout passed in must contain both of these text ids, because the text is set
        // whatever the photo count.
        TextView locationText = (TextView) view.findViewById(R.id.puzzle_location_text);
        locationText.setText(location);
        TextView contentText = (TextView) view.findViewById(R.id.puzzle_content_text);
        contentText.setText(content);
        return view;
    }
}
