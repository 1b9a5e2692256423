package com.user.lmkplayer.Utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blurs a bitmap in place with RenderScript.
 */
class BlurHelper {

    /**
     * The result is written back into bitmap, so the caller's bitmap is overwritten, and the same
     * instance is returned. ScriptIntrinsicBlur accepts a radius only in (0, 25]; other values
     * throw. The U8_4 element expects an ARGB_8888 bitmap.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        RenderScript rs = null;

        try {
            // Create RenderScript
            rs = RenderScript.create(context);

            // Allocate memory for RenderScript to work with
            rs.setMessageHandler(new RenderScript.RSMessageHandler());
            Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());

            // Load up an instance of the specific script that we want to use.
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            scriptIntrinsicBlur.setInput(input);

            // Set the blur radius
            scriptIntrinsicBlur.setRadius(radius);

            // Start the ScriptIntrinisicBlur
            scriptIntrinsicBlur.forEach(output);

            // Copy the output to the blurred bitmap
            output.copyTo(bitmap);
        } finally {
            // The RenderScript context is destroyed even when the blur throws.
            if (rs != null) {
                rs.destroy();
            }
        }

        return bitmap;
    }
}
