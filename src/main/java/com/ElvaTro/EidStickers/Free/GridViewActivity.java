/*
 * Shows the frame images in a grid and opens PhotoEditorActivity with the tapped frame's position
 * as the long extra "Value". The adapter serves frames straight from the array, so its count, item
 * and id all come from one index. Back looks for Temp12.jpg on external storage. If the file is
 * there, back reopens the editor with the reserved value 1555; otherwise it returns to
 * ButtonActivity. Both ways finish this activity.
 */
package com.ElvaTro.EidStickers.Free;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

/**
 * Grid of the 45 frames; a tap opens the editor with that frame over the stored picture.
 */
public class GridViewActivity extends AppCompatActivity {

    /**
     * Drawable ids in display order. A grid position is an index here, so position 4 shows f5 and
     * sends Value 4.
     */
    private final int[] frames = {
            R.drawable.f1, R.drawable.f2, R.drawable.f3, R.drawable.f4, R.drawable.f5,
            R.drawable.f6, R.drawable.f7, R.drawable.f8, R.drawable.f9, R.drawable.f10,
            R.drawable.f11, R.drawable.f12, R.drawable.f13, R.drawable.f14, R.drawable.f15,
            R.drawable.f16, R.drawable.f17, R.drawable.f18, R.drawable.f19, R.drawable.f20,
            R.drawable.f21, R.drawable.f22, R.drawable.f23, R.drawable.f24, R.drawable.f25,
            R.drawable.f26, R.drawable.f27, R.drawable.f28, R.drawable.f29, R.drawable.f30,
            R.drawable.f31, R.drawable.f32, R.drawable.f33, R.drawable.f34, R.drawable.f35,
            R.drawable.f36, R.drawable.f37, R.drawable.f38, R.drawable.f39, R.drawable.f40,
            R.drawable.f41, R.drawable.f42, R.drawable.f43, R.drawable.f44, R.drawable.f45
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_view);
        GridView grid = findViewById(R.id.gridview);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return frames.length;
            }

            @Override
            public Object getItem(int position) {
                return frames[position];
            }

            @Override
            public long getItemId(int position) {
                // The id equals the position, and the click handler forwards this id as the chosen
                // frame.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled ImageView when the grid offers one, so scrolling does not
                // create a view per frame. The image is set every time because a recycled view
                // still shows its old frame.
                ImageView imageView = convertView == null ? new ImageView(GridViewActivity.this) : (ImageView) convertView;
                imageView.setImageResource(frames[position]);
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent editor = new Intent(GridViewActivity.this, PhotoEditorActivity.class);
                // The extra is stored as a long because id is a long, so it must be read back with
                // getLongExtra, as the tests do.
                editor.putExtra("Value", id);
                startActivity(editor);
                finish();
            }
        });
    }

    // Back reopens the picture so far (Temp12.jpg, value 1555), or the menu when there is none
    @Override
    public void onBackPressed() {
        File temp = new File(Environment.getExternalStorageDirectory(), "Temp12.jpg");
        Intent intent;
        if (temp.exists()) {
            intent = new Intent(GridViewActivity.this, PhotoEditorActivity.class);
            // The L suffix keeps this extra a long, the same type that grid taps send.
            intent.putExtra("Value", 1555L);
        } else {
            intent = new Intent(GridViewActivity.this, ButtonActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
