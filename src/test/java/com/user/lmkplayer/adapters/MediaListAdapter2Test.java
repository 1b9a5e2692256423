package com.user.lmkplayer.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.user.lmkplayer.Activities.MultHomePageActivity;
import com.user.lmkplayer.MediaStoreFixture;
import com.user.lmkplayer.R;
import com.user.lmkplayer.fragments.HomePages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

/** The home screen's video cards: sharing the selection. */
@RunWith(RobolectricTestRunner.class)
public class MediaListAdapter2Test {

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void shareSendsTheSelectedVideoOnceStorageIsGranted() {
        HomePages.prepare();
        MediaStoreFixture.addVideo("Movies/alpha.mp4", "Alpha", 65000);
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        MultHomePageActivity home = HomePages.open().get();
        View page = HomePages.page(home, 0);
        HomePages.row(page, 0).performLongClick();

        String read = Manifest.permission.READ_EXTERNAL_STORAGE;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(read);
        page.findViewById(R.id.shareLayout).performClick();
        MediaStoreFixture.grantStorage();
        home.onRequestPermissionsResult(1337, new String[]{read}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Uri.fromFile(MediaStoreFixture.external("Movies/alpha.mp4"))),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}
