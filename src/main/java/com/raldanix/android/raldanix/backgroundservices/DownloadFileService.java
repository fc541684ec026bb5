/*
 * Downloads one file to a per-user folder under the app's external path while showing a
 * non-cancelable horizontal progress dialog. Run it with params[0] as the URL and params[1] as the
 * file name. doInBackground streams the bytes and reports percentages through publishProgress to
 * onProgressUpdate. onPostExecute treats a final progress of 100 as success: it notifies the
 * DownloadComplete listener and opens the file; otherwise it deletes the partial file. url,
 * fileName, currentFileName and mContext are static, so every instance shares them and the latest
 * download overwrites them.
 */
package com.raldanix.android.raldanix.backgroundservices;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.raldanix.android.raldanix.TCYClassrooms;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class DownloadFileService extends AsyncTask<String, Integer, String> {
    ProgressDialog pd;
    String path, ttaken;
    public static String url, fileName;
    static String currentFileName = "";

    String size_str;
    double fileLength, total;

    static Context mContext;
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    DownloadComplete downloadComplete;

    public DownloadFileService(Context c) {
        mContext = c;
        pd = new ProgressDialog(mContext);
        // The folder path is the external path plus the user id plus "/", and dirChecker is called
        // here, before any download, to make sure that folder exists.
        path = CommonUtilities.externalPath(c) + SharedPrefManager.getPrefVal(mContext, "user_id") + "/";
        CommonUtilities.dirChecker(path);
    }

    public void setDownloadComplete(DownloadComplete downloadComplete) {
        this.downloadComplete = downloadComplete;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A maximum of 100 matches the percentages published during the download, and the dialog
        // cannot be cancelled while bytes are being written.
        pd.setMax(100);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("Downloading....");
        pd.show();
    }

    @Override
    protected String doInBackground(String... params) {
        url = params[0];
        downloadfiles(params);
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        pd.dismiss();
        // Reaching 100 is the only sign of success; it is also set once a download of unknown
        // length has been written completely.
        if (pd.getProgress() == 100) {
            if (downloadComplete != null) {
                downloadComplete.changeIcon(true);
            }
            CommonUtilities.openFile(mContext, currentFileName);
        } else {
            // currentFileName is static but is cleared when each download starts, so only this
            // download's file can be deleted.
            try {
                File file = new File(currentFileName);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {

            }
        }
    }

    protected void downloadfiles(String[] params) {
        int count;
        InputStream input = null;
        OutputStream output = null;
        try {
            currentFileName = "";
            // The token is refreshed into the shared static field before the request is made.
            TCYClassrooms.token = CommonUtilities.getToken(mContext, TCYClassrooms.token2);
            // Without writable storage the method returns before any progress is published, so
            // onPostExecute takes the failure branch.
            if (!externalStorageCheck()) {
                return;
            }
            fileName = params[1];
            // The name must resolve inside the user folder; for example, "../other/f.pdf" resolves
            // outside it and is rejected.
            if (!isInsideFolder(path, fileName)) {
                currentFileName = "";
                return;
            }
            URL url = new URL(params[0] + "?dev=1&platform=android&app_type=mycoach&app_flag=64&beta_idd=" + SharedPrefManager.getPrefVal(mContext, "beta_id"));
            // This connection is used only to read the content length, which is -1 when it is
            // unknown; the bytes themselves come from url.openStream below.
            URLConnection conection = url.openConnection();
            fileLength = conection.getContentLength();
            size_str = formatter(fileLength);
            input = new BufferedInputStream(url.openStream());

            output = new FileOutputStream(path + fileName);
            // currentFileName is set only once the output file exists, so the failure branch
            // deletes only a file created by this download.
            currentFileName = path + fileName;

            byte data[] = new byte[4096];
            total = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                // Example: 2048 of 8192 bytes gives 25. A length of -1 (unknown) publishes nothing
                // here.
                if (fileLength > 0) {
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
            // A download of unknown length has published no percentages, so 100 is published once
            // the whole stream has been written.
            if (fileLength <= 0) {
                publishProgress(100);
            }
        } catch (Exception e) {
            // An exception partway through leaves progress below 100, which onPostExecute treats
            // as failure.
            TCYClassrooms.token2 = "";
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
        }
    }

    private static boolean isInsideFolder(String folder, String name) throws java.io.IOException {
        if (name == null) {
            return false;
        }
        File baseDir = new File(folder);
        // The trailing separator stops a sibling folder from matching as a prefix. For example,
        // with base /a/u1, the target /a/u1x/f does not start with /a/u1/ and is rejected.
        String basePath = baseDir.getCanonicalPath() + File.separator;
        String targetPath = new File(baseDir, name).getCanonicalPath();
        return targetPath.startsWith(basePath);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        pd.setProgress(values[0]);
        // The message shows the bytes read so far against the total size string computed before
        // the download started.
        String present = formatter(total);

        pd.setMessage("Downloading..." + "\n" + present + " of " + size_str);
    }

    protected String formatter(double total) {
        // Sizes above 1 MiB are shown in MB and everything else in KB, with up to two decimals.
        // For example, 1572864 bytes gives "1.5 MB", and exactly 1048576 bytes gives "1024 KB".
        DecimalFormat d = new DecimalFormat("###.##");
        if (total > 1024 * 1024) {
            double s = (double) (total / (1024 * 1024));
            return d.format(s) + " MB";
        } else {
            double s = (double) total / 1024;
            return d.format(s) + " KB";
        }
    }

    /**
     * Checks if external storage is available for read and write
     */
    protected boolean externalStorageCheck() {
        boolean res = false;

        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED returns true; read-only media count as unusable for a download.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
            res = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        return res;
    }

    /**
     * changeIcon is called with true only after a successful download, just before the file is
     * opened.
     */
    public interface DownloadComplete {
        void changeIcon(boolean isDownloadComplete);
    }
}
