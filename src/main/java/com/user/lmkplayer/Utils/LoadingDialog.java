/*
 * Shows a non-cancellable dialog whose only content is the image view, spinning on a see-through
 * window; show starts the spin and dismiss clears it, so it only turns while shown.
 */
package com.user.lmkplayer.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Modal "busy" dialog: the given drawable spinning on a transparent window, with no title.
 */
public class LoadingDialog extends Dialog {

    private final ImageView spinnerView;

    public LoadingDialog(Context context, int drawableRes) {
        super(context);
        // Must run before setContentView, or Android throws when the feature is requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinnerView = new ImageView(context);
        spinnerView.setImageResource(drawableRes);
        setContentView(spinnerView);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Neither back nor an outside tap closes it; the caller must call dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        // Pivot at half the view's own size turns it about its centre, one turn per second,
        // forever.
        RotateAnimation rotation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        spinnerView.startAnimation(rotation);
    }

    @Override
    public void dismiss() {
        spinnerView.clearAnimation();
        super.dismiss();
    }
}
