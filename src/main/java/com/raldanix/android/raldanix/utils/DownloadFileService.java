/*
 * Downloads one file in an AsyncTask into the user's folder, showing a non-cancelable horizontal
 * progress dialog, then opens the file or removes what was written. doInBackground appends fixed
 * query parameters to the URL and streams it to the named file. onPostExecute counts the download
 * as complete only when the dialog's progress reached 100; it then notifies the optional
 * DownloadComplete listener and calls gotoFile, and otherwise deletes the file at currentFileName.
 * The static url, currentFileName and mContext fields carry the latest instance's values to the
 * static gotoFile.
 */
package com.raldanix.android.raldanix.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.raldanix.android.raldanix.TCYClassrooms;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadFileService extends AsyncTask<String, Integer, String> {

    public static String fileName;
    /**
     * Full path of the file being written; reset at each download so the failure cleanup never
     * deletes a file from an earlier run.
     */
    static String currentFileName="";
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    ProgressDialog pd;
    double fileLength;
    double total;
    String size_str;
    String ttaken;
    String path;
    public static String url;
    static Context mContext;
    DownloadComplete downloadComplete;


    public DownloadFileService(Context context)        //Constructor
    {
        mContext = context;
        pd = new ProgressDialog(context);

        // The user's folder under Android/data/<package>/files/, where the report callers look.
        path = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(mContext, "user_id"), "") + "/";

        CommonUtilities.dirChecker(path);
    }


    //onPreExecute
    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        // A maximum of 100 lets the percentages map straight onto the bar and makes 100 the
        // success mark checked in onPostExecute.
        pd.setMax(100);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  //set the style as horizontal
        pd.setMessage("Downloading....");
        pd.show();


    }


    //doInBackground method
    @Override
    protected String doInBackground(String... aurl) {

        url = aurl[0];

        downloadfiles(aurl);

        return null;
    }


    //onPostExecute
    @Override
    protected void onPostExecute(String unused) {
        super.onPostExecute(unused);
        pd.dismiss();
        // A length of -1 from the server gives negative percentages, so this check fails and the
        // written file is deleted.
        if (pd.getProgress() == 100) {
            // download complete
            if (downloadComplete != null)
                downloadComplete.changeIcon(true);

            //view the File
            gotoFile();
        } else {
            try {
                File file = new File(currentFileName);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e3) {

            }
        }
    }


    //downloadfiles method
    protected void downloadfiles(String[] args) {
        currentFileName = "";
        try {
            // TCYClassrooms.token is set from CommonUtilities.getToken before the request; token2
            // is cleared if anything below throws.
            TCYClassrooms.token = CommonUtilities.getToken(mContext, TCYClassrooms.token2);
            if (externalStorageCheck()) {

                // The parameters start with '?', so args[0] must carry no query string of its own.
                URL url = new URL(args[0] + "?dev=1&platform=android&app_type=mycoach&app_flag=64&beta_idd=" + SharedPrefManager.getPrefVal(mContext, "beta_id"));
                CommonUtilities._Log(CommonUtilities.logs.e, "DownloadFileService", "url=" + url);
                fileLength = url.openConnection().getContentLength();
                size_str = formatter(fileLength);                                                                     //size_str is a field holding the formatted total length

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = null;
                try {
                    fileName = args[1];
                    // resolveInDir throws before currentFileName is set, so a rejected name leaves
                    // nothing for onPostExecute to delete.
                    output = new FileOutputStream(resolveInDir(path, fileName));
                    currentFileName = path + fileName;
                    byte data[] = new byte[4096];
                    total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total = total + (double) count;
                        // Example: 1048576 of 4194304 bytes gives 25.
                        publishProgress(((int) (total * 100 / fileLength)));            //current progress
                        output.write(data, 0, count);
                    }

                    output.flush();
                } finally {
                    try {
                        if (output != null)
                            output.close();
                    } finally {
                        input.close();
                    }
                }
            }
        } catch (Exception e) {
            // A failure before the last chunk leaves progress below 100, so onPostExecute deletes
            // the partly written file.
            TCYClassrooms.token2 = "";
            e.printStackTrace();
        }
    }


    /**
     * Same containment rule as in DownloadAssignedTests: the canonical target must lie strictly
     * inside the canonical folder, else an IOException is thrown.
     */
    private static File resolveInDir(String base, String name) throws IOException {
        File dir = new File(base).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (!target.getPath().startsWith(dir.getPath() + File.separator)) {
            throw new IOException("File name resolves outside the download folder: " + name);
        }
        return target;
    }


    //onProgressUpdate
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        pd.setProgress(values[0]);
        String downloaded_str = formatter(total);                // formatted size downloaded so far
        pd.setMessage("Downloading...\n" + downloaded_str + " of " + size_str);
    }


    //formatter
    protected String formatter(double filesize) {

        //*** Formatter (KB , MB)
        int checker = 0;
        // Shows filesize in MB above 1 MiB and in KB otherwise, to at most two decimals. Example:
        // 2097152 gives "2 MB" and 512 gives "0.5 KB". The loop leaves the string unchanged.
        double temp = 0.0;
        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        String unit = "KB";

        if (filesize > (1024 * 1024))
        {
            checker++;
            if (checker == 1)
                unit = "MB";
            temp = filesize / (1024 * 1024);
        } else
            temp = filesize / 1024;


        String show_str = decimalFormat.format(temp);          // convert double to String, get file size like df.format

        int i = 0;
        i = show_str.length();
        String result = "";
        while (i != 0) {
            result += show_str.charAt(show_str.length() - i);
            i--;
        }

        show_str = result + " " + unit;           //adding the unit (type of length) to the string

        return show_str;
    }


    //storage state check
    protected boolean externalStorageCheck() {
        // Only MEDIA_MOUNTED returns true; on false, downloadfiles writes nothing, progress stays
        // 0 and currentFileName stays empty.
        boolean flag = true;
        String state;
        state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))         //storage is present and writable
        {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;                                      //MEDIA_MOUNTED_READ_ONLY means external storage is present and we can only read it
            mExternalStorageWriteable = false;
            flag = false;
        } else {

            mExternalStorageAvailable = mExternalStorageWriteable = false;      //storage is unavailable
            flag = false;
        }
        return flag;
    }


    //gotoFile method

    public static void gotoFile() {
        // Chooses the viewer by whether the static url, not the file name, contains ".pdf" in any
        // case; it needs a run to have set url and mContext.
        CommonUtilities._Log(CommonUtilities.logs.e, "Current Name of file", currentFileName);
        if (url.toLowerCase().contains(".pdf")) {
            CommonUtilities.openPdfIntent(mContext, currentFileName);
        } else {
            openDocument(mContext, currentFileName);
        }
    }

    public static void openDocument(Context context, String filepath) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

        File file = new File(filepath);
        Uri uri = Uri.fromFile(file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (!extension.equalsIgnoreCase("") && mimetype != null) {
            intent.setDataAndType(Uri.fromFile(file), mimetype);
        } else {
            // if there is no extension or there is no definite mimetype, still try to open the file
            intent.setDataAndType(Uri.fromFile(file), "text/*");
        }
        // custom message for the intent
        context.startActivity(Intent.createChooser(intent, "Choose an Application:"));


    }


    public void setDownloadComplete(DownloadComplete downloadComplete) {
        this.downloadComplete = downloadComplete;
    }

    /**
     * changeIcon(true) is called only after a download reaches 100 percent.
     */
    public interface DownloadComplete {
        public void changeIcon(boolean changeIcon);
    }




}
