/*
 * Downloads a URL into a file with OkHttp on a new background thread, resuming a partial file with
 * a Range request when it can, and reports to two optional listeners. download waits for
 * connectivity and builds the request. It stops on an error status or too little free space,
 * records Last-Modified and the length on a fresh start, then streams 8 KiB chunks to the file and
 * publishes percentages. On an exception it closes the streams, notifies, pauses, and calls
 * retryDownload, which runs download again with the stored url and destFile. The fields
 * downloaded, strLastModified, fileLength, retries and memoryExcep outlive each attempt, and the
 * listeners run on the download thread.
 */
package com.raldanix.android.raldanix.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.raldanix.android.raldanix.TCYClassrooms;
import com.raldanix.android.raldanix.network.NetworkStatus;

import java.io.Closeable;
import java.io.File;
import java.io.InterruptedIOException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * This class handles the logic required for downloading a file
 */

public class DownloadFileFromInternet {
    /**
     * Resumable downloader that runs on its own thread and retries itself, a few times, after
     * any non-memory failure.
     */
    long fileLength;
    String url;
    File destFile;
    private Request.Builder builder;
    private Call call;
    private String strLastModified = "";
    /**
     * Bytes already in destFile at the start of a resumed attempt; 0 means the file is written
     * from the beginning.
     */
    long downloaded=0;
    BufferedSource source;
    private Buffer sinkBuffer;
    private BufferedSink sink;
    ErrorOccurredListener errorOccurredListener;
    ProgressListener pubListener;
    /**
     * Written by stopDownload on any thread and read by the download loop, hence volatile.
     */
    private volatile boolean stop = false;
    /**
     * Never reset, so after one out-of-space failure this instance makes no further retries.
     */
    private boolean memoryExcep=false;
    private static final int MAX_RETRIES = 3;
    /**
     * Also never reset: failures across all attempts share three retries, and the fourth failure
     * reports downloadStopped(1).
     */
    private int retries = 0;
    Context context;
    Object tag;

    public interface ProgressListener{
        void publishProgress(int progress);
    }

    public interface ErrorOccurredListener{
        /**
         * Called with 1 when the download ends for good (error status, no space, retries used up)
         * and with 0 after a failed attempt that may still be retried.
         */
        void downloadStopped(int success);
    }

    public DownloadFileFromInternet(Context context) {
        this.context = context;
        CommonUtilities._Log(CommonUtilities.logs.e,"Const","Yo This one");
    }


    /**
     * This function helps in downloading a file using the provided url into requested destination file
     *
     * @param url      address of the file to download
     * @param destFile file the downloaded data is written to
     */
    public void download(final String url, final File destFile) {

        CommonUtilities._Log(CommonUtilities.logs.e,"Const","Starting of download function");

        // Each call, including each retry, runs on a new thread.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    // Busy-wait until a connection is available
                    while(!NetworkStatus.getInstance(context).isConnectedToInternet()){
                    }
                    DownloadFileFromInternet.this.url = url;
                    DownloadFileFromInternet.this.destFile = destFile;
                    builder=new Request.Builder();
                    builder.url(url);
                    CommonUtilities._Log(CommonUtilities.logs.e,"url",url);
                    // Resuming needs both an existing file and a Last-Modified value from an
                    // earlier attempt of this same instance.
                    if (destFile.exists()&&!strLastModified.isEmpty()) {
                        // Set the range of the request so we'll only download the remaining part of the file
                        DownloadFileFromInternet.this.downloaded=destFile.length();
                        CommonUtilities._Log(CommonUtilities.logs.e,"File","file located");
                    }
                    if(downloaded>0) {
                        // Example: 5000 bytes on disk gives "bytes=5000-".
                        builder.addHeader("Range", "bytes=" + downloaded + "-");
                        // If-Range makes the server send the whole file when it has changed. The
                        // file is then rewritten from byte 0.
                        builder.addHeader("If-Range", strLastModified);
                    }
                    final Request request=builder.build();
                    final OkHttpClient client = new OkHttpClient();
                    // Kept in a field so the read loop can cancel it.
                    call= client.newCall(request);
                    response=call.execute();
                    if(!response.isSuccessful()){
                        // An error status is final: the download stops for good instead of retrying.
                        CommonUtilities._Log(CommonUtilities.logs.e,"Error","HTTP "+response.code());
                        response.close();
                        TCYClassrooms.token2="";
                        if(errorOccurredListener!=null)
                            errorOccurredListener.downloadStopped(1);
                        return;
                    }
                    // Only 206 Partial Content is taken as a resumed body.
                    if(downloaded>0 && response.code()!=206)
                        downloaded=0;
                    ResponseBody body=response.body();
                    CommonUtilities._Log(CommonUtilities.logs.e,"spaces","avail= "+getSpace()+ " file size= "+body.contentLength());
                    // Free space in whole MiB must exceed twice the body length in MiB, with
                    // integer division. Example: a 300 MiB body needs more than 600 MiB free,
                    // while an unknown length of -1 gives 0, so then only a full device fails. On
                    // resume the body is just the remaining bytes.
                    if(getSpace()<=((2 * body.contentLength())/1048576))
                    {
                        memoryExcep=true;
                        // context must be an Activity; otherwise the cast below throws, and the
                        // catch handles it without retrying because memoryExcep is already set.
                        CommonUtilities._Log(CommonUtilities.logs.e,"i am ","here ditto");
                        ((Activity)context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                CommonUtilities.showDialog(context,"","Not enough memory to store files.",new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                            CommonUtilities.dialog.dismiss();
                                            ((Activity)context).finish();
                                    }
                                },null,0,"","",0);
                            }
                        });
                        if(errorOccurredListener!=null){
                            TCYClassrooms.token2="";
                            CommonUtilities._Log(CommonUtilities.logs.e,"stopped "," 1");
                            errorOccurredListener.downloadStopped(1);
                        }
                        // The catch below skips downloadStopped(0) for this exception, and
                        // memoryExcep blocks the retry.
                        throw new InterruptedIOException();
                    }

                    Headers responseHeaders = response.headers();
                    for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                        System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                    }
                    if(downloaded<=0){
                        // Set only on a fresh start. A missing header leaves it empty, so no
                        // resume is attempted.
                        String lastModified = response.headers().get("Last-Modified");
                        strLastModified = lastModified != null ? lastModified : "";
                        // Not updated on resume, so percentages stay relative to the whole file
                        // while totalBytesRead starts at downloaded. Example: resuming at 6 MiB of
                        // an 8 MiB file, the next report is at least 75.
                        fileLength=body.contentLength();
                        CommonUtilities._Log(CommonUtilities.logs.e,"new flie",fileLength+"");
                    }

                    source = body.source();
                    // When resuming, keep the bytes already on disk and append the rest
                    sink = Okio.buffer(downloaded > 0 ? Okio.appendingSink(destFile) : Okio.sink(destFile));
                    // source.read fills the sink's own buffer, and emit pushes those bytes to the
                    // file.
                    sinkBuffer = sink.buffer();
                    long totalBytesRead = 0;
                    if(downloaded>0)
                        totalBytesRead=downloaded;
                    int bufferSize = 8 * 1024;
                    for (long bytesRead; (bytesRead = source.read(sinkBuffer, bufferSize)) != -1; ) {
                        // Checked after each read; after the break, the flush below still writes
                        // the chunk already buffered, and no listener is told of the stop.
                        if(stop){
                            call.cancel();
                            break;
                        }
                        sink.emit();
                        totalBytesRead += bytesRead;
                        // Example: 4 MiB of 8 MiB read gives 50. An unknown length gives 0.
                        int progress = fileLength > 0 ? (int) ((totalBytesRead * 100) / fileLength ) : 0;
                        if(pubListener!=null)
                            pubListener.publishProgress(progress);
                    }
                    // Reset so a later download on this instance is not stopped at its first
                    // chunk.
                    stop = false;
                    sink.flush();
                    sink.close();
                    // A completed download calls neither listener beyond the progress reports.
                    source.close();

                } catch (Exception e) {

                    // closeQuietly skips a null sink or response and ignores errors from closing.
                    closeQuietly(sink);
                    closeQuietly(response);
                    TCYClassrooms.token2="";
                    CommonUtilities._Log(CommonUtilities.logs.e,"Error", Log.getStackTraceString(e));
                    // SocketTimeoutException extends InterruptedIOException, so read timeouts also
                    // skip this notice but are still retried.
                    if(!(e instanceof InterruptedIOException)){
                        if(errorOccurredListener!=null) {

                            CommonUtilities._Log(CommonUtilities.logs.e,"stopped "," 0");
                            errorOccurredListener.downloadStopped(0);
                            if(pubListener!=null)
                                pubListener.publishProgress(0);

                        }
                    }
                    // Each retry starts a new thread with a new call, after a pause that grows
                    // with each attempt; after MAX_RETRIES the download stops for good.
                    if(!memoryExcep) {
                        if (retries++ < MAX_RETRIES) {
                            // Pauses 1, 2 and then 3 seconds on this failing thread before the new
                            // attempt starts; this thread then ends.
                            SystemClock.sleep(1000L * retries);
                            retryDownload();
                        } else if (errorOccurredListener != null) {
                            errorOccurredListener.downloadStopped(1);
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Free space on external storage in whole MiB, rounded down. Example: 262144 free blocks of
     * 4096 bytes give 1024.
     */
    private long getSpace()
    {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;
        // The long getters exist from API 18; older releases use the int ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            // getAvailableBlocks counts the free blocks usable by the app.
            availableBlocks = stat.getAvailableBlocksLong();

        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        long megaAvailable=(blockSize * availableBlocks)/1048576;
        System.out.println("Megs :" + megaAvailable);
        return megaAvailable;

    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    public void setErrorListener(ErrorOccurredListener errorListener){
        errorOccurredListener=errorListener;
    }

    public void setPubListener(ProgressListener pubListener){
        this.pubListener=pubListener;
    }

    public void retryDownload(){
        CommonUtilities._Log(CommonUtilities.logs.e,"retryDownload url",url);
        download(url,destFile);
    }

    /**
     * Only sets the flag; it takes effect at the next chunk read, and the steps before the read
     * loop, such as waiting for a connection, run on.
     */
    public void stopDownload(){
        stop=true;
    }



}
