/*
 * Shows a grid of image thumbnails for a list of file paths and lets the user mark several of
 * them. Each getView call builds a fresh row and uses a bitmap from the shared LruCache if
 * present. Otherwise it starts a ThumbnailTask that decodes a downsampled copy off the main
 * thread, caches it, and sets it on the ImageView if that view still exists. Selection lives in
 * checkedFlags, one flag per path, together with selectionActive. A long press turns selection on,
 * after which taps toggle flags and report each change to the OnItemCheckedListener; while
 * selection is off, a tap reports the index to the item click listener.
 */
package com.user.lmkplayer.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.user.lmkplayer.R;
import com.user.lmkplayer.callback.OnIndexSelectedListener;
import com.user.lmkplayer.callback.OnItemCheckedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Supplied by the caller and keyed by file path, so the same path always maps to the same
     * cached thumbnail.
     */
    private LruCache<String, Bitmap> bitmapCache;
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * Created with one slot per path, both here and in resetSelection; getView and the click
     * handler index it directly by row position, so it has to cover every row.
     */
    private boolean[] checkedFlags;
    private OnItemCheckedListener checkListener;
    private boolean selectionActive = false;
    /**
     * Passed as the second argument of onCheckedChanged: true when the tapped item has just been
     * unchecked, false when it has just been checked.
     */
    private boolean checkHidden = false;
    private OnIndexSelectedListener itemClickListener;

    public GalleryAdapter(Context context, LruCache<String, Bitmap> bitmapCache, ArrayList<String> paths, OnItemCheckedListener checkListener) {
        this.bitmapCache = bitmapCache;
        this.paths = paths;
        this.context = context;
        this.checkListener = checkListener;
        this.checkedFlags = new boolean[paths.size()];
    }

    /**
     * Calculate an inSampleSize for use in a {@link BitmapFactory.Options} object when decoding
     * bitmaps using the decode* methods from {@link BitmapFactory}. The value is the rounded ratio
     * of the smaller image dimension to the matching requested dimension.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 1000x800 image with a 200x200 request takes the width > height branch and
        // gives round(800/200) = 4. A 300x500 image gives round(300/200) = round(1.5) = 2. An
        // image no larger than the request in either dimension keeps 1.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                // Width will be smaller
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }


    /**
     * Check the cache to see if a bitmap is stored there
     */
    private Bitmap getCachedBitmap(String path) {
        return bitmapCache.get(path);
    }


    /**
     * Decodes a sampled version of the bitmap at the given file path
     * for the required height and width
     */
    private Bitmap decodeSampledBitmap(String path,
                                       int reqWidth, int reqHeight) {

        // Decode dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize, decode the bitmap and return it
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        // Must be switched back, or the second decodeFile would again read bounds only and return
        // no bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }


    /**
     * Cache a bitmap
     */
    private void cacheBitmap(String path, Bitmap bitmap) {
        if (path != null && bitmap != null) {
            // An entry that is already present is kept, so when two tasks decode the same path,
            // the first bitmap stays in the cache.
            if (getCachedBitmap(path) == null) {
                bitmapCache.put(path, bitmap);
            }
        }
    }


    public void resetSelection() {
        // Only the state changes here; rows already on screen keep their checkbox and dimming
        // until getView builds them again.
        checkedFlags = new boolean[paths.size()];
        selectionActive = false;
    }

    public void setItemClickListener(OnIndexSelectedListener listener) {
        this.itemClickListener=listener;
    }

    /**
     * A reference to the ImageView variable is kept so we can set its image.
     */
    private class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Held weakly so that a task outliving its row does not keep the view in memory.
         */
        private final WeakReference<ImageView> imageViewRef;

        ThumbnailTask(ImageView imageView) {

            this.imageViewRef = new WeakReference<>(imageView);
        }


        @Override
        protected Bitmap doInBackground(String... params) {

            // Decoded for roughly 200x200 pixels; a file that cannot be decoded yields null, which
            // cacheBitmap skips.
            Bitmap bitmap = decodeSampledBitmap(params[0], 200, 200);
            cacheBitmap(params[0], bitmap);
            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result leaves whatever the view currently shows.
            if (bitmap != null) {
                final ImageView imageView = imageViewRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }


    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are addressed only by position: getItem gives null and getItemId gives 0 for every
        // index.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so each row gets its own holder and its own
        // listeners.
        View gridView = inflater.inflate(R.layout.grid_view, null);
        final GalleryViewHolder holder = new GalleryViewHolder(gridView);
        holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        String path = paths.get(position);
        Bitmap cachedBitmap = getCachedBitmap(path);
        if (cachedBitmap == null) {
            new ThumbnailTask(holder.thumbnail)
                    .execute(path);
        }
        // On a cache miss this sets a null bitmap, leaving the thumbnail empty until the task
        // delivers its result.
        holder.thumbnail.setImageBitmap(cachedBitmap);

        // The checkbox id carries the row position so the click handler can find which flag to
        // toggle.
        holder.checkBox.setId(position);
        // Outside selection mode the row starts undimmed with its box hidden; the stored flag is
        // applied afterwards.
        if (!selectionActive) {
            holder.thumbnail.setAlpha((float) 1);
            checkHidden = true;
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionActive) {
                    int checkedIndex = holder.checkBox.getId();
                    if (checkedFlags[checkedIndex]) {
                        holder.thumbnail.setAlpha((float) 1);
                        checkHidden = true;
                        holder.checkBox.setChecked(false);
                        holder.checkBox.setVisibility(View.GONE);
                        checkedFlags[checkedIndex] = false;
                        checkListener.onCheckedChanged(holder.checkBox, checkHidden, position);

                    } else {
                        holder.thumbnail.setAlpha((float) 0.5);
                        checkHidden = false;
                        holder.checkBox.setChecked(true);
                        holder.checkBox.setVisibility(View.VISIBLE);
                        checkedFlags[checkedIndex] = true;
                        checkListener.onCheckedChanged(holder.checkBox, checkHidden, position);
                    }
                    // After each toggle, selection stays on only while at least one flag is set.
                    // For example, unchecking the last marked item turns it off, so the next tap
                    // opens an item instead of marking it. An empty flag array skips the loop and
                    // leaves selectionActive unchanged.
                    for (int i = 0; i < checkedFlags.length; i++) {
                        if (checkedFlags[i]) {
                            selectionActive = true;
                            break;
                        } else {
                            selectionActive = false;
                        }
                    }
                } else {
                       if (itemClickListener!=null)
                           itemClickListener.onSelected(position);
                }
            }
        });

        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unhandled, so the framework still delivers
                // a click when the finger lifts. The click handler, now seeing selectionActive,
                // then toggles this item.
                selectionActive = true;

                return false;
            }
        });

        // Keeps the box's visibility and the thumbnail's dimming in step with the checked state
        // whenever it changes, including the setChecked call below.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.thumbnail.setAlpha((float) 0.5);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                    holder.thumbnail.setAlpha((float) 1);
                }
            }
        });

        // Restores the row's stored flag; for a checked row this fires the listener above, which
        // shows the box and dims the image even when the row was built outside selection mode.
        holder.checkBox.setChecked(checkedFlags[position]);

        return gridView;
    }

    /**
     * Only groups the row's views; it is created directly from getView rather than by a
     * RecyclerView.
     */
    private static class GalleryViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        AppCompatCheckBox checkBox;
        ImageView checkMark;

        GalleryViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.imageView);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.check_gallery_image);
            checkMark = (ImageView) itemView.findViewById(R.id.check_image);
        }

    }
}
