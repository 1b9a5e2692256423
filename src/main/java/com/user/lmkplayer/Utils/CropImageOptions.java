/*
 * Holds the crop screen's settings as public fields, with their defaults set where they are
 * declared, and carries them across the intent as a Parcelable. writeToParcel and the Parcel
 * constructor must touch the fields in the same order and with the same types, because a Parcel
 * holds values without names: swapping two writes would shift every later read. Enums travel as
 * ordinals, except the compress format, which travels by name.
 */
package com.user.lmkplayer.Utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options of the crop screen, handed to CropImageActivity (and read by its CropImageView) as the
 * intent extra "CROP_IMAGE_EXTRA_OPTIONS".
 */
public class CropImageOptions implements Parcelable {

    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    // Crop window in original-image pixels to start with; null = the default window
    public Rect initialCropWindowRect;
    // Rotation to apply after loading; -1 keeps the loaded rotation
    public int initialRotation = -1;
    public boolean noOutputImage;
    public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Bitmap.compress takes a quality of 0..100; 90 is the default here.
     */
    public int outputCompressQuality = 90;
    public int outputRequestWidth;
    public int outputRequestHeight;
    public CropImageView.RequestSizeOptions outputRequestSizeOptions = CropImageView.RequestSizeOptions.NONE;
    // Uri.EMPTY = a temporary file in the cache folder
    public Uri outputUri = Uri.EMPTY;
    public String activityTitle = "";
    public boolean allowRotation = true;
    public boolean allowCounterRotation;
    public boolean allowFlipping = true;
    public int activityMenuIconColor;
    public int rotationDegrees = 90;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        // values()[ordinal] rebuilds the enum, so writer and reader need the same constant order;
        // an unknown ordinal throws ArrayIndexOutOfBoundsException.
        guidelines = CropImageView.Guidelines.values()[in.readInt()];
        // A null window is written as null and read back as null.
        initialCropWindowRect = in.readParcelable(Rect.class.getClassLoader());
        initialRotation = in.readInt();
        // Each boolean is one byte, 1 or 0; any non-zero byte reads as true.
        noOutputImage = in.readByte() != 0;
        // valueOf maps the written name, for example "JPEG", back to the constant.
        outputCompressFormat = Bitmap.CompressFormat.valueOf(in.readString());
        outputCompressQuality = in.readInt();
        outputRequestWidth = in.readInt();
        outputRequestHeight = in.readInt();
        outputRequestSizeOptions = CropImageView.RequestSizeOptions.values()[in.readInt()];
        outputUri = in.readParcelable(Uri.class.getClassLoader());
        activityTitle = in.readString();
        allowRotation = in.readByte() != 0;
        allowCounterRotation = in.readByte() != 0;
        allowFlipping = in.readByte() != 0;
        activityMenuIconColor = in.readInt();
        rotationDegrees = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeInt(guidelines.ordinal());
        dest.writeParcelable(initialCropWindowRect, flags);
        dest.writeInt(initialRotation);
        dest.writeByte((byte) (noOutputImage ? 1 : 0));
        dest.writeString(outputCompressFormat.name());
        dest.writeInt(outputCompressQuality);
        dest.writeInt(outputRequestWidth);
        dest.writeInt(outputRequestHeight);
        dest.writeInt(outputRequestSizeOptions.ordinal());
        dest.writeParcelable(outputUri, flags);
        dest.writeString(activityTitle);
        dest.writeByte((byte) (allowRotation ? 1 : 0));
        dest.writeByte((byte) (allowCounterRotation ? 1 : 0));
        dest.writeByte((byte) (allowFlipping ? 1 : 0));
        dest.writeInt(activityMenuIconColor);
        dest.writeInt(rotationDegrees);
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild the options from a Parcel.
     */
    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
}
