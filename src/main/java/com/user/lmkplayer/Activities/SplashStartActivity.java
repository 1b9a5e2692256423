/*
 * Shows a themed splash screen and asks the media scanner to rescan storage. It then requests read
 * access to external storage and, once access is granted, opens MultHomePageActivity after one
 * second and finishes. All of this runs through runOnUiThread from onCreate. When access is
 * denied, the callback does nothing and the splash stays open.
 */
package com.user.lmkplayer.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.PermissionHelper;

public class SplashStartActivity extends AppCompatActivity {
    private void scheduleHome() {
        // Posts openHomePage with a 1000 ms delay to a Handler created on the calling thread, so
        // the splash stays visible for one second after the grant.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashStartActivity.this.openHomePage();
            }
        }, 1000);
    }

    private void openHomePage() {
        // The home page starts first and the splash then finishes, so Back from the home page does
        // not come back here; each transition call sets the animation for the step just before it.
        Intent i = new Intent(this, MultHomePageActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in, R.anim.right_in);
        finish();
        overridePendingTransition(R.anim.left_right, R.anim.right_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout viewLayout = (RelativeLayout) SplashStartActivity.this.findViewById(R.id.viewLayout);
                SharedPreferences sharedPref = SplashStartActivity.this.getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE);
                viewLayout.setBackground(MediaUtils.createGradientDrawable(!sharedPref.getBoolean(SplashStartActivity.this.getString(R.string.is_night_mode), false) ? sharedPref.getInt(SplashStartActivity.this.getString(R.string.app_theme), SplashStartActivity.this.getResources().getColor(R.color.app_black)) : SplashStartActivity.this.getResources().getColor(R.color.app_black)));
                // KitKat and newer send a scan request for the public Pictures directory; older
                // releases send MEDIA_MOUNTED for the whole external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    mediaScanIntent.setData(Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));
                    SplashStartActivity.this.sendBroadcast(mediaScanIntent);
                } else {
                    SplashStartActivity.this.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
                // The move to the home page happens only in onGranted.
                PermissionHelper.Builder.create(SplashStartActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        SplashStartActivity.this.scheduleHome();
                    }

                    @Override
                    public void onDenied() {
                    }
                }).build();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        // Forwards the result so that PermissionHelper can settle the storage request made above.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
