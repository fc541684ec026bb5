package com.raldanix.android.raldanix.loadimages;

import android.content.Context;

import java.io.File;

/**
 * Disk cache of downloaded images for Loader: one file per image URL in the app's cache folder
 * "images", named by the URL's hash. clear() empties the folder.
 */
public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * The cache file for a URL (it may not exist yet).
     */
    public File getFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }
}
