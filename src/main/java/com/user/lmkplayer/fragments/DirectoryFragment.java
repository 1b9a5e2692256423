/*
 * Shows a browsable list of folders that hold media, in either audio or video mode, and starts the
 * matching player when a file is picked. The host passes in the media lists and folder-name lists
 * through setMediaLists, and onCreateView then uses them to show the starting list for /storage,
 * reads the saved mode, and wires the ad banner and click handlers. The tag on audioVideoIcon is
 * the mode flag that the item click handler, navigateUp and the mode toggle all read. The two path
 * text views hold the current audio and video folder. Each step into or out of a folder rebuilds
 * the shown name list in place: it lists the subfolders and keeps those for which a MediaStore
 * count is above zero.
 */
package com.user.lmkplayer.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.user.lmkplayer.R;
import com.user.lmkplayer.Activities.AudioPlayerActivity;
import com.user.lmkplayer.Activities.ExoVideoPlayerActivity;
import com.user.lmkplayer.Activities.SettingsActivity;
import com.user.lmkplayer.Utils.AudioFolderFilter;
import com.user.lmkplayer.Utils.ListCache;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.MyApplication;
import com.user.lmkplayer.Utils.PermissionHelper;
import com.user.lmkplayer.Utils.VideoFileFilter;
import com.user.lmkplayer.adapters.DirectoryAdapter;

import java.io.File;
import java.util.List;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class DirectoryFragment extends Fragment {
    View rootView;

    /**
     * Full lists of audio and video items, held by reference from setMediaLists. A tapped file is
     * found in them by full path, and the list is handed on with its index when a player starts.
     */
    private List<MediaItem> audioList;
    private List<MediaItem> videoList;
    /**
     * Names shown for the current audio and video folder. These are the caller's own list objects,
     * so browsing clears and refills them in place. They stay null until setMediaLists runs, and
     * no adapter is set while they are null.
     */
    private List<String> audioDirNames;
    private List<String> videoDirNames;

    AdView adView;

    private ListView pathList;
    private TextView pathText, videoPathText;
    /**
     * Current folder in each mode, kept in step with pathText and videoPathText. The item click
     * handler reads the folder back from the text view, not from these fields.
     */
    private File audioDir, videoDir;
    /**
     * Replaced by a new adapter each time the shown list changes, rather than notified of the
     * change.
     */
    DirectoryAdapter pathAdapter;
    TextView directoryTitle;
    /**
     * Its tag is the mode flag. ic_video_white_24dp means audio folders are shown and the icon
     * offers video; ic_audio_white_24dp means video folders are shown.
     */
    ImageView audioVideoIcon;

    RelativeLayout audioVideoLayout, settingsLayout, backLayout;

    /**
     * Counts MediaStore audio rows whose file path starts with the given path, so files at any
     * depth below a folder count. Callers only compare the result with zero. Example: for
     * /storage/emulated/0/Music the pattern is /storage/emulated/0/Music%, and a file at
     * /storage/emulated/0/Music/Album/a.mp3 counts.
     */
    private int countAudioFiles(String path) {
        String[] columns = {MediaStore.Audio.Media.DATA};
        //here the % signals a wildcard. So use something like /mnt/sdcard/data/video/%
        String[] args = new String[]{path + "%"};
        Cursor mediaCursor = getActivity().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns,
                MediaStore.Audio.Media.DATA + " like ? ",
                args,
                null);
        // Only the row count is used, so the cursor is closed as soon as it has been read.
        int count = mediaCursor.getCount();
        mediaCursor.close();
        return count;
    }

    /**
     * Same prefix count as countAudioFiles, but against the video table; it decides which video
     * subfolders are listed.
     */
    private int countVideoFiles(String path) {
        String[] columns = {MediaStore.Video.Media.DATA};
        //here the % signals a wildcard. So use something like /mnt/sdcard/data/video/%
        String[] args = new String[]{path + "%"};
        Cursor mediaCursor = getActivity().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns,
                MediaStore.Video.Media.DATA + " like ? ",
                args,
                null);
        int count = mediaCursor.getCount();
        mediaCursor.close();
        return count;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(
                R.layout.fragment_directories, container, false);

        adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        // Keeps the banner visible while an ad is loaded or open. Hides it after a load failure,
        // when the ad closes, or when the user leaves the app through it.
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

        //Initialize variables
        settingsLayout = (RelativeLayout) rootView.findViewById(R.id.settingsLayout);
        backLayout = (RelativeLayout) rootView.findViewById(R.id.backLayout);
        pathList = (ListView) rootView.findViewById(R.id.pathlist);
        pathText = (TextView) rootView.findViewById(R.id.path);
        videoPathText = (TextView) rootView.findViewById(R.id.videoPath);
        directoryTitle = (TextView) rootView.findViewById(R.id.directory);
        audioVideoIcon = (ImageView) rootView.findViewById(R.id.audio_video);
        audioVideoLayout = (RelativeLayout) rootView.findViewById(R.id.audio_videoLayout);

        FragmentActivity activity = getActivity();
        // The toggle below writes the same LA_PLAYER_PREF file, so the last chosen mode comes back
        // here. With no saved value, the audio_dir string is the default.
        SharedPreferences sharedpreferences = activity.getSharedPreferences("LA_PLAYER_PREF", getActivity().MODE_PRIVATE);
        String defaultDir = sharedpreferences.getString(getString(R.string.directory_type), getString(R.string.audio_dir));
        // The title is chosen by comparing with a fixed text. The list and icon below are chosen
        // by comparing with the audio_dir resource string instead.
        if (defaultDir.equals("Audio Directories")) {
            directoryTitle.setText(getString(R.string.audio_dir));
        } else {
            directoryTitle.setText(getString(R.string.video_dir));
        }

        // Both modes start at /storage. navigateUp can go no higher: cutting /storage at its last
        // slash leaves an empty path, which is not a directory.
        pathText.setText("/storage");
        videoPathText.setText("/storage");
        audioDir = new File("/storage");
        videoDir = new File("/storage");

        // The icon and its tag are set only when the matching name list was supplied.
        // setMediaLists therefore has to run before the view is created, or neither the first list
        // nor the mode flag exists.
        if (defaultDir.equals(getString(R.string.audio_dir))) {
            if (audioDirNames != null) {
                audioVideoIcon.setBackgroundResource(R.drawable.ic_video_white_24dp);
                audioVideoIcon.setTag(R.drawable.ic_video_white_24dp);
                if (audioDirNames != null) {
                    pathAdapter = new DirectoryAdapter(audioDir, getActivity(), R.layout.item_directory, audioDirNames);
                    pathList.setAdapter(pathAdapter);
                }
            }
        } else {
            if (videoDirNames != null) {
                audioVideoIcon.setBackgroundResource(R.drawable.ic_audio_white_24dp);
                audioVideoIcon.setTag(R.drawable.ic_audio_white_24dp);
                if (videoDirNames != null) {
                    pathAdapter = new DirectoryAdapter(videoDir, getActivity(), R.layout.item_directory, videoDirNames);
                    pathList.setAdapter(pathAdapter);
                }
            }
        }

        // The tag decides which mode handles the tap. A tapped folder is entered and its list
        // rebuilt. For a tapped file, the handler finds its index in the full media list and, once
        // read permission is granted, starts the player at that index.
        pathList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (audioVideoIcon.getTag().equals(R.drawable.ic_video_white_24dp)) {
                    // The current folder is read back from the path text and the tapped name is
                    // joined to it. For example, /storage/emulated/0 plus Music gives
                    // /storage/emulated/0/Music.
                    audioDir = new File(pathText.getText().toString());
                    File selected = new File(audioDir, audioDirNames.get(position));

                    // Anything that is not a regular file is treated as a folder to enter.
                    if (!selected.isFile()) {
                        audioDir = new File(audioDir, audioDirNames.get(position));
                        //Keep only the subfolders that hold audio files
                        File[] tempDirectoryList = audioDir.listFiles(new AudioFolderFilter());
                        // The shared list is emptied before it is refilled. If listFiles returned
                        // null because the folder could not be read, the list stays empty, but the
                        // path text still moves into the folder.
                        audioDirNames.clear();
                        int count;
                        String filename;
                        if (tempDirectoryList != null) {
                            for (int i = 0; i < tempDirectoryList.length; i++) {
                                filename = tempDirectoryList[i].getName();
                                // A subfolder is kept only if MediaStore knows at least one audio
                                // file somewhere under it, so folders whose media sits deeper down
                                // still show.
                                count = countAudioFiles(tempDirectoryList[i].getAbsolutePath());
                                if (count != 0) {
                                    audioDirNames.add(filename);
                                }
                            }
                        }

                        pathText.setText(audioDir.toString());
                        if (audioDirNames != null) {
                            pathAdapter = new DirectoryAdapter(audioDir, getActivity(), R.layout.item_directory, audioDirNames);
                            pathList.setAdapter(pathAdapter);
                        }
                    } else {
                        //Find the selected file in the audio list and play it
                        for (int i = 0; i < audioList.size(); i++) {
                            // Matches by full path, so a same-named file in another folder is
                            // not played; the index i is the position handed to the player.
                            if (audioList.get(i).getUri().equals(selected.getAbsolutePath())) {
                                // Copied into a final local so the permission callback, which may
                                // run later, can use the index.
                                final int currentPosition = i;

                                PermissionHelper.Builder.create(getActivity(), new String[]{READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        // Before the player opens, VISIBLE_PLAYER is saved as
                                        // false with commit, which writes synchronously. The whole
                                        // audio list is then put in ListCache under audio_list and
                                        // set on the application object. The intent itself carries
                                        // only the index and the visible_status flag.
                                        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("LA_PLAYER_PREF", getActivity().MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedpreferences.edit();

                                        editor.putBoolean(getActivity().getString(R.string.VISIBLE_PLAYER), false);
                                        editor.commit();

                                        ListCache.getInstance().put(getString(R.string.audio_list),audioList);

                                        ((MyApplication) getActivity().getApplicationContext()).setItems(audioList);
                                        Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
                                        intent.putExtra(getActivity().getString(R.string.SONG_POSITION), currentPosition);
                                        intent.putExtra(getActivity().getString(R.string.visible_status), true);
                                        getActivity().startActivity(intent);
                                    }

                                    @Override
                                    public void onDenied() {
                                    }
                                }).build();
                            }
                        }
                    }
                } else {
                    // Video mode mirrors the audio branch, using videoPathText, VideoFileFilter
                    // and countVideoFiles.
                    videoDir = new File(videoPathText.getText().toString());
                    File selected = new File(videoDir, videoDirNames.get(position));

                    //This is to check if the selection was a folder or a file
                    if (!selected.isFile()) {
                        videoDir = new File(videoDir, videoDirNames.get(position));
                        //Keep only the subfolders that hold video files
                        File[] tempDirectoryList = videoDir.listFiles(new VideoFileFilter());
                        videoDirNames.clear();
                        String filename;
                        int videoCount;
                        if (tempDirectoryList != null) {
                            for (int i = 0; i < tempDirectoryList.length; i++) {
                                filename = tempDirectoryList[i].getName();
                                videoCount = countVideoFiles(tempDirectoryList[i].getAbsolutePath());
                                if (videoCount != 0) {
                                    videoDirNames.add(filename);
                                }
                            }
                        }

                        // The path text is updated before the adapter, so the next tap reads the
                        // new folder from it.
                        videoPathText.setText(videoDir.toString());
                        if (videoDirNames != null) {
                            pathAdapter = new DirectoryAdapter(videoDir, getActivity(), R.layout.item_directory, videoDirNames);
                            pathList.setAdapter(pathAdapter);
                        }
                    } else {
                        //Find the selected file in the video list and play it
                        for (int i = 0; i < videoList.size(); i++) {
                            // Matched by full path as in audio mode. Unlike audio, only ListCache
                            // receives the list, and no preference is written before
                            // ExoVideoPlayerActivity starts.
                            if (videoList.get(i).getUri().equals(selected.getAbsolutePath())) {
                                final int currentPosition = i;
                                PermissionHelper.Builder.create(getActivity(), new String[]{READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        ListCache.getInstance().put(getString(R.string.video_list), videoList);

                                        Intent intent = new Intent(getActivity(), ExoVideoPlayerActivity.class);
                                        intent.putExtra(getActivity().getString(R.string.VIDEO_POSITION), currentPosition);
                                        getActivity().startActivity(intent);
                                    }

                                    @Override
                                    public void onDenied() {
                                    }
                                }).build();
                            }
                        }
                    }
                }
            }
        });

        // Going up also asks for read permission first. The value navigateUp returns is not used
        // here.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionHelper.Builder.create(getActivity(), new String[]{READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        navigateUp();
                    }

                    @Override
                    public void onDenied() {
                    }
                }).build();
            }
        });

        // Opening settings is also gated on read permission. The slide animations are applied
        // right after startActivity so they affect that transition.
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionHelper.Builder.create(getActivity(), new String[]{READ_EXTERNAL_STORAGE}, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        //Open the settings screen
                        Intent intent = new Intent(getActivity(), SettingsActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.right_in);
                    }

                    @Override
                    public void onDenied() {
                    }
                }).build();
            }
        });

        // Flips the mode from the current tag. It saves the new directory type, shows that mode's
        // list as it was last left, and sets the icon and tag to offer the other mode. The path
        // text views are untouched, so each mode keeps its own place.
        audioVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioVideoIcon.getTag().equals(R.drawable.ic_audio_white_24dp)) {
                    SharedPreferences sharedpreferences = getActivity().getSharedPreferences("LA_PLAYER_PREF", getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString(getString(R.string.directory_type), getString(R.string.audio_dir));
                    editor.commit();

                    directoryTitle.setText(getString(R.string.audio_dir));
                    if (audioDirNames != null) {
                        pathAdapter = new DirectoryAdapter(audioDir, getActivity(), R.layout.item_directory, audioDirNames);
                        pathList.setAdapter(pathAdapter);
                    }
                    audioVideoIcon.setBackgroundResource(R.drawable.ic_video_white_24dp);
                    audioVideoIcon.setTag(R.drawable.ic_video_white_24dp);
                } else {
                    SharedPreferences sharedpreferences = getActivity().getSharedPreferences("LA_PLAYER_PREF", getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString(getString(R.string.directory_type), getString(R.string.video_dir));
                    editor.commit();

                    directoryTitle.setText(getString(R.string.video_dir));
                    if (videoDirNames != null) {
                        pathAdapter = new DirectoryAdapter(videoDir, getActivity(), R.layout.item_directory, videoDirNames);
                        pathList.setAdapter(pathAdapter);
                    }
                    audioVideoIcon.setBackgroundResource(R.drawable.ic_audio_white_24dp);
                    audioVideoIcon.setTag(R.drawable.ic_audio_white_24dp);
                }
            }
        });
        return rootView;
    }

    /**
     * The handlers above ask for permission through PermissionHelper. The result arriving here is
     * passed to it with the request code and grant results, after the default handling.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionHelper.onRequestPermissionsResult(getActivity(), requestCode, grantResults);
    }

    /**
     * Stores the caller's lists by reference, not copies. Browsing later clears and refills the
     * two name lists, and the media lists are handed to the players. This must run before
     * onCreateView for the first list and mode flag to appear.
     */
    public void setMediaLists(List<MediaItem> audioListRef,
                              List<MediaItem> videoListRef,
                              List<String> audioDirListRef,
                              List<String> videoDirListRef) {
        this.audioList = audioListRef;
        this.videoList = videoListRef;
        this.audioDirNames = audioDirListRef;
        this.videoDirNames = videoDirListRef;
    }

    /**
     * Moves the shown mode's current folder up one level and rebuilds its list. It returns false
     * when it moved and true when it could not: no slash in the path, a parent that is not a
     * directory, or a parent that cannot be listed. Example: /storage/emulated/0 becomes
     * /storage/emulated, while /storage becomes an empty path that is not a directory, so it
     * returns true.
     */
    public boolean navigateUp() {
        boolean handled = false;
        String path;
        //Get the current path
        if (audioVideoIcon.getTag().equals(R.drawable.ic_video_white_24dp)) {
            path = pathText.getText().toString();
        } else {
            path = videoPathText.getText().toString();
        }

        if (path.contains("/")) {
            //Go up to the parent directory
            if (audioVideoIcon.getTag().equals(R.drawable.ic_video_white_24dp)) {
                // The cut path is what goes back into pathText, while audioDir holds its absolute
                // form.
                path = path.substring(0, path.lastIndexOf("/"));
                File navigate = new File(path);
                if (navigate.isDirectory()) {
                    audioDir = new File(navigate.getAbsolutePath());
                    File[] tempDirectoryList = audioDir.listFiles(new AudioFolderFilter());
                    // Unlike stepping down, an unreadable parent leaves both the list and the path
                    // text as they were, and the method reports true.
                    if (tempDirectoryList != null) {
                        audioDirNames.clear();
                        String filename;
                        int audioCount;
                        for (int i = 0; i < tempDirectoryList.length; i++) {
                            filename = tempDirectoryList[i].getName();
                            // Same rule as stepping down: a subfolder shows only if MediaStore
                            // counts at least one audio file under it.
                            audioCount = countAudioFiles(tempDirectoryList[i].getAbsolutePath());
                            if (audioCount != 0) {
                                audioDirNames.add(filename);
                            }
                        }

                        pathText.setText(path);
                        if (audioDirNames != null) {
                            pathAdapter = new DirectoryAdapter(audioDir, getActivity(), R.layout.item_directory, audioDirNames);
                            pathList.setAdapter(pathAdapter);
                        }
                    } else {
                        handled = true;
                    }
                } else {
                    handled = true;
                }
            } else {
                // Video mode repeats the same steps with videoPathText, videoDir and the video
                // count.
                path = path.substring(0, path.lastIndexOf("/"));
                File navigate = new File(path);
                if (navigate.isDirectory()) {
                    videoDir = new File(navigate.getAbsolutePath());
                    File[] tempDirectoryList = videoDir.listFiles(new VideoFileFilter());
                    // An unreadable parent leaves the video list and path text unchanged here too.
                    if (tempDirectoryList != null) {
                        videoDirNames.clear();
                        String filename;
                        int videoCount;
                        for (int i = 0; i < tempDirectoryList.length; i++) {
                            filename = tempDirectoryList[i].getName();
                            videoCount = countVideoFiles(tempDirectoryList[i].getAbsolutePath());
                            if (videoCount != 0) {
                                videoDirNames.add(filename);
                            }
                        }

                        videoPathText.setText(path);
                        if (videoDirNames != null) {
                            pathAdapter = new DirectoryAdapter(videoDir, getActivity(), R.layout.item_directory, videoDirNames);
                            pathList.setAdapter(pathAdapter);
                        }
                    } else {
                        handled = true;
                    }
                } else {
                    handled = true;
                }
            }
        } else {
            handled = true;
        }
        return handled;
    }

    /**
     * The banner is resumed before super.onResume. The null check covers a fragment whose view was
     * never created.
     */
    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    /**
     * The banner is paused before super.onPause, mirroring onResume.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * The banner is destroyed with the fragment; after this it is not resumed again.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
