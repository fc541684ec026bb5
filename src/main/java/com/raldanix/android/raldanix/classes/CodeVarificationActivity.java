/*
 * Runs the mobile-number verification screen, and the stored country code picks one of two ways to
 * check the code. With "+91" or an empty code, a 4-character code typed into the field is posted
 * to the server's verify_resend_code endpoint, and new codes come from send_code. With any other
 * code, FireBasePhoneAuth sends and checks a 6-digit code and reports back through
 * getFireBasePhoneVerification; on success that posts the returned uid to mobile_verify_fcm.
 * Server replies all arrive in getWebResponse, keyed by SERVICE_TYPE, and a successful check marks
 * the number verified and opens SelectMainCat. A dialog lets the user enter or change the number,
 * and whether it is showing decides where messages appear.
 */
package com.raldanix.android.raldanix.classes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.FireBasePhoneAuth;
import com.raldanix.android.raldanix.utils.SharedPrefManager;
import com.raldanix.android.raldanix.utils.commonMobEmailAuth.CommonCountryDialog;
import com.raldanix.android.raldanix.utils.commonMobEmailAuth.CommonMobileEmailDialog;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives results through five callback interfaces: server replies, view clicks, the shared
 * mobile/email dialog, Firebase phone auth and the country picker.
 */
public class CodeVarificationActivity extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener, CommonMobileEmailDialog.MobileEmailCallBack, FireBasePhoneAuth.PhoneAuthCallBack, CommonCountryDialog.CountryCodeCallBack {

    TextView tv_header, tv_mobileNumber,
            countryCode, text_autoVerify, text_otp;
    Button btn_resend;
    /**
     * parent anchors snackbars on the screen and dialog_parent anchors them inside the number
     * dialog; most handlers pick one by checking whether dialog is showing.
     */
    RelativeLayout parent, dialog_parent, relative_countryCode;
    EditText vcode, entertext_dilog;
    private Button posButton;
    ImageView iv_editNumber;
    /**
     * The number-entry dialog from openDialogNew, rebuilt on each call.
     */
    AlertDialog dialog;
    /**
     * Holds the form of the most recent request, so sendErrorReport in getWebResponse reports that
     * request body alongside the failing response.
     */
    FormBody.Builder param;
    /**
     * The number without country code; it starts from the "mobile_num" preference and is replaced
     * when the user enters a new one.
     */
    String mobNum = "";
    /**
     * Only created when a country code was stored; every Firebase send, resend and verify call
     * goes through it.
     */
    FireBasePhoneAuth phoneAuth;
    String country_code;
    String userId;
    /**
     * Last number taken from the dialog, leading zeros removed; openDialogNew checks it to decide
     * whether cancelling the dialog leaves the screen.
     */
    String eTextString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_varification);
        // The "mobile_num" preference is read here, but the dialog writes its entry under
        // "mobile"; "mobile_num" is only updated once a code has actually been sent.
        country_code = SharedPrefManager.getPrefVal(CodeVarificationActivity.this, "country_code");
        mobNum = SharedPrefManager.getPrefVal(CodeVarificationActivity.this, "mobile_num");
        userId = SharedPrefManager.getPrefVal(CodeVarificationActivity.this, "user_id");

        // With no stored code phoneAuth stays null.
        if (country_code != null) {
            phoneAuth = new FireBasePhoneAuth(this, this);
        }
        parent = findViewById(R.id.parent);
        text_otp = findViewById(R.id.text_otp);
        tv_header = findViewById(R.id.tv_header);
        tv_mobileNumber = findViewById(R.id.tv_mobileNumber);
        // Shows code and number joined with no separator, for example "+44" and "12345" display as
        // "+4412345".
        tv_mobileNumber.setText(country_code + mobNum);
        vcode = findViewById(R.id.code_ver);
        btn_resend = findViewById(R.id.btn_resend);
        iv_editNumber = findViewById(R.id.iv_editNumber);
        text_autoVerify = findViewById(R.id.text_autoVerify);

        iv_editNumber.setOnClickListener(this);
        btn_resend.setOnClickListener(this);

        // For codes other than "+91" this sends a Firebase code as soon as the screen opens, so
        // the user does not have to press resend.
        checkFirebaseHitOrNot();

        vcode.setPadding(5, 5, 5, 5);
        vcode.requestFocus();
        CommonUtilities.setTypeface(this, text_otp, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, tv_header, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);

        /*start firebase part here*/

        vcode.setFocusable(false);
        // setFocusableInTouchMode(true) also makes the view focusable again, so the false set just
        // above does not stick and the field stays tappable.
        vcode.setFocusableInTouchMode(true);
        vcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                CommonUtilities._Log(CommonUtilities.logs.e, " onTextChanged ", "count " + i2 + " charSequence "
                        + charSequence.length() + " i " + i + " i1 " + i1);

                // Non-empty codes other than "+91" go through Firebase, which uses 6-digit codes;
                // "+91" and empty go through the server, which uses 4-character codes.
                if (!country_code.equalsIgnoreCase("") && !country_code.equalsIgnoreCase("+91")) {
                    // The check is for an exact length, so it fires once when the sixth character
                    // arrives; clearing the field with setText("") reports length 0 and triggers
                    // nothing.
                    if (charSequence.length() == 6) {
                        String codeInput = vcode.getText().toString().trim();
                        CommonUtilities.hideKeyboard(CodeVarificationActivity.this);
                        phoneAuth.verifyPhoneNumberWithCode(codeInput);
                        // The loader is hidden again in getFireBasePhoneVerification when Firebase
                        // reports back.
                        CommonUtilities.showLoading(CodeVarificationActivity.this, "Loading", false);
                    }
                } else {
                    if (charSequence.length() == 4) {
                        String codeInput = vcode.getText().toString().trim();
                        CommonUtilities.hideKeyboard(CodeVarificationActivity.this);
                        // verifyUser reads the code from the field again rather than using this
                        // argument.
                        verifyUser(codeInput);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        /*is mobil number blank then call method*/
        if (mobNum.isEmpty() || mobNum.equals("")) {
            // With no stored number there is nothing to verify, so the user is asked for one
            // first.
            openDialogNew();
        }
    }

    /*verify firebase phone number*/
    private void executeVerify(String isd_code, String phone, String uid) {
        // Sends the Firebase-confirmed number to the server; the uid is what Firebase passed back
        // as the message on success. The reply is handled under MOBILE_VERIFY_FCM.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            param = new FormBody.Builder();
            param.add("user_id", SharedPrefManager.getPrefVal(CodeVarificationActivity.this, "user_id"));
            param.add("uid", uid);
            param.add("mobile", phone);
            param.add("isd_code", isd_code);
            CallAddr callAddr = new CallAddr(CodeVarificationActivity.this, CommonUtilities.getDomainOneUrl(CodeVarificationActivity.this) +
                    "/app/client_services/module_login.php/mobile_verify_fcm", param, CommonUtilities.SERVICE_TYPE.MOBILE_VERIFY_FCM, this);
            CommonUtilities.showLoading(CodeVarificationActivity.this, "Loading", false);
            callAddr.execute();
        } else {
            // When offline only a no-network notice is shown and no request is built.
            CommonUtilities.noNetwork(parent);
        }
    }

    /**
     * Posts the typed code with the stored user id and number to verify_resend_code; the reply is
     * handled under VERIFY_CODE in getWebResponse.
     */
    public void verifyUser(String id) {
        CommonUtilities._Log(CommonUtilities.logs.e, "verifyUser ", " ");
        String code = vcode.getText().toString().trim();
        // An empty field shows a prompt and re-enables the field instead of sending.
        if (code.length() == 0) {
            CommonUtilities.showSnackIcon(CodeVarificationActivity.this.parent, "Please enter the verification code");
            vcode.setEnabled(true);
            vcode.setFocusable(true);
        } else {
            param = new FormBody.Builder();
            param.add("user_id", SharedPrefManager.getPrefVal(CodeVarificationActivity.this, "user_id"));
            param.add("phone", SharedPrefManager.getPrefVal(CodeVarificationActivity.this, "mobile_num"));
            // The ISD code is always sent as "+91", which matches the only country codes that
            // route here.
            param.add("isd_code", "+91");
            param.add("code", code);
            // When offline nothing is sent and no message is shown.
            if (NetworkStatus.getInstance(CodeVarificationActivity.this).isConnectedToInternet()) {
                CallAddr callAddr = new CallAddr(CodeVarificationActivity.this, CommonUtilities.getDomainOneUrl(CodeVarificationActivity.this) +
                        "/app/client_services/module_login.php/verify_resend_code", param, CommonUtilities.SERVICE_TYPE.VERIFY_CODE, CodeVarificationActivity.this);
                CommonUtilities.showLoading(CodeVarificationActivity.this, "Loading", false);
                callAddr.execute();
            }
        }
    }

    /**
     * Handles every server reply by service type. Each case hides the loader first, then reads the
     * integer "success" field: 0 shows the server's message, 1 completes the step, and any other
     * value is only logged.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean success) {
        JSONObject obj;
        switch (type) {
            case VERIFY_CODE:
                CommonUtilities.hideLoading();
                try {
                    // Clearing before parsing lets the user retype after a rejected code; the
                    // resulting length-0 change does not retrigger verification.
                    vcode.setText("");
                    obj = new JSONObject(result);
                    if (obj.getInt("success") == 0) {
                        // The flag form of Html.fromHtml needs API 24; older devices use the
                        // one-argument form. Prefixing "" turns the styled result into a plain
                        // string for the snackbar.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            CommonUtilities.showSnackIcon(CodeVarificationActivity.this.parent,
                                    "" + Html.fromHtml(obj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            CommonUtilities.showSnackIcon(CodeVarificationActivity.this.parent, "" + Html.fromHtml(obj.getString("message")));
                        }
                    } else if (obj.getInt("success") == 1) {
                        String client_id = "";
                        if (obj.has("client_id")) {
                            client_id = obj.getString("client_id");
                        }
                        // Marks the number verified in preferences before moving on to
                        // SelectMainCat, and finish removes this screen from the back stack.
                        SharedPrefManager.setIntPrefVal(this, "mobile_verification", 1);
                        CommonUtilities.showToast(CodeVarificationActivity.this, obj.getString("message"));
                        startActivity(new Intent(CodeVarificationActivity.this, SelectMainCat.class));
                        finish();
                    } else {
                        CommonUtilities._Log(CommonUtilities.logs.e, "CODE VARIF", "not varified ");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    CommonUtilities.sendErrorReport(CodeVarificationActivity.this, type, param, result, e);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // Runs after both success and failure, so the keyboard is hidden either way.
                CommonUtilities.hideKeyboard(CodeVarificationActivity.this);
                break;
            // Reply to a send_code request from resend_code. A failure message goes to the dialog
            // when it is open, otherwise to the main screen.
            case SEND_VERIFICATION_CODE:
                CommonUtilities.hideLoading();
                try {
                    obj = new JSONObject(result);
                    if (obj.getInt("success") == 0) {
                        if (dialog != null && dialog.isShowing()) {
                            /*dialog exists and is currently showing */
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showSnackIcon(CodeVarificationActivity.this.dialog_parent,
                                        "" + Html.fromHtml(obj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showSnackIcon(CodeVarificationActivity.this.dialog_parent,
                                        "" + Html.fromHtml(obj.getString("message")));

                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showSnackIcon(CodeVarificationActivity.this.parent,
                                        "" + Html.fromHtml(obj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showSnackIcon(CodeVarificationActivity.this.parent,
                                        "" + Html.fromHtml(obj.getString("message")));

                            }
                        }
                    } else {
                        // Only now is the new number stored as "mobile_num", so a failed send
                        // leaves the previously verified number in place.
                        SharedPrefManager.setPrefVal(CodeVarificationActivity.this, "mobile_num", mobNum);
                        SharedPrefManager.setPrefVal(CodeVarificationActivity.this, "country_code", country_code);
                        tv_mobileNumber.setText(country_code + mobNum);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        CommonUtilities.showSnack(parent, "Code sent Successfully");
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    CommonUtilities.sendErrorReport(CodeVarificationActivity.this, type, param, result, e);
                }
                CommonUtilities.hideKeyboard(CodeVarificationActivity.this);
                break;
            // Reply to mobile_verify_fcm after a Firebase check; handled like VERIFY_CODE except
            // that the code field is not cleared here.
            case MOBILE_VERIFY_FCM:
                CommonUtilities.hideLoading();
                try {
                    obj = new JSONObject(result);
                    if (obj.getInt("success") == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            CommonUtilities.showSnackIcon(CodeVarificationActivity.this.parent,
                                    "" + Html.fromHtml(obj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            CommonUtilities.showSnackIcon(CodeVarificationActivity.this.parent,
                                    "" + Html.fromHtml(obj.getString("message")));
                        }
                    } else if (obj.getInt("success") == 1) {
                        String client_id = "";
                        if (obj.has("client_id")) {
                            client_id = obj.getString("client_id");
                        }
                        SharedPrefManager.setIntPrefVal(this, "mobile_verification", 1);
                        CommonUtilities.showToast(CodeVarificationActivity.this, obj.getString("message"));
                        startActivity(new Intent(CodeVarificationActivity.this, SelectMainCat.class));
                        finish();
                    } else {
                        CommonUtilities._Log(CommonUtilities.logs.e, "CODE VARIF", "not varified ");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(CodeVarificationActivity.this, type, param, result, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Handles the edit icon, the resend button and the country-code row inside the dialog, which
     * registers this activity as its listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_editNumber:
                // Clears any half-typed code before the number changes, so it cannot be checked
                // against the new number.
                if (vcode.getText().length() > 0) {
                    vcode.setText("");
                }
                openDialogNew();
                break;
            case R.id.btn_resend:
                // With no stored number a resend has nowhere to go, so the number dialog opens
                // instead.
                if (SharedPrefManager.getPrefVal(CodeVarificationActivity.this, "mobile_num").length() > 0) {
                    // "+91" numbers get their code from the server; every other number asks
                    // Firebase to resend to the stored number.
                    if (country_code.equalsIgnoreCase("+91") || SharedPrefManager.getPrefVal(CodeVarificationActivity.this, "mobile_num").contains("+91")) {
                        resend_code(country_code, mobNum);
                    } else {
                        phoneAuth.resendVerificationCode(country_code, SharedPrefManager.getPrefVal(CodeVarificationActivity.this, "mobile_num"));
                        CommonUtilities.showLoading(CodeVarificationActivity.this, "Loading", false);
                    }

                } else {
                    openDialogNew();
                }
                break;
            // The chosen code comes back through getCountryCode.
            case R.id.relative_countryCode:
                CommonCountryDialog ccDialog = new CommonCountryDialog(CodeVarificationActivity.this, CodeVarificationActivity.this);
                ccDialog.openDialog();
                break;
        }
    }

/*common dilog funaction*/

    private void openDialogNew() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.dialog_resendcode_country_dialog, null);
        final TextView toolbar = dialogView.findViewById(R.id.toolbar);
        dialog_parent = dialogView.findViewById(R.id.dialog_parent);
        toolbar.setText("Mobile Number");
        // Hides any loader left over from an earlier request so it does not sit over the dialog.
        CommonUtilities.hideLoading();

        posButton = dialogView.findViewById(R.id.dialog_pos_btn);
        // Disabled at start because the entry field is empty.
        posBtnEnableDisable(0);
        entertext_dilog = dialogView.findViewById(R.id.entertext);
        entertext_dilog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // "+91" needs exactly 10 characters and other codes need 5 to 15; for example 9
                // characters under "+91" disables the button, and 9 under "+44" enables it.
                if (countryCode.getText().toString().trim().equalsIgnoreCase("+91") && charSequence.length() == 10) {
                    posBtnEnableDisable(1);
                } else if (!countryCode.getText().toString().trim().equalsIgnoreCase("+91") &&
                        (charSequence.length() > 4 && charSequence.length() <= 15)) {
                    posBtnEnableDisable(1);
                } else {
                    posBtnEnableDisable(0);
                }
                // The length cap is set on each change, so it only applies after the first
                // keystroke or after getCountryCode clears the field.
                if (countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(10);
                    entertext_dilog.setFilters(FilterArray);
                } else if (!countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(15);
                    entertext_dilog.setFilters(FilterArray);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        relative_countryCode = dialogView.findViewById(R.id.relative_countryCode);
        // Assigned after the watcher is added but before the dialog is shown, so the watcher
        // always finds it when the user types.
        countryCode = relative_countryCode.findViewById(R.id.countryCode);
        if (mobNum.toString().length() != 0) {
            posButton.setText("Request OTP");
        } else {
            posButton.setText("Request OTP");
        }
        relative_countryCode.setOnClickListener(this);
        /*start click event of posBtn here*/
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the stored number so the comparison below is against the number already
                // on record.
                eTextString = getPhoneString();
                mobNum = SharedPrefManager.getPrefVal(CodeVarificationActivity.this, "mobile_num");
                CommonUtilities._Log(CommonUtilities.logs.e, "mobile number", mobNum + " " + eTextString);

                // Re-entering the stored number is refused.
                if (eTextString.equalsIgnoreCase(mobNum)) {
                    CommonUtilities.hideKeyboard(CodeVarificationActivity.this);
                    CommonUtilities.showSnackIcon(CodeVarificationActivity.this.dialog_parent, "Please enter another mobile number");
                } else if (eTextString.contains(".") || eTextString.equalsIgnoreCase("")) {
                    CommonUtilities.hideKeyboard(CodeVarificationActivity.this);
                    CommonUtilities.showSnackIcon(CodeVarificationActivity.this.dialog_parent, "Please enter valid mobile number");
                } else {
                    if (countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "mobile number",
                                " yes " + countryCode.getText().toString().trim() + " here");
                        // Checked on the number with leading zeros removed. For example
                        // "0987654321" passes the watcher at 10 characters, but becomes
                        // "987654321" (9) here and is refused.
                        if (getPhoneString().length() > 10 || getPhoneString().length() < 10) {
                            CommonUtilities.hideKeyboard(CodeVarificationActivity.this);
                            CommonUtilities.showSnackIcon(CodeVarificationActivity.this.dialog_parent, "Please enter valid mobile number");
                        } else {
                            CommonUtilities._Log(CommonUtilities.logs.e, "here ", "aa gyi ");
                            mobNum = getPhoneString();
                            country_code = countryCode.getText().toString().trim();
                            SharedPrefManager.setPrefVal(CodeVarificationActivity.this, "country_code", country_code);
                            // Stored under "mobile" rather than "mobile_num"; the latter is
                            // written only once the send succeeds.
                            SharedPrefManager.setPrefVal(CodeVarificationActivity.this, "mobile", mobNum);
                            tv_mobileNumber.setText(country_code + mobNum);
                            // Inside this branch the code is always "+91", so the server path is
                            // always taken.
                            if (country_code.equalsIgnoreCase("") || country_code.equalsIgnoreCase("+91")) {
                                resend_code(country_code, mobNum);
                            } else {
                                phoneAuth.sendVerificationCode(country_code, mobNum);
                                CommonUtilities.showLoading(CodeVarificationActivity.this, "Loading", false);
                            }
                            CommonUtilities.hideKeyboard(CodeVarificationActivity.this);
                        }
                    } else if (!countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "mobile number",
                                " not " + countryCode.getText().toString().trim() + " here");
                        if (getPhoneString().length() < 5 || getPhoneString().length() > 15) {
                            CommonUtilities.hideKeyboard(CodeVarificationActivity.this);
                            CommonUtilities.showSnackIcon(CodeVarificationActivity.this.dialog_parent, "Please enter valid mobile number");
                        } else {
                            CommonUtilities._Log(CommonUtilities.logs.e, "here ", "aa gyi ");
                            mobNum = getPhoneString();
                            country_code = countryCode.getText().toString().trim();
                            SharedPrefManager.setPrefVal(CodeVarificationActivity.this, "country_code", country_code);
                            SharedPrefManager.setPrefVal(CodeVarificationActivity.this, "mobile", mobNum);
                            tv_mobileNumber.setText(country_code + mobNum);
                            // An empty code goes to the server; any other code goes through
                            // Firebase.
                            if (country_code.equalsIgnoreCase("")) {
                                resend_code(country_code, mobNum);
                            } else {
                                phoneAuth.sendVerificationCode(country_code, mobNum);
                                CommonUtilities.showLoading(CodeVarificationActivity.this, "Loading", false);
                            }
                            CommonUtilities.hideKeyboard(CodeVarificationActivity.this);
                        }
                    }
                }
            }
        });
        builder.setView(dialogView);
        dialog = builder.create();/*End OF BUILDER VIEW HERE*/
        // Only the back key can cancel the dialog, not a tap outside it.
        dialog.setCanceledOnTouchOutside(false);
        // When no number is known at all, cancelling the dialog leaves this screen and returns to
        // LoginActivity, because there is nothing to verify; otherwise cancelling just closes the
        // dialog.
        if (eTextString.isEmpty() && mobNum.isEmpty()) {
            CommonUtilities._Log(CommonUtilities.logs.e, "isbackpressSocialCheck ", " eTextString " + eTextString + " mobile " + mobNum);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (CodeVarificationActivity.this.dialog != null) {
                        finish();
                        startActivity(new Intent(CodeVarificationActivity.this, LoginActivity.class));
                        return;
                    }
                    finish();
                    startActivity(new Intent(CodeVarificationActivity.this, LoginActivity.class));
                }
            });
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Circular reveal needs API 21, so older devices skip the animation.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CodeVarificationActivity.this.dialog.show();
                } else {
                    revealShow(dialogView, true, null);
                }
            }
        });
        dialog.show();
    }

    /**
     * 0 disables the button with grey and black colours and 1 enables it with the submit drawable
     * and white text; any other value changes nothing.
     */
    private void posBtnEnableDisable(int a) {
        switch (a) {
            case 0:
                posButton.setEnabled(false);
                posButton.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_link));
                posButton.setTextColor(ContextCompat.getColor(this, R.color.black));
                break;
            case 1:
                posButton.setEnabled(true);
                posButton.setBackground(ContextCompat.getDrawable(this, R.drawable.submit_buttonstates5));
                posButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                break;
        }
    }

    /*for resend code to the mobile number*/
    void resend_code(String code, String num) {
        CommonUtilities.hideKeyboard(this);
        if (NetworkStatus.getInstance(CodeVarificationActivity.this).isConnectedToInternet()) {
            // Records the number being sent so openDialogNew sees a non-empty entry next time.
            eTextString = num;
            param = new FormBody.Builder();
            param.add("user_id", SharedPrefManager.getPrefVal(CodeVarificationActivity.this, "user_id"));
            param.add("phone", eTextString);
            param.add("isd_code", code);
            CallAddr callAddr = new CallAddr(CodeVarificationActivity.this, CommonUtilities.getDomainOneUrl(CodeVarificationActivity.this) +
                    "/app/client_services/module_login.php/send_code", param, CommonUtilities.SERVICE_TYPE.SEND_VERIFICATION_CODE, CodeVarificationActivity.this);
            CommonUtilities.showLoading(CodeVarificationActivity.this, "Loading", false);

            callAddr.execute();
        } else {
            CommonUtilities.noNetwork(parent);
        }
    }

    /**
     * Animates the dialog's reveal view as a circle from its centre: it grows when b is true and
     * shrinks when false. The shrinking form dismisses the given dialog at the end and needs a
     * non-null dialog.
     */
    public void revealShow(View dialogView, boolean b, final AlertDialog dialog) {
        View v = dialogView.findViewById(R.id.reveal);
        int w = v.getWidth();
        int h = v.getHeight();
        // Half the diagonal, so the circle reaches the corners; for example w=400 and h=300 give
        // sqrt(40000+22500)=250. Integer division happens before the square root.
        float r = (float) (Math.sqrt(w * w / 4 + h * h / 4));
        if (b) {
            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(v, w / 2, h / 2, 0, r);
            v.setVisibility(View.VISIBLE);
            revealAnimator.start();
        } else {
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(v, w / 2, h / 2, r, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dialog.dismiss();
                    // Hidden only after the shrink ends, so the view stays visible for the whole
                    // animation.
                    v.setVisibility(View.INVISIBLE);
                }
            });
            anim.start();
        }
    }

    /**
     * Closes whichever dialog is open, then always goes back to LoginActivity; the default back
     * handling is not called.
     */
    @Override
    public void onBackPressed() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            finish();
        }
        // CommonMobileEmailDialog keeps its dialog in a static field, so it is reached through the
        // class.
        if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
            CommonMobileEmailDialog.dialog.dismiss();
            finish();
        }
        finish();
        startActivity(new Intent(CodeVarificationActivity.this, LoginActivity.class));
    }

    /**
     * Takes the number, ISD code and user id picked in the shared mobile/email dialog, triggers a
     * Firebase send for codes other than "+91", then closes that dialog through its static field.
     */
    @Override
    public void getMobileEmailValue(String value, String isd_code, String user_id) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Login ", "getMobileEmailValue value=" + value + " isd_code= " + isd_code + " user_id " + user_id);
        this.mobNum = value;
        this.country_code = isd_code;
        this.userId = user_id;
        checkFirebaseHitOrNot();
        CommonMobileEmailDialog.dialog.dismiss();
    }

    /**
     * Firebase result handler. isSuccess means the code checked out; otherwise message names the
     * event. Any message not matched below only hides the loader and clears the code field.
     */
    @Override
    public void getFireBasePhoneVerification(Boolean isSuccess, String message, String code, String mobile) {

        CommonUtilities._Log(CommonUtilities.logs.e, "Mobile Verification ",
                "getFireBasePhoneVerification(isSuccess,message,mobile)= " + isSuccess + "," + message + "," + mobNum);
        CommonUtilities.hideLoading();

        if (dialog != null && dialog.isShowing()) {
              /*dialog exists and is currently showing */
        }
        CommonUtilities.hideLoading();
        // The length-0 change does not retrigger the watcher.
        vcode.setText("");
        if (isSuccess) {
            // On success message carries the uid, which is sent to the server with the current
            // code and the number Firebase confirmed.
            executeVerify(country_code, mobile, message);
        } else if (message.equalsIgnoreCase("onCodeSent")) {
            // The code Firebase reports replaces the current one, and the number is stored as
            // "mobile_num" because a code really went out to it.
            country_code = code;
            SharedPrefManager.setPrefVal(CodeVarificationActivity.this, "mobile_num", mobile);
            text_autoVerify.setText("One Time Password (OTP) has been sent to");
            tv_mobileNumber.setText(country_code + mobile);

            if (dialog != null && dialog.isShowing()) {
                /*dialog exists and is currently showing */
                CommonUtilities.showSnack(dialog_parent, "Code Sent Successfully");
                dialog.dismiss();
            } else {
                CommonUtilities.showSnack(parent, "Code Sent Successfully");
            }
        } else if (message.equalsIgnoreCase("onVerificationFailed")) {
            if (dialog != null && dialog.isShowing()) {
                /*dialog exists and is currently showing */
                CommonUtilities.showSnackIcon(dialog_parent, "Number not verified please use another one");
            } else {
                // Also updates the label on the main screen, since there is no open dialog to show
                // the message in.
                text_autoVerify.setText("Number not verified please use another one");
                CommonUtilities.showSnackIcon(parent, "Number not verified please use another one");
            }
        } else if (message.equalsIgnoreCase("failure")) {
            if (dialog != null && dialog.isShowing()) {
                /*dialog exists and is currently showing */
                CommonUtilities.showSnackIcon(dialog_parent, "Code Mismatch");
            } else {
                CommonUtilities.showSnackIcon(parent, "Code Mismatch");
            }
        } else if (message.equalsIgnoreCase("connection")) {
            if (dialog != null && dialog.isShowing()) {
                /*dialog exists and is currently showing */
                CommonUtilities.showSnackIcon(dialog_parent, "Connection lost please try again");
            } else {
                text_autoVerify.setText("Connection lost please try again");
                CommonUtilities._Log(CommonUtilities.logs.e, "loading ", "loading here failure");
                CommonUtilities.showSnackIcon(parent, "Connection lost please try again");
            }
        }
    }

    /**
     * Sends a Firebase code immediately when the current country code is non-empty and not "+91";
     * for those two cases nothing happens here, because the user requests the code instead.
     */
    private void checkFirebaseHitOrNot() {
        CommonUtilities._Log(CommonUtilities.logs.e, "checkFirebaseHitOrNot ", "isd_code " + country_code +
                " value=" + mobNum);
        if (!country_code.equalsIgnoreCase("")
                && !country_code.equalsIgnoreCase("+91")) {
            phoneAuth.sendVerificationCode(country_code, mobNum);
            // Passes a null message, unlike the "Loading" text used elsewhere.
            CommonUtilities.showLoading(CodeVarificationActivity.this, null, false);
        }
    }

    /**
     * Clearing the number fires the dialog's text watcher with length 0, which disables the button
     * and resets the length cap for the new code. The explicit disable below covers the case where
     * the field was already empty, so the watcher does not fire.
     */
    @Override
    public void getCountryCode(String countryCode) {
        CommonUtilities._Log(CommonUtilities.logs.e, "CodeVarificationActivity ", "getCountryCode= " + countryCode);
        this.countryCode.setText(countryCode);
        this.entertext_dilog.setText("");
        posBtnEnableDisable(0);
    }

    /**
     * Returns the dialog entry trimmed and without leading zeros, for example "0044" gives "44".
     */
    public String getPhoneString() {
        String phoneNumber = entertext_dilog.getText().toString().trim();
        /*for replacing 0 from number HERE*/
        phoneNumber = phoneNumber.replaceAll("^0+(?!$)", "");
        return phoneNumber;
    }
}
