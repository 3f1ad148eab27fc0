/*
 * Robolectric tests of how the app moves between screens. They cover the splash moving on to the
 * menu, the menu's gallery pick reaching the editor with a file path, and the grid's tap and back
 * leading to the editor or the menu. Each test drives an activity through its shadow and reads the
 * next started intent to see where control went. Gallery is a content provider registered under
 * the "gallery" authority. Its static path is set by the test before the pick result arrives, so
 * ButtonActivity's query finds a real file.
 */
package com.ElvaTro.EidStickers.Free;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch, menu and frames grid: how the app moves between its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    /** Waits up to 10 s for the activity to start another, as Splash does from its own thread. */
    static Intent awaitNextStarted(Activity activity) throws InterruptedException {
        // A hundred tries of 100 ms each make up the 10 s limit; the method returns null if
        // nothing starts in that time.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // Sleeping gives the other thread time to act, since getNextStartedActivity only
            // reports starts that have already happened.
            Thread.sleep(100);
        }
        return null;
    }

    /** Writes a small JPEG of one colour to external storage and returns its path. */
    static String writePhoto(String name, int color) throws Exception {
        // A 200 by 150 photo; the editor tests expect the crop screen to show a bitmap 200 wide.
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 keeps the single colour near exact after decoding, which the tolerant colour
        // checks rely on.
        photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** The gallery: answers any query with one row whose DATA column is the photo's path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider instance; every
         * test that registers Gallery shares it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The Uri and projection are ignored: the cursor always has just the DATA column,
            // which is the one getPath reads.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void splashOpensMenuAfterItsWait() throws Exception {
        // a splash left with back during its wait opens nothing
        ActivityController<Splash> left = Robolectric.buildActivity(Splash.class).setup();
        // This first splash is sent back and torn down before its wait ends. The later assertNull,
        // after a 500 ms pause, checks that no further menu start appears, as a late start from
        // this splash would add one.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Nothing is started at once; the menu only comes after the splash's wait.
        assertNull(shadowOf(splash).getNextStartedActivity());
        Intent next = awaitNextStarted(splash);
        assertEquals(ButtonActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Thread.sleep(500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void galleryPickOpensEditorWithPath() throws Exception {
        Gallery.path = writePhoto("photo.jpg", 0xff2040c0);
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        ButtonActivity menu = Robolectric.buildActivity(ButtonActivity.class).setup().get();
        menu.findViewById(R.id.btn_pick).performClick();
        Intent pick = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // A cancelled result with null data must start nothing. The later successful result
        // answers the same pick intent.
        shadowOf(menu).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(menu).getNextStartedActivity());

        // The 7 in the Uri makes no difference here, because Gallery answers every query the same
        // way.
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/7")));
        Intent editor = shadowOf(menu).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Gallery.path, editor.getStringExtra("selectedImagePath"));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void gridTapOpensEditorWithFrame() {
        GridViewActivity grid = Robolectric.buildActivity(GridViewActivity.class).setup().get();
        GridView view = grid.findViewById(R.id.gridview);
        assertEquals(45, view.getAdapter().getCount());
        // Position 3 is clicked with the adapter's id, which equals the position, so the editor
        // should get Value 3.
        view.performItemClick(null, 3, view.getAdapter().getItemId(3));
        Intent editor = shadowOf(grid).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(3L, editor.getLongExtra("Value", -1));
        assertTrue(grid.isFinishing());
    }

    @Test
    public void gridBackReopensPictureOrMenu() throws Exception {
        GridViewActivity grid = Robolectric.buildActivity(GridViewActivity.class).setup().get();
        grid.onBackPressed();
        // No Temp12.jpg has been written yet in this test, so back falls through to the menu.
        assertEquals(ButtonActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());

        // Writing Temp12.jpg switches onBackPressed to its editor branch. A fresh grid is built
        // because the first one has already finished.
        writePhoto("Temp12.jpg", 0xff20c040);
        grid = Robolectric.buildActivity(GridViewActivity.class).setup().get();
        grid.onBackPressed();
        Intent editor = shadowOf(grid).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1555L, editor.getLongExtra("Value", -1));
        assertTrue(grid.isFinishing());
    }
}
