/*
 * Builds a screen with one frequency label and one SeekBar for each band of an Equalizer on the
 * music service's audio session. The Equalizer sits in static fields, so reopening the screen
 * reuses it and keeps its levels. It is replaced only when the session id changes, and each bar
 * maps its progress onto the band's level range.
 */
package com.user.lmkplayer.Activities;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.user.lmkplayer.R;
import com.user.lmkplayer.Service.MusicService;

/**
 * One SeekBar per band of an Equalizer on MusicService's audio session; moving a bar sets that
 * band's level. The equalizer outlives the screen so the sound keeps its setting, and is made
 * anew when the service has a new session.
 */
public class EqualizerActivity extends AppCompatActivity {

    private static Equalizer equalizer;
    private static int equalizerSession = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        LinearLayout bandsLayout = (LinearLayout) findViewById(R.id.equalizer_bands);

        int session = MusicService.getAudioSessionId();
        // Rebuilt on first use or when MusicService reports another session. The old effect is
        // released first to free its native resources.
        if (equalizer == null || equalizerSession != session) {
            if (equalizer != null) {
                equalizer.release();
            }
            equalizer = new Equalizer(0, session);
            equalizerSession = session;
            equalizer.setEnabled(true);
        }

        final short minLevel = equalizer.getBandLevelRange()[0];
        short maxLevel = equalizer.getBandLevelRange()[1];
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            final short thisBand = band;
            TextView label = new TextView(this);
            // getCenterFreq gives milliHertz, so 60000 shows as 60 Hz.
            label.setText((equalizer.getCenterFreq(band) / 1000) + " Hz");
            label.setTextColor(getResources().getColor(R.color.app_white));
            bandsLayout.addView(label);

            SeekBar bar = new SeekBar(this);
            // SeekBar progress starts at 0, so levels are shifted by minLevel: with a range of
            // -1500..1500 the bar runs 0..3000.
            bar.setMax(maxLevel - minLevel);
            bar.setProgress(equalizer.getBandLevel(band) - minLevel);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 1500 then sets level 0.
                    equalizer.setBandLevel(thisBand, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bandsLayout.addView(bar);
        }
    }
}
