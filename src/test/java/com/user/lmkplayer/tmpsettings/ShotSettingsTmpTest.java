package com.user.lmkplayer.tmpsettings;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.user.lmkplayer.Activities.*;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotSettingsTmpTest {
    static void shot(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/shot_" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void shots() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shot(s.getWindow().getDecorView(), "settings");
        s.findViewById(R.id.timerView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shot(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "timer");
        Activity t = Robolectric.buildActivity(ChangeAppThemeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shot(t.getWindow().getDecorView(), "theme");
        Activity k = Robolectric.buildActivity(ChangeAppSkinActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shot(k.getWindow().getDecorView(), "skin");
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "p.png");
        try (FileOutputStream o = new FileOutputStream(f)) { photo.compress(Bitmap.CompressFormat.PNG, 100, o); }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class);
        i.putExtra("CROP_IMAGE_EXTRA_SOURCE", Uri.fromFile(f));
        com.user.lmkplayer.Utils.CropImageOptions op = new com.user.lmkplayer.Utils.CropImageOptions();
        op.guidelines = CropImageView.Guidelines.ON;
        i.putExtra("CROP_IMAGE_EXTRA_OPTIONS", op);
        Activity c = Robolectric.buildActivity(CropImageActivity.class, i).setup().get();
        CropImageView v = c.findViewById(R.id.cropImage);
        for (int n = 0; n < 300 && v.getImageUri() == null; n++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
        shot(c.getWindow().getDecorView(), "crop");
    }
}
