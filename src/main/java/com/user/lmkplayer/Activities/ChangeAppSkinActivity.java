/*
 * Lets the user preview and save an app background skin, either a built-in image from skin_img or
 * a custom image that is picked and cropped through CropImageUtils. The pending choice is held in
 * isSkin, selectedSkin and skinData and shown on innerLayout. It reaches SharedPreferences only
 * when OK is pressed and the storage permission callback reports a grant. Cancel and Back write
 * nothing. The skinImages field is obtained in onCreate, used by the selection listener and
 * recycled in onDestroy.
 */
package com.user.lmkplayer.Activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.CropImageUtils;
import com.user.lmkplayer.Utils.CropImageView;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.Utils.SkinFileCopier;
import com.user.lmkplayer.adapters.SkinAdapter;
import com.user.lmkplayer.callback.OnPositionChangedListener;

import java.io.File;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class ChangeAppSkinActivity extends AppCompatActivity {

    /**
     * True when the pending choice is the cropped image at skinData, false when it is the built-in
     * index selectedSkin. Both start out false and 0, so pressing OK with no selection stores
     * built-in skin 0.
     */
    private boolean isSkin;
    /**
     * Absolute path of the copied crop; it is set only on a successful crop result.
     */
    private String skinData;
    private int themeColor;
    private int selectedSkin;
    private boolean nightMode;
    /**
     * Shared with the selection listener, so it must stay unrecycled until onDestroy.
     */
    private TypedArray skinImages;
    private LinearLayout innerLayout;
    private SkinAdapter skinAdapter;
    private LinearLayout cancelLayout;
    private LinearLayout okLayout;

    private void setupListeners() {
        skinAdapter.setSelectionListener(new OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                // The last entry lets the user crop a custom image as skin
                if (position == skinImages.length() - 1) {
                    // isSkin becomes true only when the crop returns an image (onActivityResult),
                    // so a cancelled crop keeps the earlier choice.
                    CropImageUtils.activity(null).setGuidelines(CropImageView.Guidelines.ON).start(ChangeAppSkinActivity.this);
                } else {
                    // Any other position picks a built-in skin and is used directly as an index
                    // into skinImages, so the adapter order must match the array. This preview
                    // sets the resource unscaled, unlike the sampled decode in onCreate.
                    isSkin = false;
                    selectedSkin = position;
                    innerLayout.setBackgroundResource(skinImages.getResourceId(selectedSkin, 0));
                }
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing happens only in the granted callback, so on denial the screen stays
                // open; Cancel saves nothing either way.
                PermissionHelper.Builder.create(ChangeAppSkinActivity.this,
                        new String[]{READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                finish();
                                overridePendingTransition(R.anim.left_right, R.anim.right_in);
                            }

                            @Override
                            public void onDenied() {

                            }
                        }).build();
            }
        });

        okLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PermissionHelper.Builder.create(ChangeAppSkinActivity.this,
                        new String[]{READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                SharedPreferences.Editor editor = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE).edit();
                                // Only the key for the active kind of skin is written, and the
                                // other kind keeps its old value; is_skin tells readers such as
                                // ArtistsActivity.applyBackground which one to use. Example:
                                // choosing built-in skin 3 sets app_skin to 3, keeps any earlier
                                // app_skin_data path and sets is_skin to false.
                                if (!isSkin) {
                                    editor.putInt(getString(R.string.app_skin), selectedSkin);
                                } else {
                                    editor.putString(getString(R.string.app_skin_data), skinData);
                                }
                                editor.putBoolean(getString(R.string.is_skin), isSkin);
                                // commit writes synchronously, so the values are stored before
                                // finish runs.
                                editor.commit();
                                // A second permission request wraps finish, so the screen closes
                                // only when that request is also granted.
                                PermissionHelper.Builder.create(ChangeAppSkinActivity.this,
                                        new String[]{READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                                            @Override
                                            public void onGranted() {
                                                finish();
                                                overridePendingTransition(R.anim.left_right, R.anim.right_in);
                                            }

                                            @Override
                                            public void onDenied() {

                                            }
                                        }).build();

                            }

                            @Override
                            public void onDenied() {

                            }
                        }).build();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Results that carry any other request code are ignored.
        if (requestCode == 203) {
            CropImageUtils.CropImageResult result = CropImageUtils.getActivityResult(intent);

            // A cancelled or failed crop leaves the earlier pending choice and its preview as they
            // were.
            if (resultCode == RESULT_OK) {
                // The cropped image is copied by SkinFileCopier, and its absolute path becomes the
                // pending custom skin; pic is used without a null check, so the copier must return
                // a file.
                File pic = SkinFileCopier.copyToPictures(result.getUri());
                isSkin = true;
                skinData = pic.getAbsolutePath();
                Drawable d = Drawable.createFromPath(pic.getAbsolutePath());
                innerLayout.setBackground(d);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same permission-gated finish as Cancel, but super.onBackPressed runs straight
        // after the request is built, whatever the outcome.
        PermissionHelper.Builder.create(this,
                new String[]{READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        finish();
                        overridePendingTransition(R.anim.left_right, R.anim.right_in);
                    }

                    @Override
                    public void onDenied() {

                    }
                }).build();
        super.onBackPressed();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_skin);

        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.viewLayout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Kept for the whole life of the activity and recycled in onDestroy.
        skinImages = getResources().obtainTypedArray(R.array.skin_img);
        cancelLayout = (LinearLayout) findViewById(R.id.cancelLayout);
        LinearLayout colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
        okLayout = (LinearLayout) findViewById(R.id.okLayout);

        ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
        ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
        ImageView imageView3 = (ImageView) findViewById(R.id.imageView3);
        ImageView imageView4 = (ImageView) findViewById(R.id.imageView4);
        ImageView imageView5 = (ImageView) findViewById(R.id.imageView5);

        // All five preview image views show the no_photo placeholder.
        imageView1.setImageResource(R.drawable.no_photo);
        imageView2.setImageResource(R.drawable.no_photo);
        imageView3.setImageResource(R.drawable.no_photo);
        imageView4.setImageResource(R.drawable.no_photo);
        imageView5.setImageResource(R.drawable.no_photo);

        final SharedPreferences prefs = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE);
        nightMode = prefs.getBoolean(getString(R.string.is_night_mode), false);

        // Night mode forces app_black whatever theme is saved.
        if (!nightMode) {
            themeColor = prefs.getInt(getString(R.string.app_theme), getResources().getColor(R.color.app_black));
        } else {
            themeColor = getResources().getColor(R.color.app_black);
        }

        rootLayout.setBackground(MediaUtils.getThemeBackground(themeColor));
        colorLayout.setBackground(MediaUtils.getThemeBackground(themeColor));

        innerLayout = (LinearLayout) findViewById(R.id.innerLayout);
        // Posting defers the work until after layout, so innerLayout has a real width and height
        // to sample against. If its measured height is still 0 at that point, the saved skin is
        // not shown.
        innerLayout.post(new Runnable() {
            public void run() {
                if (innerLayout.getMeasuredHeight() > 0) {
                    // A local TypedArray that is recycled at the end of run, so the field copy
                    // stays usable by the listener.
                    TypedArray skinImages = getResources().obtainTypedArray(R.array.skin_img);
                    if (!prefs.getBoolean(getString(R.string.is_skin), false)) {
                        int skin = prefs.getInt(getString(R.string.app_skin), 0);
                        int resId = skinImages.getResourceId(skin, 0);
                        // Decodes the saved built-in skin with innerLayout's current width and
                        // height as the target size.
                        Bitmap bitmap = MediaUtils.decodeSampledBitmap(getResources(), resId, innerLayout.getWidth(), innerLayout.getHeight());
                        innerLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
                    } else {
                        String skinPath = prefs.getString(getString(R.string.app_skin_data), "");
                        // A missing path comes back as the empty default and leaves the background
                        // unset.
                        if (skinPath != null && !skinPath.equals("")) {
                            File skinFile = new File(skinPath);
                            Drawable d = Drawable.createFromPath(skinFile.getAbsolutePath());
                            innerLayout.setBackground(d);
                        }
                    }
                    skinImages.recycle();
                }
            }
        });
        skinAdapter = new SkinAdapter(this);
        // Lays the skin choices out as a horizontal strip.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(skinAdapter);
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        // Releases the TypedArray shared with the selection listener; no selection can be handled
        // after this.
        skinImages.recycle();
        super.onDestroy();
    }
}
