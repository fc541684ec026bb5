/*
 * Checks the two password fields on the button tap and, if they pass, posts the new password with
 * the stored user_id through CallAddr while a loading dialog shows. getWebResponse hides the
 * dialog, then closes the screen with a toast on success, or shows the server's message as a
 * snackbar. The form builder is kept in a field so a failed parse can be reported together with
 * what was sent.
 */
package com.raldanix.android.raldanix.classes;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.customViews.ShowHidePasswordEditText;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;
import com.raldanix.android.raldanix.utils.UrlConstants;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of forgot password: after New_OTP_Screen has accepted the code, the user types a new
 * password twice and it is posted to the forgot-password module's change_password service for the
 * account whose user_id the forgot_password reply stored. On success the screen closes, back to
 * the login screen.
 */
public class ChangeForgotPassword extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    RelativeLayout parent;
    TextView tv_header;
    ShowHidePasswordEditText et_new_password, et_confirm_password;
    Button btn_change_password;
    /**
     * Kept as a field so getWebResponse can pass the sent form to sendErrorReport when the reply
     * cannot be parsed.
     */
    FormBody.Builder param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_forgot_password);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Change Password");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        parent = findViewById(R.id.parent);
        tv_header = findViewById(R.id.tv_header);
        et_new_password = findViewById(R.id.et_new_password);
        et_confirm_password = findViewById(R.id.et_confirm_password);
        btn_change_password = findViewById(R.id.btn_change_password);
        btn_change_password.setOnClickListener(this);

        CommonUtilities.setTypeface(this, tv_header, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 1);
        CommonUtilities.setTypeface(this, btn_change_password, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_change_password:
                CommonUtilities.hideKeyboard(this);
                // Both values are trimmed before checking, so spaces around a password do not
                // count toward its length. For example, "  abc  " is 3 characters.
                String password = et_new_password.getText().toString().trim();
                String confirm = et_confirm_password.getText().toString().trim();
                // Only the first failing rule is reported, and focus moves to the field at fault.
                // For example, "abc12" fails the 6-character minimum, and "abc123" with "abc124"
                // fails the match check.
                if (password.length() == 0) {
                    et_new_password.requestFocus();
                    CommonUtilities.showSnackIcon(parent, "Please enter the new password");
                } else if (password.length() < 6) {
                    et_new_password.requestFocus();
                    CommonUtilities.showSnackIcon(parent, "Password should be minimum of 6 characters");
                } else if (!password.equals(confirm)) {
                    et_confirm_password.requestFocus();
                    CommonUtilities.showSnackIcon(parent, "Passwords do not match");
                } else {
                    changePassword(password);
                }
                break;
        }
    }

    private void changePassword(String password) {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            param = new FormBody.Builder();
            param.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            param.add("password", password);
            CallAddr callAddr = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + UrlConstants.FORGOT_PASSWORD_BASE_URL
                    + UrlConstants.FORGOT_CHANGE_PASSWORD_URL, param, CommonUtilities.SERVICE_TYPE.CHANGE_PASSWORD, this);
            // The dialog stays up until getWebResponse calls hideLoading, which it does first on
            // every reply, including an empty one.
            CommonUtilities.showLoading(this, null, false);
            callAddr.execute();
        } else {
            CommonUtilities.noNetwork(parent);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean status) {
        CommonUtilities.hideLoading();
        if (result.isEmpty()) {
            CommonUtilities.showSnackIcon(parent, "Something went wrong. Please try later");
            return;
        }
        switch (type) {
            case CHANGE_PASSWORD:
                try {
                    JSONObject obj = new JSONObject(result);
                    // A missing message becomes an empty string, so success then shows the default
                    // toast text.
                    String message = obj.has("message") ? obj.getString("message") : "";
                    if (obj.getInt("success") == 1) {
                        CommonUtilities.showToast(this, message.isEmpty() ? "Password changed. Please log in." : message);
                        // Finishing returns to the screen underneath without keeping this one on
                        // the back stack.
                        finish();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(message));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The form from changePassword is sent with the report, so the request can be
                    // matched to the reply.
                    CommonUtilities.sendErrorReport(this, type, param, result, e);
                    CommonUtilities.showSnackIcon(parent, "Something went wrong. Please try later");
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
