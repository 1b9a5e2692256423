/*
 * Parses a whole SubRip stream when constructed and then looks up cues itself, unlike ExoPlayer's
 * SubripDecoder, which takes no constructor arguments and decodes byte arrays into a separate
 * Subtitle.
 */
package com.google.android.exoplayer2.text.subrip;

import android.text.Html;

import com.google.android.exoplayer2.text.Cue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ExoPlayer's SubripDecoder: reads a SubRip (.srt) file into timed cues. Blocks are
 * an optional index line, a "HH:MM:SS,mmm --> HH:MM:SS,mmm" line and text lines up to a blank
 * line; simple HTML tags such as &lt;i&gt; are rendered.
 */
public final class SubripDecoder {

    private static final Pattern TIMING = Pattern.compile(
            "(\\d+):(\\d\\d):(\\d\\d)[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d\\d):(\\d\\d)[,.](\\d{1,3})");

    private final List<long[]> times = new ArrayList<>();
    private final List<Cue> cues = new ArrayList<>();

    public SubripDecoder(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
        try {
            String line;
            long[] time = null;
            StringBuilder text = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                Matcher m = TIMING.matcher(line);
                if (time == null && m.find()) {
                    time = new long[]{ms(m, 1), ms(m, 5)};
                } else if (time != null && line.trim().isEmpty()) {
                    add(time, text);
                    time = null;
                    text.setLength(0);
                } else if (time != null) {
                    if (text.length() > 0) {
                        text.append("<br>");
                    }
                    text.append(line);
                }
            }
            if (time != null) {
                add(time, text);
            }
        } finally {
            reader.close();
        }
    }

    private static long ms(Matcher m, int group) {
        String millis = (m.group(group + 3) + "00").substring(0, 3);
        return ((Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60
                + Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(millis);
    }

    private void add(long[] time, StringBuilder text) {
        times.add(time);
        cues.add(new Cue(Html.fromHtml(text.toString())));
    }

    /** The cues shown at positionMs (start inclusive, end exclusive), in file order. */
    public List<Cue> getCues(long positionMs) {
        // Positions are in milliseconds here, whereas ExoPlayer's Subtitle.getCues takes
        // microseconds.
        List<Cue> active = new ArrayList<>();
        for (int i = 0; i < times.size(); i++) {
            if (times.get(i)[0] <= positionMs && positionMs < times.get(i)[1]) {
                active.add(cues.get(i));
            }
        }
        return active.isEmpty() ? Collections.<Cue>emptyList() : active;
    }
}
