/*
 * Takes a test code, either typed or scanned with the camera, asks the server what it refers to,
 * and opens the matching screen. Typed codes are checked in onClick, and scanned codes arrive
 * through onActivityResult. Both paths set test_id and then call executeQuery, which posts the
 * code with the stored beta id through CallAddr. The reply comes back in getWebResponse, which
 * hides the loader and opens the test analysis, test info, web link or book solution screen. When
 * camera permission is missing it is requested first, and the scanner class waits in pendingClass
 * until the permission callback.
 */
package com.raldanix.android.raldanix.test_solution;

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
import android.view.WindowManager;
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
import com.raldanix.android.raldanix.barcodemodule.SimpleScannerActivity;
import com.raldanix.android.raldanix.classes.WebLinkNew;
import com.raldanix.android.raldanix.customViews.CustomTextviews;
import com.raldanix.android.raldanix.customViews.TouchImageViewNew;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.testplatform.TestInfo;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeBook extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    Button btn_search_sol, layout_barcodescan;
    EditText ed_test_id;
    RelativeLayout parent;
    /**
     * Request code passed to startActivityForResult for the scanner; onActivityResult only handles
     * results carrying this same value.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult ignores callbacks
     * with any other code.
     */
    public static final int PERMISSION_REQUEST_CDE = 191;
    private static final int ZXING_CAMERA_PERMISSION = 1;
    /**
     * Activity class to open once camera permission is granted; it is set only when launchActivity
     * has to ask for permission first.
     */
    private Class<?> pendingClass;
    CallAddr Task;
    String URL;
    /**
     * Kept as a field because getWebResponse passes this same form body to the error report when
     * the reply cannot be parsed.
     */
    FormBody.Builder formBody;
    /**
     * Allows only ASCII letters, digits and hyphens. The empty string also matches, but onClick
     * rejects empty input before this pattern is used.
     */
    Pattern namePattern = Pattern.compile("^[a-zA-Z0-9-]*$");
    /**
     * Code sent by executeQuery. It is filled from the text box on search or from the scanner
     * result, so it must be set before executeQuery runs.
     */
    String test_id;
    TextView help_test_code;
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_book_solution);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow drawable is tinted white with SRC_ATOP and then installed as the
        // toolbar's up indicator.
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        setTitle("Test Code");
        btn_search_sol = (Button) findViewById(R.id.btn_search_sol);
        layout_barcodescan = (Button) findViewById(R.id.layout_barcodescan);
        parent = (RelativeLayout) findViewById(R.id.parent);
        btn_search_sol.setOnClickListener(this);
        layout_barcodescan.setOnClickListener(this);
        ed_test_id = (EditText) findViewById(R.id.ed_test_id);
        help_test_code = findViewById(R.id.help_test_code);
        help_test_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage();
            }
        });
        // ORs the underline flag into the existing paint flags, so the help text keeps its other
        // flags and is drawn underlined.
        help_test_code.setPaintFlags(help_test_code.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Shows the help image in a title-less dialog with a transparent background that fills the
     * screen. It closes on a touch outside or a tap on the cross view.
     */
    public void showImage() {
        final Dialog mBuilder = new Dialog(this);
        mBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBuilder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        mBuilder.setCanceledOnTouchOutside(true);
        mBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        View view =
                getLayoutInflater().inflate(R.layout.full_screen_image_dialog, null);
        TouchImageViewNew mImagePreview = view.findViewById(R.id.touch_image_view);
        CustomTextviews tv_cross = view.findViewById(R.id.tv_cross);
        tv_cross.setCustomTypeface(CommonUtilities.TYPE_FACE.AWESOME, 0);
        tv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBuilder.dismiss();
            }
        });
        // Glide loads the bundled help image, scaled with fitCenter, into the preview view.
        Glide
                .with(this)
                .load(R.drawable.barcode_popup)
                .fitCenter()
                .into(mImagePreview);
        mBuilder.addContentView(view, new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Sets the window size after the content is added, so the dialog window spans the full
        // screen and not just the wrap size of the content.
        mBuilder.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mBuilder.show();
    }

    /**
     * Posts test_id as barcode_id, together with the beta_id stored in shared preferences, to a
     * fixed path under the domain URL. The endpoint is built here and saved in the URL field
     * rather than taken from the parameter.
     */
    private void executeQuery(String URL) {
        formBody = new FormBody.Builder()
                .add("barcode_id", test_id)
                .add("beta_id", SharedPrefManager.getPrefVal(this, "beta_id"));
        this.URL = CommonUtilities.getDomainOneUrl(this) + "/app/common_services/mode_test_questions.php/test_barcode";
        Task = new CallAddr(this, this.URL,
                formBody, CommonUtilities.SERVICE_TYPE.BARCODE_BOOK, this);
        // When offline, only a toast is shown; no request is sent and no loader appears. When
        // online, the loader is shown before execute, and getWebResponse hides it again.
        if (NetworkStatus.getInstance(BarcodeBook.this).isConnectedToInternet()) {
            CommonUtilities.showLoading(this, Task, "Loading...", false, false);
            Task.execute();
        } else {
            CommonUtilities.showToast(this, "Please check your internet connection");
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for both buttons before the click is handled.
        CommonUtilities.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.btn_search_sol:
                test_id = ed_test_id.getText().toString();
                if (!test_id.isEmpty()) {
                    String id = test_id;
                    // There are two rule sets, chosen by checkAlphaNumeric. If it returns true,
                    // the code must contain only letters, digits and hyphens, no space, and at
                    // least one hyphen; for example "AB-12" passes and "AB12" fails. Otherwise the
                    // code only needs to have no space and be at most 10 characters; for example
                    // "12345678901" fails for being 11 characters long.
                    if (CommonUtilities.checkAlphaNumeric(test_id)) {
                        if (!namePattern.matcher(test_id).matches()) {
                            CommonUtilities.showSnack(parent, "Please enter valid Test Id.");
                            return;
                        }
                        if (id.contains(" ")) {
                            CommonUtilities.showSnack(parent, "Please enter valid Test Id.");
                            return;
                        }
                        if (!id.contains("-")) {
                            CommonUtilities.showSnack(parent, "Please enter valid Test Id.");
                            return;
                        }
                    }
                    else {
                        if (id.contains(" ")) {
                            CommonUtilities.showSnack(parent, "Please enter valid Test Id.");
                            return;
                        }
                        if (test_id.length() > 10) {
                            CommonUtilities.showSnack(parent, "Please enter valid Test Id.");
                            return;
                        }
                    }
                    // The argument is not used for the request. executeQuery reads test_id, which
                    // was set above.
                    executeQuery("");
                } else {
                    CommonUtilities.showToast(this, "Please enter Test Code.");
                }
                break;
            case R.id.layout_barcodescan:
                // Goes through launchActivity, so the scanner only starts once camera permission
                // is held.
                launchActivity(SimpleScannerActivity.class);
                break;

        }
    }

    /**
     * Starts the given activity for a result if camera permission is already granted. Otherwise it
     * stores the class and asks for permission, and the launch resumes in
     * onRequestPermissionsResult.
     */
    public void launchActivity(Class<?> clazz) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pendingClass = clazz;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CDE);
        } else {
            Intent intent = new Intent(this, clazz);
            startActivityForResult(intent, RC_BARCODE_CAPTURE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CDE) {
            // Request for camera permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // pendingClass is null only if no launch was deferred, and in that case nothing is
                // started.
                if (pendingClass != null)
                    startActivityForResult(new Intent(BarcodeBook.this, pendingClass), RC_BARCODE_CAPTURE);
            } else {
                Toast.makeText(this, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The scanner returns the code in the "code" extra. It is shown in the text
                    // box and queried right away, without the checks that onClick applies to typed
                    // input.
                    String barcode = data.getStringExtra("code");
                    test_id = barcode;
                    ed_test_id.setText(test_id);
                    CommonUtilities._Log(CommonUtilities.logs.e, "Success", "Barcode read: " + barcode);
                    executeQuery("");
                } else {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Error", "No barcode captured, intent data is null");
                }
            } else {
                // A non-OK result code is logged using CommonStatusCodes' name for it, inserted
                // into the barcode_error format string.
                CommonUtilities._Log(CommonUtilities.logs.e, "Error", String.format(getString(R.string.barcode_error),
                        CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        // Only the toolbar home button is handled here: it goes back and hides the keyboard. Other
        // items go to the superclass.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                CommonUtilities.hideKeyboard(BarcodeBook.this);
                result = true;
                break;
        }
        return result ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void getWebResponse(String jsonResp, CommonUtilities.SERVICE_TYPE serviceType, boolean objectIsNull) {
        // The loader is hidden first so that every path below, including the error paths, leaves
        // the screen usable.
        CommonUtilities.hideLoading();
        switch (serviceType) {
            case BARCODE_BOOK:
                try {
                    // An empty reply shows a generic dialog. A null reply throws on isEmpty and
                    // lands in the generic catch, which only logs.
                    if (!jsonResp.isEmpty()) {
                        JSONObject json = new JSONObject(jsonResp);
                        // Only success equal to 1 is routed. Any other value shows the server's
                        // message field in a dialog.
                        if (json.getInt("success") == 1) {
                            // The data value is read as text and parsed again into its own object.
                            // The same text is later forwarded whole to BookSolution.
                            String data = json.getString("data");
                            JSONObject dataObject = new JSONObject(data);
                            // Type 1 is a test and type 0 is a book solution; any other type opens
                            // nothing. Within type 1, handle 1 opens an app screen, and any other
                            // handle opens analysis_link in the web view.
                            if (dataObject.getInt("type") == 1) {
                                if (dataObject.getInt("handle") == 1) {
                                    // A positive ttakenid opens the result analysis. For example,
                                    // ttakenid 57 goes to GeneralAnalysis, while 0 goes to
                                    // TestInfo so the test can be started.
                                    if (dataObject.getInt("ttakenid") > 0) {
                                        Intent intent = new Intent(BarcodeBook.this, GeneralAnalysis.class);
                                        intent.putExtra("ttakenId", dataObject.getString("ttakenid"));
                                        intent.putExtra("test_id", dataObject.getString("testid"));
                                        intent.putExtra("handle", dataObject.getInt("handle"));
                                        intent.putExtra("lang", dataObject.getInt("lang"));
                                        intent.putExtra("isMock", dataObject.getString("isMock"));
                                        intent.putExtra("test_name", dataObject.getString("s_name"));
                                        intent.putExtra("main_cat_id", dataObject.getString("category_id"));
                                        intent.putExtra("no_entry_in_database", true);
                                        intent.putExtra("main_cat_name", dataObject.getString("cat_name"));
                                        startActivity(intent);
                                    } else {
                                        //run test
                                        Intent intent = new Intent(BarcodeBook.this, TestInfo.class);
                                        intent.putExtra("test_id", dataObject.getString("testid"));
                                        intent.putExtra("lang", dataObject.getInt("lang"));
                                        intent.putExtra("isMock", dataObject.getString("isMock"));
                                        intent.putExtra("module", true);
                                        intent.putExtra("main_cat_id", dataObject.getString("category_id"));
                                        intent.putExtra("no_entry_in_database", true);
                                        intent.putExtra("main_cat_name", dataObject.getString("cat_name"));
                                        startActivity(intent);
                                    }
                                } else {
                                    Intent intent = new Intent(BarcodeBook.this, WebLinkNew.class);
                                    // Defaults is_header to 0 when the reply omits it, so
                                    // WebLinkNew always receives the extra.
                                    if (dataObject.has("is_header"))
                                        intent.putExtra("is_header", dataObject.getInt("is_header"));
                                    else
                                        intent.putExtra("is_header", 0);
                                    intent.putExtra("link", dataObject.getString("analysis_link"));
                                    intent.putExtra("header_text", dataObject.getString("s_name"));
                                    startActivity(intent);
                                }
                            }
                            // Open book solution
                            else if (dataObject.getInt("type") == 0) {
                                String dataSet = data;
                                try {
                                    JSONObject jsonBookSol = new JSONObject(dataSet);
                                    // Replaces test_id with the test_id from the server reply
                                    // before opening BookSolution. Any failure in this block is
                                    // logged here and does not reach the outer handlers.
                                    test_id = jsonBookSol.getString("test_id");
                                    startActivity(new Intent(BarcodeBook.this, BookSolution.class).putExtra("lang", jsonBookSol.getInt("lang")).putExtra("data", dataSet).putExtra("test_id", test_id));
                                } catch (Exception e) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "BarCodebook ", "exception " + e.toString());
                                }
                            }
                        } else {
                            CommonUtilities.showDialog(this, "", json.getString("message"));
                        }

                    } else {
                        CommonUtilities.showDialog(this, "", "Something went wrong. Please try later");
                    }
                } catch (JSONException je) {
                    // Parse failures, such as a missing key or a non-numeric success, are reported
                    // with the service type, the form body sent and the raw reply.
                    CommonUtilities.sendErrorReport(this, serviceType, formBody, jsonResp, je);
                    je.printStackTrace();
                } catch (Exception e) {
                    Log.e("error", "=" + e.toString());
                    e.printStackTrace();
                }
                break;
        }
    }

}
