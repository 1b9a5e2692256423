package com.user.lmkplayer.Service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.view.TextureView;

import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.Utils.MediaItem;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.Utils.MyApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.util.List;

/**
 * What the player tests play: three videos, three songs, and a TextureView with a surface. The
 * media-store stand-in must be installed first.
 */
public final class PlayerMedia {

    private PlayerMedia() {
    }

    /** Robolectric has no GPU: the TextureView has a surface and a frame, as on a device. */
    @Implements(TextureView.class)
    public static class ShadowLiveTextureView extends ShadowView {
        private SurfaceTexture texture;

        @Implementation
        protected boolean isAvailable() {
            return true;
        }

        @Implementation
        protected SurfaceTexture getSurfaceTexture() {
            if (texture == null) {
                texture = new SurfaceTexture(0);
            }
            return texture;
        }

        @Implementation
        protected Bitmap getBitmap() {
            return Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        }
    }

    /** Videos Alpha, Beta and Gamma (5, 3 and 4 s) in the media store, as the app lists them. */
    public static List<MediaItem> videos() {
        video("Movies/a.mp4", "Alpha", 5000);
        video("Movies/b.mp4", "Beta", 3000);
        video("Movies/c.mp4", "Gamma", 4000);
        return MediaUtils.queryVideoFiles(RuntimeEnvironment.getApplication());
    }

    private static void video(String path, String title, int ms) {
        MediaStoreFixture.addVideo(path, title, ms);
        frameSize(MediaStoreFixture.external(path));
    }

    /** Gives the file 640x360 frames. */
    public static File frameSize(File file) {
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        return file;
    }

    /**
     * Songs Alpha, Beta and Gamma (3:00, 3:20 and 1:02:05) in the media store and in
     * MyApplication's list, as the song lists leave them.
     */
    public static List<MediaItem> songs() {
        Context context = RuntimeEnvironment.getApplication();
        MediaStoreFixture.addAudio("Music/alpha.mp3", "Alpha", "Ann", "First", 7, 180000);
        MediaStoreFixture.addAudio("Music/beta.mp3", "Beta", "Bob", "Second", 8, 200000);
        MediaStoreFixture.addAudio("Music/gamma.mp3", "Gamma", "Cid", "Third", 9, 3725000);
        List<MediaItem> songs = MediaUtils.queryAudioFiles(context);
        ((MyApplication) context).setItems(songs);
        return songs;
    }
}
