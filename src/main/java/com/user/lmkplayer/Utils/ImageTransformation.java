package com.user.lmkplayer.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that blurs the album art shown behind the player. BlurHelper writes into
 * the bitmap it is given, so it works on an ARGB_8888 copy and Glide's own bitmap stays intact.
 */
public class ImageTransformation extends BitmapTransformation {

    private static final int RADIUS = 20;

    private final Context context;

    public ImageTransformation(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // BlurHelper targets API 18; older devices show the art unblurred.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return toTransform;
        }
        Bitmap copy = toTransform.copy(Bitmap.Config.ARGB_8888, true);
        return BlurHelper.blurBitmap(context, copy, RADIUS);
    }

    @Override
    public String getId() {
        return "com.user.lmkplayer.Utils.ImageTransformation.blur" + RADIUS;
    }
}
