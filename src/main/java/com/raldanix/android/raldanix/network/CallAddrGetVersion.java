/*
 * Fetches the app's public Play Store page on an AsyncTask and takes a version string out of its
 * HTML. It falls back to the installed version name when the "softwareVersion" marker is missing
 * or any step throws. The value comes only from the return of doInBackground, because no
 * onPostExecute is defined here.
 */
package com.raldanix.android.raldanix.network;

import android.content.Context;
import android.os.AsyncTask;

import com.raldanix.android.raldanix.utils.CommonUtilities;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.raldanix.android.raldanix.utils.CommonUtilities._Log;
import static com.raldanix.android.raldanix.utils.CommonUtilities.logs;

public class CallAddrGetVersion extends AsyncTask<String,Void,String>{
    String result,url;
    Context context;
    int Servicetype;

    public CallAddrGetVersion(Context cntx){
        result="";
        this.context = cntx;
        url = "https://play.google.com/store/apps/details?id="+context.getPackageName()+"&hl=en";
        _Log(logs.e,"CallAddrGet","Servicetype="+Servicetype+" url="+url);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {
      OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        try

        {
            Response response = client.newCall(request).execute();
            result = response.body().string();
            if (result != null && result.contains("softwareVersion")) {
                String[] rs = result.split("softwareVersion");
                // Takes the text between the first '>' and the first '<' after the marker. For the
                // chunk "\"> 2.1 </div>" the indexes are 1 and 7, which gives " 2.1 " and then
                // "2.1". If '<' came before '>', substring would throw and the catch would fall
                // back to the local version name.
                result = rs[1].substring(rs[1].indexOf('>') + 1, rs[1].indexOf('<')).trim();
                _Log(logs.e,"softwareVersion","if result="+result);
            }else {
                result = CommonUtilities.getAppVersionName(context);
            }
            _Log(logs.e,"CallAddrGet","Version result v="+result);

        }catch (Exception ex)

        {
            result = CommonUtilities.getAppVersionName(context);
            ex.printStackTrace();
        }
        return result;
    }

}
