/*
 * Passes the "data" string extra of each received broadcast to one registered callback and logs
 * it. Nothing is passed on until setResponseFromService has been called, so broadcasts that arrive
 * earlier are dropped.
 */
package com.raldanix.android.raldanix.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldanix.android.raldanix.utils.CommonUtilities;

public class BackgroundUploadingReceiver extends BroadcastReceiver {

    /**
     * Public action name for these broadcasts. This class never registers itself against it.
     */
    public static String PROCESS_RESPONSE = "com.TCYonline.android.TCY_K12.broadcastreceiver.backgrounduploading.action.receive";
    ResponseFromService responseFromService;

    public interface ResponseFromService {

        void onResponse(String response);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra("data");
        // Only one listener is held, and a later setter call replaces it. A missing "data" extra
        // reaches the listener as null.
        if (responseFromService != null) {
            responseFromService.onResponse(data);
            CommonUtilities._Log(CommonUtilities.logs.e, "BackgroundUploading", data);
        }
    }

    public void setResponseFromService(ResponseFromService responseFromService) {
        this.responseFromService = responseFromService;
    }
}
