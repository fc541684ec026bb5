/*
 * Downloads one file in an AsyncTask into a per-user folder on external storage, while a
 * horizontal progress dialog shows the percentage and the sizes done and total. The constructor
 * builds the folder path and hands it to dirChecker, and onPreExecute shows the dialog.
 * doInBackground streams the URL into the named file and publishes progress. onPostExecute
 * dismisses the dialog and, after a completed download, passes the value stored under the
 * "filename" key to openPdfIntent. The static url, fileName and mContext fields keep the latest
 * instance's values and are read by the static gotoFile, which asks whether to open that file.
 */
package com.raldanix.android.raldanix.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raldanix.android.raldanix.R;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;

public class DownloadAssignedTests extends AsyncTask<String, Integer, String> {

    public static String fileName;
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    ProgressDialog pd;
    double fileLength;
    /**
     * Bytes written so far; set on the background thread and read in onProgressUpdate on the UI
     * thread.
     */
    double total;
    String size_str;
    String ttaken;
    String path;
    boolean downloadSucceeded;
    public static String url;
    /**
     * Each constructor overwrites this, so gotoFile uses the context of the most recently created
     * instance.
     */
    static Context mContext;


    public DownloadAssignedTests(Context context)        //Constructor
    {
        mContext = context;
        pd = new ProgressDialog(context);


        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + mContext.getPackageName() + "/files/" + SharedPrefManager.getPrefVal(mContext, "user_id") + "/";
        CommonUtilities.dirChecker(path);
    }


    //onPreExecute
    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  //set the style as horizontal
        pd.setMessage("Downloading....");
        pd.show();


    }


    //doInBackground method
    @Override
    protected String doInBackground(String... aurl) {

        // execute needs two strings: the URL first and the file name second.
        url = aurl[0];

        // Errors are swallowed inside downloadfiles; onPostExecute opens the file only after a
        // completed download.
        downloadfiles(aurl);

        return null;
    }


    //onPostExecute
    @Override
    protected void onPostExecute(String unused) {
        super.onPostExecute(unused);
        pd.dismiss();
        //view the File
        if (downloadSucceeded)
            CommonUtilities.openPdfIntent(mContext, SharedPrefManager.getPrefVal(mContext, "filename"));
    }


    //downloadfiles method
    protected void downloadfiles(String[] args) {
        InputStream input = null;
        OutputStream output = null;
        try {
            if (externalStorageCheck()) {

                // This local URL shadows the static url field.
                URL url = new URL(args[0]);
                // Returns -1 when the server sends no length; then the size is shown as unknown
                // and the progress stays at 0.
                fileLength = url.openConnection().getContentLength();
                size_str = fileLength > 0 ? formatter(fileLength) : "unknown";                                        //size_str is a field holding the formatted total length

                // The length above came from one connection; openStream opens a second one for the
                // bytes.
                input = new BufferedInputStream(url.openStream());

                fileName = args[1];
                // A name that escapes the folder makes resolveInDir throw, which the catch below
                // logs, leaving downloadSucceeded false.
                output = new FileOutputStream(resolveInDir(path, fileName));

                byte data[] = new byte[4096];
                total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total = total + (double) count;
                    // Example: 524288 of 1048576 bytes gives 50.
                    publishProgress(fileLength > 0 ? (int) (total * 100 / fileLength) : 0);            //current progress
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                // Set only after every byte is written and both streams are closed; any earlier
                // exception skips it.
                downloadSucceeded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(output);
            closeQuietly(input);
        }
    }


    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Canonicalizes the folder and the joined path, resolving ".." and links, and requires the
     * result to lie strictly inside the folder. Example: base /d/files/7/ with name "../x.pdf"
     * resolves to /d/files/x.pdf, which lacks the prefix /d/files/7/, so it throws.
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
        // Sizes above 1 MiB are shown in MB and anything else in KB, with up to two decimals and
        // trailing zeros dropped by the "###.##" pattern. Example: 1536 gives "1.5 KB" and 3145728
        // gives "3 MB". The loop below copies show_str one character at a time from the front, so
        // result equals show_str.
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
        // Returns true only when the state is MEDIA_MOUNTED; otherwise downloadfiles writes
        // nothing. It also records availability and writability in the two fields.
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

        // Builds the dialog from the alert_dialog layout using the static mContext, so a
        // constructor must have run first. The positive button opens the file named by the
        // "filename" preference; the negative and cross views only dismiss the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog, null);
        final TextView cross = (TextView) dialogView.findViewById(R.id.cross);
        final TextView title = (TextView) dialogView.findViewById(R.id.title);
        final TextView text = (TextView) dialogView.findViewById(R.id.text);
        final TextView positive = (TextView) dialogView.findViewById(R.id.positive);
        final TextView negative = (TextView) dialogView.findViewById(R.id.negative);
        CommonUtilities.setTypeface(mContext, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);

        title.setText("Success!!!");
        text.setText("Do you want to view the downloaded file?");


        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        alertDialog.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                CommonUtilities.openPdfIntent(mContext, SharedPrefManager.getPrefVal(mContext, "filename"));
            }
        });


        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }


}
