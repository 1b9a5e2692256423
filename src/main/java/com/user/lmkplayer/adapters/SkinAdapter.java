/*
 * Shows the skin images listed in the skin_img array resource as buttons, with a label on the last
 * one only, and keeps one chosen skin. The chosen index starts from the value saved in shared
 * preferences, or the last skin when none is saved. A tap marks the new index, reports it, saves
 * it and redraws every row.
 */
package com.user.lmkplayer.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.user.lmkplayer.R;
import com.user.lmkplayer.callback.OnPositionChangedListener;

public class SkinAdapter extends RecyclerView.Adapter<SkinAdapter.SkinViewHolder> {

    Context context;
    /**
     * Holds the resource ids from skin_img; its length is both the row count and the size of
     * selected.
     */
    private TypedArray skins;
    private OnPositionChangedListener listener;
    private boolean[] selected;

    public SkinAdapter(Context context) {
        this.skins = context.getResources().obtainTypedArray(R.array.skin_img);
        this.context = context;
        this.selected = new boolean[skins.length()];
    }

    @Override
    public int getItemCount() {
        return skins.length();
    }

    @Override
    public SkinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final SkinViewHolder holder, final int position) {
        bindSkin(holder, position);
    }

    public void bindSkin(final SkinViewHolder holder, final int position) {
        // getResourceId returns 0 when an entry is not a resource, and a background resource of 0
        // removes the background.
        holder.skinButton.setBackgroundResource(skins.getResourceId(position, 0));
        // Only the last row, which is also the default skin when none is saved, shows its label.
        holder.skinLabel.setVisibility(position == skins.length() - 1 ? View.VISIBLE : View.GONE);


        //Checking selected position with selected array item currently selected
        if (selected[position]) {
            holder.skinButton.setSelected(true);
        } else {
            holder.skinButton.setSelected(false);
        }


        holder.skinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A repeat tap keeps the chosen skin; a tap elsewhere replaces the array so only
                // the new index is true.
                if (!selected[position]) {
                    selected = new boolean[skins.length()];
                    selected[position] = true;
                }

                if (listener != null) listener.onPositionChanged(position);

                //Saving app skin code in SharedPrefrance
                context.getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE).edit()
                        .putInt(context.getString(R.string.app_skin_code), position).commit();

                notifyDataSetChanged();
            }
        });

    }

    public void setSelectionListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    public SkinViewHolder createHolder(ViewGroup parent, int viewType) {
        View cv = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_skin_row, parent, false);
        // This runs for every holder created and re-marks the saved index; because each tap saves
        // its index first, it marks the skin already chosen. A saved index outside 0 to length-1
        // throws on the next line.
        int savedIndex = context.getSharedPreferences("LA_PLAYER_PREF", Context.MODE_PRIVATE)
                .getInt(context.getString(R.string.app_skin_code), skins.length() - 1);

        selected[savedIndex] = true;
        return new SkinViewHolder(cv);
    }

    //View Holder Class
    class SkinViewHolder extends RecyclerView.ViewHolder {

        ImageButton skinButton;
        LinearLayout skinLayout;
        TextView skinLabel;

        SkinViewHolder(View itemView) {
            super(itemView);
            skinButton = (ImageButton) itemView.findViewById(R.id.colorView);
            skinLayout = (LinearLayout) itemView.findViewById(R.id.recyclerLayout);
            skinLabel = (TextView) itemView.findViewById(R.id.skinLabel);
        }
    }
}
