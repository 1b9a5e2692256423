package com.user.lmkplayer.Utils;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the user's cropped skin image: the crop screen writes it to the cache folder, which the
 * system may clear, so it is copied into the public pictures folder.
 */
public class SkinFileCopier {

    private SkinFileCopier() {
    }

    /**
     * Copies the image at the given file Uri into the pictures folder and returns the copy. If the
     * copy can't be made, the source file itself is returned, so the skin still shows for now.
     */
    public static File copyToPictures(Uri uri) {
        File source = new File(uri.getPath());
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot) : ".jpg";
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File target = new File(folder, "skin_" + System.currentTimeMillis() + extension);
        folder.mkdirs();
        try {
            InputStream in = new FileInputStream(source);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return target;
        } catch (IOException e) {
            target.delete();
            return source;
        }
    }
}
