/*
 * Extracts a zip archive from a file path into a target folder: the constructor records both paths
 * and creates the folder, then unzip streams each entry, skips any whose resolved path leaves the
 * folder, creates its parent folders and copies its bytes out. The target path is joined to entry
 * names by plain concatenation, so it must end with a separator.
 */
package com.raldanix.android.raldanix.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzip {
    private String _zipFile;
    private String _location;
    /**
     * Shared across iterations of unzip; holds the current entry name split on the zip format's
     * forward slash.
     */
    String[] splitString;

    public Unzip(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;

        _dirChecker(_location);
    }

    public void unzip() {
        try  {
            FileInputStream fin = new FileInputStream(_zipFile);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fin);
            ZipInputStream zin = new ZipInputStream(bufferedInputStream);
            try {
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {

                // skip entries that would be written outside the target folder
                File outFile = new File(_location + ze.getName());
                if (!outFile.getCanonicalPath().startsWith(new File(_location).getCanonicalPath() + File.separator)) {
                    continue;
                }

                splitString= ze.getName().split("/");

                // create every parent folder of the entry, level by level
                String parentPath = _location;
                // Stops before the last segment, so for "a/b/c.txt" it makes location+"a/" and
                // location+"a/b/"; a directory entry "d/" splits to one segment, skips this loop
                // and is created below instead.
                for (int i=0; i<splitString.length-1; i++){

                    parentPath = parentPath + splitString[i] + "/";
                    _dirChecker(parentPath);
                }

                if(ze.isDirectory()) {
                    _dirChecker(_location + ze.getName());
                }
                else {
                         FileOutputStream fout = new FileOutputStream(_location + ze.getName());
                        // reading and writing
                        final int BUFFER = 2048;
                        byte[] buffer = new byte[BUFFER];
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fout,buffer.length);
                        int size = 0;
                        try {
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // the next getNextEntry call continues with the following entry.
                        while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
                            bufferedOutputStream.write(buffer, 0, size);

                        }

                    bufferedOutputStream.flush();
                        } finally {
                    bufferedOutputStream.close();
                        }
                }
            }
            } finally {
            fin.close();
            bufferedInputStream.close();
            zin.close();
            zin.close();
            }
        } catch(Exception e) {
            // Any I/O or zip error ends the whole extraction after printing the trace; files
            // written before it stay on disk and the caller gets no signal.
            e.printStackTrace();

        }
    }

    private static void _dirChecker(String dir) {
        File f = new File(dir);

        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
