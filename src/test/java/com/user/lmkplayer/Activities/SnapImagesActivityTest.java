/*
 * Tests the snapshot grid against real PNG files, written to external storage before each test.
 * Native graphics mode lets the bitmaps encode and decode with real pixels. setUp grants storage,
 * writes the files, starts SnapImagesActivity, idles the main looper and keeps the grid. The tests
 * long-press and tap thumbnails and compare the outcomes with the File array, relying on the grid
 * showing files in that array's order. The last test follows a tap into EditImageActivity and
 * matches the shown page's bitmap width to the tapped file's width.
 */
package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** The snapshot grid: listing, selection, share, delete, and opening one in the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapImagesActivityTest {

    /**
     * Files in listing order, so shots[i] is the file at grid position i.
     */
    private File[] shots;
    private SnapImagesActivity activity;
    private GridView grid;

    /**
     * Writes three solid blue PNG snapshots (40, 50 and 60 px wide) to the snapshots folder and
     * returns them in the folder's listing order, the order both screens show them in.
     */
    static File[] writeSnapshots() throws IOException {
        // The widths 40 + 10*i give 40, 50 and 60 px, so each file can be told apart by its
        // decoded width.
        File dir = MediaStoreFixture.external("LA Player/Snapshots");
        dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40 + 10 * i, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(new File(dir, "shot" + i + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Returned as listed, not sorted by name.
        return dir.listFiles();
    }

    @Before
    public void setUp() throws IOException {
        MediaStoreFixture.grantStorage();
        shots = writeSnapshots();
        activity = Robolectric.setupActivity(SnapImagesActivity.class);
        // Idling lets the grid load its thumbnails before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        grid = activity.findViewById(R.id.snapRecyclerview);
    }

    private ImageView thumbnail(int position) {
        // Indexing children by position works because all three thumbnails are laid out at once,
        // which gridListsSnapshotsAndLongPressSelects checks with the child count.
        return (ImageView) grid.getChildAt(position).findViewById(R.id.imageView);
    }

    /**
     * The long press then tap is the sequence these tests use to select one thumbnail; after it, a
     * plain tap on another thumbnail adds that one too.
     */
    private void select(int position) {
        thumbnail(position).performLongClick();
        thumbnail(position).performClick();
    }

    @Test
    public void gridListsSnapshotsAndLongPressSelects() {
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(3, grid.getChildCount());
        View bar = activity.findViewById(R.id.audioLayout);
        assertEquals(View.GONE, bar.getVisibility());

        select(1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A selected thumbnail is drawn at half alpha. Tapping it again deselects it, and with
        // nothing left selected the bar hides.
        assertEquals(0.5f, thumbnail(1).getAlpha(), 0.01f);
        thumbnail(1).performClick();
        assertEquals(View.GONE, bar.getVisibility());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheSelectedFiles() {
        // Share with nothing selected only shows a toast and starts nothing.
        activity.findViewById(R.id.shareLayout).performClick();
        assertEquals(activity.getString(R.string.select_image), ShadowToast.getTextOfLatestToast());

        select(0);
        // With selection active, a plain tap adds position 2, so files 0 and 2 are shared in grid
        // order.
        thumbnail(2).performClick();
        activity.findViewById(R.id.shareLayout).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        ArrayList<Uri> streams = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList(Uri.fromFile(shots[0]), Uri.fromFile(shots[2])), streams);
    }

    @Test
    public void deleteRemovesTheSelectedFile() {
        select(1);
        activity.findViewById(R.id.deleteLayout).performClick();
        // Idling lets posted work run, so the file is gone and the adapter refreshed before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(shots[1].exists());
        assertTrue(shots[0].exists() && shots[2].exists());
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void tapOpensTheEditorOnThatImage() {
        // Outside selection, a tap opens the editor instead of selecting.
        thumbnail(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), started.getComponent().getClassName());

        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = editor.findViewById(R.id.pager);
        // The editor opens on the tapped index.
        assertEquals(2, pager.getCurrentItem());
        int shownWidth = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the pager's scroll offset is the one on screen. Its
            // bitmap width, 60 for shots[2], must equal the decoded file's width.
            if (page.getLeft() == pager.getScrollX()) {
                ImageView image = page.findViewById(R.id.imageView);
                shownWidth = ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
            }
        }
        assertEquals(BitmapFactory.decodeFile(shots[2].getAbsolutePath()).getWidth(), shownWidth);
    }
}
