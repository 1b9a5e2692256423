package com.user.lmkplayer.Utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.user.lmkplayer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A wrapper to handle Android 6.0 runtime permissions
 */
public class PermissionHelper {

    /**
     * A callback for permission requests
     */
    public interface PermissionCallback {

        /**
         * Called if the permission is granted
         */
        void onGranted();

        /**
         * Called if the permission is denied
         */
        void onDenied();
    }


    /**
     * Handles the build of a PermissionHelper object
     */
    public static class Builder {
        /**
         * These fields are static, so all builders share them, and the latest create() call wins.
         * The static result and rationale methods read this state later.
         */
        private static String deniedPermissions[];
        private static String permissions[];
        private static Activity activity;
        private PermissionCallback callback;
        private int requestCode;

        private Builder() {
        }

        /**
         * Initiates the build of a PermissionHelper object
         *
         * @param activity    The Activity
         * @param permissions An array of permissions string
         * @param callback    A callback
         * @return A Builder
         */
        public static Builder create(Activity activity, String permissions[], PermissionCallback callback) {
            Builder builder = new Builder();
            Builder.activity = activity;
            // This assigns the static field through the instance.
            builder.permissions = permissions;
            builder.callback = callback;
            return builder;
        }


        /**
         * Builds the PermissionHelper object
         *
         * @return A PermissionHelper object
         */
        public PermissionHelper build() {
            return new PermissionHelper(this);
        }
    }

    /**
     * Static, so each newly built helper replaces the callback used by
     * onRequestPermissionsResult().
     */
    private static PermissionCallback callback;
    private static int requestCode;


    /**
     * build() does all the work. On M and later, only the permissions still denied are requested,
     * with code 1337. If none are denied, or on older versions, onGranted() runs synchronously
     * inside build().
     */
    private PermissionHelper(Builder builder) {
        callback = builder.callback;
        requestCode = builder.requestCode;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Builder.deniedPermissions = findDeniedPermissions(Builder.permissions, Builder.activity);

            if (Builder.deniedPermissions.length > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Builder.activity.requestPermissions(Builder.deniedPermissions, 1337);
                }
            } else {
                if (callback != null) callback.onGranted();
            }
        } else {
            if (callback != null) callback.onGranted();
        }
    }


    /**
     * Maps each denied permission to the group names in Constants. A permission that is in no
     * group adds nothing. Every match adds its group, so two denied storage permissions give
     * "Storage,Storage".
     */
    private static String describePermissions(String permissions[]) {
        // Build map
        Map<String,List<String>> map = new LinkedHashMap<>();
        map.put("Calendar", Arrays.asList(Constants.calendarPermissions));
        map.put("Camera", Arrays.asList(Constants.cameraPermissions));
        map.put("Contacts", Arrays.asList(Constants.contactsPermissions));
        map.put("Location", Arrays.asList(Constants.locationPermissions));
        map.put("Microphone", Arrays.asList(Constants.microphonePermissions));
        map.put("Phone", Arrays.asList(Constants.phonePermissions));
        map.put("Sensors", Arrays.asList(Constants.sensorsPermissions));
        map.put("SMS", Arrays.asList(Constants.smsPermissions));
        map.put("Storage", Arrays.asList(Constants.storagePermissions));

        // Describe all denied permission
        List<String> deniedKeys = new ArrayList<>();

        for (String permission : permissions) {

            for (int i = 0; i < map.size(); i++) {
                // Index i lines up with keySet() order only because a LinkedHashMap keeps
                // insertion order for both values and keys.
                List<String>[] list = (List<String>[]) map.values().toArray(new List[map.values().size()]);
                List<String> l = list[i];

                for (int j = 0; j < l.size(); j++) {
                    if (permission.equals(l.get(j))) {
                        deniedKeys.add((String) map.keySet().toArray()[i]);
                    }
                }
            }

        }

        // Convert list to string
        String groupNames = null;
        if (deniedKeys.size() > 0) {
            groupNames = TextUtils.join(",", deniedKeys);
        }

        // Append "is" or "are" to group names
        if (deniedKeys.size() == 1) {
            groupNames += " " + Builder.activity.getString(R.string.isFailed);
        } else {
            groupNames += " " + Builder.activity.getString(R.string.areFailed);
        }

        return groupNames;
    }


    /**
     * Recomputes the denied set before describing it. OK re-requests with code 1337, so another
     * denial opens this dialog again. Cancel calls onDenied() and finishes the activity only when
     * a callback is set.
     */
    private static void showRationaleDialog(final Activity activity) {
        Builder.deniedPermissions = findDeniedPermissions(Builder.permissions, Builder.activity);
        String message = describePermissions(Builder.deniedPermissions);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(R.string.AndroidPermission_storageLimited_title3);
        builder.setMessage(message);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermissions(Builder.deniedPermissions, 1337);
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onDenied();
                    activity.finish();
                }
            }
        });

        builder.show();
    }


    /**
     * Checks the results of the permission request and calls the callback
     *
     * @param activity     The activity
     * @param requestCode  The request code
     * @param grantResults The grant result
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        // Only code 1337 is handled. An empty grantResults array does nothing.
        switch (requestCode) {

            case 1337:
                List<Integer> deniedPermissions = new ArrayList<>();
                // onGranted() fires once, and only when every requested permission was granted;
                // any denial shows the rationale dialog instead.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(grantResult);
                    }
                }

                if (deniedPermissions.size() > 0) {
                    showRationaleDialog(activity);
                } else if (grantResults.length > 0) {
                    if (callback != null) callback.onGranted();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Returns the permissions that are not yet granted
     *
     * @param permissions An array of permissions string
     * @param activity    The activity
     * @return An array of permission string
     */
    private static String[] findDeniedPermissions(String[] permissions, Activity activity) {
        // Before M the check is skipped, so the result is an empty array.
        List<String> deniedPermissions = new ArrayList<>();

        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        }

        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }
}
