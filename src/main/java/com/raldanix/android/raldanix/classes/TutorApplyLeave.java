/*
 * Builds a leave application form. On creation it fetches the user's batches from the
 * student_batch service and adds one checkbox per batch, using the batch id as the view id;
 * checking and unchecking a box keeps selectedStrings in step. The From and To fields open date
 * pickers that write dd-MM-yyyy text. Submit checks the fields and calls executeQuery("send"),
 * which rewrites the dates as yyyy-MM-dd and posts them to apply_leave. Both requests go through
 * CallAddr and return to getWebResponse, keyed by service type; a successful leave reply closes
 * this screen and opens LeaveStatus.
 */
package com.raldanix.android.raldanix.classes;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.FeedbackBatchBean;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorApplyLeave extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, OnWebServiceResult {
    /**
     * Replaced by the parsed list on every batch reply.
     */
    List<FeedbackBatchBean> feedback;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    /**
     * Writes picked dates as dd-MM-yyyy with Locale.US. The formatter field uses the same pattern
     * to parse that text back in Submit and executeQuery.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * Holds the ids, as strings, of the checked batch boxes in the order they were checked. Its
     * toString is the source of the batch_id sent.
     */
    ArrayList<String> selectedStrings;
    LinearLayout mBatchRoot;
    StringBuilder sb;
    List<String> ids;
    EditText fromDate, ToDate, reason;
    NestedScrollView mRoot;
    /**
     * Both are reassigned on every executeQuery call; URL keeps the address of the last request
     * built.
     */
    CallAddr Task;
    String URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_leave);
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Apply Leave");
        fromDate = (EditText) findViewById(R.id.from_date);
        ToDate = (EditText) findViewById(R.id.to_date);
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        mBatchRoot = findViewById(R.id.BatchLayout);
        mRoot = findViewById(R.id.mRoot);
        fromDate.setOnClickListener(this);
        ToDate.setOnClickListener(this);
        selectedStrings = new ArrayList<>();
        feedback = new ArrayList<>();
        sb = new StringBuilder();
        ids = new ArrayList<>();
        reason = findViewById(R.id.reason);
        // The dialogs must exist before any click or focus handler calls show(). The handlers only
        // run after onCreate returns, so the click listeners set earlier still find them.
        initDialog();
        // Both patterns reorder the same fields: day-month-year text is parsed with formatter and
        // written back as year-month-day with formatterSql for the server.
        formatter = new SimpleDateFormat("dd-MM-yyyy");
        formatterSql = new SimpleDateFormat("yyyy-MM-dd");
        // The batch request starts as soon as the screen is built, so the checkboxes appear when
        // the reply arrives.
        executeQuery("batch");
        fromDate.setOnFocusChangeListener(this);
        ToDate.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // A first tap on an unfocused EditText usually gives it focus rather than a click, so the
        // focus handler below also opens the pickers.
        if (view.getId() == fromDate.getId()) {
            fromDatePickerDialog.show();
        } else if (view.getId() == ToDate.getId()) {
            toDatePickerDialog.show();
            CommonUtilities.hideKeyboard(this);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus opens a picker; losing focus does nothing.
        if ((v.getId() == fromDate.getId() && hasFocus)) {
            fromDatePickerDialog.show();
            CommonUtilities.hideKeyboard(this);
        } else if ((v.getId() == ToDate.getId() && hasFocus)) {
            toDatePickerDialog.show();
            CommonUtilities.hideKeyboard(this);
        }

    }

    private View.OnClickListener mSnackBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtilities.hideKeyboard(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtilities.hideKeyboard(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled; only the up button has an effect.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, without the superclass handling.
        finish();
    }

    SimpleDateFormat formatter;
    SimpleDateFormat formatterSql;

    /**
     * Collects one message for each failed check, in order, and shows only the first. When every
     * check passes it sends the request.
     */
    public void Submit(View view) {
        boolean result = true;
        ArrayList<String> str = new ArrayList<>();
        if (selectedStrings.isEmpty()) {
            str.add("Select Batch");
            result = false;
        }
        if (fromDate.getText().toString().isEmpty()) {
            str.add("Select From Date");
            result = false;
        }
        if (ToDate.getText().toString().isEmpty()) {
            str.add("Select To Date");
            result = false;
        }
        // If either date text does not parse, for example when a field is empty, the exception is
        // caught and printed. The order check is then skipped, and the earlier empty-field
        // messages still apply.
        try {
            Date currentDate = formatter.parse(fromDate.getText().toString());
            Date dateWithoutDaylightSaving = formatter.parse(ToDate.getText().toString());
            // The check uses before(), which is strict, so a single-day leave with equal From and
            // To dates passes.
            if (dateWithoutDaylightSaving.before(currentDate)) {
                result = false;
                str.add("'To Date' can't be before 'From Date'");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (reason.getText().toString().trim().isEmpty()) {
            str.add("Specify Reason");
            result = false;
        }

        if (result) executeQuery("send");
        else {
            // Only the first collected message is shown; the generic text appears only when result
            // is false with no message.
            if (str.size() > 0)
                CommonUtilities.ShowSnackBar(mRoot, str.get(0), true);
            else CommonUtilities.ShowSnackBar(mRoot, "All fields are mandatory.", true);
        }
    }

    /**
     * Builds a new list from the "batch" array. An entry without id or name leaves that field
     * unset. On a JSON error, the beans parsed so far are returned.
     */
    public List<FeedbackBatchBean> getFilledData(String response) {
        FeedbackBatchBean bean;
        List<FeedbackBatchBean> feedback = new ArrayList<>();
        try {
            JSONObject responses = new JSONObject(response);
            JSONArray continueArray = responses.getJSONArray("batch");
            for (int j = 0; j < continueArray.length(); j++) {
                JSONObject obj = continueArray.getJSONObject(j);
                bean = new FeedbackBatchBean();
                if (obj.has("id"))
                    bean.setId(obj.getString("id"));
                if (obj.has("name"))
                    bean.setName(obj.getString("name"));
                feedback.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return feedback;
    }

    private void initDialog() {
        DialogInterface.OnShowListener dialogInterface = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                CommonUtilities.hideKeyboard(TutorApplyLeave.this);
            }
        };
        Calendar newCalendar = Calendar.getInstance();
        // Both branches build the same dialog. It opens on today's date and writes the picked day
        // into fromDate.
        if (Build.VERSION.SDK_INT >= 22) {
            fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // The picker's month is zero-based, the same as Calendar.set, so it is passed
                    // through unchanged.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    fromDate.setText(dateFormatter.format(newDate.getTime()));
                }
            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        } else {
            fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    fromDate.setText(dateFormatter.format(newDate.getTime()));
                }
            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        }
        // As with fromDate, both branches build the same dialog, here writing the picked day into
        // ToDate.
        if (Build.VERSION.SDK_INT >= 22) {
            toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    ToDate.setText(dateFormatter.format(newDate.getTime()));
                }
            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        } else {
            toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    ToDate.setText(dateFormatter.format(newDate.getTime()));
                }
            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        }
        // One shared listener hides the keyboard whenever either picker is shown.
        fromDatePickerDialog.setOnShowListener(dialogInterface);
        toDatePickerDialog.setOnShowListener(dialogInterface);
    }

    /**
     * The query string picks the form, URL and service type. "batch" needs only the user id, while
     * "send" needs the selected batches, the dates and the reason.
     */
    public void executeQuery(String query) {
        FormBody.Builder formBuilder = null;
        CommonUtilities.SERVICE_TYPE service = CommonUtilities.SERVICE_TYPE.SERVICE_FEED_BACK_BATCH;
        if (query.equalsIgnoreCase("batch")) {
            formBuilder = new FormBody.Builder()
                    .add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            URL = CommonUtilities.getDomainTwoUrl(this) + "/app/k12/K12_TA.php/student_batch";
            service = CommonUtilities.SERVICE_TYPE.SERVICE_FEED_BACK_BATCH;
        } else if (query.equalsIgnoreCase("send")) {
            try {
                CommonUtilities._Log(CommonUtilities.logs.e, "batch", "batch= " + selectedStrings.toString());
                // An empty selection is caught here and sends nothing. Otherwise batch_id is the
                // list's toString without its brackets, so ["12", "7"] is sent as "12, 7".
                if (selectedStrings.size() == 0) {
                    CommonUtilities.showSnack(mBatchRoot, "Please select batch");
                    return;
                } else
                    formBuilder = new FormBody.Builder()
                            .add("user_id", SharedPrefManager.getPrefVal(this, "user_id"))
                            .add("batch_id", selectedStrings.toString().substring(1, selectedStrings.toString().length() - 1))
                            .add("from_date", formatterSql.format(formatter.parse(fromDate.getText().toString())))
                            .add("to_date", formatterSql.format(formatter.parse(ToDate.getText().toString())))
                            .add("reason", reason.getText().toString());
            } catch (Exception e) {
            }
            URL = CommonUtilities.getDomainTwoUrl(this) + "/app/k12/K12_TA.php/apply_leave";
            service = CommonUtilities.SERVICE_TYPE.SERVICE_APPLY_LEAVE;
        }
        // The request runs only when online; otherwise a no-network snackbar appears on the batch
        // area.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            Task = new CallAddr(this, URL, formBuilder, service, this);
            CommonUtilities.showLoading(this, Task, "Loading...", false, false);
            Task.execute();
        } else {
            CommonUtilities.showSnack(mBatchRoot, Constants.NO_NETWORK);
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type, boolean success) {
        // The loader is hidden first for either reply type.
        CommonUtilities.hideLoading();
        switch (type) {
            case SERVICE_FEED_BACK_BATCH:
                // Checkboxes are appended to mBatchRoot without removing any that were added
                // before.
                feedback = getFilledData(response);
                for (final FeedbackBatchBean bean : feedback) {
                    CheckBox chk = new CheckBox(getApplicationContext());
                    chk.setText(bean.getName());
                    // The batch id is parsed as an integer to become the view id, which the
                    // listener reads back to record the id. A non-numeric id throws
                    // NumberFormatException here.
                    chk.setId(Integer.valueOf(bean.getId()));
                    chk.setTextColor(Color.parseColor("#808080"));
                    float scale = getResources().getDisplayMetrics().density;
                    // Converts 10dp to pixels, rounding half up. At density 2.0: 10 * 2.0 + 0.5 =
                    // 20.5, which truncates to 20 px, added to the left padding.
                    int dpAsPixels = (int) (10 * scale + 0.5f);
                    chk.setPadding(chk.getPaddingLeft() + dpAsPixels, chk.getPaddingTop(), chk.getPaddingRight(), chk.getPaddingBottom());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // These margins are raw pixels, not scaled by density.
                    layoutParams.topMargin = 5;
                    layoutParams.bottomMargin = 5;
                    chk.setButtonDrawable(R.drawable.custom_checkbox_selector);
                    mBatchRoot.addView(chk, layoutParams);

                    chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Removal matches by string value, so unchecking drops that batch's id
                            // from the list.
                            if (isChecked)
                                selectedStrings.add("" + buttonView.getId());
                            else
                                selectedStrings.remove("" + buttonView.getId());

                        }
                    });
                }
                break;
            case SERVICE_APPLY_LEAVE:
                //success, message
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    CommonUtilities.showSnack(mRoot, jsonObject.getString("message"));
                    // The server message is shown either way. Only success == 1 closes this form
                    // and opens LeaveStatus.
                    if (jsonObject.getInt("success") == 1) {
                        finish();
                        startActivity(new Intent(TutorApplyLeave.this, LeaveStatus.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }
}
