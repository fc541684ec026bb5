/*
 * Screen where the user enters a verification code for an email address or a phone number. The ISD
 * code chooses the route: an empty code (email) or "+91" uses a 4-digit code checked by the app's
 * own server at verify_resend_code. Any other country code sends a 6-digit SMS through
 * FireBasePhoneAuth instead. The code field's watcher submits automatically once the field reaches
 * the required length. A Firebase sign-in is then confirmed to the server through executeVerify,
 * and either server route opens ChangeForgotPassword on success. The change-number dialog feeds
 * new values back through getMobileEmailValue, which restarts the Firebase send when needed.
 */
package com.raldanix.android.raldanix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.classes.ChangeForgotPassword;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.commonMobEmailAuth.CommonMobileEmailDialog;

import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for web-service replies, Firebase phone results and the change-number dialog,
 * so all three report back into this one Activity.
 */
public class New_OTP_Screen extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult,
        FireBasePhoneAuth.PhoneAuthCallBack, CommonMobileEmailDialog.MobileEmailCallBack {

    RelativeLayout parent;
    EditText vcode;
    TextView text_otp, text_autoVerify, text_email_mobile;
    Button resend_pin;
    /**
     * value is the email or local number, isd_code its country prefix (empty for email) and
     * user_id the account; all three come from the launching Intent and are replaced by the dialog
     * or by Firebase callbacks.
     */
    String v_code = "", user_id = "", value = "", isd_code = "";
    CallAddr verifyUser;
    boolean vflag = false;
    /**
     * Holds the form of the most recent request; error reports for any reply send this latest
     * body, not necessarily the one that produced the reply.
     */
    private FormBody.Builder body;
    List listLogo;
    TextView didnot_text, mobilenumber_text;
    ImageView change_number;
    FireBasePhoneAuth phoneAuth;
    /**
     * Handles the app's NO_NETWORK broadcast while the screen is resumed: it ends any loading
     * indicator and shows the no-network message, also inside the change-number dialog when that
     * is open.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(Constants.NO_NETWORK)) {
                if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                    CommonUtilities.hideLoading();
                    CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent, Constants.NO_NETWORK);
                }
                CommonUtilities.hideLoading();
                CommonUtilities.noNetwork(parent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_otp);
        // All three extras must be present; otherwise the fields stay empty, which sends the
        // screen down the email route.
        if (getIntent().hasExtra("user_id") &&
                getIntent().hasExtra("value") &&
                getIntent().hasExtra("isd_code")) {
            user_id = getIntent().getExtras().getString("user_id");
            value = getIntent().getExtras().getString("value");
            isd_code = getIntent().getExtras().getString("isd_code");
        }
        // this is passed twice, as the result listener and as the Activity that FireBasePhoneAuth
        // casts for callback binding.
        phoneAuth = new FireBasePhoneAuth(this, this);
        parent = (RelativeLayout) findViewById(R.id.parent);
        text_otp = (TextView) findViewById(R.id.text_otp);
        text_autoVerify = (TextView) findViewById(R.id.text_autoVerify);
        text_email_mobile = (TextView) findViewById(R.id.text_email_mobile);
        didnot_text = (TextView) findViewById(R.id.didnot_text);
        mobilenumber_text = (TextView) findViewById(R.id.mobilenumber_text);
        vcode = (EditText) findViewById(R.id.code_ver);
        vcode.setPadding(5, 5, 5, 5);
        vcode.requestFocus();
        vcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                CommonUtilities._Log(CommonUtilities.logs.e, " onTextChanged ", "count " + i2 +
                        " charSequence " + charSequence.length() + " i " + i + " i1 " + i1);
                // Matches on exact length, so the submit fires once, when the fourth or sixth
                // character arrives; e.g. typing "1234" for a +91 number calls verifyUser("1234")
                // on the fourth keystroke. Clearing the field later runs this again with length 0,
                // which submits nothing.
                if (isd_code.equalsIgnoreCase("") || isd_code.equalsIgnoreCase("+91")) {
                    if (charSequence.length() == 4) {
                        String v = vcode.getText().toString().trim();
                        CommonUtilities.hideKeyboard(New_OTP_Screen.this);
                        verifyUser(v);
                    }
                } else {
                    if (charSequence.length() == 6) {
                        String v = vcode.getText().toString().trim();
                        CommonUtilities.hideKeyboard(New_OTP_Screen.this);
                        // The loading indicator shown next is hidden when FireBasePhoneAuth
                        // reports back through getFireBasePhoneVerification.
                        phoneAuth.verifyPhoneNumberWithCode(v);
                        CommonUtilities.showLoading(New_OTP_Screen.this, null, false);
                    }
                }
            }
        });
        resend_pin = (Button) findViewById(R.id.resend_pin);
        resend_pin.setOnClickListener(this);
        change_number = (ImageView) findViewById(R.id.change_number);
        change_number.setOnClickListener(this);
        // Both calls use the Intent values read above; checkFirebaseHitOrNot sends the first SMS
        // right away for numbers outside +91.
        showTextMobileOrEmail();
        checkFirebaseHitOrNot();
        vcode.setFocusable(false);
        vcode.setFocusableInTouchMode(true);

        CommonUtilities.setTypeface(this, text_otp, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, text_autoVerify, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, text_email_mobile, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, mobilenumber_text, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, didnot_text, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, vcode, CommonUtilities.VIEW_TYPE.EDITTEXT,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, resend_pin, CommonUtilities.VIEW_TYPE.BUTTON,
                CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
    }

    private void showTextMobileOrEmail() {
        // An empty ISD code marks an email, so mobilenumber_text then shows only the email, while
        // a phone shows prefix and number joined, e.g. "+1" and "5550100" as "+15550100".
        if (isd_code.equalsIgnoreCase("")) {
            text_email_mobile.setText("email address");
        } else {
            text_email_mobile.setText("mobile number");
        }
        mobilenumber_text.setText(isd_code + value);
    }

    private void checkFirebaseHitOrNot() {
        CommonUtilities._Log(CommonUtilities.logs.e, "checkFirebaseHitOrNot ", "isd_code " + isd_code + " value=" + value);
        // Only non-empty codes other than "+91" go through Firebase; the other cases send nothing
        // here, and their code is resent only on request through resend_code.
        if (!isd_code.equalsIgnoreCase("") && !isd_code.equalsIgnoreCase("+91")) {
            phoneAuth.sendVerificationCode(isd_code, value);
            CommonUtilities.showLoading(this, null, false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.change_number:
                // The field is emptied first so the new number starts with a blank code.
                if(vcode.getText().length()>0){
                    vcode.setText("");
                }
                CommonMobileEmailDialog commonMobileEmailDialog = new CommonMobileEmailDialog(this, this);
                commonMobileEmailDialog.showDialogNewProcess();
                break;
            case R.id.resend_pin:
                // The same split as the text watcher: email and +91 resend through the server,
                // every other code through Firebase with a loading indicator that the Firebase
                // report hides.
                if (isd_code.equalsIgnoreCase("+91") || isd_code.equalsIgnoreCase("")) {
                    resend_code();
                } else {
                    phoneAuth.resendVerificationCode(isd_code, value);
                    CommonUtilities.showLoading(this, null, false);
                }
                break;
        }
    }

    void resend_code() {
        CommonUtilities.hideKeyboard(this);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // Replaces the shared body so an error report for this request carries these fields;
            // the reply arrives as SEND_VERIFICATION_CODE.
            body = new FormBody.Builder();
            body.add("user_id", user_id);
            body.add("phone", value);
            body.add("isd_code", isd_code);
            CallAddr sendValue = new CallAddr(this,
                    CommonUtilities.getDomainOneUrl(this) + "/app/client_services/module_login.php/send_code",
                    body, CommonUtilities.SERVICE_TYPE.SEND_VERIFICATION_CODE, this);
            CommonUtilities.showLoading(this, null, false);
            sendValue.execute();
        } else {
            CommonUtilities.noNetwork(parent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId(); //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        // Returns true for every item, so all menu selections are consumed here.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Wrapped because unregistering a receiver that is not registered throws
            // IllegalArgumentException; pairs with the registration in onResume.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter(Constants.NO_NETWORK));
        CommonUtilities.hideKeyboard(this);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE flag, boolean isJsonArray) {
        CommonUtilities.hideKeyboard(this);
        // An empty reply from any request shows a generic error instead of being parsed.
        if (!result.equalsIgnoreCase("") && !result.isEmpty()) {
            switch (flag) {
                case VERIFY_CODE:
                    CommonUtilities.hideLoading();
                    try {
                        // Clearing re-runs the text watcher with length 0, so the old code is not
                        // submitted again.
                        vcode.setText("");
                        JSONObject jsonObject = new JSONObject(result);
                        // A success of 0 means the code was rejected: the server message is
                        // converted from HTML to plain text (legacy mode flag on API 24 and later)
                        // and shown. Any other value opens ChangeForgotPassword and closes this
                        // screen.
                        if (jsonObject.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= 24) {
                                CommonUtilities.showSnackIcon(parent, "" +
                                        Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showSnackIcon(parent, "" +
                                        Html.fromHtml(jsonObject.getString("message")));
                            }
                        } else {
                            startActivity(new Intent(New_OTP_Screen.this, ChangeForgotPassword.class));
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON is reported with the latest request body; other
                        // exceptions are only printed.
                        CommonUtilities.sendErrorReport(this, flag, body, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUtilities.hideKeyboard(this);
                    break;
                // Reply to executeVerify after a Firebase sign-in, handled like VERIFY_CODE except
                // that the code field is not cleared here.
                case MOBILE_VERIFY_FCM:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= 24) {
                                CommonUtilities.showSnackIcon(parent, "" +
                                        Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showSnackIcon(parent, "" +
                                        Html.fromHtml(jsonObject.getString("message")));
                            }
                        } else {
                            startActivity(new Intent(New_OTP_Screen.this, ChangeForgotPassword.class));
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, flag, body, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUtilities.hideKeyboard(this);
                    break;
                case SEND_VERIFICATION_CODE:
                    // The loading state ends with hideDialog while the change-number dialog is
                    // open, otherwise with hideLoading.
                    if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                        CommonUtilities.hideDialog();
                    } else {
                        CommonUtilities.hideLoading();
                    }

                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("success") == 0) {
                            // Errors appear inside the dialog when it is open, so they show above
                            // it rather than on the covered screen.
                            if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                                if (Build.VERSION.SDK_INT >= 24) {
                                    CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent, "" +
                                            Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent, "" +
                                            Html.fromHtml(object.getString("message")));
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= 24) {
                                    CommonUtilities.showSnackIcon(parent, "" +
                                            Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    CommonUtilities.showSnackIcon(parent, "" +
                                            Html.fromHtml(object.getString("message")));
                                }
                            }

                        } else {
                            // On success the dialog closes and the displayed number is refreshed
                            // from the current isd_code and value.
                            if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                                CommonMobileEmailDialog.dialog.dismiss();
                            }
                            mobilenumber_text.setText(isd_code + value);
                            CommonUtilities.showSnack(parent, "Code Resent Successfully");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, flag, body, result, e);
                    }
                    CommonUtilities.hideKeyboard(this);
                    break;
            }
        } else {
            CommonUtilities.showSnackIcon(parent, "Something went wrong. Please try later");
            CommonUtilities.hideLoading();
        }
    }

    @Override
    public void getFireBasePhoneVerification(Boolean isVerified, String uid, String country_code,
                                             String mobile_number) {
        // Every Firebase report ends any loading state and clears the code field, whatever the
        // outcome.
        if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
            CommonUtilities.hideDialog();
        }
        CommonUtilities.hideLoading();
        vcode.setText("");
        // When verified, uid is the Firebase user id, and the country code and number echoed by
        // FireBasePhoneAuth go to the server.
        if (isVerified) {
            executeVerify(country_code, mobile_number, uid);
        } else {
            // Otherwise uid holds a status word. On "onCodeSent" the number Firebase used replaces
            // isd_code and value, so the screen and later requests follow a number picked in the
            // dialog.
            if (uid.equalsIgnoreCase("onCodeSent")) {
                isd_code = country_code;
                value = mobile_number;
                mobilenumber_text.setText(isd_code + value);
                if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                    CommonUtilities.showSnack(CommonMobileEmailDialog.dialog_parent, "Code Sent Successfully");
                    CommonMobileEmailDialog.dialog.dismiss();
                } else {
                    CommonUtilities.showSnack(parent, "Code Sent Successfully");
                }
            } else if (uid.equalsIgnoreCase("onVerificationFailed")) {
                if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                    CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent, "Mobile Number is invalid. Please try again.");
                } else {
                    CommonUtilities.showSnackIcon(parent, "Mobile Number is invalid. Please try again.");
                }
            } else if (uid.equalsIgnoreCase("failure")) {
                if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                    CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent, "Code Mismatch");
                } else {
                    CommonUtilities.showSnackIcon(parent, "Code Mismatch");
                }
            } else if (uid.equalsIgnoreCase("connection")) {
                if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                    CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent, Constants.NO_NETWORK);
                } else {
                    CommonUtilities.noNetwork(parent);
                }
            }
        }
    }

    @Override
    public void getMobileEmailValue(String value, String isd_code, String user_id) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Login ", "getMobileEmailValue value="
                + value + " isd_code= " + isd_code + " user_id " + user_id);
        this.value = value;
        this.isd_code = isd_code;
        this.user_id = user_id;
        showTextMobileOrEmail();
        checkFirebaseHitOrNot();
        CommonMobileEmailDialog.dialog.dismiss();

    }

    public void verifyUser(String code) {
        CommonUtilities._Log(CommonUtilities.logs.e, "verifyUser ", "code length " + code.length());
        // Only an empty code is rejected here; the watcher calls this once the field holds four
        // characters, trimmed.
        if (code.length() == 0) {
            CommonUtilities.showSnackIcon(parent, "Please enter the verification code");
            vcode.setEnabled(true);
            vcode.setFocusable(true);

        } else {
            body = new FormBody.Builder();

            body.add("user_id", user_id);
            body.add("phone", value);
            // The same value is sent as both phone and username; on the email route it is the
            // email address.
            body.add("username", value);
            body.add("isd_code", isd_code);
            body.add("code", code);

            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                verifyUser = new CallAddr(this,
                        CommonUtilities.getDomainOneUrl(this) + "/app/client_services/module_login.php/" +
                                "verify_resend_code",
                        body, CommonUtilities.SERVICE_TYPE.VERIFY_CODE, this);
                CommonUtilities.showLoading(this, null, false);
                verifyUser.execute();
            } else {
                CommonUtilities.noNetwork(parent);
            }
        }
    }

    /**
     * The parameters shadow the fields: mobile and isd_code come from the Firebase report, while
     * username takes the field this.value. After an "onCodeSent" report both normally hold the
     * same number, e.g. "5550100".
     */
    private void executeVerify(String isd_code, String value, String uid) {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("user_id", user_id);
            body.add("uid", uid);
            body.add("username", this.value);
            body.add("mobile", value);
            body.add("isd_code", isd_code);
            // The reply arrives in getWebResponse as MOBILE_VERIFY_FCM, whose success opens
            // ChangeForgotPassword.
            CallAddr sendValue = new CallAddr(this,
                    CommonUtilities.getDomainOneUrl(this) + "/app/common_services/module_forgot_password.php/mobile_verify_fcm",
                    body, CommonUtilities.SERVICE_TYPE.MOBILE_VERIFY_FCM, this);
            CommonUtilities.showLoading(this, null, false);
            sendValue.execute();
        } else {
            CommonUtilities.noNetwork(parent);
        }
    }
}
