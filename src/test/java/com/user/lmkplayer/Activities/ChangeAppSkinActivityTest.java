/*
 * Checks the skin picker and the crop flow behind its last tile. A built-in tile is previewed,
 * saved to preferences as an index and drawn behind the settings screen. The own-photo tile starts
 * CropImageActivity, which first opens an image picker; the test answers that picker, works the
 * crop view, and passes the crop result back to the skin screen before confirming. Native graphics
 * mode is used so bitmaps hold real pixels that can be read and compared.
 */
package com.user.lmkplayer.Activities;

import static com.user.lmkplayer.Activities.SettingsScreens.open;
import static com.user.lmkplayer.Activities.SettingsScreens.prefs;
import static com.user.lmkplayer.Activities.SettingsScreens.row;
import static com.user.lmkplayer.Activities.SettingsScreens.touch;
import static com.user.lmkplayer.Activities.SettingsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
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

/** The skin screen: a built-in skin, and an own photo cropped through CropImageActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeAppSkinActivityTest {

    private int ownPhotoTile;
    private ChangeAppSkinActivity skins;
    private ShadowActivity.IntentForResult cropRequest;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The own-photo tile is the last entry of the skin image array.
        ownPhotoTile = RuntimeEnvironment.getApplication().getResources().obtainTypedArray(R.array.skin_img).length() - 1;
        skins = open(ChangeAppSkinActivity.class);
    }

    private static View tile(Activity activity, int position) {
        return row(activity, position).findViewById(R.id.colorView);
    }

    /** Taps the own-photo tile and returns the crop screen, waiting at its picker. */
    private CropImageActivity startCrop() {
        tile(skins, ownPhotoTile).performClick();
        cropRequest = shadowOf(skins).getNextStartedActivityForResult();
        // The tile starts the crop screen for a result under this request code.
        assertEquals(203, cropRequest.requestCode);
        return Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).setup().get();
    }

    /** Picks file on the crop screen's picker (null: the user backs out of it). */
    private static void pick(CropImageActivity crop, File file) {
        ShadowActivity.IntentForResult picker = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(200, picker.requestCode);
        // The crop screen asks for the image through a chooser under its own request code.
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // A null file answers the picker as cancelled with no data; otherwise the file's Uri is
        // returned.
        shadowOf(crop).receiveResult(picker.intent, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                file == null ? null : new Intent().setData(Uri.fromFile(file)));
    }

    /** Hands the crop screen's result back to the skin screen and presses OK there. */
    private void returnAndConfirm(CropImageActivity crop) {
        // Forwards whatever the crop screen finished with, cancelled or not, under the request the
        // skin screen made.
        shadowOf(skins).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        skins.findViewById(R.id.okLayout).performClick();
    }

    private static void assertNear(int expected, int actual) {
        // Each channel may differ by up to 59, so pixels that were blended or resampled still
        // match; the failure message shows the actual colour.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 60
                && Math.abs(Color.green(expected) - Color.green(actual)) < 60
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 60);
    }

    /** A 60x40 photo in four colours: red, blue over green, yellow. */
    private static File writePhoto() throws IOException {
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 60; x++) {
                // Each quarter is 30x20: red top left, blue top right, green bottom left, yellow
                // bottom right.
                photo.setPixel(x, y, y < 20 ? (x < 30 ? Color.RED : Color.BLUE) : (x < 30 ? Color.GREEN : Color.YELLOW));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void builtInSkinIsSavedAndShown() {
        // only the own-photo tile carries its word
        assertEquals(View.VISIBLE, row(skins, ownPhotoTile).findViewById(R.id.skinLabel).getVisibility());
        assertEquals(View.GONE, row(skins, 2).findViewById(R.id.skinLabel).getVisibility());

        tile(skins, 2).performClick();
        View preview = skins.findViewById(R.id.innerLayout);
        // The preview shows the chosen skin's colour.
        assertEquals(0xFF1A237E, ((BitmapDrawable) preview.getBackground()).getBitmap().getPixel(0, 0));
        skins.findViewById(R.id.okLayout).performClick();

        assertTrue(skins.isFinishing());
        assertEquals(2, prefs().getInt("app_skin", -1));
        // A built-in skin is saved as its index, with the own-photo flag off.
        assertFalse(prefs().getBoolean("is_skin", true));
        View settings = open(SettingsActivity.class).getWindow().getDecorView();
        ImageView background = settings.findViewById(R.id.mult_background);
        assertEquals(0xFF1A237E, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0));
        // drawn half see-through over the theme's black gradient
        Bitmap drawn = Bitmap.createBitmap(settings.getWidth(), settings.getHeight(), Bitmap.Config.ARGB_8888);
        settings.draw(new Canvas(drawn));
        // The sampled point is near the bottom left. The skin's 0x1A237E at half opacity over
        // black gives about 0x0D1240, each channel roughly halved.
        assertNear(0xFF0D1240, drawn.getPixel(1, settings.getHeight() - 2));
    }

    @Test
    public void ownPhotoIsTurnedFlippedCroppedAndSavedAsTheSkin() throws Exception {
        CropImageActivity crop = startCrop();
        // The crop screen's action bar carries its own title.
        assertEquals("Crop image", crop.getSupportActionBar().getTitle().toString());
        pick(crop, writePhoto());
        final CropImageView view = crop.findViewById(R.id.cropImage);
        // Waits until the view reports an image Uri before reading the crop window.
        waitFor(() -> view.getImageUri() != null);
        // The starting window is 48x32 inside the 60x40 photo, 6 pixels in from each side and 4
        // from the top and bottom.
        assertEquals(new Rect(6, 4, 54, 36), view.getCropRect());

        // dragged far to the right, the window stops at the image's edge
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 1000, y);
        touch(view, MotionEvent.ACTION_UP, x + 1000, y);
        // The window keeps its size and stops at the right edge: left 60 - 48 = 12.
        assertEquals(new Rect(12, 4, 60, 36), view.getCropRect());
        shadowOf(crop).clickMenuItem(R.id.crop_image_menu_rotate_right);
        shadowOf(crop).clickMenuItem(R.id.crop_image_menu_flip_horizontally);
        assertEquals(90, view.getRotatedDegrees());
        // Rotating and flipping change only the view's display; the window stays in photo
        // coordinates.
        assertEquals(new Rect(12, 4, 60, 36), view.getCropRect());
        shadowOf(crop).clickMenuItem(R.id.crop_image_menu_crop);
        // Cropping finishes the screen; the test waits for that before reading the result.
        waitFor(crop::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Uri output = CropImageUtils.getActivityResult(shadowOf(crop).getResultIntent()).getUri();
        Bitmap cropped = BitmapFactory.decodeFile(output.getPath());
        // turned a quarter and mirrored: the 48x32 window comes out 32x48, rows become columns
        assertEquals(32, cropped.getWidth());
        assertEquals(48, cropped.getHeight());
        assertNear(Color.RED, cropped.getPixel(4, 4));
        // Output (28, 4) reads window (4, 28), which is photo (16, 32) in the green quarter.
        assertNear(Color.GREEN, cropped.getPixel(28, 4));
        assertNear(Color.BLUE, cropped.getPixel(4, 44));
        assertNear(Color.YELLOW, cropped.getPixel(28, 44));

        returnAndConfirm(crop);
        assertTrue(prefs().getBoolean("is_skin", false));
        File saved = new File(prefs().getString("app_skin_data", ""));
        // The confirmed photo is copied into the public Pictures folder, and its path is saved in
        // preferences.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        assertEquals(48, BitmapFactory.decodeFile(saved.getPath()).getHeight());
    }

    @Test
    public void cancelledCropSavesNoCustomSkin() {
        // Tile 1 is chosen first, so the test can see it survive the cancelled crop.
        tile(skins, 1).performClick();
        CropImageActivity crop = startCrop();

        pick(crop, null);

        // Backing out of the picker ends the crop screen as cancelled.
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        returnAndConfirm(crop);
        assertFalse(prefs().getBoolean("is_skin", true));
        assertEquals(1, prefs().getInt("app_skin", -1));
        // The earlier built-in choice is kept, and no photo path is stored.
        assertFalse(prefs().contains("app_skin_data"));
    }
}
