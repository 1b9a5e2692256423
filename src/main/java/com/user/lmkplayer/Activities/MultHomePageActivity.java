/*
 * Hosts a three-page pager of video, audio and directory fragments over media lists read from the
 * MediaStore, drawn over a themed gradient and a skin image. onCreate loads the audio and video
 * item lists and the names of /storage entries that hold media, then setupPager hands those same
 * list objects to the fragments and ListCache stores them too. currentPage, kept up to date by the
 * page listener, picks which fragment's back handling onBackPressed runs. onResume reapplies theme
 * and skin, restarts the activity if the stored language changed, and registers restartReceiver,
 * which onPause unregisters.
 */
package com.user.lmkplayer.Activities;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.AudioFolderFilter;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.LoadingDialog;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.PagerClickTitleStrip;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.Utils.PlaylistDatabase;
import com.user.lmkplayer.Utils.VideoFileFilter;
import com.user.lmkplayer.fragments.AudioCardsFragment;
import com.user.lmkplayer.fragments.DirectoryFragment;
import com.user.lmkplayer.fragments.MultiCardsFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MultHomePageActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private ImageView backgroundView;
    private RelativeLayout rootLayout;
    private SharedPreferences prefs;
    /**
     * Colour fed to the gradient: the stored app_theme colour, or app_black in night mode or when
     * no theme has been stored.
     */
    private int themeColor;
    /**
     * Pager index from onPageSelected: 0 is video, 1 audio, 2 directory, matching the order in
     * which setupPager adds the fragments.
     */
    private int currentPage;

    private AudioCardsFragment audioFragment;
    private MultiCardsFragment videoFragment;
    private DirectoryFragment dirFragment;

    /**
     * Replaced in onCreate by the query results; the fragments and ListCache then hold these same
     * list objects, so they all see one list.
     */
    private List<MediaItem> videoItems = new ArrayList<>();
    private List<MediaItem> audioItems = new ArrayList<>();

    /**
     * Names, not paths, of /storage entries whose path is the prefix of at least one media row;
     * filled in onCreate before setupPager reads them.
     */
    private List<String> audioFolderNames, videoFolderNames;
    private String langCode;
    private LoadingDialog loadingDialog;

    InterstitialAd interstitialAd;
    AdRequest adRequest;

    PagerClickTitleStrip titleStrip;

    /**
     * Counts audio rows whose DATA path starts with folderPath, since the LIKE argument is
     * folderPath plus "%"; "/storage/emulated" also matches "/storage/emulated/0/Music/a.mp3", so
     * files in subfolders count. A null cursor gives 0.
     */
    private int countAudioFiles(String folderPath) {
        String[] projection = {MediaStore.Audio.Media.DATA};
        String selection = MediaStore.Audio.Media.DATA + " like ?";
        String[] selectionArgs = {folderPath + "%"};
        Cursor cursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null);

        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Same prefix count as countAudioFiles but over the video table, also 0 when the query returns
     * no cursor.
     */
    private int countVideoFiles(String folderPath) {
        String[] projection = {MediaStore.Video.Media.DATA};
        String selection = MediaStore.Video.Media.DATA + " like ?";
        String[] selectionArgs = {folderPath + "%"};
        Cursor cursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null);

        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }


    /**
     * Initialize the page fragments
     *
     * @param viewPager -layout element
     */
    private void setupPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Fresh fragment instances on every call, so a second call replaces these fields and the
        // earlier instances are no longer referenced here.
        dirFragment = new DirectoryFragment();
        audioFragment = new AudioCardsFragment();
        videoFragment = new MultiCardsFragment();
        // Data is set before the fragments go into the adapter, so each already holds its list
        // when the pager creates its view.
        dirFragment.setMediaLists(audioItems, videoItems, audioFolderNames, videoFolderNames);
        videoFragment.setCards(videoItems, "VIDEO_PLAYER");
        audioFragment.setData(audioItems, "AUDIO_PLAYER", "AUDIO_PLAYER");
        // The order of addFragment calls fixes the page positions that currentPage and
        // onBackPressed rely on.
        adapter.addFragment(videoFragment, getString(R.string.msg_video));
        adapter.addFragment(audioFragment, getString(R.string.msg_audio));
        adapter.addFragment(dirFragment, getString(R.string.msg_dir));
        viewPager.setAdapter(adapter);
        // The pager opens on the audio page.
        viewPager.setCurrentItem(1);
    }


    /**
     * This function is to change the color of the background t the selected color
     */
    private void applyTheme() {
        // Same preference file that onCreate and onResume read.
        prefs = getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        boolean isNightMode = prefs.getBoolean(getString(R.string.is_night_mode), false);
        if (!isNightMode) {
            themeColor = prefs.getInt(getString(R.string.app_theme), getResources().getColor(R.color.app_black));
        } else {
            themeColor = getResources().getColor(R.color.app_black);
        }

        //to set the linear gradient of the rootlayout background
        rootLayout.setBackground(MediaUtils.createGradientDrawable(themeColor));
        // onCreate calls setupPager and then this method, so the pager is built twice; the second
        // adapter and its new fragments replace the first, and the fragment fields point at the
        // later ones.
        setupPager(viewPager);

    }

    /**
     * onBackPressed activity
     */
    @Override
    public void onBackPressed() {
        //check current page which own BacKintent fragment
        if (currentPage == 0 || currentPage == 1 || currentPage == 2) {

            // Each page's fragment gets the first chance to handle back; the pages fall back to
            // the audio page rather than closing.
            switch (currentPage) {

                case 0:
                    // switch to the audio fragment if the video fragment did not handle the back event
                    if(videoFragment.handleBack()){
                        viewPager.setCurrentItem(1);
                    }
                    break;

                case 1:
                    // running the back-intent function of the audio fragment
                    audioFragment.handleBack();
                    break;
                case 2:
                    // running the permission and then it will run the backIntent
                    PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // A true return means the directory fragment could not go further up,
                            // so the pager moves to the audio page.
                            if(dirFragment.navigateUp()){
                                viewPager.setCurrentItem(1);
                        }
                        }

                        @Override
                        public void onDenied() {
                        }
                    };
                    // Request permission and provide the callback
                    PermissionHelper.Builder.create(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, callback)
                            .build();

                default:
                    break;
            }
        } else {
            // Closes the screen with the left_right and right_in transition.
            finish();
            overridePendingTransition(R.anim.left_right, R.anim.right_in);
        }
    }

    /**
     * Recreates this activity when a broadcast matching the filter registered in onResume arrives,
     * but only when this activity is on top of the running task.
     */
    BroadcastReceiver restartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Get the current activity
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Asks for at most one task, the one in front; get(0) expects that list to be
            // non-empty.
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo topTask = runningTasks.get(0);
            String activityOnTop = topTask.topActivity.getShortClassName();
            // The short class name starts with "." for classes inside the app package, so "." plus
            // the local class name matches only when this activity is on top.
            if (activityOnTop.trim().equals("." + getLocalClassName())) {
                // Restarts with the same intent and no animation; overridePendingTransition(0, 0)
                // keeps any transition from playing.
                Intent restartIntent = getIntent();
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(restartIntent);
                overridePendingTransition(0, 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mult_home_page);
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        adRequest = new AdRequest.Builder().build();


        prefs = getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        //current language code, compared in onResume to detect a change
        langCode=prefs.getString(getString(R.string.app_lang_code), Locale.getDefault().getDisplayLanguage());

        backgroundView = (ImageView) findViewById(R.id.mult_background);

        //initializing TitleStrip and ViewPager
        titleStrip = (PagerClickTitleStrip) findViewById(R.id.pageTitle);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With three pages, a limit of 3 keeps every page's fragment alive while the others are
        // shown.
        viewPager.setOffscreenPageLimit(3);//to preserve the state of the fragment unlser they are active
        // setting background theme colour layout
        rootLayout = (RelativeLayout) findViewById(R.id.viewLayout);


        // The lists are loaded before setupPager so the fragments receive filled references.
        audioItems = MediaUtils.queryAudioFiles(this);
        videoItems = MediaUtils.queryVideoFiles(this);

        audioFolderNames = new ArrayList<>();

        // storage roots that hold audio files
        File audFolders = new File("/storage");
        // listFiles returns null when /storage cannot be listed, which skips the loop and leaves
        // the name list empty.
        File[] afileList = audFolders.listFiles(new AudioFolderFilter());

        if (afileList != null) {
            for (File file : afileList) {
                String folderName = file.getName();
                String folderPath = file.getAbsolutePath();
                // A prefix count of the MediaStore rows, not a listing of the directory itself.
                int fileCount = countAudioFiles(folderPath);

                // Filter out folders with no files
                if (fileCount != 0) {
                    audioFolderNames.add(folderName);
                }
            }
        }

        videoFolderNames = new ArrayList<>();
        // storage roots that hold video files
        File vidFolders = new File("/storage");
        // The same scan as for audio, with VideoFileFilter choosing the entries and
        // countVideoFiles checking them.
        File[] vFileList = vidFolders.listFiles(new VideoFileFilter());
        if (vFileList != null) {
            for (File file : vFileList) {
                String folderName = file.getName();
                String folderPath = file.getAbsolutePath();
                int fileCount = countVideoFiles(folderPath);

                if (fileCount != 0) {
                    videoFolderNames.add(folderName);
                }
            }
        }


        //checking which page is on user focus to clarify which fragment to call
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setupPager(viewPager);
        applyTheme();

        // Stores the shared list objects under string keys so other screens can read them without
        // querying again.
        ListCache.getInstance().put(getString(R.string.audio_list), audioItems);
        ListCache.getInstance().put(getString(R.string.video_list), videoItems);

        //checking the faviorite file in the database if it exit else we will create one
        PlaylistDatabase database = new PlaylistDatabase(this);
        database.open();
        if (!database.playlistExists("FAVORITES")) {
            //creating favorites playlist
            database.insertPlaylist("FAVORITES");
        }
        database.close();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        try {
            // Throws IllegalArgumentException when the receiver is not registered; the catch keeps
            // onPause going.
            unregisterReceiver(restartReceiver);
        } catch (IllegalArgumentException e) {
            // Receiver not registered or already unregistered, ignore this exception
            e.printStackTrace();
        }
        super.onPause();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handle permission result using PermissionHelper
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }
    @Override
    protected void onResume() {

        // Read with the same default as onCreate, so an unset preference never counts as a change.
        String langCodeNew = prefs.getString(getString(R.string.app_lang_code), Locale.getDefault().getDisplayLanguage());

        //restart the activity when the language has changed
        if (!langCode.equals(langCodeNew)) {
            finish();
            startActivity(getIntent());
        }
        langCode = langCodeNew;

        // The theme is applied again here so a colour changed on another screen shows on return.
        prefs = getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        boolean isNightMode = prefs.getBoolean(getString(R.string.is_night_mode), false);
        //checking if night mode is on and no theme is selected
        if (!isNightMode) {
            themeColor = prefs.getInt(getString(R.string.app_theme), getResources().getColor(R.color.app_black));
        } else {
            themeColor = getResources().getColor(R.color.app_black);
        }
        rootLayout.setBackground(MediaUtils.createGradientDrawable(themeColor));

        prefs = getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE);
        TypedArray images = getResources().obtainTypedArray(R.array.skin_img);
        // Without a custom skin the stored index selects a drawable from skin_img, and
        // getResourceId gives 0 when that index has none; with one, the image file at the stored
        // path is decoded.
        if (!prefs.getBoolean(getString(R.string.is_skin), false)) {
            int skin = prefs.getInt(getString(R.string.app_skin), 0);
            backgroundView.setImageResource(images.getResourceId(skin, 0));
        } else {
            //get the data form the preference to getpath to the skin and the skin and set it as background
            String path = prefs.getString(getString(R.string.app_skin_data), "");
            // An empty stored path leaves whatever image the view already shows.
            if (!path.equals("")) {
                File file = new File(path);
                backgroundView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
        }
        // The TypedArray is released after its last use in this method.
        images.recycle();

        IntentFilter intentFilter = new IntentFilter("com.example.action");
        // Paired with unregisterReceiver in onPause, which catches IllegalArgumentException in case
        // the receiver is not registered.
        registerReceiver(restartReceiver, intentFilter);

        super.onResume();
    }
    @Override
    protected void onStop() {
        // A dialog still showing is dismissed when the activity is no longer visible.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Pager adapter over fragments and titles kept in two parallel lists, so position i uses the
     * i-th entry of both.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance stored by addFragment instead of building one, so the fragment
            // keeps the lists setupPager gave it.
            return fragments.get(position);
        }


        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);

        }
        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                // A NullPointerException from the base class's transaction commit is printed and
                // not rethrown.
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            }
        }
    }


}
