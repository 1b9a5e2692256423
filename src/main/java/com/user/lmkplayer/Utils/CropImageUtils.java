package com.user.lmkplayer.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.user.lmkplayer.Activities.CropImageActivity;
import com.user.lmkplayer.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the crop screen and reads its result; also picks the source image for it (gallery or
 * camera) and tells which runtime permissions that needs.
 */
public class CropImageUtils {

    // Codes and extras that CropImageActivity and its callers use
    static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
    static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImageUtils() {
    }

    /**
     * Starts building a crop request for the given image; null lets the user pick one.
     */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The result that CropImageActivity returned, or null when the intent carries none (a cancel).
     */
    public static CropImageResult getActivityResult(Intent data) {
        return data != null ? (CropImageResult) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT) : null;
    }

    /**
     * The picked image: the gallery's Uri, or the camera's output file when the result came from
     * a camera app (no data, or ACTION_IMAGE_CAPTURE).
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        boolean isCamera = true;
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? getCaptureImageOutputUri(context) : data.getData();
    }

    /**
     * Opens a chooser of gallery apps and camera apps under request code 200.
     */
    public static void startPickImageActivity(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        List<Intent> intents = new ArrayList<>();

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri outputFileUri = getCaptureImageOutputUri(activity);
        for (ResolveInfo res : packageManager.queryIntentActivities(captureIntent, 0)) {
            Intent intent = new Intent(captureIntent);
            intent.setClassName(res.activityInfo.packageName, res.activityInfo.name);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            intents.add(intent);
        }

        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");

        Intent chooser = Intent.createChooser(galleryIntent,
                activity.getString(R.string.pick_image_intent_chooser_title));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
        activity.startActivityForResult(chooser, PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    /**
     * True on Android 6+ when storage reading is not granted and the Uri can't be opened without it.
     */
    public static boolean isReadPermissionNeeded(Context context, Uri uri) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !canOpen(context, uri);
    }

    /**
     * True on Android 6+ when the app declares the camera permission (so camera apps may be
     * started only with it) and it is not granted yet.
     */
    public static boolean isCameraPermissionNeeded(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && declaresPermission(context, Manifest.permission.CAMERA)
                && context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
    }

    private static boolean declaresPermission(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    if (p.equalsIgnoreCase(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not found: nothing declared
        }
        return false;
    }

    private static boolean canOpen(Context context, Uri uri) {
        try {
            InputStream stream = CropImageView.openInput(context, uri);
            stream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Where a camera app writes the photo it takes for the picker
    private static Uri getCaptureImageOutputUri(Context context) {
        return Uri.fromFile(new File(context.getExternalCacheDir(), "pickImageResult.jpeg"));
    }

    /**
     * Builds the crop request: source Uri and options.
     */
    public static class ActivityBuilder {

        private final Uri source;
        private final CropImageOptions options = new CropImageOptions();

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.guidelines = guidelines;
            return this;
        }

        /**
         * Starts CropImageActivity for a result under request code 203.
         */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
            intent.putExtra(CROP_IMAGE_EXTRA_OPTIONS, options);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * What the crop screen returns to its caller: the cropped image's Uri. The crop window and
     * source that the screen also hands over are not kept: no caller reads them.
     */
    public static class CropImageResult implements Parcelable {

        private final Uri uri;

        public CropImageResult(Uri originalUri, Uri uri, Exception error, float[] cropPoints,
                               Rect cropRect, int rotation, int sampleSize) {
            this.uri = uri;
        }

        protected CropImageResult(Parcel in) {
            uri = in.readParcelable(Uri.class.getClassLoader());
        }

        /**
         * The cropped image's Uri.
         */
        public Uri getUri() {
            return uri;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CropImageResult> CREATOR = new Creator<CropImageResult>() {
            @Override
            public CropImageResult createFromParcel(Parcel in) {
                return new CropImageResult(in);
            }

            @Override
            public CropImageResult[] newArray(int size) {
                return new CropImageResult[size];
            }
        };
    }
}
