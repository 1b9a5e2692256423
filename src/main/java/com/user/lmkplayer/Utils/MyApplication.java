package com.user.lmkplayer.Utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.user.lmkplayer.R;

import java.util.List;
import java.util.Locale;

/**
 * The application object: holds the "now playing" song list that the audio screens and
 * MusicService index by SONG_POSITION. It is null until a screen sets it. At start it applies
 * the language picked in Settings.
 */
public class MyApplication extends Application {

    private List<MediaItem> items;

    @Override
    public void onCreate() {
        super.onCreate();
        // The stored code drives the locale, as SettingsActivity applies it at the pick.
        String langCode = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE)
                .getString(getString(R.string.app_lang_code), null);
        if (langCode != null) {
            applyLanguage(getBaseContext(), langCode);
        }
    }

    /**
     * Sets the process default locale and updates the context's resources. Views that are already
     * inflated keep their old text until they are recreated.
     */
    public static void applyLanguage(Context context, String langCode) {
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }
}
