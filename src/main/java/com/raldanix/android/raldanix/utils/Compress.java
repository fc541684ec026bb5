package com.raldanix.android.raldanix.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the given files into a single archive, flattening each file to its base name.
 */
public class Compress {
    /**
     * Buffer size used both for reading and for the BufferedInputStream.
     */
    private static final int BUFFER = 80000;
    private String[] _files;
    private String _zipFile;

    public Compress(String[] files, String zipFile) {
        _files = files;
        _zipFile = zipFile;
    }

    public void zip() {
        try {
            BufferedInputStream origin = null;
            // An existing zip file at this path is overwritten.
            FileOutputStream dest = new FileOutputStream(_zipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[BUFFER];

            try {
            for (int i = 0; i < _files.length; i++) {
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, BUFFER);

                // Only the text after the last '/' is used as the entry name, so two files with
                // the same name would produce duplicate entries, and putNextEntry would throw.
                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            } finally {
            // Closing the stream writes the zip central directory; the streams are closed even
            // if an exception occurs, though the archive may then be incomplete.
                try {
                    if (origin != null) {
                        origin.close();
                    }
                } finally {
                    out.close();
                }
            }
        } catch (Exception e) {
            // the caller must not take a partial archive for a whole one
            throw new RuntimeException(e);
        }
    }

}
