package com.user.lmkplayer.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A storage denial is explained by naming the permission group; Cancel closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private final boolean[] calls = new boolean[2];

    private PermissionHelper.PermissionCallback callback() {
        return new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                calls[0] = true;
            }

            @Override
            public void onDenied() {
                calls[1] = true;
            }
        };
    }

    @Test
    public void aDenialNamesStorageAndCancelClosesTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper.Builder.create(activity, Constants.storagePermissions, callback()).build();

        assertFalse(calls[0]);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);

        PermissionHelper.onRequestPermissionsResult(activity, 1337,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("Storage"));

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls[1]);
        assertTrue(activity.isFinishing());
    }
}
