/*
 * Shows the bubble colours in a grid and returns the chosen bubble's picture address to the
 * caller.
 */
package com.ralvador.photogenic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.ralvador.photogenic.R;

/**
 * Lets the user pick a quote bubble. Returns RESULT_OK with "bubbleImgUrl", the bubble picture
 * "…bubble_<color>.png"; QuoteEditActivity reads the colour from its name.
 */
public class ChooseBubbleActivity extends Activity {

    /**
     * Parallel to NAMES: the grid position indexes both, so the two arrays must keep the same
     * order and length.
     */
    private static final String[] COLORS = {"black", "white", "blue", "pink"};
    private static final String[] NAMES = {"黑色", "白色", "蓝色", "粉色"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bubble);
        GridView grid = (GridView) findViewById(R.id.bubble_grid);
        grid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, NAMES));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The address is base_url plus "img/bubble_", the colour and ".png", so a colour's
                // name here must match the file name on the server.
                data.putExtra("bubbleImgUrl", getString(R.string.base_url) + "img/bubble_" + COLORS[position] + ".png");
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Closing by the back button sets no result, so the caller gets RESULT_CANCELED.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }
}
