/*
 * Splash activity that runs the startup chain. onResume fetches the common domain URLs, and the
 * reply stores domains and feature flags in shared preferences, then either fetches client
 * settings (when an id is stored) or goes straight to checkVersion. A server version newer than
 * the installed one shows a blocking update dialog; otherwise storage permissions are requested,
 * and init records the app version before calling checkLogin. checkLogin opens the login screen
 * when no user name is stored, or else posts the stored credentials and routes on the reply.
 * latestVersion must be set by the domain reply before checkVersion reads it, while askper and
 * dialog stop repeated resumes from redoing steps.
 */
package com.raldanix.android.raldanix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.raldanix.android.raldanix.classes.B2bDashboard;
import com.raldanix.android.raldanix.classes.CodeVarificationActivity;
import com.raldanix.android.raldanix.classes.LoginActivity;
import com.raldanix.android.raldanix.classes.SelectMainCat;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starting screen shown when the app is launched.
 */
public class SplashScreen extends Activity implements OnWebServiceResult {

    /**
     * Result of the last checkVersion call; true when no update is pending.
     */
    private boolean isCheckedVersion;
    /**
     * Update dialog; once created it is never set back to null, so onResume stops refetching
     * domain URLs after the update prompt has appeared.
     */
    private AlertDialog dialog;
    /**
     * Storage permissions requested with code 191 before init runs.
     */
    String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    ConstraintLayout parent;
    /**
     * Recomputed on each permission result; false if any grant entry is denied.
     */
    boolean permissionGranted = true;
    /**
     * Number of permission requests made by askPermission; a refused result shows the settings
     * dialog only when this is above zero.
     */
    int count = 0;
    /**
     * Lets the permission step start only once per pass; reset to true when the user is sent to
     * app settings, so the domain fetch on return can ask again.
     */
    boolean askper = true;
    /**
     * Static field, replaced and opened on every onCreate.
     */
    public static DBHelper dbhelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        // Logs the signing certificate hashes; this has no effect on the startup flow.
        printHashKey(this);
        //using dbhelper object
        dbhelper = new DBHelper(this);
        //dbhelper open
        dbhelper.open();
        // Root layout passed to every snackbar and retry helper on this screen.
        parent = findViewById(R.id.parent);
    }

    /**
     * Server-reported version code, set from the domain reply; it falls back to the installed
     * version when the reply omits it, so checkVersion then finds no update.
     */
    int latestVersion;

    /**
     * Called after permissions are settled or when the user picks later on the update prompt;
     * stores the current version code under appVersion and moves on to checkLogin.
     */
    private void init() {
        int versionCode = CommonUtilities.getAppVersion(getApplicationContext());
        int oldVersionCode = SharedPrefManager.getIntPrefVal(getApplicationContext(), "appVersion");
        SharedPrefManager.setIntPrefVal(getApplicationContext(), "appVersion", versionCode);
        checkLogin();
    }


    /**
     * First network step: posts the platform name, and the reply is handled in getWebResponse
     * under COMMON_URL. When offline, it shows a retry snackbar that calls this method again.
     */
    private void getDomainUrls() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("platform", "android");
            String servicename = "https://www.edu-portal.example/app/common_services/module_common_services.php/common_url";
            CallAddr call = new CallAddr(this,
                    servicename, builder, CommonUtilities.SERVICE_TYPE.COMMON_URL, SplashScreen.this);
            // The loading indicator stays up until getWebResponse hides it.
            CommonUtilities.showLoading(SplashScreen.this, "", call, false);
            call.execute();
        } else {
            CommonUtilities.noNetworkRetry(parent, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDomainUrls();
                }
            });
        }
    }

    /**
     * Sends the stored id as the referral code to the domain-one URL saved from the COMMON_URL
     * reply, so it must run after that reply is stored; its response is handled as
     * CHECK_LOGIN_CLIENT.
     */
    private void getReferral() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("reffer_code", "" + SharedPrefManager.getPrefVal(this, "id"));
            String servicename = CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/chkLoginScreen";
            CallAddr call = new CallAddr(this,
                    servicename, builder, CommonUtilities.SERVICE_TYPE.CHECK_LOGIN_CLIENT, SplashScreen.this);
            CommonUtilities.showLoading(SplashScreen.this, "", call, false);
            call.execute();
        } else {
            CommonUtilities.noNetworkRetry(parent, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getReferral();
                }
            });
        }
    }


    /**
     * Single callback for all three requests; the service type chooses the branch, and the loader
     * is hidden before any branch runs.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type, boolean isWithEncryption) {
        CommonUtilities.hideLoading();
        JSONObject jsonObject;
        switch (service_type) {
            case COMMON_URL:
                try {
                    jsonObject = new JSONObject(response);

                    // Any positive success value counts here, so a value of 2 passes, while
                    // CHECK_LOGIN_CLIENT below requires exactly 1.
                    boolean isSuccess = jsonObject.getInt("success") > 0 ? true : false;
                    if (isSuccess) {
                        // getString throws if a domain or flag key is missing, which lands in the
                        // catch and offers a retry of the whole domain fetch; keys written before
                        // the failure stay stored.
                        SharedPrefManager.setPrefVal(this, "domain1", jsonObject.getString("domain1"));
                        SharedPrefManager.setPrefVal(this, "domain2", jsonObject.getString("domain2"));
                        SharedPrefManager.setPrefVal(this, "domain3", jsonObject.getString("domain3"));
                        SharedPrefManager.setPrefVal(this, "domain4", jsonObject.getString("domain4"));
                        // mathmlUrl is optional; without it, a built-in script address is stored.
                        String mathmlUrl = !jsonObject.has("mathmlUrl") ? "https://www.edu-portal.example/india/js/mathml/Scripts/MathJax_2_7_5/MathJax.js?config=MML_HTMLorMML" : jsonObject.getString("mathmlUrl");
                        SharedPrefManager.setPrefVal(this, "mathmlUrl", mathmlUrl);
                        SharedPrefManager.setPrefVal(this, "show_social_login", jsonObject.getString("show_social_login"));
                        SharedPrefManager.setPrefVal(this, "show_sign_up", jsonObject.getString("show_sign_up"));
                        SharedPrefManager.setPrefVal(this, "white_lable", jsonObject.getString("white_lable"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "COMMOM_URL ", "here result=" + response);
                        // Example: a version_code of 15 against an installed 12 makes checkVersion
                        // show the update dialog; with no version_code, the installed value is
                        // used and no update is shown.
                        latestVersion = jsonObject.has("version_code") ? jsonObject.getInt("version_code") : CommonUtilities.getAppVersion(this);

                        // With an id stored, client settings are fetched first, and the version
                        // check runs from that reply instead.
                        if (!TextUtils.isEmpty(SharedPrefManager.getPrefVal(this, "id"))) {
                            getReferral();
                        } else {
                            isCheckedVersion = checkVersion();
                            // askper keeps a later resume-triggered pass from requesting
                            // permissions a second time.
                            if (isCheckedVersion && askper) {
                                askPermission();
                                askper = false;
                            }
                        }


                    } else {
                        // A failure reply shows the server message and stops the chain here
                        // without a retry.
                        CommonUtilities.showSnack(parent, CommonUtilities.checkErrorMessage(response));

                    }

                } catch (Exception e) {
                    // A parse error or missing key offers a retry of getDomainUrls rather than
                    // continuing.
                    CommonUtilities.snackErrorRetry(parent, getString(R.string.error_somethign_went_wrong), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getDomainUrls();
                        }
                    });
                    e.printStackTrace();
                }
                break;

            case CHECK_LOGIN_CLIENT:
                try {
                    jsonObject = new JSONObject(response);
                    // Only a success value of exactly 1 passes.
                    boolean isSuccess = jsonObject.getInt("success") == 1 ? true : false;
                    if (isSuccess) {

                        // Every key in this branch is optional and copied only when present;
                        // client_id is stored under client_id_new, separate from the client_id key
                        // written on login.
                        if (jsonObject.has("disable_social_login")) {

                            SharedPrefManager.setPrefVal(this, "social_login_show", "" + jsonObject.getInt("disable_social_login"));

                        }
                        if (jsonObject.has("disable_signup")) {

                            SharedPrefManager.setPrefVal(this, "signup_show", "" + jsonObject.getInt("disable_signup"));

                        }

                        if (jsonObject.has("client_name")) {

                            SharedPrefManager.setPrefVal(this, "client_name", jsonObject.getString("client_name"));

                        }
                        if (jsonObject.has("client_id")) {

                            SharedPrefManager.setPrefVal(this, "client_id_new", jsonObject.getString("client_id"));

                        }
                        if (jsonObject.has("type")) {

                            SharedPrefManager.setPrefVal(this, "type", jsonObject.getString("type"));

                        }
                        if (jsonObject.has("logo")) {

                            SharedPrefManager.setPrefVal(this, "logo", jsonObject.getString("logo"));

                        }
                        // Same version and permission step as the no-id path of COMMON_URL.
                        isCheckedVersion = checkVersion();
                        if (isCheckedVersion && askper) {
                            askPermission();
                            askper = false;
                        }

                    } else {
                        CommonUtilities.showSnack(parent, CommonUtilities.checkErrorMessage(response));

                    }
                } catch (Exception e) {
                    // The retry repeats only the client-settings request, since the domain URLs
                    // are already stored.
                    CommonUtilities.snackErrorRetry(parent, getString(R.string.error_somethign_went_wrong), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getReferral();
                        }
                    });
                    CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "" + e.toString());
                }
                break;

            case LOGIN:
                // An empty body shows a one-button dialog whose click closes the activity.
                if (response.isEmpty()) {
                    CommonUtilities.showDialog(SplashScreen.this, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismisses and finishes only while the shared dialog is still
                            // showing.
                            if (CommonUtilities.dialog != null && CommonUtilities.dialog.isShowing()) {
                                CommonUtilities.dialog.dismiss();
                                finish();
                            }
                        }
                    }, 1);
                } else {
                    try {
                        jsonObject = new JSONObject(response);
                        // A success value of 0 means the stored credentials were rejected; after
                        // the message, the user is sent to the login screen.
                        if (jsonObject.getInt("success") == 0) {
                            CommonUtilities.showDialog(SplashScreen.this, "", jsonObject.getString("message"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtilities.dialog.dismiss();
                                    startActivity(new Intent(SplashScreen.this, LoginActivity.class));
                                    finish();
                                }
                            }, 1);


                        } else {

                            // Optional feature flags, each written only when present.
                            if (jsonObject.has("home_menu"))
                                SharedPrefManager.setIntPrefVal(this, "home_menu", jsonObject.getInt("home_menu"));
                            if (jsonObject.has("show_gk"))
                                SharedPrefManager.setIntPrefVal(this, "show_gk", jsonObject.getInt("show_gk"));
                            if (jsonObject.has("e_vocket"))
                                SharedPrefManager.setIntPrefVal(this, "e_vocket", jsonObject.getInt("e_vocket"));
                            if (jsonObject.has("show_scan"))
                                SharedPrefManager.setIntPrefVal(this, "show_scan", jsonObject.getInt("show_scan"));
                            if (jsonObject.has("show_doubt"))
                                SharedPrefManager.setIntPrefVal(this, "show_doubt", jsonObject.getInt("show_doubt"));
                            if (jsonObject.has("attendance"))
                                SharedPrefManager.setPrefVal(this, "attendance", jsonObject.getString("attendance"));
                            if (jsonObject.has("user_id")) {
                                SharedPrefManager.setPrefVal(this, "user_id", jsonObject.getString("user_id"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "UserId", " " + SharedPrefManager.getPrefVal(this, "user_id"));
                            }

                            if (jsonObject.has("show_online_sesion")) {
                                SharedPrefManager.setPrefVal(this, "show_online_sesion", jsonObject.getString("show_online_sesion"));

                                Log.e("online session", "text" + SharedPrefManager.getPrefVal(this, "show_online_sesion"));
                            }
                            if (jsonObject.has("beta_id")) {
                                SharedPrefManager.setPrefVal(this, "beta_id", jsonObject.getString("beta_id"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "BETA_ID", " " + SharedPrefManager.getPrefVal(this, "beta_id"));
                            }
                            // These keys are required; a missing one throws JSONException, which
                            // is handled below with a retry of checkLogin and an error report.
                            SharedPrefManager.setPrefVal(this, "logo", jsonObject.getString("center_logo"));
                            SharedPrefManager.setPrefVal(this, "center_name", jsonObject.getString("center_name"));
                            SharedPrefManager.setPrefVal(this, "name", jsonObject.getString("name"));
                            SharedPrefManager.setPrefVal(this, "color", jsonObject.getString("colour"));
                            SharedPrefManager.setPrefVal(this, "user_id", jsonObject.getString("user_id"));
                            SharedPrefManager.setPrefVal(this, "profile_pic", jsonObject.getString("profile_pic"));
                            SharedPrefManager.setIntPrefVal(this, "user_type", jsonObject.getInt("user_type"));
                            SharedPrefManager.setPrefVal(this, "assign_course", jsonObject.getString("assign_course"));
                            SharedPrefManager.setIntPrefVal(this, "course_assigned", jsonObject.getInt("course_assigned"));
                            SharedPrefManager.setIntPrefVal(this, "cat_assigned", jsonObject.getInt("cat_assigned"));
                            SharedPrefManager.setIntPrefVal(this, "mobile_verification", jsonObject.getInt("mobile_verification"));
                            // user_id is overwritten here with beta_id when that key is present,
                            // or else with user_id again; for example, beta_id B7 and user_id 42
                            // leave B7 stored.
                            SharedPrefManager.setPrefVal(this, "user_id", jsonObject.optString("beta_id", jsonObject.getString("user_id")));

                            SharedPrefManager.setPrefVal(this, "client_id", jsonObject.getString("client_id"));


                            String sessionId = SharedPrefManager.getPrefVal(this, "user_id");
                            int user_type = SharedPrefManager.getIntPrefVal(this, "user_type");
                            Intent newIntent = new Intent(this, B2bDashboard.class);
                            // Routing order: an unverified mobile number goes to code verification
                            // first, then a user with no category goes to category selection, and
                            // anyone else goes to the dashboard; for example, mobile_verification
                            // 1 and cat_assigned 0 opens SelectMainCat.
                            if (SharedPrefManager.getIntPrefVal(this, "mobile_verification") == 0) {
                                newIntent = new Intent(this, CodeVarificationActivity.class);
                            } else if (SharedPrefManager.getIntPrefVal(this, "cat_assigned") == 0) {
                                newIntent = new Intent(this, SelectMainCat.class);
                            } else {
                                newIntent = new Intent(this, B2bDashboard.class);
                            }
                            startActivity(newIntent);
                            // Finishing keeps the splash screen off the back stack.
                            finish();

                        }
                    } catch (JSONException e) {
                        // Parse or missing-key errors also send an error report with the raw
                        // response; other exceptions below only show a toast and the retry.
                        CommonUtilities.showToast(this, getString(R.string.error_somethign_went_wrong));
                        CommonUtilities.snackErrorRetry(parent, getString(R.string.error_somethign_went_wrong), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkLogin();
                            }
                        });
                        CommonUtilities.sendErrorReport(this, service_type, response, e);
                    } catch (Exception e) {
                        CommonUtilities.snackErrorRetry(parent, getString(R.string.error_somethign_went_wrong), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkLogin();
                            }
                        });
                        CommonUtilities.showToast(this, getString(R.string.error_somethign_went_wrong));

                    }

                }
                break;
        }
    }

    /**
     * A blank stored user name (after trimming) goes straight to the login screen. Otherwise, the
     * stored user name, password, device id and push token are posted with action classlogin, and
     * the reply is handled as LOGIN.
     */
    private void checkLogin() {
        if (SharedPrefManager.getPrefVal(this, "user_name").trim().equalsIgnoreCase("")) {
            CommonUtilities.hideLoading();
            Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
        } else {
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {

                FormBody.Builder builder = new FormBody.Builder();


                builder.add("username", SharedPrefManager.getPrefVal(this, "user_name"));
                // The user name is sent under both username and user_name.
                builder.add("user_name", SharedPrefManager.getPrefVal(this, "user_name"));
                builder.add("password", SharedPrefManager.getPrefVal(this, "password"));


                builder.add("device_id", CommonUtilities.deviceID(this));
                builder.add("has_signup", "0");
                builder.add("regId", SharedPrefManager.getPrefVal(this, "fcm_token"));

                builder.add("action", "classlogin");

                // Uses the domain-two URL stored from the COMMON_URL reply.
                String servicename = CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php";

                CallAddr call = new CallAddr(this, servicename, builder, CommonUtilities.SERVICE_TYPE.LOGIN, this);
                CommonUtilities.showLoading(SplashScreen.this, call, "Loading...", false, false);
                call.execute();


            } else {
                // The retry snackbar is shown through runOnUiThread; its click re-checks
                // connectivity and does nothing while still offline.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtilities.noNetworkRetry(parent, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (NetworkStatus.getInstance(SplashScreen.this).isConnectedToInternet())
                                    checkLogin();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Builds a dialog that back presses and outside touches cannot close, so the user must choose
     * update or later; it is kept in the dialog field, which also stops onResume from restarting
     * the chain.
     */
    private void updateApp() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
        Button update = view.findViewById(R.id.update);
        Button later = view.findViewById(R.id.later);

        CommonUtilities.setTypeface(this, (TextView) view.findViewById(R.id.update_txt),
                CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.BEBAS, 0);
        CommonUtilities.setTypeface(this, update, CommonUtilities.VIEW_TYPE.BUTTON,
                CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(this, later, CommonUtilities.VIEW_TYPE.BUTTON,
                CommonUtilities.TYPE_FACE.CALIBRI, 0);

        builder.setView(view);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);


        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The update button leaves the dialog open, so returning from the store shows the
                // same prompt.
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // Tries the store app URI first and falls back to the web page when no
                    // activity handles market links.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later dismisses the prompt and continues directly to init.
                dialog.dismiss();
                init();
            }
        });

        dialog.show();

    }

    /**
     * Goes straight to init when both storage permissions are already granted or the OS predates
     * runtime permissions (below Marshmallow). Otherwise it counts the attempt and requests them
     * with code 191, and the flow continues in onRequestPermissionsResult.
     */
    public void askPermission() {
        if (CommonUtilities.checkGrantResults(this, requiredPermissions) || CommonUtilities.isOSLowerThanMarshmallow()) {
            init();
        } else {
            count++;
            ActivityCompat.requestPermissions(this, requiredPermissions, 191);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reset before scanning, so a result with any -1 (denied) entry counts as refused, while
        // an empty grant array leaves it true.
        permissionGranted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == -1) {
                permissionGranted = false;
            }
        }
        if (permissionGranted) {
            // init runs only for code 191, and only when checkGrantResults confirms the returned
            // permissions.
            if (requestCode == 191) {
                if (CommonUtilities.checkGrantResults(this, permissions)) {
                    init();
                }
            }

        } else if (count > 0) {

            // After a refusal of a request made here, this dialog offers the app's system settings
            // page or closing the app.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage("Learning Hub app needs permissions to work efficiently. For smooth functioning, please click OK and give mobile app the permissions under the Permissions option.");
            builder1.setTitle("Request for Permissions");
            builder1.setCancelable(false);
            builder1.setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Re-arms askper so the domain fetch that runs when the user returns
                            // from settings can ask again.
                            askper = true;
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });

            builder1.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            SplashScreen.this.finish();
                        }
                    });

            AlertDialog alert11 = builder1.create();
            alert11.show();
        } else {
            // Without a counted request, a retry snackbar calls askPermission again.
            CommonUtilities.noPermissionRetry(parent, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askPermission();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the domain fetch on every resume, including the first one after onCreate and
        // returns from the permission or settings screens, unless the update dialog has been
        // created. When offline, the retry calls onResume again.
        if (dialog == null) {
            if (NetworkStatus.getInstance(this).isConnectedToInternet())
                getDomainUrls();
            else
                CommonUtilities.noNetworkRetry(parent, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onResume();
                    }
                });
        }
    }

    /**
     * Returns true when latestVersion is not above the installed version code, and shows the
     * update dialog otherwise. When offline, it re-enters onResume and still returns true, so the
     * caller goes on to askPermission.
     */
    public boolean checkVersion() {
        boolean isLatest = true;
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            int frontEndVer = CommonUtilities.getAppVersion(this);
            CommonUtilities._Log(CommonUtilities.logs.e, "version", "backend= " + latestVersion + " frontend= " + frontEndVer);
            if (latestVersion > frontEndVer) {
                isLatest = false;
                updateApp();
            }
        } else {
            onResume();
        }
        return isLatest;
    }

    /**
     * For each signing certificate of the installed package, logs a Base64 SHA-1 digest under the
     * FB_Key tag; flag 0 is Base64.DEFAULT, which appends a line break. Any failure is only
     * logged.
     */
    public static void printHashKey(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), 0));
                Log.i("FB_Key", "printHashKey() Hash Key: " + hashKey);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e("fb_EXcep1", "printHashKey()", e);
        } catch (Exception e) {
            Log.e("fb_EXcep1", "printHashKey()", e);
        }
    }
}
