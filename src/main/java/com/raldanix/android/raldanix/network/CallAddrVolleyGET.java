/*
 * Queues a Volley StringRequest built from the caller's parameter map and reports the reply to an
 * OnWebServiceResult listener. The constructor adds fixed client fields and stored user values to
 * the map it is given. doInBackground only builds the request, adds it to the app's shared queue
 * and returns at once; the listener is called later from Volley's callbacks. For GET the
 * parameters move into the URL's query string; for other methods they go out through getParams.
 */
package com.raldanix.android.raldanix.network;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldanix.android.raldanix.TCYClassrooms;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import static com.raldanix.android.raldanix.TCYClassrooms.token2;
import static com.raldanix.android.raldanix.utils.CommonUtilities._Log;
import static com.raldanix.android.raldanix.utils.CommonUtilities.logs;

public class CallAddrVolleyGET extends AsyncTask<Void,Void,Void>{
    private static String TAG = "CallAddr";
    private String tag_json_obj = "jobj_req";
    int method;
    /**
     * Starts true and nothing in this class changes it, so onResponse always reports success.
     */
    boolean isSuccessfull=true;
    Map<String, String> paramss = new HashMap<>();
    String url;
    OnWebServiceResult resultListener;
    Context context;
    CommonUtilities.SERVICE_TYPE Servicetype;
    public CallAddrVolleyGET(Context context, Map<String, String> params, int method, String url, CommonUtilities.SERVICE_TYPE Servicetype, OnWebServiceResult resultListener){
        this.context = context;
        this.paramss = new HashMap<>();
        // The map passed in is kept and changed, not copied, so the caller sees the added keys
        // and, for GET, sees them removed once the URL has been built.
        this.paramss = params;
        this.paramss.put("device_id", CommonUtilities.deviceID(context));
        this.paramss.put("app_flag","64");
        this.paramss.put("version",""+CommonUtilities.getAppVersion(context));
        this.paramss.put("platform","android");
        this.paramss.put("app_type","mycoach");
        this.paramss.put("user_type",""+SharedPrefManager.getIntPrefVal(context,"user_type"));
        this.paramss.put("user_idd", SharedPrefManager.getPrefVal(context,"user_id"));
        this.paramss.put("beta_idd", SharedPrefManager.getPrefVal(context,"beta_id"));
        this.url="";
        this.url = url;
        this.resultListener = resultListener;
        this.Servicetype = Servicetype;
        this.method = method;
        _Log(logs.e,"CallAddrVolleyGET "+Servicetype,"class_name= "+context.getClass().getSimpleName());
        _Log(logs.e,"CallAddrVolleyGET","url= "+url+" params="+this.paramss.toString().replace("=",":").replace("&","\n"));

    }
    /**
     * Gives each attempt an initial timeout of 2*60*1000 = 120000 ms with the default retry count;
     * on error the listener clears the shared token2 and reports "" with false.
     */
    @Override
    protected Void doInBackground(Void... params) {
        StringRequest strReq;
        strReq = new StringRequest(method, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String t) {
                        // Logs the URL, the remaining params and the body together; after a GET
                        // the params have already been moved into the URL, so the map prints
                        // empty.
                        Log.e(TAG, url  + paramss.toString() + t.toString());
                        try {
                            resultListener.getWebResponse(t,Servicetype,isSuccessfull);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                token2 = "";
                resultListener.getWebResponse("",Servicetype,false);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paramss;
            }
            @Override
            public String getUrl() {
                if(method==Request.Method.GET)
                {

                    int i=0;
                    StringBuilder urlBuilder=new StringBuilder(url);
                    Iterator it = paramss.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry)it.next();

                        if(i==0)
                        {
                            urlBuilder.append(("?"+Uri.encode(String.valueOf(pair.getKey())) + "=" + Uri.encode(String.valueOf(pair.getValue()))));
                        }
                        else
                        {
                            urlBuilder.append(("&"+Uri.encode(String.valueOf(pair.getKey())) + "=" + Uri.encode(String.valueOf(pair.getValue()))));

                        }
                        // consumed params are dropped so a later call does not append them again
                        it.remove();
                        i++;
                    }
                    url=urlBuilder.toString();
                }
                return url;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends fixed headers only: no token header is sent, unlike in the POST variant,
                // and the form Content-Type is set by hand.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("abc", "value");
                params.put("Accept","application");
                return params;
            }
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(2*60*1000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is turned off, so every call goes to the network.
        strReq.setShouldCache(false);
        TCYClassrooms.getmInstance().addToRequestQueue(strReq, tag_json_obj);
        return null;
    }
    public static String generateCacheKeyWithParam(String url, Map<String, String> params) {

        return null;
    }
}
