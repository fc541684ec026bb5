/*
 * Uploads, in the background, every locally stored test that is not yet marked DTflag 'Y' for the
 * current user. For each pending test id, onHandleWork reads the attempt id and language from
 * test_info and the category from test_json, builds the upload JSON and posts it synchronously
 * with a token header. publishResults then handles the reply. On success 1 it marks the test
 * uploaded, deletes its local rows and broadcasts TEST_UPLOADED; otherwise it broadcasts
 * TEST_UPLOAD_ERROR. The static token fields on TCYClassrooms are cleared at the start of the run
 * and after failures.
 */
package com.raldanix.android.raldanix.backgroundservices;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.raldanix.android.raldanix.TCYClassrooms;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class BackgroundUploading extends JobIntentService {
    /**
     * JobIntentService needs the same job id every time work for this class is enqueued.
     */
    static final int JOB_ID = 7001;
    DBHelper dbhelper;
    String json, xml, language, testId, ttaken, pref_id, lang_id, result;

    /**
     * This is the entry point; the intent's contents are not read, and the work runs later in
     * onHandleWork on a background thread.
     */
    public static void enqueueWork(Context context, Intent work) {
        CommonUtilities._Log(CommonUtilities.logs.e, "enqueueWork", "inside");
        enqueueWork(context, BackgroundUploading.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            TCYClassrooms.token2 = "";
            TCYClassrooms.token = "";
            dbhelper = CommonUtilities.getDBObject(this);
            String uid = SharedPrefManager.getPrefVal(getApplicationContext(), "user_id");
            // The count check skips the whole run when no test is pending for this user.
            if (dbhelper.getFullCount("test_info", "DTflag not like 'Y' AND user_id like '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'") > 0) {

                String[] testIDs = dbhelper.getValues(false, "test_info", "test_id", "DTflag not like 'Y' AND user_id like '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'", "id");
                for (int i = 0; i < testIDs.length; i++) {
                    testId = testIDs[i];
                    // These lookups use both test_id and user_id, so another user's copy of the
                    // same test is not picked up.
                    ttaken = dbhelper.getValue("test_info", "ttakenId", "test_id like '" + testId + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'");
                    language = dbhelper.getValue("test_info", "language", "test_id like '" + testId + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'");
                    pref_id = dbhelper.getValue("test_json", "main_cat_id", "test_id like '" + testId + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'");

                    CommonUtilities._Log(CommonUtilities.logs.e, "prefId", " " + pref_id);

                    json = CommonUtilities.genUploadData(getApplicationContext(), testId, 0, "", "", pref_id);
                    CommonUtilities._Log(CommonUtilities.logs.e, "json==", json);


                    OkHttpClient client = new OkHttpClient();

                    String processSubmit_url = CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/SubmitTestJson";
                    FormBody.Builder requestBody = new FormBody.Builder();
                    requestBody.add("uid", uid);

                    // A language of "hindi", in any letter case, sends lang_id 2; any other
                    // language sends 1.
                    if (language.equalsIgnoreCase("hindi"))
                        lang_id = "2";
                    else
                        lang_id = "1";
                    requestBody.add("lang_id", lang_id);
                    requestBody.add("ttakenid", ttaken);
                    requestBody.add("json", URLEncoder.encode(json, "utf-8"));
                    requestBody.add("app_type", "mycoach");
                    requestBody.add("client_id", SharedPrefManager.getPrefVal(getApplicationContext(), "client_id"));
                    requestBody.add("version", "" + CommonUtilities.getAppVersion(getApplicationContext()));
                    requestBody.add("user_id", SharedPrefManager.getPrefVal(getApplicationContext(), "user_id"));
                    requestBody.add("platform", "android");
                    requestBody.add("dev", "1");
                    requestBody.add("beta_idd", SharedPrefManager.getPrefVal(getApplicationContext(), "beta_id"));
                    CommonUtilities._Log(CommonUtilities.logs.e, "json ", URLEncoder.encode(json, "utf-8"));
                    CommonUtilities._Log(CommonUtilities.logs.e, "process_gen", "process_gen_url " + processSubmit_url + " uid= " + uid + " ttakenid= " + ttaken);

                    FormBody body = requestBody.build();
                    Request request = new Request.Builder().url(processSubmit_url).addHeader("token", CommonUtilities.getToken(this, ""))
                            .post(body).build();
                    // A failed request must not reuse the previous test's response
                    result = null;
                    Response response = null;
                    try {
                        // A blocking execute is used because onHandleWork already runs off the
                        // main thread.
                        response = client.newCall(request).execute();
                        TCYClassrooms.token2 = "";
                        if (!response.isSuccessful()) {
                            result = response.toString();
                        }
                        result = response.body().string();
                    } catch (Exception e) {
                        TCYClassrooms.token2 = "";
                        TCYClassrooms.token = "";
                        e.printStackTrace();
                    }


                    // publishResults is called for every test, whether or not the request
                    // succeeded, so each attempt produces its own broadcast.
                    publishResults(result, testId, uid);
                }
            }
        } catch (Exception e) {
            TCYClassrooms.token2 = "";
            TCYClassrooms.token = "";
            e.printStackTrace();
        }
    }


    private void publishResults(String result, String testId, String uid) {
        CommonUtilities._Log(CommonUtilities.logs.e, "result", "result= " + result + " testid= " + testId);
        // If the database is not open, nothing is updated and no broadcast is sent for this test.
        if (dbhelper != null && dbhelper.dbOpenCheck()) {
            try {
                JSONObject mainObj = new JSONObject(result);

                // Only success 1 marks the test uploaded; any other code leaves it pending so a
                // later run retries it.
                if (mainObj.getInt("success") == 1) {
                    ContentValues cValues = new ContentValues();
                    cValues.put("DTflag", "Y");
                    dbhelper.updateDTFlag("test_info", cValues, "test_id like '" + testId + "' AND user_id = '" + uid + "'", null);
                    dbhelper.updateDTFlag("test_details", cValues, "test_id like '" + testId + "' AND user_id = '" + uid + "'", null);

                    CommonUtilities.deleteTestAllTables(getApplicationContext(), testId, uid, false);

                    // The message key is optional and an empty string is sent when it is absent.
                    String message = mainObj.has("message") ? mainObj.getString("message") : "";
                    sendBroadCast("TEST_UPLOADED", message);

                } else {
                    String message = mainObj.has("message") ? mainObj.getString("message") : "";
                    sendBroadCast("TEST_UPLOAD_ERROR", message);
                }

            } catch (Exception e) {
                TCYClassrooms.token2 = "";
                TCYClassrooms.token = "";
                e.printStackTrace();
                sendBroadCast("TEST_UPLOAD_ERROR", "Something went wrong. Please try later");

            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * This is an implicit broadcast identified only by its action string, and receivers read the
     * "message" extra.
     */
    public void sendBroadCast(String intentAction, String message) {
        Intent testSubgitted = new Intent();
        testSubgitted.putExtra("message", message);
        testSubgitted.setAction(intentAction);
        sendBroadcast(testSubgitted);

    }
}
