/*
 * Robolectric tests of PhotoEditorActivity, each built from an intent another screen would send.
 * That intent carries a "selectedImagePath" extra for the crop screen, a long "Value" for a chosen
 * frame (1555 for the picture so far), or no extras at all. The editor helper grants storage and
 * camera permissions, builds the activity and drains the main looper, so posted work is done
 * before any check. The editor and these checks share state in three places: the default shared
 * preferences key "image_data" holding a Base64 JPEG, the Temp12.jpg file on external storage, and
 * the "Eid Stickers" folder. Tests read the editor's views and savedPath directly as fields.
 */
package com.ElvaTro.EidStickers.Free;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's jobs, each started with the intent that the menu or the grid sends.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Opaque colour of every test photo; the checks compare against it one channel at a time.
     */
    private static final int PHOTO = 0xff2040c0;

    private static PhotoEditorActivity editor(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        // Idling the main looper runs whatever the activity posted during setup, so the views
        // already show their pictures when the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private static File temp() {
        // The same file name GridViewActivity checks to decide where back goes; here it holds the
        // flattened picture that tik writes.
        return new File(Environment.getExternalStorageDirectory(), "Temp12.jpg");
    }

    private static PhotoEditorActivity frame(long value) {
        return editor(new Intent().putExtra("Value", value));
    }

    /** Stores a JPEG of the photo's colour under "image_data", as the crop screen does. */
    private static void storePicture() throws Exception {
        // Reads back the bytes writePhoto wrote, so the stored value is a real JPEG file.
        byte[] jpeg = Files.readAllBytes(new File(AppFlowTest.writePhoto("stored.jpg", PHOTO)).toPath());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("image_data", Base64.encodeToString(jpeg, Base64.DEFAULT)).commit();
    }

    private static byte[] storedPicture() {
        String data = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("image_data", "");
        // Decodes the Base64 text back into the JPEG bytes that were stored.
        return Base64.decode(data, Base64.DEFAULT);
    }

    private static Bitmap shown(ImageView view) {
        // a cleared view holds a BitmapDrawable of no bitmap
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Allows up to 15 of difference per channel because JPEG compression shifts colours slightly;
     * alpha is not compared. The failure message is the actual colour in hex.
     */
    private static void assertColor(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    private static MotionEvent touch(int action, float... xy) {
        // Coordinates come as x,y pairs, so touch(ACTION_MOVE, 50, 100, 250, 100) makes two
        // pointers, at (50,100) and (250,100).
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal the index, so the first finger stays id 0 through the down,
            // pointer-down and move events.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta state, buttons, device, edge flags, source and flags are zero; x and y
        // precision are 1.
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void cropScreenShowsThePhoto() throws Exception {
        PhotoEditorActivity editor = editor(new Intent().putExtra("selectedImagePath", AppFlowTest.writePhoto("photo.jpg", PHOTO)));
        // The crop layout is shown and the result layout is gone.
        assertEquals(View.VISIBLE, editor.cropLayout.getVisibility());
        assertEquals(View.GONE, editor.rootLayout.getVisibility());
        // 200 is the width writePhoto gives the photo, so the shown bitmap keeps its own size.
        assertEquals(200, shown(editor.cropView).getWidth());
    }

    @Test
    public void touchDragsZoomsAndTurns() throws Exception {
        PhotoEditorActivity editor = editor(new Intent().putExtra("selectedImagePath", AppFlowTest.writePhoto("photo.jpg", PHOTO)));
        ImageView view = editor.cropView;
        float[] values = new float[9];
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 90));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 90));
        // A drag from (100,100) to (130,90) should leave the image moved by (30,-10) in its
        // matrix.
        view.getImageMatrix().getValues(values);
        assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(-10f, values[Matrix.MTRANS_Y], 0.01f);

        // spread from 100 px apart to 200 px apart about their midpoint (150,100)
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        view.getImageMatrix().getValues(values);
        // The spacing grows from 100 to 200, a scale of 2. Keeping the midpoint x of 150 fixed
        // turns the earlier 30 into 2*30 - 150 = -90.
        assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);
        assertEquals(2 * 30f - 150f, values[Matrix.MTRANS_X], 0.01f);

        // the same spacing turned a quarter: no zoom, a rotation
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 50, 150, 150));
        view.getImageMatrix().getValues(values);
        // With the pointers back to 100 apart, the same as at pointer down, the factor is 1 and
        // the earlier zoom is gone. A quarter turn then puts cos 0 in the scale cells and ±1 in
        // the skew cells.
        assertEquals(0f, values[Matrix.MSCALE_X], 0.01f);
        assertEquals(1f, Math.abs(values[Matrix.MSKEW_X]), 0.01f);
    }

    @Test
    public void settStoresTheCropAndOpensTheGrid() throws Exception {
        PhotoEditorActivity editor = editor(new Intent().putExtra("selectedImagePath", AppFlowTest.writePhoto("photo.jpg", PHOTO)));
        // sett should store the current crop under "image_data", show it in the result view and
        // open the grid.
        editor.findViewById(R.id.sett).performClick();
        byte[] stored = storedPicture();
        Bitmap crop = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The stored crop has the crop view's width and keeps the photo's colour.
        assertEquals(editor.cropView.getWidth(), crop.getWidth());
        assertColor(PHOTO, crop.getPixel(10, 10));
        assertNotNull(shown(editor.resultView));
        assertEquals(GridViewActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void frameLiesOverTheStoredPicture() throws Exception {
        storePicture();
        PhotoEditorActivity editor = frame(4);
        // Value 4 selects f5, the same zero-based indexing the grid uses.
        assertEquals(R.drawable.f5, shadowOf(editor.editView.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, editor.stickerLayout.getVisibility());
        assertEquals(View.GONE, editor.buttonLayout.getVisibility());
        // The picture under the frame is decoded from "image_data", so it carries the stored
        // photo's colour.
        assertColor(PHOTO, shown(editor.resultView).getPixel(10, 10));
    }

    @Test
    public void tikFlattensFrameAndPhoto() throws Exception {
        storePicture();
        // Value 1555 before any tik has no picture to bring back
        assertNull(shown(frame(1555).editView));
        PhotoEditorActivity editor = frame(4);
        editor.findViewById(R.id.btn_tik).performClick();
        byte[] flat = Files.readAllBytes(temp().toPath());
        // tik writes the flattened picture to Temp12.jpg and to "image_data", with identical
        // bytes.
        assertArrayEquals(flat, storedPicture());
        Bitmap picture = BitmapFactory.decodeByteArray(flat, 0, flat.length);
        // The expected colour at (48,48) is read from f5 itself, while the centre should still
        // show the photo through the frame.
        int frameColor = BitmapFactory.decodeResource(editor.getResources(), R.drawable.f5).getPixel(48, 48);
        assertColor(frameColor, picture.getPixel(48, 48));
        assertColor(PHOTO, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        assertNull(shown(editor.editView));
        assertEquals(View.GONE, editor.stickerLayout.getVisibility());
        assertEquals(View.VISIBLE, editor.buttonLayout.getVisibility());

        // Value 1555 brings the picture so far back
        PreferenceManager.getDefaultSharedPreferences(editor).edit().clear().commit();
        PhotoEditorActivity again = frame(1555);
        assertColor(frameColor, shown(again.editView).getPixel(48, 48));
        assertTrue(storedPicture().length > 0);
    }

    @Test
    public void crosDropsTheFrameAndNextOpensTheGrid() {
        // No picture is stored here, so cros and next are checked without one.
        PhotoEditorActivity editor = frame(4);
        editor.findViewById(R.id.btn_cros).performClick();
        assertNull(shown(editor.editView));
        assertEquals(View.GONE, editor.stickerLayout.getVisibility());
        assertEquals(View.VISIBLE, editor.buttonLayout.getVisibility());
        editor.findViewById(R.id.btn_next).performClick();
        assertEquals(GridViewActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveWritesTheJpegAndTellsTheScanner() throws Exception {
        storePicture();
        PhotoEditorActivity editor = frame(4);
        editor.findViewById(R.id.btn_save).performClick();
        // savedPath is a bare file name inside the "Eid Stickers" folder.
        File saved = new File(new File(Environment.getExternalStorageDirectory(), "Eid Stickers"), editor.savedPath);
        assertTrue(saved.length() > 0);
        assertTrue(editor.savedPath.matches("Image\\d+\\.jpg"));
        assertEquals("Saved At: Eid Stickers/" + editor.savedPath, ShadowToast.getTextOfLatestToast());
        // Index 0 expects the scan broadcast to be the first one sent in this test.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void shareOffersTempThroughTheProvider() throws Exception {
        storePicture();
        PhotoEditorActivity editor = frame(4);
        editor.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared Uri comes from the app's content provider authority and names Temp12.jpg,
        // which share has written first.
        assertEquals("com.example.EidStickers.Free.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Temp12.jpg"));
        assertTrue(temp().length() > 0);
    }

    private static void answerBack(Activity editor, int button) {
        // Back raises a dialog. Either button ends on the menu with the editor finishing; only the
        // choice of saving differs.
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Idling runs whatever the click posted before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ButtonActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backAsksToSave() throws Exception {
        storePicture();
        File folder = new File(Environment.getExternalStorageDirectory(), "Eid Stickers");
        answerBack(frame(4), AlertDialog.BUTTON_NEGATIVE);
        // The negative answer saves nothing and does not even create the folder.
        assertFalse(folder.exists());
        answerBack(frame(4), AlertDialog.BUTTON_POSITIVE);
        // The positive answer leaves exactly one file in the folder.
        assertEquals(1, folder.list().length);
    }

    @Test
    public void noExtrasRestoresTheStoredPicture() throws Exception {
        // With nothing under "image_data", the result view shows no bitmap.
        assertNull(shown(editor(new Intent()).resultView));
        storePicture();
        assertColor(PHOTO, shown(editor(new Intent()).resultView).getPixel(10, 10));
    }

    @Test
    public void permissionsAskedOnlyWhenNotGranted() {
        PhotoEditorActivity granted = frame(4);
        // editor() granted all three permissions, so no request is made.
        assertNull(shadowOf(granted).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Built directly rather than through editor(), which would grant CAMERA again and undo the
        // denial.
        PhotoEditorActivity asked = Robolectric.buildActivity(PhotoEditorActivity.class, new Intent()).setup().get();
        assertEquals(1, shadowOf(asked).getLastRequestedPermission().requestCode);
        // One denied permission still leads to a request for all three, with request code 1.
        assertEquals(3, shadowOf(asked).getLastRequestedPermission().requestedPermissions.length);
    }
}
