/*
 * Decodes an image on a background thread, keeps it as a bitmap mapped into image space by a
 * rotate-then-flip matrix, and draws it scaled into the view with a dimmed surround and a movable
 * crop window. Touches go through hitTest to pick edges or a move, and moveWindow then keeps every
 * change inside imageBounds. Rotation and flips all go through applyTransform, which rebuilds the
 * matrix and carries the window along so the same image region stays selected. Cropping snapshots
 * the bitmap, matrix and rounded window before handing work to a thread, and both async paths post
 * their results to the main thread through one Handler. Saved state reloads the image and
 * reapplies the transform and crop rectangle once loading ends.
 */
package com.user.lmkplayer.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows an image with a crop window that the user drags (inside) and resizes (edges and corners).
 * The image can be rotated and flipped; loading and cropping run off the main thread and report
 * through the two completion listeners.
 *
 * Coordinates: the loaded (possibly sub-sampled) bitmap is mapped by imageMatrix (rotation, then
 * flips) to "image space", whose bounds start at (0, 0); the crop window lives in image space.
 * Crop points and rectangle are given back in original-image pixels.
 */
public class CropImageView extends View {

    /**
     * When the 3x3 guide lines are shown in the crop window.
     */
    public enum Guidelines {
        /**
         * ON_TOUCH shows the lines only while a drag is in progress, that is while touchFlags is
         * non-zero in onDraw.
         */
        OFF, ON_TOUCH, ON
    }

    /**
     * How the cropped image is resized to a requested output size: the app asks for none.
     */
    public enum RequestSizeOptions {
        NONE
    }

    /**
     * Fired after every setImageUriAsync, on failure too; on success the view fields are already
     * updated when it runs.
     */
    public interface OnSetImageUriCompleteListener {
        /**
         * Called on the main thread when loading ends; error is null on success.
         */
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    /**
     * Fired only when startCropping got past its no-image check; the result carries either saveUri
     * or the error.
     */
    public interface OnCropImageCompleteListener {
        /**
         * Called on the main thread when cropping and saving end.
         */
        void onCropImageComplete(CropImageView view, CropImageViewResult result);
    }

    /**
     * Outcome of startCropping: the Uri written (null on error), the error, the sample size of
     * the loaded image.
     */
    public static class CropImageViewResult {
        private final Uri uri;
        private final Exception error;
        private final int sampleSize;

        CropImageViewResult(Uri uri, Exception error, int sampleSize) {
            this.uri = uri;
            this.error = error;
            this.sampleSize = sampleSize;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public int getSampleSize() {
            return sampleSize;
        }
    }

    // Largest side of the decoded bitmap; bigger images are sub-sampled
    private static final int MAX_DECODE_SIZE = 2048;
    /**
     * Bit flags combined in touchFlags: a corner grab sets one horizontal and one vertical edge
     * flag (LEFT|TOP = 3), while FLAG_MOVE is set alone and only when no edge was hit.
     */
    private static final int FLAG_LEFT = 1, FLAG_TOP = 2, FLAG_RIGHT = 4, FLAG_BOTTOM = 8, FLAG_MOVE = 16;

    /**
     * Posts background results back to the UI thread, so listeners and the view fields are changed
     * only there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp; scales stroke widths, the touch radius, the padding and the minimum window
     * size.
     */
    private final float density;

    /**
     * Read once in the constructor from the options in the hosting activity's intent.
     */
    private Guidelines guidelines;
    private OnSetImageUriCompleteListener setImageListener;
    private OnCropImageCompleteListener cropListener;

    /**
     * Sub-sampled decoded bitmap; null until the first successful load, and that null check gates
     * drawing, touch, cropping and crop points.
     */
    private Bitmap bitmap;
    private Uri imageUri;
    /**
     * Ratio of original pixels to bitmap pixels, a power of two; 4 means a 5000 px side was
     * decoded to 1250 px.
     */
    private int sampleSize = 1;
    /**
     * Original size from the bounds-only decode; getCropRect clamps to it.
     */
    private int originalWidth;
    private int originalHeight;
    /**
     * Clockwise rotation; applyTransform keeps it in 0..359, and a load starts it at the EXIF
     * orientation.
     */
    private int degrees;
    private boolean flipH;
    private boolean flipV;
    /**
     * Maps bitmap pixels to image space: rotate and flip about the bitmap centre, then translate
     * so the transformed bounds start at (0, 0).
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * Image-space bounds, anchored at (0, 0); width and height swap at 90 and 270 degrees.
     */
    private final RectF imageBounds = new RectF();
    /**
     * Crop window in image space, kept inside imageBounds by setWindow and moveWindow.
     */
    private final RectF window = new RectF();

    // Display: image space -> view
    private float scale = 1f;
    private float offsetX;
    private float offsetY;

    /**
     * Edge or move flags grabbed by the current touch; 0 when no drag is active.
     */
    private int touchFlags;
    /**
     * Last touch position in view pixels, so each move becomes an incremental delta.
     */
    private float lastX;
    private float lastY;

    // State to restore after the activity is recreated
    private Bundle pendingRestore;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // Translucent black for the area outside the crop window.
        dimPaint.setColor(0xAA000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(0x99FFFFFF);
        guidePaint.setStrokeWidth(density);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(4 * density);

        // CropImageActivity hands its options only to the intent, so they are read from there
        CropImageOptions options = findActivity(context).getIntent()
                .getParcelableExtra(CropImageUtils.CROP_IMAGE_EXTRA_OPTIONS);
        guidelines = options.guidelines;
    }

    /**
     * Walks the ContextWrapper chain down to the hosting Activity, so a view inflated with a
     * wrapped context still reaches the activity's intent.
     */
    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    /**
     * The Uri of the image last loaded, or null.
     */
    public Uri getImageUri() {
        return imageUri;
    }

    public int getRotatedDegrees() {
        return degrees;
    }

    /**
     * Turns the image to the given absolute rotation (degrees clockwise).
     */
    public void setRotatedDegrees(int degrees) {
        // Keeps the current flips; applyTransform normalizes the value, so -90 becomes 270 and 450
        // becomes 90.
        applyTransform(degrees, flipH, flipV);
    }

    /**
     * Turns the image on screen by the given degrees (clockwise when positive); the crop window
     * turns with it.
     */
    public void rotateImage(int degrees) {
        // A single flip mirrors the sense of rotation of the underlying image
        applyTransform(this.degrees + (flipH != flipV ? -degrees : degrees), flipH, flipV);
    }

    /**
     * Mirrors the image left-right in image space; the window moves to the mirrored position.
     */
    public void flipHorizontally() {
        applyTransform(degrees, !flipH, flipV);
    }

    public void flipVertically() {
        applyTransform(degrees, flipH, !flipV);
    }

    /**
     * The four corners of the crop window (x, y pairs: top-left, top-right, bottom-right,
     * bottom-left on screen) in original-image pixels; null when no image is loaded.
     */
    public float[] getCropPoints() {
        if (bitmap == null) {
            return null;
        }
        // Window corners are mapped back through the inverse matrix into bitmap pixels, then
        // multiplied by sampleSize into original pixels; with sampleSize 2 a bitmap point (100,
        // 50) becomes (200, 100).
        float[] points = corners(window);
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        inverse.mapPoints(points);
        for (int i = 0; i < points.length; i++) {
            points[i] *= sampleSize;
        }
        return points;
    }

    /**
     * The crop window in original-image pixels; null when no image is loaded.
     */
    public Rect getCropRect() {
        float[] points = getCropPoints();
        if (points == null) {
            return null;
        }
        // The bounding box is needed because after rotation or a flip the first point need not be
        // the image's top-left; rounding then clamps to the original image, so a right edge of
        // 4000.4 on a 4000-wide image stays 4000.
        RectF bounds = bounding(points);
        return new Rect(Math.max(0, Math.round(bounds.left)), Math.max(0, Math.round(bounds.top)),
                Math.min(originalWidth, Math.round(bounds.right)), Math.min(originalHeight, Math.round(bounds.bottom)));
    }

    /**
     * Sets the crop window from a rectangle in original-image pixels.
     */
    public void setCropRect(Rect rect) {
        // Reverse of getCropPoints: divide by sampleSize into bitmap pixels, map forward into
        // image space, then take the bounding box and clip it to the image.
        float[] points = corners(new RectF(rect));
        for (int i = 0; i < points.length; i++) {
            points[i] /= sampleSize;
        }
        imageMatrix.mapPoints(points);
        setWindow(bounding(points));
        invalidate();
    }

    /**
     * Loads the image off the main thread (sub-sampled when large, turned by its EXIF
     * orientation), then shows it with a fresh crop window and tells the listener.
     */
    public void setImageUriAsync(final Uri uri) {
        // The worker thread reads through this application context rather than the view's own
        // context.
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                int sample = 1;
                int width = 0;
                int height = 0;
                int exifDegrees = 0;
                Exception error = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // First pass reads only the dimensions, so no pixels are allocated.
                    options.inJustDecodeBounds = true;
                    decode(context, uri, options);
                    width = options.outWidth;
                    height = options.outHeight;
                    // A non-positive size means the stream could not be read as an image.
                    if (width <= 0 || height <= 0) {
                        throw new IOException("Failed to decode image: " + uri);
                    }
                    // Doubles the sample until both sides fit MAX_DECODE_SIZE; 5000x3000 gives 2
                    // (2500 still too wide), then 4 (1250x750).
                    while (width / sample > MAX_DECODE_SIZE || height / sample > MAX_DECODE_SIZE) {
                        sample *= 2;
                    }
                    // Fresh options so inJustDecodeBounds is off for the real decode.
                    options = new BitmapFactory.Options();
                    options.inSampleSize = sample;
                    decoded = decode(context, uri, options);
                    if (decoded == null) {
                        throw new IOException("Failed to decode image: " + uri);
                    }
                    // Read after decoding; readExifDegrees returns 0 on its own failures instead
                    // of throwing.
                    exifDegrees = readExifDegrees(context, uri);
                } catch (Exception e) {
                    error = e;
                }
                // Final copies for the runnable posted to the main thread.
                final Bitmap result = decoded;
                final int resultSample = sample;
                final int resultWidth = width;
                final int resultHeight = height;
                final int resultDegrees = exifDegrees;
                final Exception resultError = error;
                // Fields change only in onImageLoaded on the main thread, so onDraw and touch
                // handling never see a half-loaded image.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onImageLoaded(uri, result, resultSample, resultWidth, resultHeight, resultDegrees, resultError);
                    }
                });
            }
        }).start();
    }

    /**
     * On failure the view keeps its previous image and state, and the listener still gets the
     * error.
     */
    private void onImageLoaded(Uri uri, Bitmap loaded, int sample, int width, int height, int exifDegrees, Exception error) {
        if (error == null) {
            bitmap = loaded;
            imageUri = uri;
            sampleSize = sample;
            originalWidth = width;
            originalHeight = height;
            // The EXIF rotation becomes the starting rotation with flips cleared, before
            // updateMatrix computes the bounds.
            degrees = exifDegrees;
            flipH = false;
            flipV = false;
            updateMatrix();
            // The default window is the image inset by 10% per side; a 1000x800 image space gives
            // (100, 80, 900, 720).
            window.set(imageBounds);
            window.inset(imageBounds.width() * 0.1f, imageBounds.height() * 0.1f);
            // Restored state comes after the default window: the saved rotation and flips carry
            // that window along, and the saved crop rectangle then replaces it.
            if (pendingRestore != null) {
                Bundle state = pendingRestore;
                // Cleared before use so a later load does not reapply the old state.
                pendingRestore = null;
                applyTransform(state.getInt("degrees"), state.getBoolean("flipH"), state.getBoolean("flipV"));
                setCropRect((Rect) state.getParcelable("cropRect"));
            }
            invalidate();
        }
        if (setImageListener != null) {
            setImageListener.onSetImageUriComplete(this, uri, error);
        }
    }

    /**
     * Cuts the crop window out of the turned and flipped image and writes it to saveUri off the
     * main thread, then tells the listener. Does nothing while no image is loaded. The requested
     * size is not applied (the app requests none).
     */
    public void startCropping(final Uri saveUri, final Bitmap.CompressFormat format, final int quality,
                              final int reqWidth, final int reqHeight, final RequestSizeOptions options) {
        if (bitmap == null) {
            return;
        }
        final Context context = getContext().getApplicationContext();
        // Snapshots the bitmap, a copy of the matrix and the rounded window, so rotations or drags
        // on the main thread do not change the crop in progress.
        final Bitmap source = bitmap;
        final Matrix matrix = new Matrix(imageMatrix);
        final Rect area = new Rect(Math.round(window.left), Math.round(window.top),
                Math.round(window.right), Math.round(window.bottom));
        final int sample = sampleSize;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    // Output is window-sized in bitmap pixels, not original pixels, and at least
                    // 1x1.
                    Bitmap cropped = Bitmap.createBitmap(Math.max(1, area.width()), Math.max(1, area.height()),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(cropped);
                    // Shifting the image-space matrix by the window's top-left draws exactly the
                    // window region into the output; anything outside falls off the canvas.
                    matrix.postTranslate(-area.left, -area.top);
                    canvas.drawBitmap(source, matrix, bitmapPaint);
                    OutputStream stream = openOutput(context, saveUri);
                    try {
                        cropped.compress(format, quality, stream);
                    } finally {
                        // Closed even when compress throws.
                        stream.close();
                    }
                } catch (Exception e) {
                    error = e;
                }
                // The Uri is reported only when no exception was thrown.
                final CropImageViewResult result = new CropImageViewResult(error == null ? saveUri : null, error, sample);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cropListener != null) {
                            cropListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }).start();
    }

    // Rebuilds imageMatrix for the new rotation and flips and carries the crop window along
    private void applyTransform(int newDegrees, boolean newFlipH, boolean newFlipV) {
        // Window corners are taken back to bitmap pixels under the old matrix, then mapped forward
        // under the new one, so the selection follows the image.
        float[] points = null;
        if (bitmap != null) {
            points = corners(window);
            Matrix inverse = new Matrix();
            imageMatrix.invert(inverse);
            inverse.mapPoints(points);
        }
        // Normalizes negative input too: -90 gives ((-90 % 360) + 360) % 360 = 270.
        degrees = ((newDegrees % 360) + 360) % 360;
        flipH = newFlipH;
        flipV = newFlipV;
        // Without a bitmap only the fields change; onImageLoaded overwrites them on the next load.
        if (bitmap != null) {
            updateMatrix();
            imageMatrix.mapPoints(points);
            // The bounding box keeps the window axis-aligned after the mapping and clips it to the
            // new bounds.
            setWindow(bounding(points));
            invalidate();
        }
    }

    /**
     * Rotation and then flip both turn around the bitmap centre; the mapped bounds, which may be
     * negative, are then shifted to (0, 0). A 400x300 bitmap turned 90 degrees maps to x 50..350
     * and y -50..350, so imageBounds becomes (0, 0, 300, 400).
     */
    private void updateMatrix() {
        float cx = bitmap.getWidth() / 2f;
        float cy = bitmap.getHeight() / 2f;
        imageMatrix.reset();
        imageMatrix.postRotate(degrees, cx, cy);
        imageMatrix.postScale(flipH ? -1 : 1, flipV ? -1 : 1, cx, cy);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(bounds);
        imageMatrix.postTranslate(-bounds.left, -bounds.top);
        imageBounds.set(0, 0, bounds.width(), bounds.height());
    }

    /**
     * Clips to the image; if the rectangle misses it entirely, the whole image becomes the window.
     */
    private void setWindow(RectF rect) {
        if (!window.setIntersect(rect, imageBounds)) {
            window.set(imageBounds);
        }
    }

    /**
     * Order is top-left, top-right, bottom-right, bottom-left as x, y pairs; onDraw's corner marks
     * depend on this order.
     */
    private static float[] corners(RectF r) {
        return new float[]{r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
    }

    /**
     * Axis-aligned box of an x, y pair array, grown from the first point; the array must hold at
     * least one pair.
     */
    private static RectF bounding(float[] points) {
        RectF r = new RectF(points[0], points[1], points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            r.union(points[i], points[i + 1]);
        }
        return r;
    }

    /**
     * Fits image space into the view less 16 dp padding per side, keeps the aspect ratio and
     * centres it; a 300x400 image in a 1080x1920 view at density 3 gives scale min(984/300,
     * 1824/400) = 3.28, offsetX 48 and offsetY 304.
     */
    private void updateDisplay() {
        float pad = 16 * density;
        // Max with 1 keeps the scale positive when the view has no size yet.
        float availableW = Math.max(1, getWidth() - 2 * pad);
        float availableH = Math.max(1, getHeight() - 2 * pad);
        scale = Math.min(availableW / imageBounds.width(), availableH / imageBounds.height());
        offsetX = (getWidth() - imageBounds.width() * scale) / 2;
        offsetY = (getHeight() - imageBounds.height() * scale) / 2;
    }

    /**
     * Same transform as the canvas in onDraw: scale, then offset.
     */
    private RectF toView(RectF r) {
        return new RectF(r.left * scale + offsetX, r.top * scale + offsetY,
                r.right * scale + offsetX, r.bottom * scale + offsetY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // Recomputed each frame so size changes and new transforms are picked up.
        updateDisplay();
        canvas.save();
        // Translate then scale lets imageMatrix's image-space output land in view coordinates.
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        canvas.restore();

        RectF image = toView(imageBounds);
        RectF crop = toView(window);
        // Four bands dim the image outside the window: full width above and below it, then left
        // and right of it between its top and bottom, so no area is darkened twice.
        canvas.drawRect(image.left, image.top, image.right, crop.top, dimPaint);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, dimPaint);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, dimPaint);

        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touchFlags != 0)) {
            for (int i = 1; i < 3; i++) {
                // Lines at one and two thirds of the window width and height.
                float x = crop.left + crop.width() * i / 3;
                float y = crop.top + crop.height() * i / 3;
                canvas.drawLine(x, crop.top, x, crop.bottom, guidePaint);
                canvas.drawLine(crop.left, y, crop.right, y, guidePaint);
            }
        }
        canvas.drawRect(crop, borderPaint);

        float len = 16 * density;
        float[] c = corners(crop);
        // i walks the top-left, top-right, bottom-right, bottom-left pairs; left corners (0 and 6)
        // draw arms rightwards and top corners (i < 4) draw them downwards, so each L points into
        // the window.
        for (int i = 0; i < 8; i += 2) {
            float dx = (i == 0 || i == 6) ? len : -len;
            float dy = (i < 4) ? len : -len;
            canvas.drawLine(c[i], c[i + 1], c[i] + dx, c[i + 1], cornerPaint);
            canvas.drawLine(c[i], c[i + 1], c[i], c[i + 1] + dy, cornerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an image the touch is not consumed.
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Refreshes scale and offsets so the hit test and later deltas use the current
                // layout.
                updateDisplay();
                touchFlags = hitTest(toView(window), x, y);
                // Declining the down leaves the gesture to the parent, and no later events of it
                // reach this view.
                if (touchFlags == 0) {
                    return false;
                }
                lastX = x;
                lastY = y;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchFlags != 0) {
                    // View-pixel deltas divided by scale become image-space deltas; 33 px at scale
                    // 3.28 moves about 10 units.
                    moveWindow((x - lastX) / scale, (y - lastY) / scale);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Reports the gesture as a click for accessibility.
                performClick();
                touchFlags = 0;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchFlags = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    // Which edges (or the whole window) a touch at (x, y) grabs; 0 = none
    private int hitTest(RectF crop, float x, float y) {
        float radius = 24 * density;
        int flags = 0;
        boolean withinY = y > crop.top - radius && y < crop.bottom + radius;
        boolean withinX = x > crop.left - radius && x < crop.right + radius;
        if (withinY && Math.abs(x - crop.left) < radius) {
            flags |= FLAG_LEFT;
        } else if (withinY && Math.abs(x - crop.right) < radius) {
            flags |= FLAG_RIGHT;
        }
        if (withinX && Math.abs(y - crop.top) < radius) {
            flags |= FLAG_TOP;
        } else if (withinX && Math.abs(y - crop.bottom) < radius) {
            flags |= FLAG_BOTTOM;
        }
        // A move is chosen only when no edge is near and the touch lies inside the window.
        if (flags == 0 && crop.contains(x, y)) {
            flags = FLAG_MOVE;
        }
        return flags;
    }

    // Drags the window, or the grabbed edges, by (dx, dy) in image space, within the image
    private void moveWindow(float dx, float dy) {
        // The delta is clamped so the whole window stays inside the image; a window at left 10
        // dragged by dx -30 moves only -10.
        if (touchFlags == FLAG_MOVE) {
            dx = Math.max(imageBounds.left - window.left, Math.min(dx, imageBounds.right - window.right));
            dy = Math.max(imageBounds.top - window.top, Math.min(dy, imageBounds.bottom - window.bottom));
            window.offset(dx, dy);
            return;
        }
        // Minimum window is 40 dp on screen converted to image units, but never more than the
        // image; density 3 at scale 3.28 gives about 36.6 units.
        float minW = Math.min(40 * density / scale, imageBounds.width());
        float minH = Math.min(40 * density / scale, imageBounds.height());
        if ((touchFlags & FLAG_LEFT) != 0) {
            // Each grabbed edge stays inside the image and at least the minimum size away from the
            // opposite edge.
            window.left = Math.max(imageBounds.left, Math.min(window.left + dx, window.right - minW));
        }
        if ((touchFlags & FLAG_RIGHT) != 0) {
            window.right = Math.min(imageBounds.right, Math.max(window.right + dx, window.left + minW));
        }
        if ((touchFlags & FLAG_TOP) != 0) {
            window.top = Math.max(imageBounds.top, Math.min(window.top + dy, window.bottom - minH));
        }
        if ((touchFlags & FLAG_BOTTOM) != 0) {
            window.bottom = Math.min(imageBounds.bottom, Math.max(window.bottom + dy, window.top + minH));
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        // Without a loaded image only the superclass state is saved; the crop is kept in original
        // pixels, so it does not depend on sample size or layout.
        if (imageUri != null) {
            state.putParcelable("uri", imageUri);
            state.putInt("degrees", degrees);
            state.putBoolean("flipH", flipH);
            state.putBoolean("flipV", flipV);
            state.putParcelable("cropRect", getCropRect());
        }
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The superclass state was nested under "super" by onSaveInstanceState.
            super.onRestoreInstanceState(bundle.getParcelable("super"));
            Uri uri = bundle.getParcelable("uri");
            if (uri != null && bitmap == null) {
                // The activity loads only on first creation: reload here and restore the window
                pendingRestore = bundle;
                setImageUriAsync(uri);
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Opens a fresh stream for each call because the bounds pass consumes its stream; the stream
     * is closed even when decoding throws.
     */
    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream stream = openInput(context, uri);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
    }

    /**
     * Only the three rotations are mapped; other orientations, mirrored ones included, and any
     * read error give 0. Non-file Uris need the stream constructor, available from API 24, so
     * earlier versions also get 0.
     */
    private static int readExifDegrees(Context context, Uri uri) {
        try {
            ExifInterface exif;
            if ("file".equals(uri.getScheme())) {
                exif = new ExifInterface(uri.getPath());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                InputStream stream = openInput(context, uri);
                try {
                    exif = new ExifInterface(stream);
                } finally {
                    stream.close();
                }
            } else {
                return 0;
            }
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Opens a file:// Uri directly and any other through the content resolver.
     */
    static InputStream openInput(Context context, Uri uri) throws FileNotFoundException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        return context.getContentResolver().openInputStream(uri);
    }

    /**
     * Counterpart of openInput, used to write the crop result.
     */
    private static OutputStream openOutput(Context context, Uri uri) throws FileNotFoundException {
        if ("file".equals(uri.getScheme())) {
            return new FileOutputStream(new File(uri.getPath()));
        }
        return context.getContentResolver().openOutputStream(uri);
    }
}
