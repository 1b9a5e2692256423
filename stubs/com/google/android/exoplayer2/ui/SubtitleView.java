package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.accessibility.CaptioningManager;
import android.widget.TextView;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;

import java.util.List;

/**
 * Stand-in for ExoPlayer's SubtitleView: a text view at the bottom centre that shows the current
 * cues, one per line.
 */
public final class SubtitleView extends TextView implements TextRenderer.Output {

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /** Applies the user's caption colours (API 19+), else white text with a shadow. */
    public void setUserDefaultStyle() {
        int color = Color.WHITE;
        if (Build.VERSION.SDK_INT >= 19) {
            CaptioningManager captioning = (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
            if (captioning != null && captioning.isEnabled()) {
                color = captioning.getUserStyle().foregroundColor;
            }
        }
        setTextColor(color);
        setShadowLayer(2f, 1f, 1f, Color.BLACK);
    }

    public void setFixedTextSize(int unit, float size) {
        setTextSize(unit, size);
    }

    /** Shows the cue texts, one per line; an empty list clears the text. */
    @Override
    public void onCues(List<Cue> cues) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (Cue cue : cues) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(cue.text);
        }
        setText(text);
    }
}
