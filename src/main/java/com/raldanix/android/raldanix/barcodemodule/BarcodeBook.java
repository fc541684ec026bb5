/*
 * Lets the user look up a test by typing a code or scanning one with the camera, then opens the
 * matching screen. Typed codes pass the format checks in onClick, and scanned codes come back
 * through onActivityResult; both go to BarcodeDetails as the "barcodeId" extra. If camera
 * permission is missing, launchActivity stores the scanner class in mClss so
 * onRequestPermissionsResult can open it once permission is granted. executeQuery posts a code to
 * the server through CallAddr, and getWebResponse reads the JSON reply to choose among analysis,
 * test-info, web-link and book-solution screens.
 */
package com.raldanix.android.raldanix.barcodemodule;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.analytics.GeneralAnalysis;
import com.raldanix.android.raldanix.barCodeScanDetail.BarcodeDetails;
import com.raldanix.android.raldanix.classes.WebLinkNew;
import com.raldanix.android.raldanix.customViews.CustomTextviews;
import com.raldanix.android.raldanix.customViews.TouchImageViewNew;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.test_solution.BookSolution;
import com.raldanix.android.raldanix.testplatform.TestInfo;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.CommonUtilities.SERVICE_TYPE;
import com.raldanix.android.raldanix.utils.CommonUtilities.TYPE_FACE;
import com.raldanix.android.raldanix.utils.CommonUtilities.logs;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import static com.raldanix.android.raldanix.utils.CommonUtilities._Log;
import static com.raldanix.android.raldanix.utils.CommonUtilities.checkAlphaNumeric;
import static com.raldanix.android.raldanix.utils.CommonUtilities.hideKeyboard;
import static com.raldanix.android.raldanix.utils.CommonUtilities.hideLoading;
import static com.raldanix.android.raldanix.utils.CommonUtilities.sendErrorReport;
import static com.raldanix.android.raldanix.utils.CommonUtilities.showLoading;
import static com.raldanix.android.raldanix.utils.CommonUtilities.showSnack;

/**
 * Acts as the click listener for both buttons and as the OnWebServiceResult callback handed to
 * CallAddr.
 */
public class BarcodeBook extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    Button btn_search_sol;
    RelativeLayout parent;
    EditText ed_test_id;
    TextView help_test_code;
    /**
     * Matches only ASCII letters, digits and hyphens; because of the * it also matches an empty
     * string, which onClick rejects before this is used.
     */
    Pattern namePattern = Pattern.compile("^[a-zA-Z0-9-]*$");
    private static final int ZXING_CAMERA_PERMISSION = 1;
    /**
     * Scanner class remembered while a camera permission request is pending, so the grant callback
     * knows what to open.
     */
    private Class<?> mClss;
    /**
     * Request code checked in onRequestPermissionsResult so results of other permission requests
     * are ignored.
     */
    public static final int PERMISSION_REQUEST_CDE = 191;
    Button layout_barcodescan;
    /**
     * Sent with the scanner launch and checked in onActivityResult to pick out the scanner's
     * result.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    CallAddr Task;
    /**
     * Holds the code last typed, scanned or returned in a type-0 reply; executeQuery sends this
     * field as barcode_id.
     */
    String test_id;
    AlertDialog dialog;
    /**
     * Kept from the last executeQuery call so getWebResponse can attach the sent parameters to an
     * error report when a reply fails to parse.
     */
    FormBody.Builder formBody;
    String URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_book_solution);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = ContextCompat.getDrawable(BarcodeBook.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP colours only the arrow's opaque pixels white, so its shape stays intact on the
        // toolbar.
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        setTitle("Test Code");
        btn_search_sol = (Button) findViewById(R.id.btn_search_sol);
        layout_barcodescan = (Button) findViewById(R.id.layout_barcodescan);
        parent = (RelativeLayout) findViewById(R.id.parent);
        btn_search_sol.setOnClickListener(this);
        layout_barcodescan.setOnClickListener(this);
        ed_test_id = (EditText) findViewById(R.id.ed_test_id);
        help_test_code = (TextView) findViewById(R.id.help_test_code);
        help_test_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImage();
            }
        });
        // ORing in the underline flag keeps whatever paint flags the view already has.
        help_test_code.setPaintFlags(help_test_code.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Shows the barcode_popup help image in a full-screen dialog that closes on an outside tap or
     * on the cross icon.
     */
    public void showImage() {

        final Dialog settingsDialog = new Dialog(this);
        // The title feature has to be removed before any content is added, otherwise the window
        // rejects the request.
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the inflated layout is visible.
        settingsDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        settingsDialog.setCanceledOnTouchOutside(true);

        settingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        View viewOfLayout = getLayoutInflater().inflate(
                R.layout.full_screen_image_dialog, null);

        final TouchImageViewNew touchImageView = viewOfLayout.findViewById(R.id.touch_image_view);
        CustomTextviews crossIcon = viewOfLayout.findViewById(R.id.tv_cross);

        crossIcon.setCustomTypeface(TYPE_FACE.AWESOME, 0);
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                settingsDialog.dismiss();
            }
        });

        // fitCenter scales the image to fit inside the view while keeping its aspect ratio.
        Glide.with(this).load(R.drawable.barcode_popup).fitCenter().into(touchImageView);

        settingsDialog.addContentView(viewOfLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Dialog windows wrap their content by default, so after the content view is added the
        // window itself is stretched to fill the screen.
        settingsDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        settingsDialog.show();

    }

    /**
     * Posts barcode_id (taken from the test_id field) and the saved beta_id to the test_barcode
     * service, registering this activity as the listener with SERVICE_TYPE.BARCODE_BOOK so the
     * reply is routed to the matching case in getWebResponse.
     */
    private void executeQuery(String test_code) {
        formBody = new FormBody.Builder()
                .add("barcode_id", test_id)
                .add("beta_id", SharedPrefManager.getPrefVal(this, "beta_id"));

        URL = CommonUtilities.getDomainOneUrl(this) + "/app/common_services/mode_test_questions.php/test_barcode";

        Task = new CallAddr(this, URL, formBody, SERVICE_TYPE.BARCODE_BOOK, this);
        // When offline, only a toast appears: no loader is shown and the task is never executed.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // The loader shown here is hidden as the first step of getWebResponse.
            showLoading(BarcodeBook.this, Task, "Loading...", false, false);
            Task.execute();
        } else CommonUtilities.showToast(this, "Please check your internet connection");

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for either button before the switch runs.
        hideKeyboard(BarcodeBook.this);
        switch (v.getId()) {
            case R.id.btn_search_sol:
                test_id = ed_test_id.getText().toString();
                if (!test_id.isEmpty()) {
                    // The rules depend on checkAlphaNumeric. When it returns true, the code must
                    // contain only letters, digits and hyphens plus at least one hyphen, so on
                    // that branch "AB-123" passes and "AB123" fails. Otherwise the only
                    // requirements are no space and at most 10 characters.
                    if (checkAlphaNumeric(test_id)) {
                        if (!namePattern.matcher(test_id).matches()) {
                            showSnack(parent, "Please enter valid Test Id.");
                            return;
                        }
                        if (test_id.contains(" ")) {
                            showSnack(parent, "Please enter valid Test Id.");
                            return;
                        }
                        if (!test_id.contains("-")) {
                            showSnack(parent, "Please enter valid Test Id.");
                            return;
                        }
                    } else {
                        if (test_id.contains(" ")) {
                            showSnack(parent, "Please enter valid Test Id.");
                            return;
                        } else if ((test_id.length()) > 10) {
                            showSnack(parent, "Please enter valid Test Id.");
                            return;
                        }
                    }
                    // A code that passes is not sent to the server here; BarcodeDetails receives
                    // it as the barcodeId extra.
                    startActivity(new Intent(BarcodeBook.this, BarcodeDetails.class).putExtra("barcodeId", test_id));
                } else {
                    CommonUtilities.showToast(this, "Please enter Test Code.");
                }
                break;
            case R.id.layout_barcodescan:
                // The scanner is opened through launchActivity so camera permission is checked
                // first.
                launchActivity(SimpleScannerActivity.class);
                break;
        }
    }

    /**
     * Starts clss for a result when camera permission is already held; otherwise it stores clss
     * and requests permission, and the launch happens in onRequestPermissionsResult if permission
     * is granted.
     */
    public void launchActivity(Class<?> clss) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            mClss = clss;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CDE);
        } else {
            Intent intent = new Intent(this, clss);
            startActivityForResult(intent, RC_BARCODE_CAPTURE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CDE) {
            // An empty grantResults array, which happens when the request is interrupted, counts
            // as a denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // mClss is set only by launchActivity, so null here means no scanner launch was
                // pending.
                if (mClss != null) {
                    Intent intent = new Intent(this, mClss);
                    startActivityForResult(intent, RC_BARCODE_CAPTURE);
                }
            } else {
                Toast.makeText(this, "Please grant camera permission to use the QR Scanner",
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The scanner returns the code in the "code" extra. It is shown in the field
                    // and passed straight to BarcodeDetails, without the format checks onClick
                    // applies to typed codes.
                    test_id = data.getStringExtra("code");
                    ed_test_id.setText(test_id);
                    _Log(logs.e, "Success", "Barcode read: " + test_id);
                    startActivity(new Intent(BarcodeBook.this, BarcodeDetails.class).putExtra("barcodeId", test_id));
                } else {
                    _Log(logs.e, "Error", "No barcode captured, intent data is null");
                }
            } else {
                // Any result other than RESULT_OK, including the user backing out with
                // RESULT_CANCELED, is only logged using the barcode_error format string.
                _Log(logs.e, "Error", String.format(getString(R.string.barcode_error), resultCode == RESULT_CANCELED ? "RESULT_CANCELED" : String.valueOf(resultCode)));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The toolbar's up arrow acts as back and hides the keyboard; other items fall through to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                hideKeyboard(BarcodeBook.this);
                handled = true;
                break;
        }
        if (handled) return true;
        else return super.onOptionsItemSelected(item);
    }

    @Override
    public void getWebResponse(String response, SERVICE_TYPE service_type, boolean cache) {
        // Hiding the loader before parsing means it closes even if parsing throws.
        hideLoading();
        switch (service_type) {
            case BARCODE_BOOK:
                try {
                    if (!response.isEmpty()) {
                        JSONObject jb = new JSONObject(response);
                        // Only success 1 is handled further; any other value shows the server's
                        // message field in a dialog. The data field is itself a JSON string and is
                        // parsed a second time.
                        if (jb.getInt("success") == 1) {
                            String inner_data=jb.getString("data");
                            JSONObject innerjb=new JSONObject(inner_data);
                            // Type 1 leads to an analysis, test-info or web-link screen and type 0
                            // leads to BookSolution; any other type does nothing.
                            if(innerjb.getInt("type")==1){
                                // Handle 1 opens in-app screens; any other handle value opens
                                // analysis_link in WebLinkNew.
                                if(innerjb.getInt("handle") ==1){

                                    // A positive ttakenid opens GeneralAnalysis with it; zero or a
                                    // negative value opens TestInfo instead. Both intents set
                                    // no_entry_in_database to true.
                                    if (innerjb.getInt("ttakenid") > 0) {

                                        Intent ins = new Intent(BarcodeBook.this, GeneralAnalysis.class);

                                        // ttakenid is read as an int for the check above but
                                        // passed on as a string.
                                        ins.putExtra("ttakenId", innerjb.getString("ttakenid"));
                                        ins.putExtra("test_id", innerjb.getString("testid"));
                                        ins.putExtra("handle", innerjb.getInt("handle"));
                                        ins.putExtra("lang", innerjb.getInt("lang"));
                                        ins.putExtra("isMock", innerjb.getString("isMock"));
                                        ins.putExtra("test_name", innerjb.getString("s_name"));
                                        ins.putExtra("main_cat_id", innerjb.getString("category_id"));
                                        ins.putExtra("no_entry_in_database", true);
                                        ins.putExtra("main_cat_name", innerjb.getString("cat_name"));
                                        startActivity(ins);
                                    } else {
                                        Intent launch_test_info = new Intent(BarcodeBook.this, TestInfo.class);
                                        launch_test_info.putExtra("test_id", innerjb.getString("testid"));
                                        launch_test_info.putExtra("lang", innerjb.getInt("lang"));
                                        launch_test_info.putExtra("isMock", innerjb.getString("isMock"));
                                        launch_test_info.putExtra("module", true);
                                        launch_test_info.putExtra("main_cat_id", innerjb.getString("category_id"));
                                        launch_test_info.putExtra("no_entry_in_database", true);
                                        launch_test_info.putExtra("main_cat_name", innerjb.getString("cat_name"));
                                        startActivity(launch_test_info);
                                    }

                                } else {//We are calling weblink concept here


                                    Intent show_web = new Intent(BarcodeBook.this, WebLinkNew.class);
                                    // is_header is optional and defaults to 0 when absent;
                                    // analysis_link and s_name are required, and a missing one
                                    // throws JSONException.
                                    int is_header = innerjb.has("is_header") ? innerjb.getInt("is_header") : 0;
                                    show_web.putExtra("is_header", is_header);
                                    show_web.putExtra("link", innerjb.getString("analysis_link"));
                                    show_web.putExtra("header_text", innerjb.getString("s_name"));
                                    startActivity(show_web);
                                }

                            }else if(innerjb.getInt("type")==0){

                                // Re-reads the same data string and passes it whole to
                                // BookSolution, along with lang and test_id. Errors inside this
                                // block are caught here and only logged, so they skip the error
                                // report below.
                                String data=jb.getString("data");
                                try {
                                    JSONObject json1 = new JSONObject(data);
                                    // Overwrites the test_id field with the id from the reply.
                                    test_id = json1.getString("test_id");
                                    startActivity(new Intent(BarcodeBook.this, BookSolution.class).putExtra("lang", json1.getInt("lang")).putExtra("data", data).putExtra("test_id", test_id));
                                }catch (Exception e){
                                    _Log(logs.e, "BarCodebook ", "exception " + e.toString());
                                }

                            }

                        }else {
                            CommonUtilities.showDialog(BarcodeBook.this, "", jb.getString("message"));
                        }
                    } else
                        CommonUtilities.showDialog(BarcodeBook.this, "", "Something went wrong. Please try later");
                } catch (JSONException e) {
                    // A malformed reply or a missing required key ends up here. The report carries
                    // the formBody from the last executeQuery together with the raw response.
                    sendErrorReport(BarcodeBook.this, service_type, formBody, response, e);
                    e.printStackTrace();
                } catch (Exception e) {
                    // Any other exception is only logged, with no dialog or report.
                    Log.e("error", "=" + e.toString());
                    e.printStackTrace();
                }
                break;
        }
    }
}
