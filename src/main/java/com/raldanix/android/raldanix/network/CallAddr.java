/*
 * Posts a form to a given URL on an AsyncTask and hands the reply to an OnWebServiceResult
 * listener. doInBackground appends fixed client and device fields and stored user values to the
 * caller's FormBody.Builder, then sends the form with OkHttp using a header token built from the
 * shared token2. It stores the reply's token header in responseToken and also back in token2 for
 * the next call. onPostExecute decides what the listener gets from responseToken, and because
 * every call reads and writes the shared statics token and token2, calls running at the same time
 * affect each other.
 */
package com.raldanix.android.raldanix.network;

import android.content.Context;
import android.os.AsyncTask;

import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.raldanix.android.raldanix.TCYClassrooms.token;
import static com.raldanix.android.raldanix.TCYClassrooms.token2;
import static com.raldanix.android.raldanix.utils.CommonUtilities._Log;
import static com.raldanix.android.raldanix.utils.CommonUtilities.logs;

public class CallAddr extends AsyncTask<String,Void,String>{
    String result,url,responseToken;
    Context context;
    /**
     * isSuccessfull is set true in the constructor and becomes false only on a non-2xx reply or an
     * exception.
     */
    boolean status_Code_200,isSuccessfull;
    OnWebServiceResult resultListener;
    FormBody.Builder formBody;
    CommonUtilities.SERVICE_TYPE Servicetype;

    public CallAddr(Context cntx,String url,FormBody.Builder form,CommonUtilities.SERVICE_TYPE service,OnWebServiceResult listener){
        result="";
        isSuccessfull = true;
        this.context = cntx;
        this.formBody = form;
        this.url=url;
        this.resultListener = listener;
        this.Servicetype = service;
        isSuccessfull = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    /**
     * Runs on the worker thread and blocks on execute(). The fields are added to the caller's own
     * builder, so passing the same builder to another call sends every field twice; result stays
     * "" on any failure.
     */
    @Override
    protected String doInBackground(String... params) {
        OkHttpClient client = new OkHttpClient();

        formBody.add("dev", "1");
        formBody.add("platform", "android");
        formBody.add("app_flag","64");
        formBody.add("app_type", "mycoach");
        formBody.add("client_id", "4865");
        formBody.add("version", ""+ CommonUtilities.getAppVersion(context));
        formBody.add("device_id", CommonUtilities.deviceID(context));
        formBody.add("device_details",CommonUtilities.deviceDetails());
        formBody.add("user_type", ""+ SharedPrefManager.getIntPrefVal(context,"user_type"));
        formBody.add("user_idd", SharedPrefManager.getPrefVal(context,"user_id"));
        formBody.add("beta_idd", SharedPrefManager.getPrefVal(context,"beta_id"));
        formBody.add("beta_id",""+SharedPrefManager.getPrefVal(context,"beta_id"));
        formBody.add("cms_id",""+SharedPrefManager.getPrefVal(context,"user_id"));
        // Computed just before sending, so the header follows whatever token2 the previous reply
        // left, including the "" that a failed call leaves.
        token = CommonUtilities.getToken(context,token2);
        FormBody body=formBody.build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("token",token)
                .post(body)
                .build();

        _Log(logs.e,"CallAddr "+Servicetype,"class_name= "+context.getClass().getSimpleName());
        // bodyToString renders the encoded form only for logging; after the replacements,
        // "dev=1&platform=android" is logged as "dev:1" and "platform:android" on separate lines.
        _Log(logs.e,"CallAddr "+Servicetype,"url= "+url+" params= "+bodyToString(request).replace("=",":").replace("&","\n"));
        _Log(logs.e,"CallAddr ", " header token gone from front end");
        try

        {
            Response response = client.newCall(request).execute();
            // Read even for non-2xx replies; when the header is absent, both responseToken and
            // token2 become null.
            responseToken = response.header("token");
            token2 = responseToken;
            _Log(logs.e, "CallAddr ", " header token came from backend");
            // A non-2xx code can never equal 200, so such a reply leaves result as "" and only
            // marks the call as failed.
            if (!response.isSuccessful()) {
                isSuccessfull = false;
                response.close();
                if (response.code() == 200) {
                    result = response.toString();
                    if(!result.equals("")){
                        if(!result.equals("null")){
                            if(result.length() != 0){

                            }
                        }
                    }

                }
            } else {
                result = response.body().string();

            }


        }catch (Exception ex)

        {
            // Any failure, including no network, clears all three token values, so the next call
            // builds its header from getToken(context, "").
            _Log(logs.e,"CallAddr ","Exception="+ex.toString());
            token2 = "";
            responseToken = "";
            token = "";
            isSuccessfull = false;
            ex.printStackTrace();
        }
        return result;
    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        _Log(logs.e,"CallAddr ","service_type= "+Servicetype+" result= "+result);
        // The body is passed on only when this call's response token passes isValidEnc; otherwise the
        // listener gets a fixed JSON error, while isSuccessfull may still be true.
        if(CommonUtilities.isValidEnc(context,responseToken))
            resultListener.getWebResponse(result,Servicetype,isSuccessfull);
        else {
            _Log(logs.e,"enc=","=false");
            resultListener.getWebResponse("{\"success\":0,\"message\":\"Error: Unauthorized access\"}",Servicetype,isSuccessfull);
        }
    }

    /**
     * Rebuilds the request and writes its body into an okio Buffer to get the encoded form text;
     * any failure, such as a missing body, returns "did not work" instead of throwing.
     */
    private static String bodyToString(final Request request){

        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final Exception e) {
            return "did not work";
        }
    }
    /**
     * Returns true when the text parses as a JSON object or, failing that, as a JSON array: "[1]"
     * fails the object parse and passes the array parse, while "abc" fails both and gives false.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
}
