/*
 * Lets the user preview and save an app theme colour chosen from theme_lis, shown on colorLayout
 * over a preview of the saved skin. The pending colour lives in selectedColor and starts from the
 * saved theme, or from app_black in night mode. OK stores the colour and its index in the array,
 * but only after the storage permission callback reports a grant and only when night mode is off.
 * Cancel and Back leave preferences untouched. Permission results reach PermissionHelper through
 * onRequestPermissionsResult.
 */
package com.user.lmkplayer.Activities;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.adapters.ThemeColorAdapter;
import com.user.lmkplayer.callback.OnPositionChangedListener;

import java.io.File;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class ChangeAppThemeActivity extends AppCompatActivity {

    /**
     * Pending colour; OK writes it to app_theme.
     */
    private int selectedColor;
    /**
     * Read once in onCreate; it decides both the starting colour and whether OK may save.
     */
    private boolean nightMode;
    private LinearLayout innerLayout;
    /**
     * Colour values in adapter order; adapter positions index into this array.
     */
    private int[] themeColors;
    private LinearLayout colorLayout;

    // Returns the index of pickedColor in colors, or -1 if it is not there
    private int findColorIndex(int[] colors, int pickedColor) {
        // The linear scan keeps the first match, so a duplicated colour maps to its lowest index.
        // Example: colors {red, green, blue} with green picked gives 1. A colour that is not in
        // the array gives -1, and OK stores that -1 as the colour code.
        int index = -1;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == pickedColor) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onBackPressed() {
        // Finishing depends on the permission callback, but super.onBackPressed runs right after
        // the request is built, whatever the outcome.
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
        setContentView(R.layout.activity_change_bg);

        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.viewLayout);
        colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // ThemeColorAdapter receives this same array, so its positions line up with the indices
        // here.
        themeColors = getResources().getIntArray(R.array.theme_lis);

        LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.cancelLayout);
        LinearLayout okLayout = (LinearLayout) findViewById(R.id.okLayout);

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

        innerLayout = (LinearLayout) findViewById(R.id.innerLayout);
        // Night mode starts the selection at app_black instead of the saved theme.
        if (!nightMode) {
            selectedColor = prefs.getInt(getString(R.string.app_theme), getResources().getColor(R.color.app_black));
        } else {
            selectedColor = getResources().getColor(R.color.app_black);
        }

        // Both backgrounds use the starting colour; later picks update only colorLayout.
        rootLayout.setBackground(MediaUtils.getThemeBackground(selectedColor));
        colorLayout.setBackground(MediaUtils.getThemeBackground(selectedColor));
        final ViewTreeObserver observer = innerLayout.getViewTreeObserver();
        // The listener is never removed, so this runs on every later global layout of the tree and
        // redraws the saved skin each time. Before measurement the height is 0 and nothing
        // happens.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (innerLayout.getMeasuredHeight() > 0) {
                    // A local TypedArray recycled below; this screen keeps no field copy.
                    TypedArray skinImages = getResources().obtainTypedArray(R.array.skin_img);
                    if (!prefs.getBoolean(getString(R.string.is_skin), false)) {
                        int skin = prefs.getInt(getString(R.string.app_skin), 0);
                        int resId = skinImages.getResourceId(skin, 0);
                        // Decodes the built-in skin with innerLayout's current width and height as
                        // the target size.
                        Bitmap bitmap = MediaUtils.decodeSampledBitmap(getResources(), resId, innerLayout.getWidth(), innerLayout.getHeight());
                        innerLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
                    } else {
                        // A missing path returns the empty default and leaves the background as it
                        // is.
                        String skinPath = prefs.getString(getString(R.string.app_skin_data), "");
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

        ThemeColorAdapter adapter = new ThemeColorAdapter(this, themeColors);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.setSelectionListener(new OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                // The position indexes themeColors directly, so the adapter order and the array
                // order must match. Only colorLayout previews the pick; the stored theme changes
                // on OK.
                selectedColor = themeColors[position];
                colorLayout.setBackground(MediaUtils.getThemeBackground(selectedColor));
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the screen only on a granted result and writes nothing in either
                // case.
                PermissionHelper.Builder.create(ChangeAppThemeActivity.this,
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

                PermissionHelper.Builder.create(ChangeAppThemeActivity.this,
                        new String[]{READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // Theme changes are not allowed while night mode is on
                                if (nightMode) {
                                    // The dialog is styled with the pending colour. Touching
                                    // outside it or tapping its OK view dismisses it, and the
                                    // screen stays open with nothing saved.
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ChangeAppThemeActivity.this, R.style.Theme_Sphinx_Dialog_Alert);
                                    LayoutInflater inflater = getLayoutInflater();
                                    final View dialogView = inflater.inflate(R.layout.alert_file_found, null);
                                    RelativeLayout okDialog = (RelativeLayout) dialogView.findViewById(R.id.ok_dialog);
                                    TextView textView = (TextView) dialogView.findViewById(R.id.textViewPlus2);
                                    textView.setText(getString(R.string.night_mode_prevention));

                                    dialogView.setBackground(MediaUtils.getThemeBackground(selectedColor));
                                    dialogBuilder.setView(dialogView);
                                    final AlertDialog dialog = dialogBuilder.create();
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.show();
                                    okDialog.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                } else {
                                    // app_color_code stores the index from findColorIndex, such as
                                    // 1 for the second colour in theme_lis, or -1 if the colour is
                                    // not listed.
                                    SharedPreferences.Editor editor = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE).edit();
                                    editor.putInt(getString(R.string.app_theme), selectedColor);
                                    editor.putInt(getString(R.string.app_color_code), findColorIndex(themeColors, selectedColor));
                                    // commit writes synchronously, so the values are stored before
                                    // finish runs.
                                    editor.commit();

                                    // A second permission request gates finish, so the screen
                                    // closes only when that request is also granted.
                                    PermissionHelper.Builder.create(ChangeAppThemeActivity.this,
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
                            }

                            @Override
                            public void onDenied() {

                            }
                        }).build();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Passes the permission outcome to PermissionHelper together with this activity and the
        // request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
