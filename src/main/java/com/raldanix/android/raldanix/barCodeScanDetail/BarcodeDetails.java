/*
 * Shows what a scanned barcode unlocks and sends the user on to it. On every onResume the barcode
 * id from the intent and the stored beta_id are posted through CallAddr, and the reply comes back
 * on getWebResponse. That method filters out offline, empty and failed replies and hands a good
 * one to setResult. setResult either opens a video or the test screen and closes, or fills four
 * tiles from the four entries of the reply's "type" array. It keeps those entries in fields that
 * onClick and takeTestScreen read later.
 */
package com.raldanix.android.raldanix.barCodeScanDetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.classes.VideoPlayerExo;
import com.raldanix.android.raldanix.classes.WebLink;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.test_solution.BookSolution;
import com.raldanix.android.raldanix.testplatform.TestInfo;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeDetails extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    /**
     * Sent to the service as "testid" and used as the fallback test_id for the book solution
     * screen; set once in onCreate from the "barcodeId" extra.
     */
    private String barcodeId;
    /**
     * The four entries of the reply's "type" array, taken by position (book solution, test, audio,
     * writing sheets). They stay null until setResult runs, and the tile listeners that read them
     * are only attached there.
     */
    private JSONObject type_zero;
    private JSONObject type_one;
    private JSONObject type_two;
    private JSONObject type_three;
    private ImageView audio;
    private ImageView bookSolution;
    private ImageView writingSheets;
    private ImageView takeTest;
    private ImageView noNetwork;
    private TextView audioText;
    private TextView bookSolutionText;
    private TextView writingSheetsText;
    private TextView takeTestText;
    private TextView noItemTxt;
    private TextView errorMessage;
    /**
     * Tile containers; each gets this activity as its click listener only when its entry carries
     * the matching "type" number.
     */
    CardView audio_layer;
    CardView book_sol_layer;
    CardView writing_sheets_layer;
    CardView take_test_layer;
    RelativeLayout parent;
    LinearLayout contentLayer;
    /**
     * Filled from the reply and passed on to the audio screen; stays empty when the reply has no
     * "test_name".
     */
    String test_name = "";
    /**
     * Kept from the last executeQuery so that a parse failure in getWebResponse can send the same
     * request parameters in its error report.
     */
    FormBody.Builder formBody;

    /**
     * Null until a writing-sheet entry with success 1 arrives; after that it holds exactly one
     * bean built from that entry.
     */
    List<WritingTestBean> writingTestList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_details);
        // Read before init and the first onResume, so executeQuery has the id to send.
        barcodeId = getIntent().getStringExtra("barcodeId");
        init();
    }

    public void init() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called; the up
        // arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        parent = (RelativeLayout) findViewById(R.id.parent);
        contentLayer = (LinearLayout) findViewById(R.id.content_layer);
        book_sol_layer = (CardView) findViewById(R.id.book_sol_layer);
        audio_layer = (CardView) findViewById(R.id.audio_layer);
        writing_sheets_layer = (CardView) findViewById(R.id.writing_sheets_layer);
        take_test_layer = (CardView) findViewById(R.id.take_test_layer);
        bookSolution = (ImageView) findViewById(R.id.book_solution);
        audio = (ImageView) findViewById(R.id.audio);
        writingSheets = (ImageView) findViewById(R.id.writing_sheets);
        takeTest = (ImageView) findViewById(R.id.take_test);
        bookSolutionText = (TextView) findViewById(R.id.book_solution_text);
        audioText = (TextView) findViewById(R.id.audio_text);
        writingSheetsText = (TextView) findViewById(R.id.writing_sheets_text);
        takeTestText = (TextView) findViewById(R.id.take_test_text);
        noNetwork = (ImageView) findViewById(R.id.no_network);
        errorMessage = (TextView) findViewById(R.id.error_message);
        noItemTxt = (TextView) findViewById(R.id.no_item_txt);

        // Both the no-network image and the error text act as retry buttons; see onClick.
        noNetwork.setOnClickListener(this);
        errorMessage.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after onCreate, so coming back from any screen started
        // here reloads the tiles from the server.
        executeQuery();
    }

    private void executeQuery() {
        // Hidden first so an earlier error does not stay on screen during the new request; only
        // the failure paths show it again.
        errorMessage.setVisibility(View.GONE);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // Rebuilt for each request and kept in the field for error reporting.
            formBody = new FormBody.Builder()
                    .add("testid", barcodeId)
                    .add("beta_id", SharedPrefManager.getPrefVal(BarcodeDetails.this, "beta_id"));

            String web_url = CommonUtilities.getDomainTwoUrl(BarcodeDetails.this) + "/app/common_services/mode_test_questions.php/testid_barcode";
            CallAddr call = new CallAddr(BarcodeDetails.this, web_url, formBody, CommonUtilities.SERVICE_TYPE.BARCODE_BOOK, BarcodeDetails.this);
            // The loading dialog is dismissed at the top of getWebResponse, where CallAddr reports
            // back because this activity is passed to it as the listener.
            CommonUtilities.showLoading(BarcodeDetails.this, call, "Please wait...", false, false);

            // All three result views are hidden before the call; getWebResponse or setResult
            // decides which one to show.
            contentLayer.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            noItemTxt.setVisibility(View.GONE);

            call.execute();
        } else {
            // Offline: only the no-network image shows, and tapping it retries.
            contentLayer.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            noItemTxt.setVisibility(View.GONE);
            CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean action = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // onBackPressed closes this screen, and the keyboard is hidden afterwards.
                onBackPressed();
                CommonUtilities.hideKeyboard(BarcodeDetails.this);
                action = true;
                break;
        }
        if (action) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Called from getWebResponse only for replies that parse as JSON and pass checkSuccess. A
     * video link wins over everything else; otherwise the "type" array drives either the direct
     * jump to the test or the tile display.
     */
    public void setResult(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);

            String video_link = "";

            if (jsonObject.has("video_link")) {
                video_link = jsonObject.getString("video_link");
            }

            // A non-empty video link means the barcode points only to a video. The player opens if
            // online, and this screen closes either way, so it never shows tiles.
            if (!TextUtils.isEmpty(video_link)) {

                if (NetworkStatus.getInstance(BarcodeDetails.this).isConnectedToInternet()) {
                    startActivity(new Intent(BarcodeDetails.this, VideoPlayerExo.class).putExtra("video_link", video_link));
                } else {
                    CommonUtilities.showToast(BarcodeDetails.this, Constants.NO_NETWORK);
                }
                finish();

                return;
            }


            // getJSONArray throws if "type" is missing; the catch below then shows the tappable
            // error text.
            JSONArray jsonArray = jsonObject.getJSONArray("type");


            test_name = jsonObject.has("test_name") ? jsonObject.getString("test_name") : "";

            // The title stays empty from init until here.
            setTitle(test_name);


            // The array is read by fixed position, so a non-empty array with fewer than four
            // entries makes getJSONObject throw and ends in the catch below.
            if (jsonArray.length() > 0) {
                type_zero = jsonArray.getJSONObject(0);
                type_one = jsonArray.getJSONObject(1);
                type_two = jsonArray.getJSONObject(2);
                type_three = jsonArray.getJSONObject(3);

                CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "hit success0=" + type_zero.toString());
                CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "hit success1=" + type_one.toString());
                CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "hit success2=" + type_two.toString());
                CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "hit success3=" + type_three.toString());
                // When the test entry is enabled, has type 1 and has c_test "1", and the test
                // screen would actually open, the tiles are skipped: the test screen opens and
                // this screen closes.
                if (type_one.has("success") && type_one.getInt("success") == 1 && type_one.has("type") && type_one.getInt("type") == 1 && type_one.has("c_test") && type_one.getString("c_test").equalsIgnoreCase("1")
                        && !(type_one.optInt("handle") == 1 && type_one.optInt("ttakenid") > 0)) {
                    // optInt in the condition gives 0 for a missing key, so an entry without
                    // "handle" or "ttakenid" is not treated as already taken.
                    takeTestScreen();
                    finish();

                } else {
                    // Each tile is filled only when its entry carries the matching "type" number;
                    // otherwise the tile is left as laid out and gets no listener.
                    contentLayer.setVisibility(View.VISIBLE);
                    if (type_zero.has("type") && type_zero.getInt("type") == 0) {
                        // type_name replaces the default label. Success 1 picks the bright icon
                        // and active color, and any other value picks the dull icon and inactive
                        // color. The listener is attached in both cases so a disabled tile can
                        // show its disabled_message; the other three tiles follow the same
                        // pattern.
                        bookSolutionText.setText(type_zero.has("type_name") ? type_zero.getString("type_name") : "Book Solution");
                        if (type_zero.has("success") && type_zero.getInt("success") == 1) {
                            bookSolution.setImageResource(R.drawable.ic_barcode_bulb);
                            bookSolutionText.setTextColor(ContextCompat.getColor(BarcodeDetails.this, R.color.active_barcode_color));
                        } else {
                            bookSolution.setImageResource(R.drawable.ic_barcode_bulb_dull);
                            bookSolutionText.setTextColor(ContextCompat.getColor(BarcodeDetails.this, R.color.inactive_barcode_color));
                        }
                        book_sol_layer.setOnClickListener(this);
                    }
                    if (type_one.has("type") && type_one.getInt("type") == 1) {
                        takeTestText.setText(type_one.has("type_name") ? type_one.getString("type_name") : "Test");
                        if (type_one.has("success") && type_one.getInt("success") == 1) {
                            takeTest.setImageResource(R.drawable.ic_barcode_take_test);
                            takeTestText.setTextColor(ContextCompat.getColor(BarcodeDetails.this, R.color.active_barcode_color));
                        } else {
                            takeTest.setImageResource(R.drawable.ic_barcode_take_test_dull);
                            takeTestText.setTextColor(ContextCompat.getColor(BarcodeDetails.this, R.color.inactive_barcode_color));
                        }
                        take_test_layer.setOnClickListener(this);
                    }
                    if (type_two.has("type") && type_two.getInt("type") == 2) {
                        audioText.setText(type_two.has("type_name") ? type_two.getString("type_name") : "Audio");
                        if (type_two.has("success") && type_two.getInt("success") == 1) {
                            audio.setImageResource(R.drawable.ic_barcode_audio);
                            audioText.setTextColor(ContextCompat.getColor(BarcodeDetails.this, R.color.active_barcode_color));
                        } else {
                            audio.setImageResource(R.drawable.ic_barcode_audio_dull);
                            audioText.setTextColor(ContextCompat.getColor(BarcodeDetails.this, R.color.inactive_barcode_color));
                        }
                        audio_layer.setOnClickListener(this);
                    }
                    if (type_three.has("type") && type_three.getInt("type") == 3) {
                        writingSheetsText.setText(type_three.has("type_name") ? type_three.getString("type_name") : "Writing Sheets");
                        if (type_three.has("success") && type_three.getInt("success") == 1) {

                            CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "hit success0=" + type_three);
                            // A new list on each load, so a repeated load does not add a second
                            // bean. Keys missing from the entry leave the matching bean field
                            // unset, and "test_code" is stored through setUpload_status.
                            writingTestList = new ArrayList<>();
                            WritingTestBean writingTestBean = new WritingTestBean();
                            if (type_three.has("test_id")) {
                                writingTestBean.setTest_id(type_three.getString("test_id"));
                            }
                            if (type_three.has("test_name")) {
                                writingTestBean.setTest_name(type_three.getString("test_name"));
                            }
                            if (type_three.has("product_id")) {
                                writingTestBean.setProduct_id(type_three.getString("product_id"));
                            }
                            if (type_three.has("ttaken_id")) {
                                writingTestBean.setTest_taken_id(type_three.getString("ttaken_id"));
                            }
                            if (type_three.has("test_code")) {
                                writingTestBean.setUpload_status(type_three.getString("test_code"));
                            }
                            if (type_three.has("test_status")) {
                                writingTestBean.setTest_status(type_three.getString("test_status"));
                            }
                            if (type_three.has("Schedule_day")) {
                                writingTestBean.setSchedule_day(type_three.getString("Schedule_day"));
                            }
                            if (type_three.has("Schedule_month")) {
                                writingTestBean.setSchedule_month(type_three.getString("Schedule_month"));
                            }
                            
                            writingTestList.add(writingTestBean);
                            CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "hit success=" + type_three);
                            writingSheets.setImageResource(R.drawable.ic_barcode_writing);
                            writingSheetsText.setTextColor(ContextCompat.getColor(BarcodeDetails.this, R.color.active_barcode_color));
                        } else {
                            CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "hit success else=" + type_three);
                            writingSheets.setImageResource(R.drawable.ic_barcode_writing_dull);
                            writingSheetsText.setTextColor(ContextCompat.getColor(BarcodeDetails.this, R.color.inactive_barcode_color));
                        }
                        writing_sheets_layer.setOnClickListener(this);
                    }
                }

            } else {
                // An empty array means nothing is linked to this barcode. The server message from
                // checkErrorMessage is shown as HTML in the text that has no retry listener.
                noItemTxt.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
                noItemTxt.setVisibility(View.VISIBLE);
                contentLayer.setVisibility(View.GONE);
                errorMessage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure while reading the reply, such as a missing "type" array or fewer than
            // four entries, shows the tappable error text so the user can retry.
            noItemTxt.setVisibility(View.GONE);
            contentLayer.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(result)));
            e.printStackTrace();
            CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
        }


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The error text and the no-network image both retry only when a connection is
            // present; offline, they just repeat the snackbar.
            case R.id.error_message:
                if (NetworkStatus.getInstance(BarcodeDetails.this).isConnectedToInternet()) {
                    executeQuery();
                } else {
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                }

                break;
            case R.id.no_network:
                if (NetworkStatus.getInstance(BarcodeDetails.this).isConnectedToInternet()) {
                    executeQuery();
                } else {
                    CommonUtilities.showSnack(parent, Constants.NO_NETWORK);
                }

                break;
            case R.id.audio_layer:
                try {
                    // getInt throws if "success" is missing; the exception is only printed and the
                    // tap does nothing.
                    if (type_two.getInt("success") == 1) {
                        // The whole audio entry goes to BarcodeAudio as JSON text. "test_id" must
                        // be present, or getString throws and nothing opens.
                        Intent intent = new Intent(BarcodeDetails.this, BarcodeAudio.class)
                                .putExtra("av_data", type_two + "")
                                .putExtra("test_name", test_name)
                                .putExtra("test_id", type_two.getString("test_id"));
                        startActivity(intent);
                    } else {
                        CommonUtilities.showSnack(parent, type_two.getString("disabled_message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.book_sol_layer:
                try {
                    if (type_zero.getInt("success") == 1) {

                        // The book entry is passed as JSON text; when it has no "test_id" of its
                        // own, the scanned barcodeId is used.
                        Intent intent = new Intent(BarcodeDetails.this, BookSolution.class)
                                .putExtra("data", type_zero + "")
                                .putExtra("test_id", type_zero.has("test_id") ? type_zero.getString("test_id") : barcodeId);
                        startActivity(intent);
                    } else {
                        CommonUtilities.showSnack(parent, type_zero.getString("disabled_message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.writing_sheets_layer:
                try {


                    CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "hit=" + type_three.getInt("success"));
                    // Writing sheets need success 1 and chk_status 0 to reach the list check.
                    // chk_status 1 shows the entry's sheet_message, and any other value does
                    // nothing.
                    if (type_three.getInt("success") == 1) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "chk=" + type_three.getInt("chk_status") + " lot=" + type_three.getInt("lot_id"));
                        if (type_three.getInt("chk_status") == 0) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "ws=", "writingTestList =" + writingTestList.size());
                            if (writingTestList != null && writingTestList.size() > 0) {
                                // Sheets are available; nothing is opened from here.
                            } else {
                                CommonUtilities.showToast(BarcodeDetails.this,"No data found.");
                            }
                        } else if (type_three.getInt("chk_status") == 1) {
                            CommonUtilities.showSnack(parent, type_three.getString("sheet_message"));
                        }
                    } else {
                        CommonUtilities.showSnack(parent, type_three.getString("disabled_message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.take_test_layer:
                // Same routing as the automatic jump in setResult, but this screen stays open
                // afterwards.
                takeTestScreen();
                break;
        }

    }

    /**
     * Routes by type_one. A disabled entry shows its disabled_message; handle 1 opens TestInfo
     * only when ttakenid is 0 or less and otherwise does nothing; any other handle opens WebLink.
     * Required keys that are missing throw, and the exception is only printed.
     */
    private void takeTestScreen() {

        try {
            if (type_one.getInt("success") == 1) {

                if (type_one.getInt("handle") == 1) {

                    if (type_one.getInt("ttakenid") <= 0) {
                        Intent intent = new Intent(BarcodeDetails.this, TestInfo.class);
                        intent.putExtra("test_id", type_one.getString("testid"));
                        // On this path TestInfo always gets language 1 and no_entry_in_database
                        // true.
                        intent.putExtra("lang", 1);
                        intent.putExtra("isMock", type_one.getString("isMock"));
                        intent.putExtra("main_cat_id", type_one.getString("category_id"));
                        intent.putExtra("no_entry_in_database", true);
                        intent.putExtra("main_cat_name", type_one.getString("cat_name"));
                        startActivity(intent);

                    }

                } else {
                    Intent intent = new Intent(BarcodeDetails.this, WebLink.class);
                    // s_name is required; analysis_link and is_header are optional and default to
                    // an empty link and 0.
                    intent.putExtra("header_text", type_one.getString("s_name"));
                    intent.putExtra("link", type_one.has("analysis_link") ? type_one.getString("analysis_link") : "");
                    intent.putExtra("is_header", type_one.has("is_header") ? type_one.getInt("is_header") : 0);
                    startActivity(intent);

                }

            } else {
                CommonUtilities.showSnack(parent, type_one.getString("disabled_message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void getWebResponse(String webResponse, CommonUtilities.SERVICE_TYPE method, boolean isCache) {

        // Dismissed first so every path below, including the early returns, clears the loader
        // started in executeQuery.
        CommonUtilities.hideLoading();

        /**
         * Offline callback
         */
        if (!isCache) {
            // A reply that is not from cache while the device is offline counts as a lost
            // connection; the retry image shows and nothing is parsed.
            if (!CommonUtilities._isNetworkAvailable(BarcodeDetails.this) && method == CommonUtilities.SERVICE_TYPE.BARCODE_BOOK) {
                contentLayer.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                noItemTxt.setVisibility(View.GONE);
                return;
            }
        }

        /**
         * Common empty check
         */
        if (webResponse.isEmpty() && method == CommonUtilities.SERVICE_TYPE.BARCODE_BOOK) {
            // An empty reply for this service shows the tappable error text without any parsing.
            noItemTxt.setVisibility(View.GONE);
            contentLayer.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(CommonUtilities.checkErrorMessage(webResponse));
            return;
        }

        switch (method) {
            case BARCODE_BOOK:

                try {
                    // Parsed before checkSuccess so that a reply which is not JSON fails here and
                    // goes to the JSONException branch, which also reports it.
                    JSONObject jsonObject = new JSONObject(webResponse);
                    if (CommonUtilities.checkSuccess(webResponse)) {
                        setResult(webResponse);
                    } else {

                        // A reply with "error" 1 hides the other result views and puts the message
                        // in the error text; any other failure puts it in the empty-result text.
                        // In both cases the dialog follows, and its OK button closes this screen.
                        if (jsonObject.has("error") && jsonObject.getInt("error") == 1) {
                            noItemTxt.setVisibility(View.GONE);
                            contentLayer.setVisibility(View.GONE);
                            errorMessage.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(webResponse)));
                        } else {
                            noItemTxt.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(webResponse)));
                        }
                        CommonUtilities.showDialog(BarcodeDetails.this,
                                "",
                                CommonUtilities.checkErrorMessage(webResponse),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CommonUtilities.hideDialog();
                                        finish();
                                    }
                                },
                                null, 0, "OK", "", 0);
                    }
                } catch (JSONException e) {

                    // The reply was not valid JSON: the tappable error text shows, an error report
                    // with the last form body and the raw reply goes to the server, and the
                    // snackbar appears.
                    noItemTxt.setVisibility(View.GONE);
                    contentLayer.setVisibility(View.GONE);
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(webResponse)));

                    e.printStackTrace();

                    /**
                     * Report Error to Server
                     */
                    CommonUtilities.sendErrorReport(BarcodeDetails.this, method, formBody, webResponse, e);
                    /**
                     * Showing Error
                     */
                    CommonUtilities.showSnack(parent, "Something went wrong. Please try later");

                } catch (Exception e) {
                    // Any other exception shows the same error state but sends no error report.
                    noItemTxt.setVisibility(View.GONE);
                    contentLayer.setVisibility(View.GONE);
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(Html.fromHtml(CommonUtilities.checkErrorMessage(webResponse)));

                    e.printStackTrace();
                    /**
                     * Showing Error
                     */
                    CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
                }

                break;
        }
    }
}
