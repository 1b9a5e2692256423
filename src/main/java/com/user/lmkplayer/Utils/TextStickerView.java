package com.user.lmkplayer.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A line of text placed over a picture. It draws the text in its colour and typeface, can be
 * moved by dragging, and shows a dashed frame while it is selected (a touch selects it,
 * deselect() drops the frame so a capture records the plain text).
 */
public class TextStickerView extends View {

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private final int touchSlop;

    private float lastRawX;
    private float lastRawY;
    private boolean dragged;

    public TextStickerView(Context context, String text, int color, Typeface typeface) {
        super(context);
        this.text = text;
        float density = context.getResources().getDisplayMetrics().density;
        padding = (int) (12 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextSize(36 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(color);
        textPaint.setTypeface(typeface);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(0xFF9E9E9E);
        framePaint.setPathEffect(new DashPathEffect(new float[]{8 * density, 4 * density}, 0));
        setSelected(true);
    }

    /** Changes the colour and the typeface; the size follows the new typeface. */
    public void setColorAndTypeface(int color, Typeface typeface) {
        textPaint.setColor(color);
        textPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    /** Hides the selection frame. */
    public void deselect() {
        setSelected(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int width = (int) Math.ceil(textPaint.measureText(text)) + 2 * padding;
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * padding;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isSelected()) {
            float inset = framePaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, framePaint);
        }
        canvas.drawText(text, padding, padding - textPaint.getFontMetrics().ascent, textPaint);
    }

    /**
     * A press selects the sticker, a move drags it (through its translation, so the parent's
     * draw shows it where it was left), and a release without a drag counts as a click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                dragged = false;
                setSelected(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastRawX;
                float dy = event.getRawY() - lastRawY;
                if (!dragged && Math.hypot(dx, dy) < touchSlop) {
                    return true;
                }
                dragged = true;
                setTranslationX(getTranslationX() + dx);
                setTranslationY(getTranslationY() + dy);
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }
}
