/*
 * Lets the user walk directories and pick a file. loadDirectory fills currentDir and fileNames,
 * createDialog shows those names in a list, and a tap either reloads a subdirectory and opens a
 * fresh dialog or hands the chosen file to each registered listener and closes. The constructor
 * already lists the start folder, so callers add listeners and then call showDialog. Listeners run
 * in the order they were added, and the dialog callbacks read currentDir and fileNames as set by
 * the latest loadDirectory.
 */
package com.user.lmkplayer.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.user.lmkplayer.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simple dialog for browsing the file system and picking a file, optionally
 * filtered by file extension.
 */
public class FileChooserDialog {

    public interface FileSelectionListener {

        void onFileSelected(File file);
    }

    private final Activity activity;
    private ImageButton backButton;
    private boolean directoriesOnly;
    private CallbackList<FileSelectionListener> listeners = new CallbackList<>();
    private File currentDir;
    private String[] fileNames;
    /**
     * Stored lowercased, or null to accept every readable entry; it is matched as a plain suffix
     * of the lowercased file name.
     */
    private String extensionFilter;

    /**
     * Falls back to external storage when the start path is missing. The directory is listed here,
     * so fileNames is ready before showDialog() builds the first dialog.
     */
    public FileChooserDialog(Activity activity, File initialPath, String extension) {
        this.activity = activity;
        if (!initialPath.exists()) initialPath = Environment.getExternalStorageDirectory();
        setExtensionFilter(extension);
        loadDirectory(initialPath);
    }

    /**
     * Entries in fileNames are bare names, so they only make sense against the currentDir they
     * were listed from, before the next loadDirectory changes it.
     */
    private File resolveFile(String fileChosen) {
        return new File(currentDir, fileChosen);
    }

    private void notifyListeners(final File file) {
        listeners.forEach(new CallbackList.Action<FileSelectionListener>() {
            @Override
            public void apply(FileSelectionListener item) {
                item.onFileSelected(file);
            }
        });
    }

    /**
     * A directory is reloaded and a new dialog is shown, because createDialog() binds the list
     * adapter only once. showDialog() runs before the back-button update, because createDialog()
     * replaces backButton, so the update applies to the new dialog's button.
     */
    private void openEntry(File chosenFile,Dialog dialog) {
        if (chosenFile.isDirectory()) {
            loadDirectory(chosenFile);
            dialog.cancel();
            dialog.dismiss();
            showDialog();
        } else {
            notifyListeners(chosenFile);
            dialog.dismiss();
        }
        if (currentDir.getParentFile() != null) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    private Dialog createDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_file_opener);
        LinearLayout fileDialog=(LinearLayout)dialog.findViewById(R.id.fileDialog);
        SharedPreferences pref=activity.getSharedPreferences("LA_PLAYER_PREF",Activity.MODE_PRIVATE);
        // Night mode keeps app_black; otherwise the saved theme color is used, with app_black when
        // none has been saved.
        int themeColor= activity.getResources().getColor(R.color.app_black);
        boolean isNight = pref.getBoolean(activity.getString(R.string.is_night_mode), false);
        if (!isNight) {
            themeColor = pref.getInt(activity.getString(R.string.app_theme), activity.getResources().getColor(R.color.app_black));
        }
        fileDialog.setBackground(MediaUtils.createFlatGradientDrawable(themeColor));
        TextView path = (TextView) dialog.findViewById(R.id.filePath);
        path.setText(currentDir.getPath());
        backButton = (ImageButton) dialog.findViewById(R.id.backButton);
        // Shown only when the current directory has a parent, the first dialog included.
        backButton.setVisibility(currentDir.getParentFile() != null ? View.VISIBLE : View.GONE);
        ListView list = (ListView) dialog.findViewById(R.id.fileList);
        // loadDirectory always leaves fileNames non-null, so the adapter is set; an empty array
        // just shows an empty list.
        if (fileNames != null)
            list.setAdapter(new ArrayAdapter<String>(dialog.getContext(), R.layout.adapter_list_item,android.R.id.text1, fileNames));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                if (fileNames != null) {
                    // which is the tapped row's position, and the adapter shows fileNames in array
                    // order, so it picks the same name.
                    String fileChosen = fileNames[which];
                    File chosenFile = resolveFile(fileChosen);
                    openEntry(chosenFile,dialog);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // openEntry needs a non-null File, so this relies on the button being hidden at a
                // root, where getParentFile() returns null.
                File chosenFile = currentDir.getParentFile();
                openEntry(chosenFile, dialog);
            }
        });

        return dialog;
    }

    private void loadDirectory(final File path) {
        // currentDir changes even when path does not exist, so the header and back button then
        // describe a directory whose list is empty.
        currentDir = path;
        final List<String> contents = new ArrayList<String>();
        if (path.exists()) {
            FilenameFilter filter = new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    boolean accepted = false;
                    File file = new File(dir, filename);
                    // Unreadable entries are hidden. Readable directories always pass so the user
                    // can navigate, and files pass when there is no filter or the lowercased name
                    // ends with it, e.g. filter mp3 keeps Song.MP3 but drops song.ogg.
                    if (file.canRead()) {
                        if (directoriesOnly) {
                            accepted = file.isDirectory();
                        } else {
                            accepted = extensionFilter != null?(filename.toLowerCase().endsWith(extensionFilter)):true;
                            accepted = accepted || file.isDirectory();
                        }
                    }
                    return accepted;
                }
            };
            // list() returns null for unreadable directories
            String[] names = path.list(filter);
            if (names != null) {
                // Names keep whatever order File.list returns; no sorting is done.
                Collections.addAll(contents, names);
            }
        }
        // Always replaced with a fresh non-null array, empty for a missing or unlistable
        // directory.
        fileNames = contents.toArray(new String[0]);
    }

    private void setExtensionFilter(String extensionFilter) {
        this.extensionFilter = extensionFilter != null ? extensionFilter.toLowerCase() : extensionFilter;
    }

    public void showDialog() {
        Dialog dialog = createDialog();
        dialog.show();
    }

    /**
     * Duplicates are kept, so adding the same listener twice calls it twice per selection.
     */
    public void addFileSelectionListener(FileSelectionListener listener) {
        listeners.add(listener);
    }
}
