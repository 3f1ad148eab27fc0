/*
 * Runs a two-stage image editor on one screen: started with "selectedImagePath" it shows the
 * decoded picture in cropView inside cropLayout, and started with "Value" it shows one of 45
 * drawables, or the image from Temp12.jpg for 1555, in editView inside rootLayout. Touches on
 * either view reach onTouch, which drags, pinch-zooms and rotates through the shared imageMatrix,
 * copied into savedMatrix when each gesture starts. The crop and tik buttons render a view to JPEG
 * and store it as Base64 under the default-preferences key "image_data", which the end of onCreate
 * decodes into resultView on every creation, so a stored crop appears on a later launch. Save,
 * share and the Yes answer on back render drawLayout, to a timestamped file or to Temp12.jpg.
 */
package com.ElvaTro.EidStickers.Free;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * The activity is its own touch listener for both editView and cropView, so the two views share
 * one imageMatrix and one set of gesture fields.
 */
@SuppressWarnings("deprecation")
public class PhotoEditorActivity extends AppCompatActivity implements View.OnTouchListener {
    // properties

    private final String logTag = "PhotoEditorActivity";
    /**
     * editView is first bound to R.id.image_view, but onTouch reassigns it to whichever ImageView
     * was touched, so after a touch on cropView any later use of editView acts on cropView.
     */
    ImageView editView, resultView, cropView;
    public RelativeLayout cropLayout, drawLayout, mainLayout;
    /**
     * rootLayout is shown for the "Value" stage and hidden while cropLayout shows a picked image;
     * the crop button swaps them back.
     */
    @SuppressLint("ClickableViewAccessibility")
    RelativeLayout rootLayout;
    /**
     * In the "Value" stage stickerLayout starts visible and buttonLayout hidden; the tik and drop
     * buttons swap them.
     */
    LinearLayout buttonLayout, stickerLayout;
    Bundle intentExtras;
    /**
     * Read from the "Value" extra and cast to int for the switch in onCreate: 0 to 44 pick a
     * drawable and 1555 reloads Temp12.jpg.
     */
    long selectedValue;
    /**
     * imageMatrix is the transform shown on the touched view; savedMatrix is its copy taken when a
     * gesture starts. Each move resets imageMatrix to that copy and applies the whole change since
     * the start, so changes never pile up event by event.
     */
    private Matrix imageMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * Set to 1 on the first finger, to 2 only when a second finger lands more than 10 px away, and
     * back to 0 when any finger lifts; ACTION_MOVE does nothing in mode 0.
     */
    private int touchMode = 0; // 0: NONE, 1: SINGLE TOUCH , 2: MULTI TOUCH
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger spacing when the second finger lands, used as the divisor of the zoom ratio; it is
     * only divided by in mode 2, where it is above 10.
     */
    private float oldDistance = 1f;
    /**
     * Angle in degrees between the two fingers when the second lands; each rotation step turns by
     * the difference from it.
     */
    private float startRotation = 0f;
    private float rotation = 0f;
    /**
     * Filled when a second finger lands and cleared on any down or up; only whether it is null is
     * read, as part of the rotation check.
     */
    private float[] pointerCoords = null;
    /**
     * Overwritten by save, share, tik, crop and every touch event, so it holds whichever render
     * ran last.
     */
    private Bitmap currentBitmap = null;
    /**
     * Holds only the file name returned by saveImage, or null after a failed save.
     */
    String savedPath;

    // Calculate the multi-touch distance
    private float spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1, e.g. fingers at (0,0) and (30,40) give 50.
        // Only called where the event carries a second pointer.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // Calculate the middle point for multi-touch
    private void computeMidPoint(PointF point, MotionEvent event) {
        // Average of the two pointers, e.g. (0,0) and (30,40) give (15,20), written into the
        // passed point so no new object is made per event.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Returns false at the first permission not granted. It returns true when every one is
     * granted, for an empty list, when context or permissions is null, and below KitKat without
     * checking anything.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Angle of the vector from pointer 1 to pointer 0, from atan2, between -180 and 180 degrees.
     * Pointer 0 at (10,10) and pointer 1 at (0,0) give 45; screen y grows downward, so rising
     * angles turn clockwise on screen.
     */
    private float calculateAngle(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Renders drawLayout at its current size into a JPEG named after the current time and returns
     * only the file name, not the full path, or null when the file could not be written. The view
     * must already be laid out, since a width or height of 0 makes createBitmap throw.
     */
    private String saveImage() {
        Calendar c = Calendar.getInstance();

        // The bitmap is sized to drawLayout so that drawing the layout onto it copies what the
        // layout shows, editView's current transform included.
        currentBitmap = Bitmap.createBitmap(drawLayout.getWidth(), drawLayout.getHeight(), Bitmap.Config.ARGB_8888);
        currentBitmap = ThumbnailUtils.extractThumbnail(currentBitmap, drawLayout.getWidth(), drawLayout.getHeight());
        Canvas canvas = new Canvas(currentBitmap);
        drawLayout.draw(canvas);

        // Writes under the root of external storage, which needs the WRITE_EXTERNAL_STORAGE
        // permission requested in onCreate; without it opening the stream fails and the catch
        // returns null.
        File storageDirectory = Environment.getExternalStorageDirectory();
        File file = new File(storageDirectory.getAbsolutePath(), "Eid Stickers");
        // have the object build the directory structure, if needed.
        file.mkdirs();

        // The name comes from the millisecond clock, so a count of 123456 gives Image123456.jpg;
        // two saves in the same millisecond write the same file.
        String s = "Image" + c.getTimeInMillis() + ".jpg";
        File f = new File(file, s);

        try {

            // Quality 100 is the highest JPEG setting. Any exception while opening, compressing or
            // closing goes to the catch, so no scan is sent for a file that failed.
            FileOutputStream output = new FileOutputStream(f);
            currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            output.flush();
            output.close();
            Toast.makeText(PhotoEditorActivity.this, "Saved At: " + "Eid Stickers/" + s, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(PhotoEditorActivity.this, "Image could not be saved", Toast.LENGTH_SHORT).show();
            return null;
        }

        // let the media scanner pick up the saved image
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(f));
        sendBroadcast(scanIntent);
        // Only the bare name is returned; a caller that needs the file must join it with the Eid
        // Stickers folder.
        return s;

    }

    /**
     * Writes the rendered drawLayout to the shared file Temp12.jpg and offers it through a
     * chooser, or offers nothing if that write fails. The same file is written by the tik button
     * and read back for the value 1555 in onCreate, so these three places must agree on its
     * location.
     */
    public void shareImage() {

        // Renders drawLayout the same way saveImage does, then compresses it into memory before
        // any file is touched.
        currentBitmap = Bitmap.createBitmap(drawLayout.getWidth(), drawLayout.getHeight(), Bitmap.Config.ARGB_8888);
        currentBitmap = ThumbnailUtils.extractThumbnail(currentBitmap, drawLayout.getWidth(), drawLayout.getHeight());
        Canvas canvas = new Canvas(currentBitmap);
        drawLayout.draw(canvas);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // Fixed name in the external storage root, so each share replaces the previous file. The
        // result of createNewFile is ignored because FileOutputStream creates or truncates the
        // file either way.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Temp12.jpg");
        try {
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write stops here, so no chooser opens.
            Toast.makeText(PhotoEditorActivity.this, "Image could not be shared", Toast.LENGTH_SHORT).show();
            return;
        }
        // FileProvider turns the file into a content URI that the chosen app can open, in place of
        // a file URI.
        share.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this, "com.example.EidStickers.Free.provider", file));
        startActivity(Intent.createChooser(share, "Share Image"));

    }

    /**
     * Builds a new interstitial on every call and shows it from the listener once it has loaded;
     * onCreate calls it only when started with a "Value" extra.
     */
    void loadInterstitialAd() {

        final AdRequest adRequest = new AdRequest.Builder().build();
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // show the ad as soon as it has loaded
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly: it asks first, and both answers open
        // ButtonActivity and finish this activity. Dismissing the dialog leaves the user here.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("               Confirmation");
        builder.setMessage("Do You Want To Save Image?");
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The result is ignored, so a failed save still moves on; the failure is
                        // reported only by the toast inside saveImage.
                        saveImage();
                        final Intent main = new Intent(PhotoEditorActivity.this, ButtonActivity.class);
                        startActivity(main);
                        finish();

                    }
                });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Intent main = new Intent(PhotoEditorActivity.this, ButtonActivity.class);
                startActivity(main);
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        MobileAds.initialize(this,getString(R.string.banner));
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        // requestPermissions only starts the system prompt; onCreate carries on at once, so the
        // rest of setup runs before the user answers, whatever the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] PERMISSIONS = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            }
        }

        mainLayout = findViewById(R.id.Relative_main);
        buttonLayout = findViewById(R.id.linearbutton);
        stickerLayout = findViewById(R.id.lineartik);
        resultView = findViewById(R.id.image_view1);
        editView = findViewById(R.id.image_view);
        cropView = findViewById(R.id.crop);
        Button next = findViewById(R.id.btn_next);
        Button tik = findViewById(R.id.btn_tik);
        Button crop = findViewById(R.id.sett);
        Button drop = findViewById(R.id.btn_cros);
        Button save = findViewById(R.id.btn_save);
        Button share = findViewById(R.id.btn_share);
        drawLayout = findViewById(R.id.ll2);
        cropLayout = findViewById(R.id.cropview);
        rootLayout = findViewById(R.id.main);


        // Both views share this listener and so the same imageMatrix: a gesture on one starts from
        // the transform left by a gesture on the other.
        editView.setOnTouchListener(this);
        cropView.setOnTouchListener(this);

        // With no extras, or with neither key, both stages are skipped and only the stored
        // "image_data" is shown at the end.
        intentExtras = getIntent().getExtras();

        if (intentExtras != null) {
            // Crop stage: the picked file is shown in cropView and the edit stage stays hidden
            // until the crop button is pressed.
            if (intentExtras.containsKey("selectedImagePath")) {
                String imagePath = getIntent().getExtras().getString("selectedImagePath");
                Bitmap bitmapForEditing = null;
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // A sample size of 1 decodes at full resolution with no downscaling. decodeFile
                // returns null for a missing or unreadable path, which leaves cropView empty.
                bmOptions.inSampleSize = 1;
                bitmapForEditing = BitmapFactory.decodeFile(imagePath, bmOptions);
                rootLayout.setVisibility(View.GONE);
                cropLayout.setVisibility(View.VISIBLE);
                cropView.setImageBitmap(bitmapForEditing);
            } else if (intentExtras.containsKey("Value")) {
                selectedValue = intentExtras.getLong("Value");
                cropLayout.setVisibility(View.GONE);
                rootLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                stickerLayout.setVisibility(View.VISIBLE);
                loadInterstitialAd();
                // Index n shows the drawable named f followed by n+1, e.g. 0 gives f1 and 44 gives
                // f45. Any other value apart from 1555 matches no case and editView is left as it
                // was.
                switch ((int) selectedValue) {
                    case 0:
                        editView.setImageResource(R.drawable.f1);
                        break;
                    case 1:
                        editView.setImageResource(R.drawable.f2);
                        break;
                    case 2:
                        editView.setImageResource(R.drawable.f3);
                        break;
                    case 3:
                        editView.setImageResource(R.drawable.f4);
                        break;
                    case 4:
                        editView.setImageResource(R.drawable.f5);
                        break;
                    case 5:
                        editView.setImageResource(R.drawable.f6);
                        break;
                    case 6:
                        editView.setImageResource(R.drawable.f7);
                        break;
                    case 7:
                        editView.setImageResource(R.drawable.f8);
                        break;
                    case 8:
                        editView.setImageResource(R.drawable.f9);
                        break;
                    case 9:
                        editView.setImageResource(R.drawable.f10);
                        break;
                    case 10:
                        editView.setImageResource(R.drawable.f11);
                        break;
                    case 11:
                        editView.setImageResource(R.drawable.f12);
                        break;
                    case 12:
                        editView.setImageResource(R.drawable.f13);
                        break;
                    case 13:
                        editView.setImageResource(R.drawable.f14);
                        break;
                    case 14:
                        editView.setImageResource(R.drawable.f15);
                        break;
                    case 15:
                        editView.setImageResource(R.drawable.f16);
                        break;
                    case 16:
                        editView.setImageResource(R.drawable.f17);
                        break;
                    case 17:
                        editView.setImageResource(R.drawable.f18);
                        break;
                    case 18:
                        editView.setImageResource(R.drawable.f19);
                        break;
                    case 19:
                        editView.setImageResource(R.drawable.f20);
                        break;
                    case 20:
                        editView.setImageResource(R.drawable.f21);
                        break;
                    case 21:
                        editView.setImageResource(R.drawable.f22);
                        break;
                    case 22:
                        editView.setImageResource(R.drawable.f23);
                        break;
                    case 23:
                        editView.setImageResource(R.drawable.f24);
                        break;
                    case 24:
                        editView.setImageResource(R.drawable.f25);
                        break;
                    case 25:
                        editView.setImageResource(R.drawable.f26);
                        break;
                    case 26:

                        editView.setImageResource(R.drawable.f27);
                        break;
                    case 27:
                        editView.setImageResource(R.drawable.f28);
                        break;
                    case 28:
                        editView.setImageResource(R.drawable.f29);
                        break;
                    case 29:
                        editView.setImageResource(R.drawable.f30);
                        break;
                    case 30:
                        editView.setImageResource(R.drawable.f31);
                        break;
                    case 31:
                        editView.setImageResource(R.drawable.f32);
                        break;
                    case 32:
                        editView.setImageResource(R.drawable.f33);
                        break;
                    case 33:
                        editView.setImageResource(R.drawable.f34);
                        break;
                    case 34:
                        editView.setImageResource(R.drawable.f35);
                        break;
                    case 35:
                        editView.setImageResource(R.drawable.f36);
                        break;
                    case 36:
                        editView.setImageResource(R.drawable.f37);
                        break;
                    case 37:
                        editView.setImageResource(R.drawable.f38);
                        break;
                    case 38:
                        editView.setImageResource(R.drawable.f39);
                        break;
                    case 39:
                        editView.setImageResource(R.drawable.f40);
                        break;
                    case 40:
                        editView.setImageResource(R.drawable.f41);
                        break;
                    case 41:
                        editView.setImageResource(R.drawable.f42);
                        break;
                    case 42:
                        editView.setImageResource(R.drawable.f43);
                        break;
                    case 43:
                        editView.setImageResource(R.drawable.f44);
                        break;
                    case 44:
                        editView.setImageResource(R.drawable.f45);
                        break;
                    // 1555 reloads the image previously written to Temp12.jpg and stores it again
                    // as Base64 in "image_data". decodeFile returns null if the file is missing or
                    // unreadable; then editView stays empty and "image_data" is kept.
                    case 1555: {
                        editView.setImageBitmap(null);
                        Bitmap tempBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + File.separator + "Temp12.jpg");
                        editView.setImageBitmap(tempBitmap);
                        if (tempBitmap == null) {
                            break;
                        }
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The decoded bitmap is compressed again rather than copied from the file,
                        // so the stored text is a fresh JPEG of the same picture.
                        tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PhotoEditorActivity.this);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("image_data", encodedImage);
                        // commit writes synchronously, so the value is in place before the end of
                        // onCreate reads it back into resultView.
                        editor.commit();
                        break;

                    }


                }
            }
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Keeps the returned file name, or null when the save failed.
                savedPath = saveImage();
            }
        });
        // Captures drawLayout, writes it to Temp12.jpg for later reloads with 1555, stores it
        // under "image_data", clears editView and shows the capture in resultView.
        tik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                currentBitmap = Bitmap.createBitmap(drawLayout.getWidth(), drawLayout.getHeight(), Bitmap.Config.ARGB_8888);
                currentBitmap = ThumbnailUtils.extractThumbnail(currentBitmap, drawLayout.getWidth(), drawLayout.getHeight());
                Canvas canvas = new Canvas(currentBitmap);
                drawLayout.draw(canvas);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                // b and the bytes written to the file come from the same buffer, so the file and
                // the preference hold identical JPEG data.
                byte[] b = bytes.toByteArray();
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Temp12.jpg");
                // A failed write is only logged: the preference is still updated and the screen
                // still changes, while Temp12.jpg may be missing or stale.
                try {
                    file.createNewFile();
                    FileOutputStream fo = new FileOutputStream(file);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PhotoEditorActivity.this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("image_data", encodedImage);
                editor.commit();
                // Clearing editView after the capture leaves the combined image only in
                // resultView.
                editView.setImageBitmap(null);

                // The string was just committed, so it is not empty here and the capture is
                // decoded back into resultView.
                String decodedImage = PreferenceManager.getDefaultSharedPreferences(PhotoEditorActivity.this).getString("image_data", "");
                if (!decodedImage.equalsIgnoreCase("")) {
                    byte[] decode = Base64.decode(decodedImage, Base64.DEFAULT);
                    currentBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    resultView.setImageBitmap(currentBitmap);
                }
            }
        });
        // Captures only cropView, sized to the view rather than to the picture, so the stored
        // image is what the view shows after any drag, zoom or rotation. It replaces "image_data",
        // then opens GridViewActivity and finishes; the crop appears in resultView on a later
        // launch of this screen.
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                currentBitmap = Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888);
                currentBitmap = ThumbnailUtils.extractThumbnail(currentBitmap, cropView.getWidth(), cropView.getHeight());
                Canvas canvas = new Canvas(currentBitmap);
                cropView.draw(canvas);

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                byte[] byteArray = bytes.toByteArray();
                String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PhotoEditorActivity.this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("image_data", encodedImage);
                editor.commit();
                editView.setImageBitmap(null);
                cropLayout.setVisibility(View.GONE);
                rootLayout.setVisibility(View.VISIBLE);
                String decodedImage = PreferenceManager.getDefaultSharedPreferences(PhotoEditorActivity.this).getString("image_data", "");
                if (!decodedImage.equalsIgnoreCase("")) {
                    byte[] decode = Base64.decode(decodedImage, Base64.DEFAULT);
                    currentBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    resultView.setImageBitmap(currentBitmap);
                    // The screen is left only once the stored value reads back non-empty;
                    // otherwise it stays on the edit stage just shown.
                    final Intent main = new Intent(PhotoEditorActivity.this, GridViewActivity.class);
                    startActivity(main);
                    finish();

                }
            }
        });

        // Discards the placed drawable without saving and brings back the button bar.
        drop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                editView.setImageBitmap(null);

            }
        });


        // Moves on to GridViewActivity without saving anything.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final Intent main = new Intent(PhotoEditorActivity.this, GridViewActivity.class);
                startActivity(main);
                finish();

            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                shareImage();
            }
        });
        // Runs on every creation, after all listeners are set: any capture stored by an earlier
        // crop or tik, or by the 1555 case above, is decoded into resultView. An empty string
        // means nothing has been stored yet.
        String decodedImage = PreferenceManager.getDefaultSharedPreferences(PhotoEditorActivity.this).getString("image_data", "");
        if (!decodedImage.equalsIgnoreCase("")) {
            byte[] decode = Base64.decode(decodedImage, Base64.DEFAULT);
            currentBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            resultView.setImageBitmap(currentBitmap);
        }

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ImageViews are registered, so the cast holds; editView now follows the view being
        // touched.
        editView = (ImageView) v;
        // ACTION_MASK drops the pointer index bits, so a second or later finger going down or up
        // matches the pointer cases whatever its index.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Snapshot of the matrix and the finger position, so moves can be applied as a
                // total offset from here.
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                pointerCoords = null;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = spacing(event);
                // A spacing of 10 px or less keeps mode 1, so a near-zero distance never becomes
                // the zoom divisor; the drag then continues from the first finger's start point.
                if (oldDistance > 10f) {
                    savedMatrix.set(imageMatrix);
                    computeMidPoint(midPoint, event);
                    touchMode = 2;
                }

                // Filled whether or not zoom mode was entered, and the start angle is taken either
                // way.
                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);
                startRotation = calculateAngle(event);
                break;

            // ACTION_UP falls through to the pointer-up case: lifting any finger ends the gesture,
            // and moves are ignored until all fingers lift and one touches again.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                pointerCoords = null;

                break;

            case MotionEvent.ACTION_MOVE:
                // Drag: a finger that went down at (100,200) and is now at (130,260) moves the
                // snapshot by (30,60).
                if (touchMode == 1) {
                    imageMatrix.set(savedMatrix);
                    float currentX = event.getX() - startPoint.x;
                    float currentY = event.getY() - startPoint.y;
                    imageMatrix.postTranslate(currentX, currentY);
                } else if (touchMode == 2) {
                    float zoomScale = 1;
                    float currentDistance = spacing(event);
                    if (currentDistance > 10f) {
                        imageMatrix.set(savedMatrix);
                        // Ratio to the starting spacing, e.g. 100 px at the start and 150 px now
                        // scale the snapshot by 1.5 about the first midpoint.
                        zoomScale = currentDistance / oldDistance;
                        imageMatrix.postScale(zoomScale, zoomScale, midPoint.x, midPoint.y);
                    }

                    // && binds tighter than ||, so this is true for two pointers after a
                    // second-finger down, or for any event with three pointers.
                    if (pointerCoords != null && event.getPointerCount() == 2 || event.getPointerCount() == 3) {
                        rotation = calculateAngle(event);
                        // Turns by the change since the second finger landed, e.g. 30 degrees then
                        // and 45 now rotate by 15, on top of the zoom just applied.
                        float r = rotation - startRotation;
                        float[] values = new float[9];
                        imageMatrix.getValues(values);
                        // Matrix values in row order: indexes 2 and 5 are the x and y translation,
                        // 0 and 4 the scales, 1 and 3 the skews.
                        float tx = values[2];
                        float ty = values[5];
                        float sx = values[0];
                        // The pivot is the view centre mapped through the matrix, rotation included,
                        // so it stays on the image. The integer division truncates an odd width
                        // before mapping.
                        float xc = (editView.getWidth() / 2) * sx + (editView.getHeight() / 2) * values[1];
                        float yc = (editView.getWidth() / 2) * values[3] + (editView.getHeight() / 2) * values[4];
                        imageMatrix.postRotate(r, tx + xc, ty + yc);
                    }

                }
                break;
        }

        // Applied after every event, including down and up, which leave the matrix unchanged.
        editView.setImageMatrix(imageMatrix);
        // Each event also renders the touched view into an RGB_565 bitmap held in currentBitmap,
        // replacing any earlier render; this needs the view to have non-zero width and height.
        currentBitmap = Bitmap.createBitmap(
                editView.getWidth(), editView.getHeight(),
                Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(currentBitmap);
        editView.draw(canvas);

        // Returning true consumes the down event, which is what lets this listener receive the
        // rest of the gesture.
        return true;
    }

}
