/*
 * Hosts a crop screen that takes a source Uri and a CropImageOptions from the launching Intent,
 * loads the image into a CropImageView and returns the outcome to the caller as a CropImageResult
 * extra. When no source is given, it first asks for camera permission (request 2011) and opens a
 * picker (result 200). When reading the source needs storage permission, it asks for it (request
 * 201) and loads the image only after permission is granted. The view reports back through two
 * listeners registered in onStart and cleared in onStop. Load completion applies the initial crop
 * window and rotation, and crop completion finishes the activity with the output Uri.
 */
package com.user.lmkplayer.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.CropImageOptions;
import com.user.lmkplayer.Utils.CropImageUtils;
import com.user.lmkplayer.Utils.CropImageView;

import java.io.File;
import java.io.IOException;

// activity for image cropping
public class CropImageActivity extends AppCompatActivity
    implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    // the image cropping view
    private CropImageView cropImageView;

    // the source of the image to crop
    private Uri sourceUri;

    // the options to be used for image cropping
    private CropImageOptions cropOptions;

    /**
     * Tints one menu icon with the given color, skipping missing items or icons. The drawable is
     * mutated first so the color filter changes this icon's own state rather than state shared
     * with other drawables from the same resource. Any exception leaves the icon untinted.
     */
    private void setMenuItemTint(Menu menu, int itemId, int tintColor) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            Drawable drawable = item.getIcon();
            if (drawable != null) {
                try {
                    drawable.mutate();
                    drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                    item.setIcon(drawable);
                } catch (Exception e) {
                    // ignore, just won't apply the tint for some reason
                }
            }
        }
    }

    /**
     * The result code is RESULT_OK when error is null and 204 otherwise. The intent carries the
     * full crop state in both cases, so the caller reads the error from the extra.
     */
    protected void finishWithResult(Uri uri, Exception error, int sampleSize) {
        setResult(error == null ? RESULT_OK : 204, createResultIntent(uri, error, sampleSize));
        finish();
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        // The initial crop window and rotation are applied only here, once the image has loaded.
        // An initialRotation of -1 or less means no initial rotation. A load failure finishes the
        // activity with a null output Uri and sample size 1.
        if (error == null) {
            if (cropOptions.initialCropWindowRect != null) {
                cropImageView.setCropRect(cropOptions.initialCropWindowRect);
            }
            if (cropOptions.initialRotation > -1) {
                cropImageView.setRotatedDegrees(cropOptions.initialRotation);
            }
        } else {
            finishWithResult(null, error, 1);
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropImageViewResult result) {
        // Passes on the view's output Uri, error and sample size, so a crop that fails also
        // finishes with result code 204.
        finishWithResult(result.getUri(), result.getError(), result.getSampleSize());
    }

    protected Intent createResultIntent(Uri uri, Exception error, int sampleSize) {

        // Combines the original image Uri, the output Uri, the error and the view's current crop
        // points, rectangle and rotation into one extra.
        CropImageUtils.CropImageResult result =
            new CropImageUtils.CropImageResult(cropImageView.getImageUri(), uri, error, cropImageView.getCropPoints(),
                cropImageView.getCropRect(), cropImageView.getRotatedDegrees(), sampleSize);

        Intent intent = new Intent();
        intent.putExtra("CROP_IMAGE_EXTRA_RESULT", result);

        return intent;
    }

    protected void rotateImage(int degrees) {
        cropImageView.rotateImage(degrees);
    }

    protected void cropImage() {
        // With noOutputImage set, no bitmap is written. The activity finishes at once with
        // RESULT_OK, a null output Uri and sample size 1, so the result carries only the crop
        // geometry.
        if (cropOptions.noOutputImage) {
            finishWithResult(null, null, 1);
        } else {
            Uri outputUri = getOutputUri();
            // Cropping runs asynchronously, and its outcome arrives later in onCropImageComplete.
            cropImageView.startCropping(
                outputUri, cropOptions.outputCompressFormat, cropOptions.outputCompressQuality,
                cropOptions.outputRequestWidth, cropOptions.outputRequestHeight, cropOptions.outputRequestSizeOptions);
        }
    }

    protected Uri getOutputUri() {
        Uri outputUri = cropOptions.outputUri;
        // Uri.EMPTY means the caller gave no destination, so a temp file named with the prefix
        // cropped is made in the app cache directory. Its extension follows the compress format:
        // JPEG gives .jpg, PNG gives .png, and any other format gives .webp. If the file cannot be
        // created, the IOException is rethrown unchecked.
        if (outputUri.equals(Uri.EMPTY)) {
            try {
                String ext =
                    cropOptions.outputCompressFormat == Bitmap.CompressFormat.JPEG
                        ? ".jpg"
                        : (cropOptions.outputCompressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".webp");
                outputUri = Uri.fromFile(File.createTempFile("cropped", ext, getCacheDir()));
            } catch (IOException e) {
                throw new RuntimeException("Failed to create temp file for output image", e);
            }
        }
        return outputUri;
    }

    protected void cancelCrop() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 200 is the picker that onCreate opens, or that opens after the camera permission
        // reply.
        if (requestCode == 200) {
            if (resultCode == RESULT_CANCELED) {
                cancelCrop();
            }
            if (resultCode == RESULT_OK) {
                // The picked image becomes the new source. If it still needs storage read
                // permission, loading waits for onRequestPermissionsResult with code 201.
                sourceUri = CropImageUtils.getPickImageResultUri(this, data);

                if (CropImageUtils.isReadPermissionNeeded(this, sourceUri)) {
                    requestPermissions(
                        new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                        201);
                } else {
                    cropImageView.setImageUriAsync(sourceUri);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelCrop();
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crop_image_activity);

        // cropImageView must be bound here, before onStart registers the listeners on it.
        cropImageView = (CropImageView) findViewById(R.id.cropImage);

        Intent intent = getIntent();
        sourceUri = intent.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE");
        cropOptions = intent.getParcelableExtra("CROP_IMAGE_EXTRA_OPTIONS");

        // This runs only on a fresh start, so after recreation the image is not reloaded here.
        // With no source Uri, the picker opens, behind a camera permission request if one is
        // needed. A source that needs read permission waits on request 201, and any other source
        // loads at once.
        if (savedInstanceState == null) {
            if (sourceUri == null || sourceUri.equals(Uri.EMPTY)) {
                if (CropImageUtils.isCameraPermissionNeeded(this)) {
                    requestPermissions(
                        new String[] {Manifest.permission.CAMERA},
                        2011);
                } else {
                    CropImageUtils.startPickImageActivity(this);
                }
            } else if (CropImageUtils.isReadPermissionNeeded(this, sourceUri)) {
                requestPermissions(
                    new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                    201);
            } else {
                cropImageView.setImageUriAsync(sourceUri);
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // A null or empty activityTitle in the options falls back to the default title string
            // resource.
            String title =
                cropOptions.activityTitle != null && !cropOptions.activityTitle.isEmpty()
                    ? cropOptions.activityTitle
                    : getResources().getString(R.string.crop_image_activity_title);
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crop_image_menu, menu);

        // With rotation disabled, both rotate items are removed. Otherwise the left-rotate item is
        // made visible only when allowCounterRotation is set.
        if (!cropOptions.allowRotation) {
            menu.removeItem(R.id.crop_image_menu_rotate_left);
            menu.removeItem(R.id.crop_image_menu_rotate_right);
        } else if (cropOptions.allowCounterRotation) {
            menu.findItem(R.id.crop_image_menu_rotate_left).setVisible(true);
        }

        if (!cropOptions.allowFlipping) {
            menu.removeItem(R.id.crop_image_menu_flip);
        }

        Drawable cropIcon = null;
        try {
            cropIcon = ContextCompat.getDrawable(this, R.drawable.crop_image_menu_crop);
            if (cropIcon != null) {
                menu.findItem(R.id.crop_image_menu_crop).setIcon(cropIcon);
            }
        } catch (Exception e) {
            // ignore
        }

        // A color of 0 means no tint. The crop item is tinted only if its icon was set just above.
        if (cropOptions.activityMenuIconColor != 0) {
            setMenuItemTint(menu, R.id.crop_image_menu_rotate_left, cropOptions.activityMenuIconColor);
            setMenuItemTint(menu, R.id.crop_image_menu_rotate_right, cropOptions.activityMenuIconColor);
            setMenuItemTint(menu, R.id.crop_image_menu_flip, cropOptions.activityMenuIconColor);
            if (cropIcon != null) {
                setMenuItemTint(menu, R.id.crop_image_menu_crop, cropOptions.activityMenuIconColor);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.crop_image_menu_crop) {
            cropImage();
        } else if (item.getItemId() == R.id.crop_image_menu_rotate_left) {
            // Left rotation passes the negated step, so a rotationDegrees of 90 turns the image by
            // -90.
            rotateImage(-cropOptions.rotationDegrees);
        } else if (item.getItemId() == R.id.crop_image_menu_rotate_right) {
            rotateImage(cropOptions.rotationDegrees);
        } else if (item.getItemId() == R.id.crop_image_menu_flip_horizontally) {
            cropImageView.flipHorizontally();
        } else if (item.getItemId() == R.id.crop_image_menu_flip_vertically) {
            cropImageView.flipVertically();
        } else if (item.getItemId() == android.R.id.home) {
            // The up button cancels in the same way as the back button.
            cancelCrop();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request 201, the source loads only if the first requested permission was granted;
        // otherwise a message is shown and the crop is cancelled. For request 2011, the picker
        // opens whatever the reply was.
        if (requestCode == 201) {
            if (sourceUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cropImageView.setImageUriAsync(sourceUri);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
                cancelCrop();
            }
        }
        if (requestCode == 2011) {
            CropImageUtils.startPickImageActivity(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are set here and cleared in onStop, so callbacks from the view reach this
        // activity only between onStart and onStop.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        cropImageView.setOnSetImageUriCompleteListener(null);
        cropImageView.setOnCropImageCompleteListener(null);
    }
}
