/*
 * Collects name, email, mobile number with country code and password for a new account, checks
 * them locally, and posts them as a form to the signup endpoint through CallAddr. The click
 * handler runs validationCheck, then an extra email and password check, and then builds the
 * request. The result arrives later in getWebResponse, which stores the account details in
 * SharedPrefManager and opens CodeVarificationActivity on success. getPhoneString supplies the
 * zero-stripped mobile number for both the request and the stored values. The country dialog
 * reports back through getCountryCode, which also clears the number field so its length limit is
 * recomputed.
 */
package com.raldanix.android.raldanix.classes;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.customViews.CustomTextviews;
import com.raldanix.android.raldanix.customViews.ShowHidePasswordEditText;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;
import com.raldanix.android.raldanix.utils.commonMobEmailAuth.CommonCountryDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, CommonCountryDialog.CountryCodeCallBack {
    TextView tv_signUp;
    CustomTextviews email_icon_txt, phone_icon_txt, pswrd_icon_txt, user_icon_txt;
    EditText et_email, et_name, et_mobNumber;
    ShowHidePasswordEditText et_password;
    Button btn_signUp;
    TextView tv_aleadyMember;
    CallAddr signup_service;
    /**
     * Static, so these values outlive the activity instance and are shared by every instance.
     * onClick fills e_mail, u_name and passw before each request, getPhoneString rewrites mob on
     * every call, and onCreate sets deviceid.
     */
    public static String e_mail, u_name, passw, mob, deviceid;
    RelativeLayout parent, relative_countryCode;
    TextView countryCode;
    /**
     * Kept as a field so getWebResponse can pass the parameters of the last request to the error
     * report when the reply cannot be parsed.
     */
    FormBody.Builder postParameters;
    View v_footer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        init();
        // Set after init. onClick reads deviceid when it builds the request, so it must be ready
        // before the first tap.
        deviceid = CommonUtilities.deviceID(this);

    }

    public void init() {
        tv_aleadyMember = findViewById(R.id.tv_aleadyMember);
        tv_signUp = findViewById(R.id.tv_signUp);
        et_email = findViewById(R.id.et_email);
        et_name = findViewById(R.id.et_name);
        et_mobNumber = findViewById(R.id.et_mobNumber);
        et_password = findViewById(R.id.et_password);
        btn_signUp = findViewById(R.id.btn_signUp);

        relative_countryCode = findViewById(R.id.relative_countryCode);
        relative_countryCode.setOnClickListener(this);

        v_footer = findViewById(R.id.footer);
        CommonUtilities.checkFooter(SignUpActivity.this, v_footer);

        countryCode = relative_countryCode.findViewById(R.id.countryCode);

        et_mobNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Chooses the limit from the current country code: 10 characters for "+91" and 15
                // for any other code. The filter is only replaced when the text changes, so a new
                // country code takes effect once the field changes, which getCountryCode forces by
                // clearing it.
                if (countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(10);
                    et_mobNumber.setFilters(FilterArray);
                } else if (!countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(15);
                    et_mobNumber.setFilters(FilterArray);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pswrd_icon_txt = findViewById(R.id.pswrd_icon_txt);
        email_icon_txt = findViewById(R.id.email_icon_txt);
        phone_icon_txt = findViewById(R.id.phone_icon_txt);
        user_icon_txt = findViewById(R.id.user_icon_txt);
        parent = findViewById(R.id.parent);

        btn_signUp.setOnClickListener(this);
        tv_aleadyMember.setOnClickListener(this);

        CommonUtilities.setTypeface(SignUpActivity.this, email_icon_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT_K12, 0);
        CommonUtilities.setTypeface(SignUpActivity.this, pswrd_icon_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT_LOGIN, 0);
        CommonUtilities.setTypeface(SignUpActivity.this, user_icon_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT_K12, 0);
        CommonUtilities.setTypeface(SignUpActivity.this, phone_icon_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT_K12, 0);
        CommonUtilities.setTypeface(SignUpActivity.this, tv_signUp, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.BEBAS, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_signUp:
                if (validationCheck()) {
                    // Everything after the first "@" is compared with "yopmail". On a match the
                    // signup stops and a snack message is shown.
                    if (!et_email.getText().toString().trim().split("@")[1].equals("yopmail")){
                        // validationCheck measured the untrimmed password, so this trimmed check
                        // catches padded input. For example, " abcde" has length 6 untrimmed but 5
                        // trimmed, so it is rejected here.
                        if (et_password.getText().toString().trim().length() < 6) {
                            CommonUtilities.showSnackIcon(parent, "Password should be minimum of 6 characters.");
                            et_password.requestFocus();
                        } else {
                            e_mail = et_email.getText().toString().trim();
                            u_name = et_name.getText().toString().trim();
                            String isdCode = countryCode.getText().toString().trim();
                            // The stripped number is stored under "mobile" before the connectivity
                            // check, so it is saved even when no request is sent.
                            SharedPrefManager.setPrefVal(SignUpActivity.this, "mobile", getPhoneString());
                            passw = et_password.getText().toString().trim();

                            if (NetworkStatus.getInstance(SignUpActivity.this).isConnectedToInternet()) {
                                postParameters = new FormBody.Builder();
                                postParameters.add("name", u_name);
                                postParameters.add("email", e_mail);
                                postParameters.add("mobile", getPhoneString());
                                postParameters.add("password", passw);
                                postParameters.add("device_id", deviceid);
                                postParameters.add("isd_code", isdCode);

                                SharedPrefManager.setPrefVal(this, "temp_username", e_mail);

                                signup_service = new CallAddr(SignUpActivity.this, CommonUtilities.getDomainOneUrl(SignUpActivity.this) + "/app/client_services/module_login.php/signup", postParameters,
                                        CommonUtilities.SERVICE_TYPE.SIGNUP_SERVICE, this);

                                // The loading indicator is shown before execute and hidden at the
                                // top of getWebResponse for every reply, including an empty one.
                                CommonUtilities.showLoading(SignUpActivity.this, null, false);
                                signup_service.execute();
                            } else {
                                CommonUtilities.noNetwork(parent);
                            }
                        }
                    }else {
                        CommonUtilities.showSnackIcon(parent, "Please enter another email address");
                    }

                }
                break;
            case R.id.tv_aleadyMember:
                // Opens LoginActivity and finishes this screen, so it is removed from the back
                // stack.
                startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
                finish();
                break;
            case R.id.relative_countryCode:
                new CommonCountryDialog(SignUpActivity.this, this).openDialog();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then LoginActivity is opened and this activity
        // finished.
        super.onBackPressed();
        startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Checks the fields in a fixed order: name, email presence, email pattern, mobile, then
     * password. It stops at the first failure, focuses that field and shows its message, and
     * returns true only when every check passes.
     */
    private boolean validationCheck() {
        if (et_name.getText().toString().trim().length() == 0) {
            String getMsg = getString(R.string.chkMsg1);
            et_name.requestFocus();
            CommonUtilities.showSnackIcon(parent, getMsg);
            return false;
        } else if (et_email.getText().toString().trim().length() == 0) {
            String getMsg = getString(R.string.chkMsg2);
            et_email.requestFocus();
            CommonUtilities.showSnackIcon(parent, getMsg);
            return false;
        } else if (et_email.getText().toString().trim().length() != 0) {
            // The pattern comes from the email_reg string resource and must match the whole
            // trimmed address.
            Pattern pattern = Pattern.compile(getString(R.string.email_reg));
            Matcher matcher = pattern.matcher(et_email.getText().toString().trim());
            if (!matcher.matches()) {
                String getMsg = getString(R.string.chkMsg7);
                et_email.requestFocus();
                CommonUtilities.showSnackIcon(parent, getMsg);
                return false;
            }else if (getPhoneString().length() == 0) {
                String getMsg = getString(R.string.chkMsg3);
                et_mobNumber.requestFocus();
                CommonUtilities.showSnackIcon(parent, getMsg);
                return false;
            } else if (et_mobNumber.getText().toString().trim().contains(".")) {
                String getMsg = getString(R.string.chkMsg8);
                et_mobNumber.requestFocus();
                CommonUtilities.showSnackIcon(parent, getMsg);
                return false;
            } else if (et_password.getText().toString().length() == 0) {
                String getMsg = getString(R.string.chkMsg4);
                et_password.requestFocus();
                CommonUtilities.showSnackIcon(parent, getMsg);
                return false;
            } else if (et_password.getText().toString().length() < 6) {
                et_password.requestFocus();
                CommonUtilities.showSnackIcon(parent, "Password should be minimum of 6 characters");
                return false;
            }
        }
        return true;
    }

    @Override
    public void getWebResponse(String output, CommonUtilities.SERVICE_TYPE serviceType, boolean isPagination) {
        CommonUtilities.hideLoading();
        // An empty reply shows a generic snack and stores nothing.
        if (output.toString().isEmpty()) {
            // Something went wrong!!
            CommonUtilities.showSnack(parent, "Something went wrong. Please try later.");
        } else {
            switch (serviceType) {
                case SIGNUP_SERVICE:
                    try {
                        JSONObject jobj = new JSONObject(output);
                        // Only a success value of 1 counts as a created account. Any other value
                        // shows the server's message instead.
                        if (jobj.getInt("success") == 1) {
                            SharedPrefManager.setPrefVal(SignUpActivity.this, "user_id", jobj.getString("user_id"));
                            // getPhoneString reads the field again, as do the lines below. These
                            // stored values reflect what is on screen when the reply arrives,
                            // which is not necessarily what was sent.
                            SharedPrefManager.setPrefVal(SignUpActivity.this, "mobile_num", getPhoneString());
                            CommonUtilities.getAppVersion(this);
                            SharedPrefManager.setPrefVal(SignUpActivity.this, "country_code", countryCode.getText().toString().trim());
                            SharedPrefManager.setPrefVal(SignUpActivity.this, "name", u_name);
                            SharedPrefManager.setPrefVal(SignUpActivity.this, "user_name", et_email.getText().toString().trim());
                            SharedPrefManager.setPrefVal(SignUpActivity.this, "password", et_password.getText().toString().trim());

                            // This activity is not finished, so going back from verification
                            // returns to the filled form.
                            startActivity(new Intent(SignUpActivity.this, CodeVarificationActivity.class));
                        } else {
                            // Html.FROM_HTML_MODE_LEGACY exists only from API 24, so older devices
                            // use the single-argument fromHtml. Either way, concatenating with ""
                            // turns the parsed markup into plain text for the snack.
                            if (Build.VERSION.SDK_INT >= 24) {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jobj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jobj.getString("message")));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A malformed reply or a missing key ends up here. The report carries the
                        // last request's parameters and the raw output.
                        CommonUtilities.sendErrorReport(SignUpActivity.this, serviceType, postParameters, output, e);

                    }
                    break;
            }
        }
    }

    @Override
    public void getCountryCode(String code) {
        CommonUtilities._Log(CommonUtilities.logs.e, "getCountryCode ", "getCountryCode= " + code);
        countryCode.setText(code);
        // Clearing the number fires the TextWatcher, which resets the length filter for the new
        // code.
        et_mobNumber.setText("");
    }

    public String getPhoneString() {
        // Also updates the static mob field as a side effect.
        mob = et_mobNumber.getText().toString().trim();
        // Strip leading zeros, keeping a lone "0"
        mob = mob.replaceAll("^0+(?!$)", "");
        // For "0098765" this returns "98765". For "000" the lookahead stops the match one zero
        // short, so the result is "0".
        return mob;
    }


}
