/*
 * Tests of the theme colour screen under Robolectric, with each swatch's colour taken from the
 * theme_lis array. The first test saves a colour and then opens the settings screen and the theme
 * screen again to check that both show it. The second test turns on night mode and checks that a
 * chosen colour is refused with a dialog and that nothing is saved. The helpers find a row's
 * swatch view and read the first colour of a gradient background.
 */
package com.user.lmkplayer.Activities;

import static com.user.lmkplayer.Activities.SettingsScreens.open;
import static com.user.lmkplayer.Activities.SettingsScreens.prefs;
import static com.user.lmkplayer.Activities.SettingsScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.user.lmkplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The theme screen: picking, saving and refusing a theme colour. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAppThemeActivityTest {

    /**
     * Each index of this array is a swatch position and also the value stored under
     * app_color_code, as the first test checks.
     */
    private int[] themeColors;

    @Before
    public void setUp() {
        // The permission is granted before every test, so each screen opens with read access to
        // external storage already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        themeColors = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.theme_lis);
    }

    private static View swatch(ChangeAppThemeActivity activity, int position) {
        // row() returns the list row at that position, and the swatch is its colorView child.
        return row(activity, position).findViewById(R.id.colorView);
    }

    private static int color(View view) {
        // This only works for a GradientDrawable background; any other drawable makes the cast
        // throw ClassCastException.
        return ((GradientDrawable) view.getBackground()).getColors()[0];
    }

    @Test
    public void pickedColourIsSavedAndShownByTheNextScreen() {
        // nothing saved yet: app_black, the last swatch, is current, and OK keeps it marked
        ChangeAppThemeActivity activity = open(ChangeAppThemeActivity.class);
        // With no app_color_code saved, the last index, themeColors.length - 1, is the one marked.
        assertTrue(swatch(activity, themeColors.length - 1).isSelected());
        activity.findViewById(R.id.okLayout).performClick();
        // The default of -1 tells a missing key apart from a saved index of 0.
        assertEquals(themeColors.length - 1, prefs().getInt("app_color_code", -1));

        activity = open(ChangeAppThemeActivity.class);
        swatch(activity, 2).performClick();
        // Clicking a swatch previews its colour on colorLayout straight away, before anything is
        // saved.
        assertEquals(themeColors[2], color(activity.findViewById(R.id.colorLayout)));
        assertTrue(swatch(activity, 2).isSelected());
        activity.findViewById(R.id.okLayout).performClick();

        assertTrue(activity.isFinishing());
        // The colour value is stored under app_theme and its index under app_color_code; for a
        // pick at index 2 that is themeColors[2] and 2.
        assertEquals(themeColors[2], prefs().getInt("app_theme", 0));
        assertEquals(2, prefs().getInt("app_color_code", -1));
        // Both screens read the saved colour when they open, so a fresh instance of each should
        // paint viewLayout with themeColors[2].
        SettingsActivity settings = open(SettingsActivity.class);
        assertEquals(themeColors[2], color(settings.findViewById(R.id.viewLayout)));
        ChangeAppThemeActivity again = open(ChangeAppThemeActivity.class);
        assertEquals(themeColors[2], color(again.findViewById(R.id.viewLayout)));
        assertTrue(swatch(again, 2).isSelected());
    }

    @Test
    public void nightModeRefusesTheChangeAndPaintsRowsBlack() {
        // commit() writes synchronously, so the activity sees these values when it is created on
        // the next line.
        prefs().edit().putBoolean("is_night_mode", true).putInt("app_theme", themeColors[0]).commit();
        ChangeAppThemeActivity activity = open(ChangeAppThemeActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // 0xFF000000 is opaque black: in night mode the rows are painted black and not in their
        // theme colours.
        assertEquals(0xFF000000, color(list.getChildAt(0)));

        swatch(activity, 1).performClick();
        activity.findViewById(R.id.okLayout).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.night_mode_prevention),
                ((TextView) dialog.findViewById(R.id.textViewPlus2)).getText().toString());
        assertFalse(activity.isFinishing());
        // The stored value is still themeColors[0], so the refused choice was never written.
        assertEquals(themeColors[0], prefs().getInt("app_theme", 0));

        // Cancel closes the screen and keeps the earlier colour.
        activity.findViewById(R.id.cancelLayout).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(themeColors[0], prefs().getInt("app_theme", 0));
    }
}
