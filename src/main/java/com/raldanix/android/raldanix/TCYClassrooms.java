package com.raldanix.android.raldanix;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the token pair of the web service calls and the one Volley queue.
 */
public class TCYClassrooms extends Application {
    /** token is the header sent with a call; token2 the one the last reply sent back. */
    public static String token = "", token2 = "";
    private static TCYClassrooms mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized TCYClassrooms getmInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? "TCYClassrooms" : tag);
        getRequestQueue().add(req);
    }

    /** Screen views are only logged: the app has no analytics service. */
    public void trackScreenView(String screenName) {
        android.util.Log.i("TCYClassrooms", "screen " + screenName);
    }
}
