/*
 * Runs the sign-in screen, with three ways in: a username and password form, Google Sign-In and
 * Facebook login, plus links to a forgot-password flow and sign-up. Each path builds a form body
 * and runs a CallAddr request tagged with a SERVICE_TYPE, and the reply comes back through
 * getWebResponse, which switches on that tag. A successful reply is parsed into the activity's
 * fields and copied into SharedPrefManager, and init then continueToDashboard picks the next
 * screen from the stored mobile_verification and cat_assigned flags. The Google and Facebook
 * results both arrive through onActivityResult, told apart by RC_SIGN_IN.
 */
package com.raldanix.android.raldanix.classes;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.customViews.CustomTextviews;
import com.raldanix.android.raldanix.customViews.ShowHidePasswordEditText;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.New_OTP_Screen;
import com.raldanix.android.raldanix.utils.SharedPrefManager;
import com.raldanix.android.raldanix.utils.commonMobEmailAuth.CommonMobileEmailDialog;

import java.util.Arrays;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own clicks, network replies (OnWebServiceResult) and the forgot-password dialog's
 * result (MobileEmailCallBack), so every network request made here passes this activity back as
 * the listener.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, CommonMobileEmailDialog.MobileEmailCallBack {
    RelativeLayout parent;
    CustomTextviews email_txt_icon;
    CustomTextviews passwrd_txt_icon;
    TextView login_txt;
    TextView forgot_pswrd, tv_signUp, signUpQues;
    EditText username;
    ShowHidePasswordEditText passwrd;
    Button submit_btn;
    /**
     * Hold the trimmed form input from the last Login tap; getWebResponse later stores these same
     * values as user_name and password, so they must stay unchanged until the reply arrives.
     */
    String userNameString, passwordString;
    FormBody.Builder parameters;
    CallAddr service;
    /**
     * Filled from the login reply; for a password login without beta_id, beta_id falls back to
     * user_id.
     */
    String user_id, beta_id = "";
    String profile_pic;
    String assign_course;
    int course_assigned;
    View footer;
    private String client_id;
    /**
     * Created in onCreate before the Facebook button registers against it, and fed every activity
     * result that is not RC_SIGN_IN.
     */
    private CallbackManager mCallbackManager;
    public static DBHelper dbhelper;

    //Google Social Logins
    GoogleSignInClient mGoogleSignInClient;
    ImageView button_sign_in;
    /**
     * Request code for the Google sign-in intent; onActivityResult compares against it to route
     * the result away from the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 3000;
    //Facebook Social Login
    ImageView btn_fb;
    /**
     * Built in code rather than found in the layout, and never added to the screen; btn_fb
     * forwards its clicks to it so the visible image runs the SDK's login flow.
     */
    LoginButton btn_facebook;
    LinearLayout orLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        parent = (RelativeLayout) findViewById(R.id.parent);
        footer = findViewById(R.id.footer);
        email_txt_icon = (CustomTextviews) findViewById(R.id.user_icon_txt);
        passwrd_txt_icon = (CustomTextviews) findViewById(R.id.pswrd_icon_txt);
        login_txt = (TextView) findViewById(R.id.login_txt);
        forgot_pswrd = (TextView) findViewById(R.id.forgot_pswrd);
        signUpQues = (TextView) findViewById(R.id.signUpQues);
        tv_signUp = (TextView) findViewById(R.id.tv_signUp);
        username = (EditText) findViewById(R.id.username);
        passwrd = (ShowHidePasswordEditText) findViewById(R.id.password);
        submit_btn = (Button) findViewById(R.id.login_btn);
        orLayout = findViewById(R.id.or_section_layout);


        CommonUtilities.setTypeface(this, email_txt_icon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT_K12, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, passwrd_txt_icon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT_LOGIN, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, login_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);

        submit_btn.setOnClickListener(this);
        forgot_pswrd.setOnClickListener(this);
        tv_signUp.setOnClickListener(this);
        // Hidden first; CommonUtilities.checkFooter at the end of onCreate then decides whether it
        // shows.
        footer.setVisibility(View.GONE);


        mCallbackManager = CallbackManager.Factory.create();

        btn_fb = (ImageView) findViewById(R.id.btn_fb);
        btn_facebook = new LoginButton(this);
        // Only the email permission is asked for; the Graph request in mFacebookCallback reads
        // email from the profile, so dropping this would send an empty email to the server.
        btn_facebook.setPermissions(Arrays.asList("email"));
        btn_facebook.registerCallback(mCallbackManager, mFacebookCallback);
        btn_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Simulates a tap on the off-screen LoginButton so its registered
                // mFacebookCallback handles the outcome.
                btn_facebook.performClick();
            }
        });

        button_sign_in = (ImageView) findViewById(R.id.button_sign_in);
        // The ID token request uses the server client id string resource; the sign-in result then
        // reaches onActivityResult under RC_SIGN_IN.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.server_client_id))
                        .requestEmail()
                        .build());
        button_sign_in.setOnClickListener(this);
        checkConditions();
        CommonUtilities.checkFooter(this, footer);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (googleAccount != null) {
            Toast.makeText(this, "Already Logged In", Toast.LENGTH_SHORT).show();
            onGoogleLoggedIn(googleAccount);
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "Google", "Not Logged in");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Only login_btn, forgot_pswrd, tv_signUp and button_sign_in
        // register this activity as their listener; btn_fb has its own listener.
        switch (view.getId()) {
            case R.id.login_btn:
                CommonUtilities.hideKeyboard(LoginActivity.this);
                userNameString = username.getText().toString().trim();
                passwordString = passwrd.getText().toString().trim();
                // The form is built before validation, so it is rebuilt on every tap, even when
                // validation fails and nothing is sent.
                parameters = new FormBody.Builder();
                parameters.add("action", "classlogin");
                parameters.add("username", userNameString);
                parameters.add("user_name", userNameString);
                parameters.add("password", passwordString);
                parameters.add("has_signup", "0");
                parameters.add("regId", SharedPrefManager.getPrefVal(this, "fcm_token"));
                parameters.add("device_id", CommonUtilities.deviceID(this));
                // Checks run in a fixed order, both fields empty first, so each case gets one
                // message: username "  " with password "abc" trims to "" and "abc" and shows
                // "Enter Username".
                if (userNameString.toString().trim().equals("") && (passwordString.toString().trim().equals(""))) {
                    Snackbar.make(parent, "Enter Required Details", Snackbar.LENGTH_SHORT).show();
                } else if (userNameString.toString().trim().equals("")) {
                    Snackbar.make(parent, "Enter Username", Snackbar.LENGTH_SHORT).show();
                } else if (passwordString.toString().trim().equals("")) {
                    Snackbar.make(parent, "Enter Password", Snackbar.LENGTH_SHORT).show();
                } else {
                    if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                        // temp_username is saved before the request so later screens can read the
                        // attempted name even if the login fails.
                        SharedPrefManager.setPrefVal(this, "temp_username", userNameString.trim());
                        // The password login goes to the domain-two URL, while the social and
                        // forgot-password calls use domain one; the LOGIN tag routes the reply to
                        // the first case of getWebResponse.
                        service = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", parameters, CommonUtilities.SERVICE_TYPE.LOGIN, this);
                        CommonUtilities.showLoading(this, service, "Loading...", false, false);
                        service.execute();
                    } else {
                        CommonUtilities.showDialog(this, getString(R.string.error_connectivity_heading), getString(R.string.error_connectivity_details));
                    }
                }
                break;
            case R.id.forgot_pswrd:
                CommonMobileEmailDialog emailDialog = new CommonMobileEmailDialog(this, this);
                emailDialog.showDialogNewProcess();
                break;

            case R.id.tv_signUp:
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
                finish();
                break;
            case R.id.button_sign_in:
                signIn();
                break;
            default:
                break;
        }

    }

    /**
     * Shared by every case of getWebResponse: each reply overwrites them before they are copied
     * into preferences.
     */
    int success;
    String name, colour, center_logo, center_name;
    int user_type;

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean status) {
        switch (service_type) {
            case LOGIN:
                if (result.isEmpty()) {
                    CommonUtilities.showDialog(LoginActivity.this, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.dialog.dismiss();
                        }
                    }, 1);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws JSONException when success is missing or not numeric,
                        // which lands in the catch below, where the raw reply goes to
                        // sendErrorReport.
                        success = jsonObject.getInt("success");
                        if (success == 0) {
                            CommonUtilities.hideLoading();
                            CommonUtilities.hideDialog();
                            // On success 0 the server's message is shown as-is in a dialog with an
                            // empty title, after the loader and any open dialog are closed.
                            final String message = jsonObject.getString("message");
                            CommonUtilities.showDialog(LoginActivity.this, "", message);
                        } else {
                            if (jsonObject.has("user_id")) {
                                // user_id and beta_id are written to preferences here from any
                                // successful reply, before user_type is checked, so they stay
                                // stored even when the user type is refused below.
                                SharedPrefManager.setPrefVal(this, "user_id", jsonObject.getString("user_id"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "UserId", " " + SharedPrefManager.getPrefVal(this, "user_id"));
                            }

                            if (jsonObject.has("beta_id")) {
                                SharedPrefManager.setPrefVal(this, "beta_id", jsonObject.getString("beta_id"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "BETA_ID", " " + SharedPrefManager.getPrefVal(this, "beta_id"));
                            }

                            // These fields use getString/getInt, so the password login needs every
                            // one of them in the reply; a missing key throws and ends in the error
                            // toast, with nothing after that point stored.
                            user_type = jsonObject.getInt("user_type");
                            name = jsonObject.getString("name");
                            colour = jsonObject.getString("colour");
                            center_logo = jsonObject.getString("center_logo");
                            user_id = jsonObject.getString("user_id");
                            center_name = jsonObject.getString("center_name");
                            // optString returns user_id when beta_id is absent, e.g.
                            // {"user_id":"42"} gives beta_id "42".
                            beta_id = jsonObject.optString("beta_id", user_id);
                            profile_pic = jsonObject.getString("profile_pic");
                            assign_course = jsonObject.getString("assign_course");
                            course_assigned = jsonObject.getInt("course_assigned");
                            client_id = jsonObject.getString("client_id");

                            // Feature flags are optional: each is written only when present, so an
                            // older stored value stays when the server leaves it out.
                            if (jsonObject.has("home_menu"))
                                SharedPrefManager.setIntPrefVal(this, "home_menu", jsonObject.getInt("home_menu"));
                            if (jsonObject.has("show_gk"))
                                SharedPrefManager.setIntPrefVal(this, "show_gk", jsonObject.getInt("show_gk"));
                            if (jsonObject.has("show_scan"))
                                SharedPrefManager.setIntPrefVal(this, "show_scan", jsonObject.getInt("show_scan"));
                            if (jsonObject.has("show_doubt"))
                                SharedPrefManager.setIntPrefVal(this, "show_doubt", jsonObject.getInt("show_doubt"));
                            if(jsonObject.has("attendance")){
                                SharedPrefManager.setPrefVal(this,"attendance",jsonObject.getString("attendance"));
                            }
                            if(jsonObject.has("show_online_sesion")){
                                SharedPrefManager.setPrefVal(this,"show_online_sesion",jsonObject.getString("show_online_sesion"));
                                Log.e("online session","text"+SharedPrefManager.getPrefVal(this,"show_online_sesion"));
                            }
                            if(jsonObject.has("e_vocket")){
                                SharedPrefManager.setIntPrefVal(this,"e_vocket",jsonObject.getInt("e_vocket"));
                            }
                            // Only user_type 0 is let in; any other value hides the loader and
                            // shows the generic error, but the flags above are already saved.
                            if (user_type == 0) {
                                SharedPrefManager.setPrefVal(LoginActivity.this, "logo", center_logo);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "center_name", center_name);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "name", name);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "color", colour);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "user_id", user_id);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "profile_pic", profile_pic);
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "user_type", user_type);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "assign_course", assign_course);
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "course_assigned", course_assigned);
                                // cat_assigned and mobile_verification default to 0 when absent,
                                // which sends continueToDashboard to code verification first.
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "cat_assigned", jsonObject.has("cat_assigned") ? jsonObject.getInt("cat_assigned") : 0);
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "mobile_verification", jsonObject.has("mobile_verification") ? jsonObject.getInt("mobile_verification") : 0);
                                // the stored user id is replaced by the beta id
                                SharedPrefManager.setPrefVal(LoginActivity.this, "user_id", beta_id);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "client_id", client_id);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "user_name", userNameString);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "password", passwordString);
                                // Must run after every preference above is written, since
                                // continueToDashboard reads mobile_verification and cat_assigned
                                // back from preferences.
                                init();
                            } else {
                                CommonUtilities.hideLoading();
                                CommonUtilities.showToast(LoginActivity.this, getString(R.string.error_somethign_went_wrong));
                            }
                        }
                    } catch (JSONException e) {
                        CommonUtilities.hideLoading();
                        CommonUtilities.showToast(LoginActivity.this, getString(R.string.error_somethign_went_wrong));
                        CommonUtilities.sendErrorReport(this, service_type, result, e);
                    } catch (Exception e) {
                        CommonUtilities.hideLoading();
                        CommonUtilities.showToast(LoginActivity.this, getString(R.string.error_somethign_went_wrong));
                    }
                }
                break;

            // Reply to forgotPassword. On success it closes the static dialog created by
            // openDialogNew and shows the message. On failure the dialog stays open and the
            // message is shown in a snackbar.
            case FORGOT_PASSWORD:

                CommonUtilities.hideLoading();
                if (result.isEmpty()) {
                    CommonUtilities.showDialog(LoginActivity.this, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.dialog.dismiss();
                        }
                    }, 1);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        success = jsonObject.getInt("success");
                        if (success == 1) {
                            dialog.dismiss();
                            CommonUtilities.showSnackIcon(parent, jsonObject.getString("message"));
                            CommonUtilities._Log(CommonUtilities.logs.e, "RESULT", "_Tomas" + result.toString());
                        } else {
                            CommonUtilities.showSnack(parent, "" + jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only printed; the loader was already hidden at the
                        // top of this case, so the screen stays usable.
                        e.printStackTrace();
                    }

                }
                break;

            // Google and Facebook share one handler because both post to the same social_login
            // endpoint and get the same reply shape.
            case FACEBOOK_LOGIN:
            case GMAIL_LOGIN:
                CommonUtilities.hideLoading();
                if (result.isEmpty()) {
                    CommonUtilities.showDialog(LoginActivity.this, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.dialog.dismiss();
                        }
                    }, 1);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("success") == 1) {
                            if (jsonObject.has("user_id")) {
                                SharedPrefManager.setPrefVal(this, "user_id", jsonObject.getString("user_id"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "UserId", " " + SharedPrefManager.getPrefVal(this, "user_id"));
                            }

                            if (jsonObject.has("beta_id")) {
                                SharedPrefManager.setPrefVal(this, "beta_id", jsonObject.getString("beta_id"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "BETA_ID", " " + SharedPrefManager.getPrefVal(this, "beta_id"));
                            }
                            // Unlike the password login, every field here is optional: a missing
                            // user_type counts as 0 and missing strings become "", so only success
                            // and user_id are required.
                            if (jsonObject.has("user_type")) {
                                user_type = jsonObject.getInt("user_type");
                            } else {
                                user_type = 0;
                            }
                            user_id = jsonObject.getString("user_id");
                            name = jsonObject.has("name") ? jsonObject.getString("name") : "";
                            colour = jsonObject.has("colour") ? jsonObject.getString("colour") : "";
                            center_logo = jsonObject.has("center_logo") ? jsonObject.getString("center_logo") : "";
                            center_name = jsonObject.has("center_name") ? jsonObject.getString("center_name") : "";
                            profile_pic = jsonObject.has("profile_pic") ? jsonObject.getString("profile_pic") : "";
                            assign_course = jsonObject.has("assign_course") ? jsonObject.getString("assign_course") : "";
                            course_assigned = jsonObject.has("course_assigned") ? jsonObject.getInt("course_assigned") : 0;
                            client_id = jsonObject.has("client_id") ? jsonObject.getString("client_id") : "";

                            if (jsonObject.has("home_menu"))
                                SharedPrefManager.setIntPrefVal(this, "home_menu", jsonObject.getInt("home_menu"));
                            if (jsonObject.has("show_gk"))
                                SharedPrefManager.setIntPrefVal(this, "show_gk", jsonObject.getInt("show_gk"));
                            if (jsonObject.has("show_scan"))
                                SharedPrefManager.setIntPrefVal(this, "show_scan", jsonObject.getInt("show_scan"));
                            if (jsonObject.has("show_doubt"))
                                SharedPrefManager.setIntPrefVal(this, "show_doubt", jsonObject.getInt("show_doubt"));

                            if(jsonObject.has("attendance")){
                                SharedPrefManager.setPrefVal(this,"attendance",jsonObject.getString("attendance"));
                            }
                            if(jsonObject.has("e_vocket")){
                                SharedPrefManager.setIntPrefVal(this,"e_vocket",jsonObject.getInt("e_vocket"));
                            }
                            if (user_type == 0) {
                                SharedPrefManager.setPrefVal(LoginActivity.this, "logo", center_logo);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "center_name", center_name);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "name", name);
                                // The stored user_name and password come from the reply's email
                                // and password keys, not from the form, because the form was not
                                // used on this path.
                                SharedPrefManager.setPrefVal(LoginActivity.this, "user_name", jsonObject.has("email") ? jsonObject.getString("email") : "");
                                SharedPrefManager.setPrefVal(LoginActivity.this, "password",jsonObject.has("password") ?jsonObject.getString("password"):"");
                                SharedPrefManager.setPrefVal(LoginActivity.this, "color", colour);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "user_id", user_id);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "profile_pic", profile_pic);
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "user_type", user_type);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "assign_course", assign_course);
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "course_assigned", course_assigned);
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "cat_assigned", jsonObject.has("cat_assigned") ? jsonObject.getInt("cat_assigned") : 0);
                                SharedPrefManager.setIntPrefVal(LoginActivity.this, "mobile_verification", jsonObject.has("mobile_verification") ? jsonObject.getInt("mobile_verification") : 0);
                                SharedPrefManager.setPrefVal(LoginActivity.this, "client_id", client_id);
                                init();
                            }
                        } else {
                            // The failure message is HTML; from API 24 (N) fromHtml takes a mode
                            // flag, and older devices use the one-argument form. Prefixing ""
                            // turns the resulting Spanned into plain text.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jsonObject.getString("message")));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.showToast(LoginActivity.this, getString(R.string.error_somethign_went_wrong));
                    }


                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        CommonUtilities.hideDialog();
        CommonUtilities.hideLoading();
        super.onDestroy();
    }

    /**
     * Saves the current app version under appVersion, then leaves the screen.
     */
    private void init() {
        CommonUtilities._Log(CommonUtilities.logs.e, "SplashScreen", "init called");
        int appVersion = CommonUtilities.getAppVersion(getApplicationContext());
        SharedPrefManager.getIntPrefVal(getApplicationContext(), "appVersion");
        SharedPrefManager.setIntPrefVal(getApplicationContext(), "appVersion", appVersion);

        continueToDashboard();
    }

    /**
     * Chooses the next screen in priority order: mobile_verification 0 goes to code verification,
     * otherwise cat_assigned 0 goes to category selection, otherwise to the dashboard. For
     * example, flags 1 and 0 give SelectMainCat. finish() removes the login screen so Back does
     * not return to it.
     */
    private void continueToDashboard() {
        CommonUtilities.hideLoading();
        Intent intent;
        if (SharedPrefManager.getIntPrefVal(this, "mobile_verification") == 0) {
            intent = new Intent(LoginActivity.this, CodeVarificationActivity.class);
        } else if (SharedPrefManager.getIntPrefVal(this, "cat_assigned") == 0) {
            Log.e("TOMAS111", "onCreate: " + SharedPrefManager.getPrefVal(this, "user_id"));
            intent = new Intent(LoginActivity.this, SelectMainCat.class);
        } else {
            intent = new Intent(LoginActivity.this, B2bDashboard.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void getMobileEmailValue(String value, String isdCode,String userId) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Login ", "getMobileEmailValue value=" + value + " isd_code= " + isdCode + " user_id "+userId);
        CommonMobileEmailDialog.dialog.dismiss();
        startActivity(new Intent(this, New_OTP_Screen.class).putExtra("value", value).putExtra("isd_code", isdCode).putExtra("user_id",userId));

    }

    //Google Login Methods Start
    private void signIn() {
        // The chosen account comes back through onActivityResult with RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled; that is only
                // logged, so the user stays on the form without a message.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onGoogleLoggedIn(account);
            } catch (ApiException e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "Login Failed", "handleSignInResult:" + e.toString());
            }
        } else {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private FormBody.Builder form;
    CallAddr socialLogin;

    /**
     * Posts the Google profile to the social_login endpoint, with refer_id read from the id
     * preference. A null account does nothing. Unlike the Facebook path, connectivity is not
     * checked first.
     */
    private void onGoogleLoggedIn(GoogleSignInAccount account) {
        if (account != null) {
            form = new FormBody.Builder();
            form.add("action", "social_login");
            form.add("social_id", account.getId());
            form.add("social_type", "gmail");
            form.add("email", account.getEmail());
            form.add("name", account.getDisplayName());
            form.add("refer_id", SharedPrefManager.getPrefVal(this, "id"));
            SharedPrefManager.setPrefVal(this, "temp_username", account.getEmail());
            socialLogin = new CallAddr(LoginActivity.this, CommonUtilities.getDomainOneUrl(this) + "/app/client_services/module_login.php/social_login", form, CommonUtilities.SERVICE_TYPE.GMAIL_LOGIN, this);
            CommonUtilities.showLoading(this, null, false);
            socialLogin.execute();
            // Signing out of the Google client after the request is sent clears the cached
            // account, so the next sign-in shows the account picker again and onStart does not
            // replay this login.
            mGoogleSignInClient.signOut();
        }
    }

    //Google Login Methods End
    //Facebook Login Method


    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            CommonUtilities._Log(CommonUtilities.logs.e, "LoginTom", "onSuccess");
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    try {
                        // A null response or one with an error shows a generic snackbar and sends
                        // nothing. Profile fields use optString, so a missing email or gender is
                        // sent as "".
                        if (response != null && response.getError() == null) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "params", "email= " + object.toString());
                            CommonUtilities._Log(CommonUtilities.logs.e, "params", "email= " + object.optString("email") + " id= " + object.optString("id") + " name= " + object.optString("name") + " gender= " + object.optString("gender") + " is verified = " + object.optBoolean("is_verified"));
                            form = new FormBody.Builder();
                            form.add("action", "social_login");
                            form.add("social_id", object.optString("id"));
                            form.add("email", object.optString("email"));
                            form.add("social_type", "facebook");
                            form.add("name", object.optString("name"));
                            form.add("gender", object.optString("gender"));
                            form.add("verified", object.optBoolean("is_verified") + "");
                            form.add("refer_id", SharedPrefManager.getPrefVal(LoginActivity.this, "id"));
                            if (NetworkStatus.getInstance(LoginActivity.this).isConnectedToInternet()) {
                                SharedPrefManager.setPrefVal(LoginActivity.this, "temp_username", object.optString("email"));
                                socialLogin = new CallAddr(LoginActivity.this, CommonUtilities.getDomainOneUrl(LoginActivity.this) + "/app/client_services/module_login.php/social_login", form, CommonUtilities.SERVICE_TYPE.FACEBOOK_LOGIN, LoginActivity.this);
                                CommonUtilities.showLoading(LoginActivity.this, null, false);
                                socialLogin.execute();
                                // The SDK session is logged out once the server request has
                                // started, so the next tap on btn_fb asks the user to log in
                                // again.
                                LoginManager.getInstance().logOut();
                            } else {
                                CommonUtilities.noNetwork(parent);
                            }

                        } else {
                            CommonUtilities.showSnack(parent, "Something went wrong. Please try later");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            CommonUtilities._Log(CommonUtilities.logs.e, "Login", " graphRequest.getVersion() " + request.getVersion());
            Bundle parameters = new Bundle();
            // Names the profile fields the Graph request returns; id, name, email and gender are
            // read in onCompleted.
            parameters.putString("fields", "id, name,email,gender,picture");
            request.setParameters(parameters);
            request.executeAsync();

        }

        @Override
        public void onCancel() {
            CommonUtilities._Log(CommonUtilities.logs.e, "LoginTOm", "onCancel");
        }

        @Override
        public void onError(FacebookException exception) {
            CommonUtilities._Log(CommonUtilities.logs.e, "LoginTom", "onError " + exception);
            if (!NetworkStatus.getInstance(LoginActivity.this).isConnectedToInternet()) {
                CommonUtilities.noNetwork(parent);

            }


        }
    };

    //Facebook End
    public static AlertDialog dialog;

    /**
     * Builds the mobile-number dialog from forgot_password_dialog, stores it in the static dialog
     * field and shows it. It cannot be closed by touching outside, so it stays until the
     * FORGOT_PASSWORD reply succeeds and dismisses it.
     */
    private void openDialogNew() {
        CommonUtilities.hideLoading();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LoginActivity.this);
        LayoutInflater inflater = LayoutInflater.from(LoginActivity.this);
        View Viewlayout = inflater.inflate(R.layout.forgot_password_dialog, null);

        final EditText et_mobNumber;
        Button btn_submit;
        RelativeLayout parent_dialog;

        et_mobNumber = (EditText) Viewlayout.findViewById(R.id.et_mobNumber);
        parent_dialog = (RelativeLayout) Viewlayout.findViewById(R.id.rel_parent_dialog);
        btn_submit = (Button) Viewlayout.findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CommonUtilities.hideKeyboard(LoginActivity.this);
                String mob_number = et_mobNumber.getText().toString().trim();
                CommonUtilities._Log(CommonUtilities.logs.e, "mobile number", "" + mob_number);
                CommonUtilities._Log(CommonUtilities.logs.e, "here ", "aa gyi ");

                // An empty or all-space number shows a snackbar on the activity's parent layout,
                // which can sit behind the dialog. Any other text is sent without further checks.
                if (mob_number.isEmpty()) {
                    CommonUtilities.showSnack(parent, "Please Enter mobile number");
                } else {
                    forgotPassword(mob_number);
                }
            }
        });
        dialogBuilder.setView(Viewlayout);

        dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Sends the number with a fixed isd_code of "+91", whatever the user typed. The reply reaches
     * the FORGOT_PASSWORD case of getWebResponse, which hides the loader.
     */
    public void forgotPassword(String mobile_number) {
        CommonUtilities.hideKeyboard(this);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {

            FormBody.Builder params = new FormBody.Builder();
            params.add("phone_number", mobile_number);
            params.add("isd_code", "+91");

            CallAddr callAddr = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/client_services/module_login.php/forgot_password",
                    params, CommonUtilities.SERVICE_TYPE.FORGOT_PASSWORD, this);

            callAddr.execute();
            CommonUtilities.showLoading(this, null, false);

        } else {
            CommonUtilities.showSnackIcon(parent, Constants.NO_NETWORK);
        }
    }

    /**
     * The show_social_login and show_sign_up preferences switch these views; only the exact string
     * "1" shows them, and any other stored value hides them. Hiding sign-up also hides orLayout.
     */
    public void checkConditions() {
        if (!SharedPrefManager.getPrefVal(this, "show_social_login").equals("1")) {
            btn_fb.setVisibility(View.GONE);
            button_sign_in.setVisibility(View.GONE);
        } else {
            btn_fb.setVisibility(View.VISIBLE);
            button_sign_in.setVisibility(View.VISIBLE);
        }
        if (!SharedPrefManager.getPrefVal(this, "show_sign_up").equals("1")) {
            tv_signUp.setVisibility(View.GONE);
            signUpQues.setVisibility(View.GONE);
            orLayout.setVisibility(View.GONE);
        } else {
            tv_signUp.setVisibility(View.VISIBLE);
            signUpQues.setVisibility(View.VISIBLE);
            orLayout.setVisibility(View.VISIBLE);
        }

    }
}
