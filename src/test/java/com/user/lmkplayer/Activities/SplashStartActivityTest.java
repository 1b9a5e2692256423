/*
 * Checks the launch screen under Robolectric, with the media-store provider installed before each
 * test. The first test saves a theme colour in the "LA_PLAYER_PREF" preferences, then checks these
 * in order: the gradient background, the media-scan broadcast, the storage permission request, and
 * the start of the home page one second after the grant. The second test denies the request and
 * checks the rationale dialog, whose negative button finishes the splash without starting
 * anything. Both tests first take the permission dialog's start off the queue, so later
 * getNextStartedActivity calls see only the app's own starts.
 */
package com.user.lmkplayer.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash: theme, media scan, storage request, home after the grant, rationale on denial. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartActivityTest {

    /**
     * The permission array that the splash is expected to request, and that the tests pass back
     * unchanged to onRequestPermissionsResult.
     */
    private static final String[] READ = {Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        MediaStoreFixture.install();
    }

    @Test
    public void opensHomeOneSecondAfterTheGrant() {
        // commit writes synchronously, so the colour is in place before the activity is built and
        // reads it during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE).edit()
                .putInt("app_theme", Color.BLUE).commit();
        SplashStartActivity splash = Robolectric.buildActivity(SplashStartActivity.class).setup().get();

        GradientDrawable background = (GradientDrawable) splash.findViewById(R.id.viewLayout).getBackground();
        // The background's first gradient colour must equal the saved theme colour.
        assertEquals(Color.BLUE, background.getColors()[0]);
        // The scan request must be the first broadcast the application sent.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertArrayEquals(READ, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog

        // The grant is applied to the shadow application before the callback, so a permission
        // check made inside the callback sees storage as granted.
        MediaStoreFixture.grantStorage();
        splash.onRequestPermissionsResult(1337, READ, new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling 900 ms and then another 100 ms brackets the one-second delay: nothing is started
        // at 900 ms, and the home page is started by 1000 ms.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MultHomePageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void denialShowsTheStorageRationaleAndCancelCloses() {
        SplashStartActivity splash = Robolectric.buildActivity(SplashStartActivity.class).setup().get();
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
        splash.onRequestPermissionsResult(1337, READ, new int[]{PackageManager.PERMISSION_DENIED});

        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // The dialog's message is "Storage " followed by the isFailed string resource.
        assertEquals("Storage " + splash.getString(R.string.isFailed), message.getText().toString());
        assertFalse(splash.isFinishing());

        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // idle runs the work posted by the click, after which the splash must be finishing.
        shadowOf(splash.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Two more seconds show that no delayed start of the home page was left queued.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
