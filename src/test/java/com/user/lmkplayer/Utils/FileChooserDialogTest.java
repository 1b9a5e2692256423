/*
 * Opens the file chooser on a plain Robolectric activity, rooted at external storage with the
 * extension .srt, and checks that the back button already shows on the first dialog, so the user
 * can leave the storage root.
 */
package com.user.lmkplayer.Utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import com.user.lmkplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The file chooser as the video player opens it to pick a subtitle file. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserDialogTest {

    @Test
    public void theFirstDialogCanGoUpFromExternalStorage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new FileChooserDialog(activity, Environment.getExternalStorageDirectory(), ".srt").showDialog();
        // ShadowDialog.getLatestDialog returns the dialog shown most recently, so this lookup only
        // works after showDialog has run.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.backButton).getVisibility());
    }
}
