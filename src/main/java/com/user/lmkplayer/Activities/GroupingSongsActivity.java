/*
 * Shows one album's songs. The list comes from ListCache under the audio_list key, and its first
 * item supplies the album id and name; a MediaStore album query with that id supplies the cover
 * art. onCreate does all of the work once: it sets up the banner ad, applies the background skin
 * and theme gradient from preferences, fills the header, and hands the list to a SongAdapter. The
 * cached list must hold at least one item before this activity starts, since its first entry is
 * read without a check. onPause, onResume and onDestroy only forward to the ad view.
 */
package com.user.lmkplayer.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.FastScroller;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.adapters.SongAdapter;

import java.io.File;
import java.util.List;

public class GroupingSongsActivity extends AppCompatActivity {
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouping_songs);
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // The ad view is visible only while an ad is loaded or opened, and gone after a failure, a
        // close or leaving the app.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                adView.setVisibility(View.GONE);
            }
        });
        ImageView backgroundView = (ImageView) findViewById(R.id.mult_background);
        SharedPreferences prefs = getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        // When is_skin is false, app_skin indexes the skin_img array, default 0. Otherwise
        // app_skin_data is an image file path, and an empty path keeps the layout's own image. The
        // array is recycled after use.
        TypedArray imgs = getResources().obtainTypedArray(R.array.skin_img);
        if (!prefs.getBoolean(getString(R.string.is_skin), false)) {
            int selectedImg = prefs.getInt(getString(R.string.app_skin), 0);
            backgroundView.setImageResource(imgs.getResourceId(selectedImg, 0));
        } else {
            String skinPath = prefs.getString(getString(R.string.app_skin_data), "");
            if (!skinPath.equals("")) {
                File file = new File(skinPath);
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                backgroundView.setImageBitmap(myBitmap);
            }
        }
        imgs.recycle();
        LinearLayout viewLayout = (LinearLayout) findViewById(R.id.viewLayout);
        int color;
        // Night mode forces app_black; otherwise the stored app_theme color is used, defaulting to
        // app_black. This is read only in onCreate, so a theme change shows the next time the
        // activity is created.
        if (!prefs.getBoolean(getString(R.string.is_night_mode), false)) {
            color = prefs.getInt(getString(R.string.app_theme), getResources().getColor(R.color.app_black));
        } else {
            color = getResources().getColor(R.color.app_black);
        }
        viewLayout.setBackground(MediaUtils.createGradientDrawable(color));
        ImageView groupImage = (ImageView) findViewById(R.id.group_image);
        TextView groupName = (TextView) findViewById(R.id.group_name);
        TextView groupSongSize = (TextView) findViewById(R.id.group_song_size);
        TextView pageTitle = (TextView) findViewById(R.id.pageTitle);
        RecyclerView groupRecyclerview = (RecyclerView) findViewById(R.id.groupRecyclerview);
        // The header uses only the first song's album id and name, and list.get(0) throws if the
        // list is empty.
        List<MediaItem> list = ListCache.getInstance().get(getString(R.string.audio_list));
        FastScroller fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(groupRecyclerview);
        // Looks up the album row whose _ID equals the first song's album id, asking only for its
        // id and art path.
        Cursor cursor = getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Audio.Albums._ID, MediaStore.Audio.AlbumColumns.ALBUM_ART},
                MediaStore.Audio.Albums._ID + "=?", new String[]{String.valueOf(list.get(0).getAlbumId())}, null);
        // With no matching row the count is 0 and the header keeps its default image; the art path
        // can also be null for an album without art.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            String albumArtPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ART));
            if (albumArtPath != null) {
                // Drawable.createFromPath returns null if the file cannot be read, and that clears
                // the image.
                Drawable d = Drawable.createFromPath(albumArtPath);
                groupImage.setImageDrawable(d);
            }
        }
        cursor.close();
        groupName.setText(list.get(0).getAlbum());
        // The number shown is the size of the cached list, e.g. 12 songs show "12".
        groupSongSize.setText(String.valueOf(list.size()));
        pageTitle.setText(getString(R.string.album_title));
        groupRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off, so the list does not pass nested scroll events to a
        // scrolling parent.
        groupRecyclerview.setNestedScrollingEnabled(false);
        groupRecyclerview.setAdapter(new SongAdapter(this, list));
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition comes right after finish so that leaving uses these two
        // animations.
        finish();
        overridePendingTransition(R.anim.left_right, R.anim.right_in);
        super.onBackPressed();
    }

}
