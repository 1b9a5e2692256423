package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.CropImageUtils;
import com.user.lmkplayer.Utils.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** The skin screen: a built-in skin, and an own photo cropped through CropImageActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeAppSkinActivityTest {

    private Application app;
    private SharedPreferences prefs;
    private int ownPhotoTile;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ownPhotoTile = app.getResources().obtainTypedArray(R.array.skin_img).length() - 1;
    }

    private ChangeAppSkinActivity open() {
        ChangeAppSkinActivity activity = Robolectric.buildActivity(ChangeAppSkinActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View tile(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.colorView);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 60
                && Math.abs(Color.green(expected) - Color.green(actual)) < 60
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 60);
    }

    /** A 60x40 photo in four colours: red, blue over green, yellow. */
    private static File writePhoto() throws IOException {
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 60; x++) {
                photo.setPixel(x, y, y < 20 ? (x < 30 ? Color.RED : Color.BLUE) : (x < 30 ? Color.GREEN : Color.YELLOW));
            }
        }
        File file = new File(app().getExternalFilesDir(null), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void builtInSkinIsSavedAndShown() {
        ChangeAppSkinActivity activity = open();

        tile(activity, 2).performClick();
        View preview = activity.findViewById(R.id.innerLayout);
        assertEquals(0xFF1A237E, ((BitmapDrawable) preview.getBackground()).getBitmap().getPixel(0, 0));
        activity.findViewById(R.id.okLayout).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(2, prefs.getInt("app_skin", -1));
        assertFalse(prefs.getBoolean("is_skin", true));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ImageView background = settings.findViewById(R.id.mult_background);
        assertEquals(0xFF1A237E, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void ownPhotoIsTurnedFlippedCroppedAndSavedAsTheSkin() throws Exception {
        File photo = writePhoto();
        ChangeAppSkinActivity skins = open();
        tile(skins, ownPhotoTile).performClick();
        ShadowActivity.IntentForResult cropRequest = shadowOf(skins).getNextStartedActivityForResult();
        assertEquals(203, cropRequest.requestCode);

        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).setup().get();
        assertEquals("Crop image", crop.getSupportActionBar().getTitle().toString());
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(200, pick.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        final CropImageView view = crop.findViewById(R.id.cropImage);
        waitFor(() -> view.getImageUri() != null);
        assertEquals(new Rect(6, 4, 54, 36), view.getCropRect());

        // dragged far to the right, the window stops at the image's edge
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f + 1000, view.getHeight() / 2f);
        assertEquals(new Rect(12, 4, 60, 36), view.getCropRect());
        shadowOf(crop).clickMenuItem(R.id.crop_image_menu_rotate_right);
        shadowOf(crop).clickMenuItem(R.id.crop_image_menu_flip_horizontally);
        assertEquals(90, view.getRotatedDegrees());
        assertEquals(new Rect(12, 4, 60, 36), view.getCropRect());
        shadowOf(crop).clickMenuItem(R.id.crop_image_menu_crop);
        waitFor(crop::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        Bitmap cropped = BitmapFactory.decodeFile(CropImageUtils.getActivityResult(result).getUri().getPath());
        // turned a quarter and mirrored: the 48x32 window comes out 32x48, rows become columns
        assertEquals(32, cropped.getWidth());
        assertEquals(48, cropped.getHeight());
        assertNear(Color.RED, cropped.getPixel(4, 4));
        assertNear(Color.GREEN, cropped.getPixel(28, 4));
        assertNear(Color.BLUE, cropped.getPixel(4, 44));
        assertNear(Color.YELLOW, cropped.getPixel(28, 44));

        shadowOf(skins).receiveResult(cropRequest.intent, Activity.RESULT_OK, result);
        skins.findViewById(R.id.okLayout).performClick();

        assertTrue(prefs.getBoolean("is_skin", false));
        File saved = new File(prefs.getString("app_skin_data", ""));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        assertEquals(48, BitmapFactory.decodeFile(saved.getPath()).getHeight());
    }

    @Test
    public void cancelledCropSavesNoCustomSkin() {
        ChangeAppSkinActivity skins = open();
        tile(skins, 1).performClick();
        tile(skins, ownPhotoTile).performClick();
        ShadowActivity.IntentForResult cropRequest = shadowOf(skins).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();

        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        shadowOf(skins).receiveResult(cropRequest.intent, Activity.RESULT_CANCELED, null);
        skins.findViewById(R.id.okLayout).performClick();
        assertFalse(prefs.getBoolean("is_skin", true));
        assertEquals(1, prefs.getInt("app_skin", -1));
        assertFalse(prefs.contains("app_skin_data"));
    }

    @Test
    public void pictureThatCantBeReadEndsTheCropWithAnError() throws Exception {
        File notAnImage = new File(app.getExternalFilesDir(null), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notAnImage)) {
            out.write("no picture".getBytes());
        }
        ChangeAppSkinActivity skins = open();
        tile(skins, ownPhotoTile).performClick();
        ShadowActivity.IntentForResult cropRequest = shadowOf(skins).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();

        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAnImage)));
        waitFor(crop::isFinishing);

        assertEquals(204, shadowOf(crop).getResultCode());
        shadowOf(skins).receiveResult(cropRequest.intent, 204, shadowOf(crop).getResultIntent());
        skins.findViewById(R.id.okLayout).performClick();
        assertFalse(prefs.getBoolean("is_skin", true));
        assertFalse(prefs.contains("app_skin_data"));
    }
}
