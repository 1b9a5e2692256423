/*
 * Lists the names of entries inside one directory, showing an icon beside every name that is not a
 * regular file. getView reuses rows through a holder kept in each row's tag.
 */
package com.user.lmkplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.user.lmkplayer.R;

import java.io.File;
import java.util.List;

public class DirectoryAdapter extends ArrayAdapter<String>{

    Context context;
    private List<String> entries;
    /**
     * Parent directory against which each entry name is resolved; the names are relative to it.
     */
    private File directory;

	public DirectoryAdapter(File currentDir, Activity context, int textViewResourceId,
                            List<String> entries) {
		super(context, textViewResourceId, entries);
		this.context = context;
        this.directory = currentDir;
        this.entries = entries;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DirectoryViewHolder holder;

		// A new row is inflated only when there is no view to recycle, and its holder is stored as
		// the tag so later reuse skips findViewById.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			convertView = layoutInflater.inflate(R.layout.item_directory, null);

			holder = new DirectoryViewHolder();

			holder.layout =(LinearLayout)convertView.findViewById(R.id.dirLayout);
			holder.nameText = (TextView) convertView.findViewById(R.id.dirName);
			holder.icon = (ImageView) convertView.findViewById(R.id.dirImage);

			convertView.setTag(holder);
		}
		else {
			holder = (DirectoryViewHolder) convertView.getTag();
		}
        // The name is resolved on every bind, so the icon reflects the file system at draw time.
        File entryFile = new File(this.directory, entries.get(position));

        // isFile is false for directories and also for names that no longer exist, so a deleted
        // entry still shows the icon.
        if (!entryFile.isFile())
            holder.icon.setVisibility(View.VISIBLE);
        else
            holder.icon.setVisibility(View.GONE);

        holder.nameText.setText(entries.get(position));
		return convertView;
	}

	private class DirectoryViewHolder {
        LinearLayout layout;
		TextView nameText;
		ImageView  icon;
	}
}
