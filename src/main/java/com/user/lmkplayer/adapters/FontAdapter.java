/*
 * Lists font names, each row drawn in its own typeface loaded from the app's assets, and reports a
 * tapped row's index to the listener. fonts gives the text and the row count, while fontNames
 * gives the asset file name at the same index. No selection state is kept, so no row is marked
 * after a tap.
 */
package com.user.lmkplayer.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.user.lmkplayer.R;
import com.user.lmkplayer.callback.OnPositionChangedListener;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    Context context;
    private List<String> fonts;
    private OnPositionChangedListener listener;
    /**
     * Parallel to fonts: entry i plus ".ttf" names the asset for row i, so it needs at least
     * fonts.size() entries or binding throws.
     */
    private String[] fontNames;

    public FontAdapter(Context context, List<String> fonts, String[] fontNames) {
        this.context = context;
        this.fonts = fonts;
        this.fontNames = fontNames;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final FontViewHolder holder, final int position) {
        bindFont(holder, position);
    }

    public void bindFont(final FontViewHolder holder, final int position) {
        holder.fontView.setText(fonts.get(position));
        // The typeface is loaded from assets on every bind and not cached; a missing asset file
        // makes createFromAsset throw. Example: an entry "abc" loads the asset "abc.ttf".
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontNames[position] + ".ttf");
        holder.fontView.setTypeface(typeface);

        holder.fontView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap reports its index; nothing here changes or refreshes the rows.
                if (listener != null) listener.onPositionChanged(position);
            }
        });
    }

    public void setSelectionListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    public FontViewHolder createHolder(ViewGroup parent, int viewType) {
        View fv = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fonts_simple_row, parent, false);
        return new FontViewHolder(fv);
    }

    //View Holder Class
    class FontViewHolder extends RecyclerView.ViewHolder {

        public TextView fontView;

        FontViewHolder(View itemView) {
            super(itemView);
            fontView = (TextView) itemView.findViewById(R.id.rowTextView);
        }
    }

}
