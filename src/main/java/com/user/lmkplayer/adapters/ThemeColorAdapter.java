/*
 * Offers the theme colours as tinted swatches with one chosen, starting from the index saved in
 * shared preferences. Each row's background is a gradient of the saved theme colour, or of black
 * in night mode, set when the row view is created. A tap marks the new index, passes it to the
 * listener and redraws every row. The choice is not written to preferences in this class.
 */
package com.user.lmkplayer.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.user.lmkplayer.R;
import com.user.lmkplayer.Utils.MediaUtils;
import com.user.lmkplayer.callback.OnPositionChangedListener;

public class ThemeColorAdapter extends RecyclerView.Adapter<ThemeColorAdapter.ThemeColorViewHolder> {

    Context context;
    private int[] colors;
    private OnPositionChangedListener listener;
    private boolean[] selected;

    public ThemeColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
        this.selected = new boolean[colors.length];
        // With nothing saved, the last colour is chosen: with 8 colours that is index 7. A saved
        // index at or beyond colors.length throws on the next line. It is marked once, so a tap
        // on another swatch is not undone when a row view is created later.
        int savedIndex = context.getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE)
                .getInt(context.getString(R.string.app_color_code), colors.length - 1);
        selected[savedIndex] = true;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public ThemeColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final ThemeColorViewHolder holder, final int position) {
        bindColor(holder, position);
    }

    public void bindColor(final ThemeColorViewHolder holder, final int position) {
        // MULTIPLY tints the row image by the colour while keeping its shading.
        holder.colorView.getDrawable().setColorFilter(colors[position], PorterDuff.Mode.MULTIPLY);

        //Checking selected position with selected array item currently selected
        if (selected[position]) {
            holder.colorView.setSelected(true);
        } else {
            holder.colorView.setSelected(false);
        }


        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the chosen swatch keeps it; a tap on another replaces the array.
                // Example: with saved index 7, a tap on index 2 leaves only selected[2] true after
                // the refresh.
                if (!selected[position]) {
                    selected = new boolean[colors.length];
                    selected[position] = true;
                }

                // The listener fires on every tap, including a repeat tap on the chosen swatch.
                if (listener != null) listener.onPositionChanged(position);


                notifyDataSetChanged();
            }
        });
    }

    public void setSelectionListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The background is read only when a row is created, so rows that already exist keep the old
     * one until they are recreated.
     */
    public ThemeColorViewHolder createHolder(ViewGroup parent, int viewType) {
        View cv = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.color_sample_row, parent, false);
        //Displaying background image for color picker dialog row

        if (!context.getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE)
                .getBoolean(context.getString(R.string.is_night_mode), false)) {

            cv.setBackground(MediaUtils.createGradientDrawable(context.
                    getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE)
                    .getInt(context.getString(R.string.app_theme),
                            context.getResources().getColor(R.color.app_black))));
        } else {
            // In night mode the saved theme colour is ignored and black is always used.
            cv.setBackground(MediaUtils.createGradientDrawable(context.getResources().getColor(R.color.app_black)));
        }
        return new ThemeColorViewHolder(cv);
    }

    //View Holder Class
    class ThemeColorViewHolder extends RecyclerView.ViewHolder {

        ImageView colorView;
        RelativeLayout rowLayout;

        ThemeColorViewHolder(View itemView) {
            super(itemView);
            colorView = (ImageView) itemView.findViewById(R.id.colorView);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.recyclerLayout);
        }
    }
}
