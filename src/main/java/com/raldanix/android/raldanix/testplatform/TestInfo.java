/*
 * Shows the details of one test before it is started or resumed, then hands off to TestPlatform.
 * onCreate reads the extras and the stored category values, then loadTest looks for the newest
 * stored JSON for this test and user. When there is none, loadTest posts to the test_json service;
 * getWebResponse stores the modified reply, records the taken id, starts the image download and
 * renders through show. show sets loaded, and while loaded is false the Start button runs loadTest
 * again instead of opening the test. downloadImages works on its own thread and posts its callback
 * to the main thread, which clears imagesPending so Start can be enabled.
 */
package com.raldanix.android.raldanix.testplatform;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.TCYClassrooms;
import com.raldanix.android.raldanix.adapter.MultiSectionAdapter;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;
import com.raldanix.android.raldanix.utils.UrlConstants;
import com.raldanix.android.raldanix.utils.Unzip;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Test details before a test starts or resumes: questions, time, marks and sections from the
 * stored test JSON (table test_json), downloaded from the test_json service with its images when
 * it is not stored yet, and the language choice of a bilingual test. Start opens TestPlatform.
 */
public class TestInfo extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {
    private static final String TAG = "TestInfo";

    TextView nameText, detailsText;
    ProgressBar progress;
    ListView sectionList;
    RadioGroup languageGroup;
    Button start;
    DBHelper dbhelper;

    /**
     * btn is both the button label and, when it equals "Resume" ignoring case, the switch into
     * resume mode; it is passed on unchanged to TestPlatform.
     */
    String testId, btn, ttakenId, testName, mainCatId, mainCatName, userId;
    int lang, isMock;
    /**
     * loaded turns true only after show has parsed a test; imagesPending is true from the start of
     * an image download until its callback runs. Together they decide whether Start is enabled.
     */
    boolean resume, loaded, imagesPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_info);
        nameText = findViewById(R.id.test_info_name);
        detailsText = findViewById(R.id.test_info_details);
        progress = findViewById(R.id.test_info_progress);
        sectionList = findViewById(R.id.test_info_sections);
        languageGroup = findViewById(R.id.test_info_language);
        start = findViewById(R.id.test_info_start);
        start.setOnClickListener(this);

        // getExtras is null when the intent carries no extras, so an empty Bundle keeps the reads
        // below from failing.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        testId = extras.getString("test_id", "");
        // A missing or empty btn extra becomes "Start", so resume is false unless the caller
        // passed "Resume".
        btn = TextUtils.isEmpty(extras.getString("btn")) ? "Start" : extras.getString("btn");
        resume = btn.equalsIgnoreCase("Resume");
        ttakenId = extras.getString("ttakenId", "");
        testName = extras.getString("test_name", "");
        // lang and isMock are read as raw Objects and passed to TestViewFragmentNew.parseInt; lang
        // falls back to 1 only when its key is absent.
        lang = extras.containsKey("lang") ? TestViewFragmentNew.parseInt(extras.get("lang")) : 1;
        isMock = TestViewFragmentNew.parseInt(extras.get("isMock"));
        // Category id and name are saved to preferences only when given, then read back below, so
        // a missing extra falls back to the last stored category.
        if (!TextUtils.isEmpty(extras.getString("main_cat_id"))) {
            SharedPrefManager.setPrefVal(this, "main_cat_id", extras.getString("main_cat_id"));
        }
        if (!TextUtils.isEmpty(extras.getString("main_cat_name"))) {
            SharedPrefManager.setPrefVal(this, "main_cat_name", extras.getString("main_cat_name"));
        }
        mainCatId = SharedPrefManager.getPrefVal(this, "main_cat_id");
        mainCatName = SharedPrefManager.getPrefVal(this, "main_cat_name");
        userId = SharedPrefManager.getPrefVal(this, "user_id");
        dbhelper = CommonUtilities.getDBObject(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(resume ? "Resume test" : "Test details");
        nameText.setText(testName);
        start.setText(btn);
        if (TCYClassrooms.getmInstance() != null) {
            TCYClassrooms.getmInstance().trackScreenView("Test Info");
        }
        loadTest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shows the stored copy of the test, or asks the server for it. */
    private void loadTest() {
        String stored = null;
        Cursor c = null;
        try {
            // The newest row (highest id) for this test and user wins, so an older stored copy is
            // ignored.
            c = dbhelper.getRows("SELECT Jsonstring FROM test_json WHERE test_id = ? AND user_id = ? ORDER BY id DESC LIMIT 1",
                    new String[]{testId, userId});
            if (c != null && c.moveToFirst()) {
                stored = c.getString(0);
            }
        } catch (Exception e) {
            // A failed query is logged and treated as no stored copy, which leads to a download.
            CommonUtilities._Log(CommonUtilities.logs.e, TAG, Log.getStackTraceString(e));
        } finally {
            if (c != null) c.close();
        }
        // An empty stored string counts as missing.
        if (!TextUtils.isEmpty(stored)) {
            show(stored);
        } else if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            progress.setVisibility(View.VISIBLE);
            // Start is disabled during the request so a tap cannot send a second one; show or
            // showRetry enables it again.
            start.setEnabled(false);
            detailsText.setText("Downloading the test...");
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("test_id", testId);
            builder.add("isChallenge", "false");
            builder.add("user_id", userId);
            builder.add("category_id", mainCatId);
            // The reply arrives in getWebResponse with type LOAD_TEST; this activity is both the
            // context and the listener.
            new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + UrlConstants.BASE_URL + UrlConstants.TEST_JSON,
                    builder, CommonUtilities.SERVICE_TYPE.LOAD_TEST, this).execute();
        } else {
            showRetry("No internet connection!");
        }
    }

    /**
     * Turns Start into Retry and enables it. Every path that calls this leaves loaded false, so
     * the next tap runs loadTest again instead of opening the test.
     */
    private void showRetry(String message) {
        progress.setVisibility(View.GONE);
        detailsText.setText(message);
        start.setText("Retry");
        start.setEnabled(true);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean ok) {
        // Replies that arrive while the screen is finishing, or that belong to another service
        // type, are ignored.
        if (isFinishing() || type != CommonUtilities.SERVICE_TYPE.LOAD_TEST) {
            return;
        }
        progress.setVisibility(View.GONE);
        if (TextUtils.isEmpty(result)) {
            showRetry("Something went wrong. Please try later");
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            // A success other than 1 shows the server's error text taken from the reply by
            // checkErrorMessage.
            if (object.getInt("success") != 1) {
                showRetry(CommonUtilities.checkErrorMessage(result));
                return;
            }
            // The stored and shown JSON is the form returned by getModifiedJson, not the raw
            // reply; an empty result means the test cannot be opened.
            String modified = CommonUtilities.getModifiedJson(result);
            if (modified.isEmpty()) {
                showRetry("This test could not be opened.");
                return;
            }
            JSONObject test = new JSONObject(modified);
            long seconds = test.optLong("total_time_in_sec");
            // The test is stored before it is shown, so the next visit reads it from test_json
            // without a request. The time is kept both as convertTime text and as raw seconds.
            dbhelper.insertTestJson(userId, mainCatId, testId, modified, isMock, lang, test.optString("test_name"),
                    test.optInt("totalquestions"), CommonUtilities.convertTime("" + seconds), seconds, 0, 0);
            // A taken id in the reply is saved separately through insertTtaken.
            if (!TextUtils.isEmpty(test.optString("test_taken_id"))) {
                dbhelper.insertTtaken(userId, testId, test.optString("test_taken_id"));
            }
            String images = test.optString("test_images_link");
            if (!TextUtils.isEmpty(images)) {
                // imagesPending is set before show runs, so show leaves Start disabled until the
                // images are unpacked.
                imagesPending = true;
                progress.setVisibility(View.VISIBLE);
                downloadImages(this, images, new Runnable() {
                    @Override
                    public void run() {
                        imagesPending = false;
                        if (!isFinishing()) {
                            progress.setVisibility(View.GONE);
                            // Start is enabled only if show has already parsed the test.
                            start.setEnabled(loaded);
                        }
                    }
                });
            }
            show(modified);
        } catch (JSONException e) {
            // A malformed reply is reported along with its raw text, then offered for retry.
            CommonUtilities.sendErrorReport(this, type, result, e);
            showRetry("Something went wrong. Please try later");
        }
    }

    /** Fills the screen from the test JSON. */
    private void show(String json) {
        try {
            JSONObject test = new JSONObject(json);
            // A name passed in the extras wins; the JSON name is used only when none was given.
            if (TextUtils.isEmpty(testName)) {
                testName = test.optString("test_name");
                nameText.setText(testName);
            }
            JSONArray sections = test.getJSONArray("sections");
            ArrayList<SectionInfo> infos = new ArrayList<>();
            // sectional starts true only when there is at least one section, and the loop below
            // keeps it true only if every section_time is above 0. Example: times 600, 600 and 0
            // make it false, so no per-section times are shown.
            boolean sectional = sections.length() > 0;
            int questions = 0;
            double maxMarks = 0;
            for (int s = 0; s < sections.length(); s++) {
                sectional = sectional && sections.getJSONObject(s).optInt("section_time") > 0;
            }
            for (int s = 0; s < sections.length(); s++) {
                JSONObject section = sections.getJSONObject(s);
                // The count is the length of question_array when present, otherwise the questions
                // number (0 when absent).
                int count = section.has("question_array") ? section.getJSONArray("question_array").length() : section.optInt("questions");
                questions += count;
                try {
                    // Each section adds count times correct_mark (1 when missing); a non-numeric
                    // mark adds nothing for that section. Example: 25 questions at 2 and 30 at 1
                    // give 80.
                    maxMarks += count * Double.parseDouble(section.optString("correct_mark", "1"));
                } catch (NumberFormatException ignored) {
                }
                SectionInfo info = new SectionInfo();
                info.setSectionName(section.optString("section_name", "Section " + (s + 1)));
                info.setQuesCount("" + count);
                info.setCorrectMark(section.optString("correct_mark", "1"));
                info.setNegativeMark(section.optString("negative_mark", "0"));
                info.setSecTime(sectional ? "Time: " + CommonUtilities.convertTime("" + section.optInt("section_time")) : "");
                infos.add(info);
            }
            String time = CommonUtilities.convertTime("" + test.optLong("total_time_in_sec"));
            // Whole maximum marks print without decimals, so 80.0 shows as 80 while 82.5 stays
            // 82.5.
            detailsText.setText("Questions: " + questions + "\nTime: " + time
                    + "\nMaximum marks: " + (maxMarks == Math.floor(maxMarks) ? "" + (long) maxMarks : "" + maxMarks)
                    + (sectional ? "\nEach section has its own time." : ""));
            // The footer view count guards the instructions so a second call to show does not add
            // another copy; the footer is not selectable.
            if (sectionList.getFooterViewsCount() == 0 && !TextUtils.isEmpty(test.optString("instructions"))) {
                TextView instructions = new TextView(this);
                // 16 dp converted to pixels with the screen density; density 2.0 gives 32 px.
                int pad = (int) (16 * getResources().getDisplayMetrics().density);
                instructions.setPadding(pad, pad, pad, pad);
                instructions.setText(Html.fromHtml(test.optString("instructions")));
                sectionList.addFooterView(instructions, null, false);
            }
            sectionList.setAdapter(new MultiSectionAdapter(this, infos, sectional ? 0 : 1));
            // The language choice appears only for a lang 3 test that is being started fresh; a
            // resume keeps the language passed in the extras.
            languageGroup.setVisibility(lang == 3 && !resume ? View.VISIBLE : View.GONE);
            loaded = true;
            start.setText(btn);
            start.setEnabled(!imagesPending);
        } catch (JSONException e) {
            CommonUtilities.sendErrorReport(this, CommonUtilities.SERVICE_TYPE.LOAD_TEST, json, e);
            showRetry("This test could not be opened.");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.test_info_start) {
            return;
        }
        // Until a test has been shown, the button acts as Retry and reloads.
        if (!loaded) {
            loadTest();
            return;
        }
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        boolean english;
        // On resume the languageFlag extra decides, defaulting to lang != 2. For lang 3, any
        // checked state other than test_info_hindi, including none, counts as English. Every other
        // lang means English unless it is 2.
        if (resume) {
            english = extras.getBoolean("languageFlag", lang != 2);
        } else if (lang == 3) {
            english = languageGroup.getCheckedRadioButtonId() != R.id.test_info_hindi;
        } else {
            english = lang != 2;
        }
        Intent intent = new Intent(this, TestPlatform.class);
        // All incoming extras are copied first, and the puts below overwrite the keys they share,
        // so TestPlatform receives the resolved id, language and mode.
        intent.putExtras(extras);
        intent.putExtra("test_id", testId);
        intent.putExtra("ttakenId", ttakenId);
        intent.putExtra("btn", btn);
        intent.putExtra("testattempted", "");
        intent.putExtra("languageFlag", english);
        intent.putExtra("boolFlag", resume);
        intent.putExtra("no_entry_in_database", false);
        intent.putExtra("test_name", testName);
        intent.putExtra("isMock", isMock);
        intent.putExtra("lang", lang);
        intent.putExtra("main_cat_id", mainCatId);
        intent.putExtra("main_cat_name", mainCatName);
        // A date is added only when the caller gave none, formatted as MMM-dd,yyyy with English
        // month names.
        if (!extras.containsKey("date")) {
            intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
        }
        startActivity(intent);
        // This screen finishes, so leaving the test does not return here.
        finish();
    }

    /**
     * Downloads a test's image archive into CommonUtilities.externalPath, where the test page
     * looks for images, and unpacks it there; done (may be null) runs on the main thread after.
     */
    static void downloadImages(Context context, final String link, final Runnable done) {
        // The file name is appended directly to folder, so folder must end with a separator.
        final String folder = CommonUtilities.externalPath(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The archive is named after the link's last path segment; for example, a link
                    // ending in /images.zip gives folder + images.zip.
                    String[] parts = link.split("/");
                    File zip = new File(folder + parts[parts.length - 1]);
                    File dir = new File(folder);
                    if (!dir.isDirectory()) dir.mkdirs();
                    // An archive already on disk is not downloaded again, only unpacked again.
                    if (!zip.exists()) {
                        // Bytes go to a .part file that is renamed to the real name only after a
                        // successful full read, so a broken download never leaves a partial
                        // archive under that name. The finally removes any leftover .part.
                        File part = new File(zip.getPath() + ".part");
                        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(link).build()).execute()) {
                            if (response.isSuccessful() && response.body() != null) {
                                try (InputStream in = response.body().byteStream();
                                     OutputStream out = new FileOutputStream(part)) {
                                    byte[] buffer = new byte[8192];
                                    int n;
                                    while ((n = in.read(buffer)) != -1) {
                                        out.write(buffer, 0, n);
                                    }
                                }
                                part.renameTo(zip);
                            }
                        } finally {
                            part.delete();
                        }
                    }
                    // Unpacking runs whether the archive was just downloaded or already present; a
                    // failed download leaves no archive, and this step is skipped.
                    if (zip.exists()) {
                        new Unzip(zip.getAbsolutePath(), folder).unzip();
                    }
                } catch (Exception e) {
                    // Any failure is logged and swallowed, so done still runs.
                    CommonUtilities._Log(CommonUtilities.logs.e, TAG, Log.getStackTraceString(e));
                }
                if (done != null) {
                    // done is posted to the main looper because it touches views.
                    new Handler(Looper.getMainLooper()).post(done);
                }
            }
        }).start();
    }
}
