package com.user.lmkplayer.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.user.lmkplayer.R;
import com.user.lmkplayer.adapters.ColorPickerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The theme screen: picking, saving and refusing a theme colour. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAppThemeActivityTest {

    private Application app;
    private SharedPreferences prefs;
    private int[] themeColors;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        themeColors = app.getResources().getIntArray(R.array.theme_lis);
    }

    private ChangeAppThemeActivity open() {
        ChangeAppThemeActivity activity = Robolectric.buildActivity(ChangeAppThemeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View swatch(ChangeAppThemeActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // the strip is wider than the screen: bring the swatch into view
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.colorView);
    }

    private static int color(View view) {
        return ((GradientDrawable) view.getBackground()).getColors()[0];
    }

    @Test
    public void pickedColourIsSavedAndShownByTheNextScreen() {
        ChangeAppThemeActivity activity = open();
        // nothing saved yet: app_black, the last swatch, is the current one
        assertTrue(swatch(activity, themeColors.length - 1).isSelected());

        swatch(activity, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(themeColors[2], color(activity.findViewById(R.id.colorLayout)));
        assertTrue(swatch(activity, 2).isSelected());
        assertFalse(prefs.contains("app_theme"));

        activity.findViewById(R.id.okLayout).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(themeColors[2], prefs.getInt("app_theme", 0));
        assertEquals(2, prefs.getInt("app_color_code", -1));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(themeColors[2], color(settings.findViewById(R.id.viewLayout)));
        ChangeAppThemeActivity again = open();
        assertEquals(themeColors[2], color(again.findViewById(R.id.viewLayout)));
        assertTrue(swatch(again, 2).isSelected());
    }

    @Test
    public void colourCodeOfNoSwatchOpensTheScreenWithNoneMarked() {
        // -1 is what OK saves for a colour that is not in the list
        prefs.edit().putInt("app_theme", 0xFF123456).putInt("app_color_code", -1).commit();
        ChangeAppThemeActivity activity = open();
        for (int i = 0; i < themeColors.length; i++) {
            assertFalse(swatch(activity, i).isSelected());
        }
        prefs.edit().putInt("app_color_code", themeColors.length + 3).commit();
        assertFalse(swatch(open(), 0).isSelected());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void stickerColourPickLeavesTheThemeColourCodeAlone() {
        ChangeAppThemeActivity activity = open();
        int[] stickerColors = activity.getResources().getIntArray(R.array.color_list);
        RecyclerView.Adapter picker = new ColorPickerAdapter(activity, stickerColors);
        RecyclerView.ViewHolder row = picker.createViewHolder((RecyclerView) activity.findViewById(R.id.recyclerView), 0);
        picker.bindViewHolder(row, stickerColors.length - 1);

        row.itemView.findViewById(R.id.colorView).performClick();

        assertFalse(prefs.contains("app_color_code"));
        assertTrue(swatch(open(), themeColors.length - 1).isSelected());
    }

    @Test
    public void nightModeRefusesTheChangeAndPaintsRowsBlack() {
        prefs.edit().putBoolean("is_night_mode", true).putInt("app_theme", themeColors[0]).commit();
        ChangeAppThemeActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(0xFF000000, color(list.getChildAt(0)));

        swatch(activity, 1).performClick();
        activity.findViewById(R.id.okLayout).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.night_mode_prevention),
                ((TextView) dialog.findViewById(R.id.textViewPlus2)).getText().toString());
        assertFalse(activity.isFinishing());
        assertEquals(themeColors[0], prefs.getInt("app_theme", 0));
    }
}
