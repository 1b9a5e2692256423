/*
 * Binds each entry of an int colour array to one swatch row and keeps which swatch is chosen in a
 * boolean array of the same length. Binding tints the row's image and sets its selected state from
 * that array. A tap marks only the tapped index, informs the listener and redraws every row so the
 * old mark clears. Nothing is chosen until the first tap.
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
import com.user.lmkplayer.callback.OnPositionChangedListener;

/**
 * Row of colour swatches with a single selection. The tapped index goes to the listener.
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder> {

    Context context;
    private int[] colors;
    private OnPositionChangedListener listener;
    /**
     * One flag per colour, indexed like colors; at most one is true, and all are false until a
     * tap.
     */
    private boolean[] selected;

    public ColorPickerAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
        this.selected = new boolean[colors.length];


    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder holder, final int position) {
        bindColor(holder, position);
    }

    public void bindColor(final ColorViewHolder holder, final int position) {
        // MULTIPLY tints the drawable by the colour, so the row image's own shading still shows
        // through the swatch.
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
                // A tap on the chosen swatch keeps it chosen; a tap on another replaces the whole
                // array so the earlier flag drops. Example: with index 1 chosen, a tap on index 3
                // leaves only selected[3] true.
                if (!selected[position]) {
                    selected = new boolean[colors.length];
                    selected[position] = true;
                }

                // The listener fires on every tap, even when the tap repeats the current choice.
                if (listener != null) listener.onPositionChanged(position);

                // A full refresh is needed because the previously chosen row must also be rebound
                // to lose its selected state.
                notifyDataSetChanged();
            }
        });

    }

    public void setSelectionListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The row is inflated without attaching it to the parent, since RecyclerView attaches each row
     * itself.
     */
    public ColorViewHolder createHolder(ViewGroup parent, int viewType) {
        View cv = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.color_sample_row, parent, false);
        return new ColorViewHolder(cv);
    }

    //View Holder Class
    class ColorViewHolder extends RecyclerView.ViewHolder {

        ImageView colorView;
        RelativeLayout rowLayout;

        ColorViewHolder(View itemView) {
            super(itemView);
            colorView = (ImageView) itemView.findViewById(R.id.colorView);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.recyclerLayout);
        }
    }
}
