/*
 * Shows the files found in the LA Player/Snapshots folder on external storage as a checkable grid,
 * lets the user share or delete the checked ones, and opens an editor for a tapped one. onCreate
 * sets up the banner ad, the skin background and the share and delete buttons once. onResume
 * rebuilds the path lists, the bitmap cache and the GalleryAdapter each time the screen comes
 * back. The button handlers read the list fields when clicked, so they act on the lists made by
 * the latest onResume. The checkbox callback keeps selectedPaths in step with the grid and shows
 * audioLayout while anything is selected.
 */
package com.user.lmkplayer.Activities;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.Logger;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.adapters.GalleryAdapter;
import com.user.lmkplayer.callback.OnIndexSelectedListener;
import com.user.lmkplayer.callback.OnItemCheckedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class SnapImagesActivity extends AppCompatActivity {

    private GridView snapGridView;
    AdView adView;
    private LinearLayout audioLayout;
    private GalleryAdapter imageAdapter;
    /**
     * Absolute paths listed from the snapshot folder, indexed by grid position; a fresh list
     * replaces it on every onResume.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Paths the user has checked; the share and delete handlers read this list and clear it after
     * acting.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Grid positions that match the checked paths, added and removed together with selectedPaths.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();
    private LinearLayout viewLayout;

    @Override
    public void onBackPressed() {
        // overridePendingTransition is called right after finish() so the slide animation applies
        // to this exit.
        finish();
        overridePendingTransition(R.anim.left_right, R.anim.right_in);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snap_image);
        this.adView = (AdView) findViewById(R.id.adView);
        this.adView.loadAd(new AdRequest.Builder().build());
        // The banner shows only while an ad is loaded or opened, and hides after a failure, a
        // close or leaving the app.
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                SnapImagesActivity.this.adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                SnapImagesActivity.this.adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                SnapImagesActivity.this.adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                SnapImagesActivity.this.adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                SnapImagesActivity.this.adView.setVisibility(View.GONE);
            }
        });
        ImageView background = (ImageView) findViewById(R.id.mult_background);
        // The same preference file is read in onResume.
        SharedPreferences prefs = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE);
        TypedArray picarray = getResources().obtainTypedArray(R.array.skin_img);
        // With is_skin false, the background is a built-in image picked by the stored app_skin
        // index into skin_img (index 0 by default). With is_skin true, it is decoded from the
        // stored file path, and an empty path keeps the layout's own image.
        if (!prefs.getBoolean(getString(R.string.is_skin), false)) {
            background.setImageResource(picarray.getResourceId(prefs.getInt(getString(R.string.app_skin), 0), 0));
        } else {
            String photoPath = prefs.getString(getString(R.string.app_skin_data), "");
            if (!photoPath.equals("")) {
                background.setImageBitmap(BitmapFactory.decodeFile(new File(photoPath).getAbsolutePath()));
            }
        }
        // The TypedArray is released once the resource id has been read and must not be used after
        // this.
        picarray.recycle();
        this.viewLayout = (LinearLayout) findViewById(R.id.viewLayout);
        RelativeLayout deleteLayout = (RelativeLayout) findViewById(R.id.deleteLayout);
        RelativeLayout shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
        this.snapGridView = (GridView) findViewById(R.id.snapRecyclerview);
        this.audioLayout = (LinearLayout) findViewById(R.id.audioLayout);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If nothing is checked, sharing only shows a toast.
                if (SnapImagesActivity.this.selectedPaths.size() <= 0) {
                    Toast.makeText(SnapImagesActivity.this, SnapImagesActivity.this.getString(R.string.select_image), Toast.LENGTH_SHORT).show();
                    return;
                }
                // All checked files go out in one SEND_MULTIPLE intent typed image/jpeg as file
                // Uris; for example, three checked snapshots give a STREAM list of three Uris.
                Intent sendIntent = new Intent();
                sendIntent.setAction("android.intent.action.SEND_MULTIPLE");
                sendIntent.setType("image/jpeg");
                ArrayList<Uri> files = new ArrayList<>();
                Iterator<String> it = SnapImagesActivity.this.selectedPaths.iterator();
                while (it.hasNext()) {
                    files.add(Uri.fromFile(new File(it.next())));
                }
                sendIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", files);
                SnapImagesActivity.this.startActivity(sendIntent);
                // The selection is cleared and the grid redrawn as soon as the send is started, so
                // no checks remain when the user returns.
                SnapImagesActivity.this.selectedPaths.clear();
                SnapImagesActivity.this.imageAdapter.resetSelection();
                SnapImagesActivity.this.imageAdapter.notifyDataSetChanged();
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For each checked path, imagePaths is scanned for equal entries. A match has its
                // file deleted on disk and is removed from the list, and then the selection is
                // cleared and the grid redrawn.
                if (SnapImagesActivity.this.selectedPaths.size() > 0) {
                    for (int j = 0; j < SnapImagesActivity.this.selectedPaths.size(); j++) {
                        for (int k = 0; k < SnapImagesActivity.this.imagePaths.size(); k++) {
                            if (SnapImagesActivity.this.imagePaths.get(k).equals(SnapImagesActivity.this.selectedPaths.get(j))) {
                                Logger.log("Deleted One", SnapImagesActivity.this.imagePaths.get(k));
                                new File(SnapImagesActivity.this.imagePaths.get(k)).delete();
                                SnapImagesActivity.this.imagePaths.remove(k);
                            }
                        }
                    }
                    SnapImagesActivity.this.selectedPaths.clear();
                    SnapImagesActivity.this.imageAdapter.resetSelection();
                    SnapImagesActivity.this.imageAdapter.notifyDataSetChanged();
                    return;
                }
                // Reached only when nothing is checked.
                Toast.makeText(SnapImagesActivity.this, SnapImagesActivity.this.getString(R.string.select_image), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (this.adView != null) {
            // Releases the banner before the activity is destroyed.
            this.adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (this.adView != null) {
            // Pauses the banner while the screen is not in front; onResume resumes it.
            this.adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        // Passes the result on to PermissionHelper, whose Builder makes the storage request when a
        // grid item is tapped.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        // The lists are rebuilt each time, so checks made before leaving the screen are dropped
        // and files changed in the folder meanwhile are picked up.
        this.imagePaths = new ArrayList<>();
        this.selectedPaths = new ArrayList<>();
        this.selectedPositions = new ArrayList<>();
        SharedPreferences sharedPref = getSharedPreferences("LA_PLAYER_PREF", MODE_PRIVATE);
        // The gradient uses the stored app_theme color, which defaults to app_black; in night mode
        // it is app_black outright.
        this.viewLayout.setBackground(MediaUtils.createGradientDrawable(!sharedPref.getBoolean(getString(R.string.is_night_mode), false) ? sharedPref.getInt(getString(R.string.app_theme), getResources().getColor(R.color.app_black)) : getResources().getColor(R.color.app_black)));
        // Cache sized to an eighth of the app's memory class, in bytes
        LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(((ActivityManager) getSystemService("activity")).getMemoryClass() * 1048576 / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts entries in bytes so that the limit above measures bitmap memory; for
                // example, a 128 MB memory class gives 128 × 1048576 / 8 = 16 MB.
                return bitmap.getByteCount();
            }
        };
        // If this folder does not exist, no new adapter is built and the grid keeps whatever
        // adapter it had before.
        String snapShotPath = Environment.getExternalStorageDirectory().toString() + "/LA Player/" + "Snapshots";
        File snapDir = new File(snapShotPath);
        if (snapDir.exists()) {
            // listFiles gives null for an I/O error or a path that is not a directory, so only a
            // non-null array is read; every entry, of any file type, becomes a path.
            File[] files = snapDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    this.imagePaths.add(f.getAbsolutePath());
                }
            }
            if (this.imagePaths != null) {
                this.imageAdapter = new GalleryAdapter(this, bitmapCache, this.imagePaths, new OnItemCheckedListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position) {
                        // A true flag removes the path and position from the selection, and a
                        // false flag adds them. After either, audioLayout is shown while at least
                        // one path remains selected.
                        if (isChecked) {
                            SnapImagesActivity.this.selectedPaths.remove(SnapImagesActivity.this.imagePaths.get(position));
                            SnapImagesActivity.this.selectedPositions.remove(Integer.valueOf(position));
                        } else {
                            SnapImagesActivity.this.selectedPaths.add(SnapImagesActivity.this.imagePaths.get(position));
                            SnapImagesActivity.this.selectedPositions.add(Integer.valueOf(position));
                        }
                        if (SnapImagesActivity.this.selectedPaths.size() > 0) {
                            SnapImagesActivity.this.audioLayout.setVisibility(View.VISIBLE);
                        } else {
                            SnapImagesActivity.this.audioLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
            this.snapGridView.setAdapter(this.imageAdapter);
            // A tap first requests READ_EXTERNAL_STORAGE. Only when it is granted does
            // EditImageActivity open, with the tapped grid position passed as an int extra under
            // the image_path key; denial does nothing.
            this.imageAdapter.setItemClickListener(new OnIndexSelectedListener() {
                @Override
                public void onSelected(final int position) {
                    PermissionHelper.Builder.create(SnapImagesActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(SnapImagesActivity.this, EditImageActivity.class);
                            intent.putExtra(SnapImagesActivity.this.getString(R.string.image_path), position);
                            SnapImagesActivity.this.startActivity(intent);
                            SnapImagesActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                        }

                        @Override
                        public void onDenied() {
                        }
                    }).build();
                }
            });
        }
        if (this.adView != null) {
            // Resumes the banner that onPause paused.
            this.adView.resume();
        }
        super.onResume();
    }
}
