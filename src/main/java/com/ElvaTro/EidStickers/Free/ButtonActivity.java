/*
 * Lets the user pick a picture from the device's image collection and hands its file path to
 * PhotoEditorActivity. The button starts an ACTION_PICK request tagged PICK_IMAGE. The answer
 * comes back to onActivityResult, which turns the returned content Uri into a path through
 * getPath, then starts the editor and finishes, so back from the editor does not return here.
 */
package com.ElvaTro.EidStickers.Free;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Menu: picks a photo from the gallery and opens it on the editor's crop screen.
 */
public class ButtonActivity extends AppCompatActivity {

    /**
     * Request code that ties the pick's result to the request this button started.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_button);
        Button pick = findViewById(R.id.btn_pick);
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a cancelled pick starts nothing
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Intent editor = new Intent(ButtonActivity.this, PhotoEditorActivity.class);
            // The editor receives the picture under the "selectedImagePath" extra.
            editor.putExtra("selectedImagePath", getPath(data.getData()));
            startActivity(editor);
            // Finishing takes the menu off the back stack once the editor is open.
            finish();
        }
    }

    // The file path that the gallery's content Uri stands for
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        // Moves onto the first row of the result, which holds the DATA column named in the
        // projection.
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }
}
