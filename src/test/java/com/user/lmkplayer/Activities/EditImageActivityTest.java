/*
 * Tests of the snapshot editor, using Robolectric's native graphics so that drawn pixels can be
 * counted. Before each test, snapshot files are written with
 * SnapImagesActivityTest.writeSnapshots, the editor is opened with the int 1 under the image_path
 * key, and the main looper is run. The helpers add a text sticker through the text dialog, click a
 * row in the list a tool button shows, draw a view into a bitmap and count pixels close to a
 * colour. The tests cover paging, recolouring and resizing text, dragging and deselecting a
 * sticker, saving and then sharing, and rotating.
 */
package com.user.lmkplayer.Activities;

import static com.user.lmkplayer.Activities.SettingsScreens.prefs;
import static com.user.lmkplayer.Activities.SettingsScreens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.TextStickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The snapshot editor: pages, text stickers, colour, font, save, share and rotate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageActivityTest {

    /**
     * The colour new text is drawn in, as the first sticker test shows.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int RED = 0xFFF44336; // color_list item 2

    /**
     * The save test lists their directory and compares it with these files to find the one the
     * editor created.
     */
    private File[] shots;
    private EditImageActivity activity;
    /**
     * Stickers are added as children of this layout, and addText returns the last child.
     */
    private RelativeLayout laybg;

    @Before
    public void setUp() throws Exception {
        shots = SnapImagesActivityTest.writeSnapshots();
        Intent intent = new Intent().putExtra(RuntimeEnvironment.getApplication().getString(R.string.image_path), 1);
        activity = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        // Work the editor posts while starting has to run before its views are looked up.
        idle();
        laybg = activity.findViewById(R.id.laybg);
    }

    private static void idle() {
        // idleFor moves the main looper clock forward 100 ms and runs every task due by then,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private TextStickerView addText(String text) {
        // This opens the text dialog, fills edit_text and confirms; the new sticker is taken to be
        // the last child appended to laybg.
        activity.findViewById(R.id.textLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
        dialog.findViewById(R.id.ok_dialog).performClick();
        idle();
        return (TextStickerView) laybg.getChildAt(laybg.getChildCount() - 1);
    }

    /** Clicks item position of the list that the tool button shows. */
    private void pick(int toolId, int position) {
        activity.findViewById(toolId).performClick();
        idle();
        RecyclerView list = activity.findViewById(R.id.mylist);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so an
        // unshown position fails here with a NullPointerException.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View target = row.findViewById(R.id.colorView);
        (target != null ? target : row.findViewById(R.id.rowTextView)).performClick();
        idle();
    }

    /** Pixels of the colour, each channel within 8 (a saved snapshot is a JPEG). */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // Alpha has to match exactly, while each colour channel may differ by up to 8. For
                // RED (244, 67, 54), a pixel of (250, 60, 50) counts, since its differences are 6,
                // 7 and 4.
                if (Color.alpha(pixel) == Color.alpha(color) && Math.abs(Color.red(pixel) - Color.red(color)) <= 8
                        && Math.abs(Color.green(pixel) - Color.green(color)) <= 8
                        && Math.abs(Color.blue(pixel) - Color.blue(color)) <= 8) {
                    n++;
                }
            }
        }
        return n;
    }

    private static Bitmap render(View view) {
        // The bitmap takes the view's current size; a width or height of 0 makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void pagesAwayAndBack() {
        ViewPager pager = activity.findViewById(R.id.pager);
        // There is one page for each snapshot file written in setUp.
        assertEquals(3, pager.getAdapter().getCount());
        // Passing false jumps straight to the page without a smooth scroll animation.
        pager.setCurrentItem(0, false);
        idle();
        pager.setCurrentItem(2, false);
        idle();
        assertEquals(2, pager.getCurrentItem());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textIsAddedInWhiteThenRecolouredAndGivenAnotherFont() {
        TextStickerView sticker = addText("Hello");
        assertTrue(count(render(sticker), WHITE) > 0);

        pick(R.id.colorLayout, 2);
        Bitmap red = render(sticker);
        assertTrue(count(red, RED) > 0);
        // After the recolour no white pixel is left, so the whole text was repainted and not just
        // outlined.
        assertEquals(0, count(red, WHITE));
        // the sticker colour's index is not the theme screen's colour code
        assertFalse(prefs().contains("app_color_code"));

        int width = sticker.getWidth();
        pick(R.id.sizeLayout, 1);
        // A size pick changes the sticker's width and keeps the colour picked earlier.
        assertNotEquals(width, sticker.getWidth());
        assertTrue(count(render(sticker), RED) > 0);
    }

    @Test
    public void stickerIsDraggedAndDeselected() {
        TextStickerView sticker = addText("Move me");
        assertTrue(sticker.isSelected());
        touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        touch(sticker, MotionEvent.ACTION_MOVE, 70, 50);
        touch(sticker, MotionEvent.ACTION_UP, 70, 50);
        // The drag went from (10, 10) to (70, 50), so the sticker moves by exactly that delta: 60
        // and 40.
        assertEquals(60f, sticker.getTranslationX(), 0.01f);
        assertEquals(40f, sticker.getTranslationY(), 0.01f);
        assertTrue(sticker.isSelected());

        // A touch outside the sticker, here on the pager, clears its selection.
        touch(activity.findViewById(R.id.pager), MotionEvent.ACTION_DOWN, 5, 5);
        assertFalse(sticker.isSelected());

        // A touch down on the sticker selects it, and lifting the finger in the same place without
        // moving deselects it again.
        touch(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(sticker.isSelected());
        touch(sticker, MotionEvent.ACTION_UP, 10, 10);
        assertFalse(sticker.isSelected());
    }

    @Test
    public void saveWritesTheTextIntoANewSnapshotThenShareSendsIt() {
        activity.findViewById(R.id.shareLayout).performClick();
        // Sharing before any save only shows the error_save toast.
        assertEquals(activity.getString(R.string.error_save), ShadowToast.getTextOfLatestToast());

        addText("Saved");
        pick(R.id.colorLayout, 2);
        activity.findViewById(R.id.saveLayout).performClick();
        idle();

        List<File> now = Arrays.asList(shots[0].getParentFile().listFiles());
        // That is 4 files: the three written in setUp and the one just saved.
        assertEquals(4, now.size());
        File saved = null;
        for (File file : now) {
            // The saved file is the one that is not among the originals.
            if (!Arrays.asList(shots).contains(file)) {
                saved = file;
            }
        }
        Bitmap picture = BitmapFactory.decodeFile(saved.getAbsolutePath());
        assertTrue(count(picture, RED) > 0);
        // Besides the red text, the saved picture still holds opaque blue pixels.
        assertTrue(count(picture, 0xFF0000FF) > 0);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.textViewPlus2);
        assertEquals(activity.getString(R.string.save_success), message.getText().toString());
        // After saving, the pager moves to index 3, a fourth page.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        activity.findViewById(R.id.shareLayout).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Share now sends the file that was just saved, as a file Uri.
        assertEquals(Uri.fromFile(saved), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void rotateTurnsTheScreenAfterTheDialog() {
        activity.findViewById(R.id.rotateLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.textViewPlus2);
        assertEquals(activity.getString(R.string.rotate_effect), message.getText().toString());
        dialog.findViewById(R.id.ok_dialog).performClick();
        // The orientation changes only after the rotate_effect dialog is confirmed.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
