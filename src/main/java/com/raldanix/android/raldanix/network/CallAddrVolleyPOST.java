/*
 * Sends a Volley StringRequest with the given method, using the caller's map plus fixed client,
 * device and user fields, and reports the reply to an OnWebServiceResult listener. The constructor
 * fills the map and refreshes the shared token from token2. getHeaders sends that token, and
 * parseNetworkResponse stores the reply's Token header back into token2. doInBackground only adds
 * the request to the app's shared queue, so replies arrive later through Volley's listeners.
 */
package com.raldanix.android.raldanix.network;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raldanix.android.raldanix.TCYClassrooms;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.HashMap;
import java.util.Map;

import static com.raldanix.android.raldanix.TCYClassrooms.token;
import static com.raldanix.android.raldanix.TCYClassrooms.token2;
import static com.raldanix.android.raldanix.utils.CommonUtilities._Log;
import static com.raldanix.android.raldanix.utils.CommonUtilities.logs;

public class CallAddrVolleyPOST extends AsyncTask<Void,Void,Void>{
    private static String TAG = "CallAddr volley";
    private String tag_json_obj = "jobj_req";
    Map<String, String> paramss;
    String url;
    OnWebServiceResult resultListener;
    CommonUtilities.SERVICE_TYPE Servicetype;
    Context context;
    int method;
    public CallAddrVolleyPOST(Context context, Map<String, String> params, int method, String url, CommonUtilities.SERVICE_TYPE Servicetype, OnWebServiceResult resultListener){
        this.context = context;
        // The caller's map is changed in place, so the added keys are visible to the caller as
        // well; a null map throws here.
        this.paramss = params;
        this.paramss.put("device_id", CommonUtilities.deviceID(context));
        this.paramss.put("device_details",CommonUtilities.deviceDetails());
        this.paramss.put("app_flag","64");
        this.paramss.put("version",""+CommonUtilities.getAppVersion(context));
        this.paramss.put("platform","android");
        this.paramss.put("app_type","mycoach");
        this.paramss.put("dev","1");
        this.paramss.put("user_type",""+SharedPrefManager.getIntPrefVal(context,"user_type"));
        this.paramss.put("user_idd", SharedPrefManager.getPrefVal(context,"user_id"));
        this.paramss.put("beta_idd", SharedPrefManager.getPrefVal(context,"beta_id"));
        this.url = url;
        this.resultListener = resultListener;
        this.Servicetype = Servicetype;
        this.method = method;
        // Computed once here, before the request is queued, from whatever token2 the last reply
        // left.
        token = CommonUtilities.getToken(context, token2);
        _Log(logs.e,"CallAddrVolleyPOST "+Servicetype,"class_name= "+context.getClass().getSimpleName());
        _Log(logs.e,"CallAddrVolleyPOST","url= "+url+" params="+this.paramss.toString());
        _Log(logs.e,"CallAddrVolleyPOST"," =  header token gone from front end");

    }
    /**
     * Each attempt starts with a 30000 ms timeout and the default retry count; on failure the
     * listener clears token2 and reports "" with false.
     */
    @Override
    protected Void doInBackground(Void... params) {
        StringRequest strReq;
        strReq = new StringRequest(method, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String t) {
                        try {
                            _Log(logs.e,"CallAddrVolleyPOST","response= "+t);
                            // Always reports true; replies that Volley treats as errors go to the
                            // error listener instead.
                            resultListener.getWebResponse(t,Servicetype,true);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                token2 = "";
                try {
                    resultListener.getWebResponse("",Servicetype,false);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        })
        {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley's default body form-encodes what getParams returns, so the entries of
                // paramss become the request body.
                return super.getBody();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                // Reads the shared static token when Volley builds the headers, so another call
                // constructed in between may already have replaced it.
                params.put("token", token);
                params.put("Accept","application");
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paramss;
            }

            @Override
            public String getCacheKey() {
                return generateCacheKeyWithParam(super.getCacheKey(), paramss);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    _Log(logs.e,"CallAddrVolleyPOST=" ," header"+response.headers.keySet().toString());
                    // A missing header sets token2 to null, and any exception here sets it to ""
                    // before the normal parse goes ahead.
                    token2 = response.headers.get("Token");
                    _Log(logs.e, "CallAddrVolleyPOST=", " header token came from backend");
                }catch (Exception e){
                    token2 = "";
                    e.printStackTrace();
                }

                return super.parseNetworkResponse(response);
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strReq.setShouldCache(false);
        TCYClassrooms.getmInstance().addToRequestQueue(strReq, tag_json_obj);
        return null;
    }
    /**
     * Adds every key=value onto the given string with no separators: "K" with a=1 and b=2 gives
     * "Ka=1b=2", in the map's iteration order, and an empty map returns the string unchanged.
     */
    public static String generateCacheKeyWithParam(String url, Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url += entry.getKey() + "=" + entry.getValue();
        }
        return url;
    }
}
