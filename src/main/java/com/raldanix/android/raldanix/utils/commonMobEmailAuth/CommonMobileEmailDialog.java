/*
 * Shows a dialog that collects a phone number with a dial-code prefix, checks its length against
 * that code, and posts it to a forgot-password web service. showDialogNewProcess wires three
 * inputs. A tap on the code box opens CommonCountryDialog, which reports back through
 * getCountryCode. A TextWatcher switches the submit button and the length cap. The submit handler
 * checks the length again before calling executeQuery. executeQuery sends the request through
 * CallAddr with this object as the result listener. getWebResponse stores the returned user id and
 * an OTP flag, passes number, code and id to MobileEmailCallBack, and then waits for the user to
 * confirm. The dialog and several views are static, so every instance shares them and they point
 * at the most recently shown dialog.
 */
package com.raldanix.android.raldanix.utils.commonMobEmailAuth;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONObject;

public class CommonMobileEmailDialog implements View.OnClickListener, CommonCountryDialog.CountryCodeCallBack, OnWebServiceResult {

    public static RelativeLayout relative_countryCode;
    TextView countryCode;

    public static AlertDialog dialog;

    private Button posButton;

    private View dialogView;

    public static RelativeLayout dialog_parent;

    EditText entertext_dilog;
    TextView text_autoVerify;
    EditText eText;
    TextView mobile_text;
    TextView email_text;

    ImageView mobile_icon;
    ImageView email_icon;

    public static LinearLayout linear_show_hide_mobile;
    public static LinearLayout linear_show_hide_email;

    public static RelativeLayout relative_mobile;
    public static RelativeLayout relative_email;

    /**
     * Written by the submit handler and read later in getWebResponse, so the callback reports the
     * values that were actually sent.
     */
    String isd_code = "", value = "";

    private MobileEmailCallBack callbackListener;
    private Context context;

    public CommonMobileEmailDialog(MobileEmailCallBack callbackListener, Context context) {
        this.callbackListener = callbackListener;
        this.context = context;
    }

    public interface MobileEmailCallBack extends View.OnClickListener {
        void getMobileEmailValue(String value, String isd_code, String userId);
    }

    /**
     * The local dialogView declared below shadows the field, and the listeners capture the local.
     */
    public void showDialogNewProcess() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialogforgotpassword_new_process, null);

        text_autoVerify = (TextView) dialogView.findViewById(R.id.text_autoVerify);

        dialog_parent = (RelativeLayout) dialogView.findViewById(R.id.dialog_parent);
        posButton = (Button) dialogView.findViewById(R.id.dialog_pos_btn);
        posButton.setText("Submit");

        // Submit starts disabled; the TextWatcher enables it only once the length is acceptable.
        posBtnEnableDisable(0);


        relative_countryCode = (RelativeLayout) dialogView.findViewById(R.id.relative_countryCode);
        countryCode = (TextView) relative_countryCode.findViewById(R.id.countryCode);
        relative_countryCode.setOnClickListener(this);

        entertext_dilog = (EditText) dialogView.findViewById(R.id.entertext);

        entertext_dilog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With +91 the submit button is enabled only at exactly 10 characters; with any
                // other code it is enabled at 5 to 15. For example, "98765" leaves it disabled
                // under +91 but enables it under another code.
                if (countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                    if (s.length() == 10)
                        posBtnEnableDisable(1);
                    else
                        posBtnEnableDisable(0);
                } else if (!countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                    if (s.length() > 4 && s.length() <= 15) {
                        posBtnEnableDisable(1);
                    } else
                        posBtnEnableDisable(0);
                }


                // The cap is reset after each change, so after a code switch it takes effect on
                // the next edit. getCountryCode clears the text, and that edit triggers this
                // watcher.
                if (countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(10);
                    entertext_dilog.setFilters(filterArray);
                } else if (!countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(15);
                    entertext_dilog.setFilters(filterArray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                CommonUtilities._Log(CommonUtilities.logs.e, "afterTextChanged ", "s " + s.length());
            }
        });

        builder.setView(dialogView);

        dialog = builder.create();

        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkHideKeyboard();

                // The code is read from the label at submit time, not stored when it was chosen.
                isd_code = countryCode.getText().toString().trim();

                // These checks match the watcher's rules: exactly 10 characters for +91 and 5 to
                // 15 otherwise, measured after trimming. A number shorter than the rule gets the
                // error snackbar and sends nothing.
                if (entertext_dilog.getText().toString().trim().length() > 0) {
                    if (isd_code.equalsIgnoreCase("+91")) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Pos button ", "isd_code.equalsIgnoreCase(+91) " + isd_code.equalsIgnoreCase("+91"));
                        if (entertext_dilog.getText().toString().trim().length() > 10) {
                            checkHideKeyboard();
                            CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid mobile number");
                        } else if (entertext_dilog.getText().toString().trim().length() < 10) {
                            checkHideKeyboard();
                            CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid mobile number");
                        } else {
                            value = entertext_dilog.getText().toString().trim();
                            executeQuery(value, isd_code);
                        }
                    } else {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Pos button ", "isd_code.equalsIgnoreCase(+91) " + isd_code.equalsIgnoreCase("+91"));
                        if (entertext_dilog.getText().toString().trim().length() < 5 || entertext_dilog.getText().toString().trim().length() > 15) {
                            checkHideKeyboard();
                            CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid mobile number");
                        } else {
                            value = entertext_dilog.getText().toString().trim();
                            executeQuery(value, isd_code);
                        }
                    }
                } else
                    CommonUtilities.showSnack(dialogView, "Please enter mobile number");
            }
        });

        CommonUtilities.setTypeface(context, text_autoVerify, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, countryCode, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, entertext_dilog, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, posButton, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // The circular reveal needs API 21 or later; older devices skip the animation.
                if (Build.VERSION.SDK_INT < 21) {
                    dialog.show();

                    return;
                }

                revealShow(dialogView, true, null);

            }
        });


        dialog.show();
    }

    /**
     * 0 disables the button and greys it; any other value enables it and applies the submit
     * drawable.
     */
    private void posBtnEnableDisable(int flag) {
        if (flag == 0) {
            posButton.setEnabled(false);
            posButton.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_link));
            posButton.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            posButton.setEnabled(true);
            posButton.setBackground(ContextCompat.getDrawable(context, R.drawable.submit_buttonstates5));
            posButton.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    private void checkHideKeyboard() {
        // Requires the context to be an Activity; any other context fails this cast.
        CommonUtilities.hideKeyboard((Activity) context);
    }

    @Override
    public void onClick(View view) {
        // Each tap builds a new CommonCountryDialog, which parses countries.json again.
        if (view.getId() == R.id.relative_countryCode) new CommonCountryDialog(this, context).openDialog();
    }

    @Override
    public void getCountryCode(String countryCode) {
        CommonUtilities._Log(CommonUtilities.logs.e, "MobileEmailCallBack ", "getCountryCode= " + countryCode);
        // Changing the country clears the typed number, so it cannot bypass the new length rule.
        this.countryCode.setText(countryCode);
        entertext_dilog.setText("");
        posBtnEnableDisable(0);
    }

    @Override
    public void getWebResponse(String responseNew, CommonUtilities.SERVICE_TYPE service_type, boolean status) {
        CommonUtilities.hideLoading();
        try {

            if (!responseNew.isEmpty() && !responseNew.equalsIgnoreCase("problem")) {

                switch (service_type) {
                    case FORGOT_PASSWORD:
                        if (dialog != null && dialog.isShowing()) {
                            CommonUtilities.hideLoading();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(responseNew);
                            int resultResponse = jsonObject.getInt("success");

                            if (resultResponse == 1) {

                                // TRACK_OTP_VALUE is 0 when a dial code was sent and 1 when
                                // isd_code is empty.
                                if (!isd_code.equalsIgnoreCase("")) {
                                    SharedPrefManager.setIntPrefVal(context, "TRACK_OTP_VALUE", 0);
                                } else {
                                    SharedPrefManager.setIntPrefVal(context, "TRACK_OTP_VALUE", 1);
                                }

                                SharedPrefManager.setPrefVal(context, "user_id", jsonObject.getString("user_id"));

                                // The id is passed as a string when the response contains user_id,
                                // and as "" otherwise.
                                callbackListener.getMobileEmailValue(value, isd_code, jsonObject.has("user_id") ? jsonObject.getInt("user_id") + "" : "");

                                // The snackbar stays until the user taps Ok, and that tap
                                // dismisses the dialog.
                                Snackbar.make(dialog_parent, jsonObject.getString("message"), Snackbar.LENGTH_INDEFINITE).setAction("Ok", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            } else {
                                CommonUtilities.showSnackIcon(dialog_parent, jsonObject.getString("message"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            CommonUtilities._Log(CommonUtilities.logs.e, "CommonMobileEmailDialog ", "Exception= " + ex.toString());
                            CommonUtilities.showSnackIcon(dialog_parent, "Something went wrong, please try again");
                        }

                        checkHideKeyboard();
                        break;

                }
            } else {
                CommonUtilities.showSnackIcon(dialog_parent, Constants.NO_NETWORK);
            }

        } catch (Exception ex) {

        }
    }

    /**
     * The radius is half the view's diagonal, measured from its centre: for a 400 by 300 view,
     * sqrt(40000 + 22500) = 250. With b true the view grows from 0 to that radius. With b false it
     * shrinks and then dismisses the given dialog, which must not be null.
     */
    public void revealShow(View dialogView, boolean b, final AlertDialog dialog) {
        final View view = dialogView.findViewById(R.id.reveal);

        int w = view.getWidth();
        int h = view.getHeight();

        float maxRadius = (float) Math.sqrt(w * w / 4 + h * h / 4);

        if (b) {
            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, 0, maxRadius);

            view.setVisibility(View.VISIBLE);
            revealAnimator.start();

        } else {

            Animator anim =
                    ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, maxRadius, 0);

            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dialog.dismiss();
                    view.setVisibility(View.INVISIBLE);

                }
            });

            anim.start();
        }

    }

    /**
     * Does nothing but show the no-network snackbar when offline. The user_id sent is whatever
     * shared preferences hold at that moment.
     */
    public void executeQuery(String value, String isd_code) {
        checkHideKeyboard();
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("user_id", SharedPrefManager.getPrefVal(context, "user_id"))
                    .add("username", value)
                    .add("isd_code", isd_code);
            CallAddr callAddr = new CallAddr(context, CommonUtilities.getDomainOneUrl(context) + "/app/common_services/module_forgot_password.php/forgot_password", formBuilder, CommonUtilities.SERVICE_TYPE.FORGOT_PASSWORD, this);
            callAddr.execute();

            // The loading indicator shown after the request starts is hidden at the top of
            // getWebResponse.
            CommonUtilities.showLoading(context, null, false);
        } else {
            CommonUtilities.showSnackIcon(dialog_parent, Constants.NO_NETWORK);
        }
    }
}
