/*
 * Opens SettingsActivity through SettingsScreens.open and works its rows by click. It checks the
 * intents those clicks start, the sleep-timer dialog's prefs and service commands, the language
 * dialog's stored locale and restart, and the night-mode flag and repaint. State crosses tests
 * through the LA_PLAYER_PREF preferences and the JVM default locale. setUp saves the default
 * locale and tearDown restores it, because the language test changes it. The sleep-timer test
 * holds a created MusicService for its whole length and destroys it in a finally block.
 */
package com.user.lmkplayer.Activities;

import static com.user.lmkplayer.Activities.SettingsScreens.open;
import static com.user.lmkplayer.Activities.SettingsScreens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.user.lmkplayer.R;
import com.user.lmkplayer.Service.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;
import java.util.Locale;

/** The settings screen: its rows' intents, the sleep timer, language and night mode. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Opaque theme colour stored under app_theme; backgroundColor reads the first gradient colour
     * back so it can be compared with this.
     */
    private static final int BLUE = 0xFF1565C0;
    private Application app;
    /**
     * Default locale at the start of each test, put back afterwards so a language change does not
     * leak into other tests.
     */
    private Locale savedLocale;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        savedLocale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(savedLocale);
    }

    @Test
    public void rowsStartTheirScreensAndIntents() {
        SettingsActivity activity = open(SettingsActivity.class);

        // Each click is followed by reading the next started activity, so clicks and reads must
        // stay paired in this order, one intent per click.
        activity.findViewById(R.id.removeAds).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Remove-ads opens the store page of a fixed package id, not this app's own.
        assertEquals(Uri.parse("market://details?id=com.user.laplayerpro"), store.getData());

        activity.findViewById(R.id.likeAppLayout).performClick();
        // Rating opens the store page for the app's own package name.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()),
                shadowOf(activity).getNextStartedActivity().getData());

        activity.findViewById(R.id.shareAppLayout).performClick();
        // Sharing goes through a chooser that wraps an ACTION_SEND; its text ends with this
        // package's store page.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));

        activity.findViewById(R.id.feedbackLayout).performClick();
        // Feedback is an ACTION_SENDTO with a mailto URI; the address is compared through the
        // scheme-specific part.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());

        // The theme and skin rows start their screens by explicit class.
        activity.findViewById(R.id.changeBg).performClick();
        assertEquals(ChangeAppThemeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.changeSkin).performClick();
        assertEquals(ChangeAppSkinActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // no interstitial is ever loaded: Back leaves at once
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackWithoutAnEmailAppKeepsTheScreen() {
        SettingsActivity activity = open(SettingsActivity.class);
        shadowOf(app).checkActivities(true); // no installed app handles mailto:

        // With activity checks on, starting a mailto intent that no app resolves raises
        // ActivityNotFoundException. The test passes only if the click catches it and leaves the
        // screen open.
        activity.findViewById(R.id.feedbackLayout).performClick();

        assertFalse(activity.isFinishing());
    }

    @Test
    public void layoutIsInflatedWithTheCompatWidgets() {
        // the compat delegate is set up before the layout
        assertTrue(open(SettingsActivity.class).findViewById(R.id.mult_background) instanceof AppCompatImageView);
    }

    @Test
    public void sleepTimerSavesItsPrefsAndTellsTheMusicService() {
        // The service is created but never started, so it exists while the dialog sends it
        // commands. The finally block destroys it even when an assertion fails.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        try {
            SettingsActivity activity = open(SettingsActivity.class);
            activity.findViewById(R.id.timerView).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            TimePicker picker = dialog.findViewById(R.id.time_picker);
            // The target is now plus 90 minutes. Only hour and minute go into the picker and only
            // they are compared, so the check holds even when the 90 minutes cross midnight.
            Calendar target = Calendar.getInstance();
            target.add(Calendar.MINUTE, 90);
            picker.setCurrentHour(target.get(Calendar.HOUR_OF_DAY));
            picker.setCurrentMinute(target.get(Calendar.MINUTE));
            ((RadioButton) dialog.findViewById(R.id.sleeperOn)).setChecked(true);
            ShadowApplication shadowApp = shadowOf(app);
            // Earlier service starts are cleared, so getNextStartedService returns the one sent by
            // OK.
            shadowApp.clearStartedServices();

            dialog.findViewById(R.id.ok_dialog).performClick();

            assertFalse(dialog.isShowing());
            assertTrue(prefs().getBoolean("sleep_status", false));
            long stored = prefs().getLong("milli_sec", 0);
            Calendar saved = Calendar.getInstance();
            saved.setTimeInMillis(stored);
            assertEquals(target.get(Calendar.HOUR_OF_DAY), saved.get(Calendar.HOUR_OF_DAY));
            assertEquals(target.get(Calendar.MINUTE), saved.get(Calendar.MINUTE));
            // The command carries action "18" and an X_MINUTES extra. The extra is compared in
            // milliseconds: the stored alarm time minus now must match it within 5000, which is
            // roughly 5,400,000 for a target 90 minutes ahead.
            Intent sent = shadowApp.getNextStartedService();
            assertEquals("18", sent.getAction());
            assertEquals(MusicService.class.getName(), sent.getComponent().getClassName());
            long delay = sent.getLongExtra("X_MINUTES", -1);
            assertTrue(Math.abs(stored - System.currentTimeMillis() - delay) < 5000);

            // Off: action 18 with 0 clears the service's timer and the prefs
            activity.findViewById(R.id.timerView).performClick();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Reopening the dialog shows On checked, read back from sleep_status.
            assertTrue(((RadioButton) dialog.findViewById(R.id.sleeperOn)).isChecked());
            ((RadioButton) dialog.findViewById(R.id.sleeperOff)).setChecked(true);
            dialog.findViewById(R.id.ok_dialog).performClick();
            // Off sends a delay of 0 and resets sleep_status and milli_sec.
            assertEquals(0L, shadowApp.getNextStartedService().getLongExtra("X_MINUTES", -1));
            assertFalse(prefs().getBoolean("sleep_status", true));
            assertEquals(0L, prefs().getLong("milli_sec", -1));

            // Cancel clears the prefs and the service's timer
            prefs().edit().putBoolean("sleep_status", true).commit();
            // sleep_status was forced back to true just before, so Cancel's reset is visible.
            activity.findViewById(R.id.timerView).performClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel_dialog).performClick();
            assertFalse(prefs().getBoolean("sleep_status", true));
            assertEquals(0L, shadowApp.getNextStartedService().getLongExtra("X_MINUTES", -1));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void languageIsSavedAppliedAndShownAfterTheRestart() {
        SettingsActivity activity = open(SettingsActivity.class);
        activity.findViewById(R.id.languageLayout).performClick();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.langListView);
        // The language list holds ten entries; by the stored name, position 2 is French.
        assertEquals(10, list.getAdapter().getCount());

        // performItemClick needs a row view, so one is built from the adapter for position 2, with
        // id 2.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        assertEquals("fr", prefs().getString("app_lang_code", null));
        assertEquals("French", prefs().getString("app_lang", null));
        // The pick stores the code and the name, sets the JVM default locale, updates the resource
        // configuration, then finishes and restarts the screen with an explicit intent.
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", activity.getResources().getConfiguration().locale.getLanguage());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        // The restarted activity is built from that intent and must show the French name and
        // French strings.
        SettingsActivity restarted = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals("French", ((TextView) restarted.findViewById(R.id.selectedLang)).getText().toString());
        assertEquals("Minuteur de veille", ((TextView) restarted.findViewById(R.id.timerView)).getText().toString());

        // the next start of the app applies the stored language again
        Locale.setDefault(Locale.US);
        // The default locale and the app resources are forced to US English, so a new screen reads
        // in English. Calling the application's onCreate must then apply the stored language
        // again.
        Configuration english = new Configuration();
        english.locale = Locale.US;
        app.getResources().updateConfiguration(english, app.getResources().getDisplayMetrics());
        assertEquals("Sleep timer", ((TextView) open(SettingsActivity.class).findViewById(R.id.timerView)).getText().toString());
        app.onCreate();
        assertEquals("Minuteur de veille", ((TextView) open(SettingsActivity.class).findViewById(R.id.timerView)).getText().toString());
    }

    @Test
    public void nightModeIsSavedAndRepaintsTheScreen() {
        // A known theme colour is stored before the screen opens, so the day background can be
        // told apart from the night one.
        prefs().edit().putInt("app_theme", BLUE).commit();
        SettingsActivity activity = open(SettingsActivity.class);
        SwitchCompat nightSwitch = activity.findViewById(R.id.switch_night_mode);
        assertFalse(nightSwitch.isChecked());
        assertEquals(BLUE, backgroundColor(activity));

        // Clicking the row, not the switch, toggles the switch, writes is_night_mode and repaints
        // the gradient in opaque black.
        activity.findViewById(R.id.nightModeLayout).performClick();

        assertTrue(nightSwitch.isChecked());
        assertTrue(prefs().getBoolean("is_night_mode", false));
        assertEquals(0xFF000000, backgroundColor(activity));
        // the next screen opens in night mode too
        assertTrue(((SwitchCompat) open(SettingsActivity.class).findViewById(R.id.switch_night_mode)).isChecked());

        // A second click turns night mode off and brings the stored theme colour back.
        activity.findViewById(R.id.nightModeLayout).performClick();
        assertFalse(prefs().getBoolean("is_night_mode", true));
        assertEquals(BLUE, backgroundColor(activity));
    }

    /**
     * Throws ClassCastException if viewLayout's background is not a GradientDrawable.
     */
    private static int backgroundColor(SettingsActivity activity) {
        return ((GradientDrawable) activity.findViewById(R.id.viewLayout).getBackground()).getColors()[0];
    }
}
