/*
 * Lets the user pick a test type, a course category and a date range, and hands the choice back to
 * the calling screen as an activity result. On creation it reads any earlier choice from the
 * intent extras and wires the click handlers. It then requests the category list from a web
 * service. Only when that response arrives are the spinner filled and the earlier choices
 * restored. Apply checks the dates and returns the result under the same extra keys that onCreate
 * reads, so the caller can pass them back in to reopen the screen in the same state.
 */
package com.raldanix.android.raldanix.classes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own buttons, date fields, category spinner and web-service
 * callback, so all filter state lives in the fields below and is changed only from those
 * callbacks.
 */
public class TestHistoryFilter extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, OnWebServiceResult, AdapterView.OnItemSelectedListener {
    Toolbar header;
    TextView title, from_date_txt, to_date_txt;
    RelativeLayout parent;
    ArrayList<String> cat_names = new ArrayList<>();
    Spinner category;
    DBHelper dbHelper;
    /**
     * An empty string means no filter for that field; the dates, once picked, are held as
     * yyyy-MM-dd text, the form that apply parses.
     */
    String selected_cat_id = "", to_date = "", from_date = "";
    Button all, normal, generated, remedial, apply, cancel;
    /**
     * Index into course_name and course_id; 0 is the synthetic "All" entry, which is also the
     * spinner's default.
     */
    int selected_cat_pos = 0;
    /**
     * Test type codes as set in onClick: 0 all, 1 normal, 2 remedial, 3 generated.
     */
    int test_type = 0;
    AlertDialog dialog;
    DatePicker dPicker;
    /**
     * Parallel arrays filled from the service response, with the "All" entry and an empty id at
     * index 0; they stay null until a successful response.
     */
    private String[] course_name, course_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_history_filter);

        // Restores the caller's previous filter; a missing key falls back to 0 or an empty string,
        // and null strings are turned into "" so later equals and isEmpty checks have a value to
        // work on.
        if (getIntent() != null && getIntent().getExtras() != null) {
            test_type = getIntent().getExtras().containsKey("test_type") ? getIntent().getExtras().getInt("test_type") : 0;
            selected_cat_pos = getIntent().getExtras().containsKey("selected_cat_pos") ? getIntent().getExtras().getInt("selected_cat_pos") : 0;
            selected_cat_id = getIntent().getExtras().containsKey("category_id") && getIntent().getExtras().getString("category_id") != null ? getIntent().getExtras().getString("category_id") : "";
            from_date = getIntent().getExtras().containsKey("from_date") && getIntent().getExtras().getString("from_date") != null ? getIntent().getExtras().getString("from_date") : "";
            to_date = getIntent().getExtras().containsKey("to_date") && getIntent().getExtras().getString("to_date") != null ? getIntent().getExtras().getString("to_date") : "";
        }

        header = findViewById(R.id.common_header);
        setSupportActionBar(header);
        parent = findViewById(R.id.parent);
        // The inflated header becomes the action bar's custom view, and the title text view is
        // looked up inside it rather than in the activity layout.
        ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(v);
        title = v.findViewById(R.id.name);
        title.setText("Filters");
        CommonUtilities.setTypeface(this, title, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        category = findViewById(R.id.category);
        from_date_txt = findViewById(R.id.from_date);
        to_date_txt = findViewById(R.id.to_date);

        all = findViewById(R.id.all);
        normal = findViewById(R.id.normal);
        generated = findViewById(R.id.generated);
        remedial = findViewById(R.id.remedial);
        apply = findViewById(R.id.apply);
        cancel = findViewById(R.id.cancel);
        parent = findViewById(R.id.parent);
        from_date_txt.setOnClickListener(this);
        to_date_txt.setOnClickListener(this);
        all.setOnClickListener(this);
        normal.setOnClickListener(this);
        generated.setOnClickListener(this);
        remedial.setOnClickListener(this);
        apply.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // The category request is sent last, after every view is bound, because its response
        // handler shows parent and drives the spinner and the type buttons.
        dbHelper = CommonUtilities.getDBObject(this);
        getCatList();
    }

    /**
     * Puts the restored choices back on screen; it must run only after setSpinnerAdapter, since
     * setSelection needs the spinner to have its items.
     */
    public void setData() {
        // performClick sends the restore through onClick, so test_type and the button highlight
        // stay in step; type 0 is skipped and the layout's default look is left as it is.
        if (test_type > 0) {
            switch (test_type) {
                case 1:
                    normal.performClick();
                    break;
                case 2:
                    remedial.performClick();
                    break;
                case 3:
                    generated.performClick();
                    break;
                default:
                    all.performClick();
                    break;
            }
        }
        // Position 0 is already the spinner default, so only a later entry needs selecting.
        if (selected_cat_pos > 0) {
            category.setSelection(selected_cat_pos);
        }
        // Empty dates leave the layout's placeholder text in place.
        if (!TextUtils.isEmpty(from_date))
            from_date_txt.setText(from_date);
        if (!TextUtils.isEmpty(to_date))
            to_date_txt.setText(to_date);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts action, client_id and user_id as a form; the reply comes back in getWebResponse tagged
     * OPEN_TESTS. The form stays hidden until then. With no connection the error dialog is shown
     * instead, and it closes the screen.
     */
    public void getCatList() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder sendData = new FormBody.Builder();
            sendData.add("action", "get_test_categories");
            sendData.add("client_id", SharedPrefManager.getPrefVal(TestHistoryFilter.this, "client_id"));
            sendData.add("user_id", SharedPrefManager.getPrefVal(TestHistoryFilter.this, "user_id"));
            CallAddr callAddr = new CallAddr(TestHistoryFilter.this, CommonUtilities.getDomainTwoUrl(TestHistoryFilter.this) + "/app/classroom_b2b_services/mob_services_11.php", sendData, CommonUtilities.SERVICE_TYPE.OPEN_TESTS, this);
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(TestHistoryFilter.this, callAddr, "Loading..", false, false);
            callAddr.execute();
        } else {
            showError("", Constants.NO_NETWORK);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back key, with a slide-out animation.
        if (id == android.R.id.home) {

            CommonUtilities.hideKeyboard(this);
            onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        CommonUtilities._Log(CommonUtilities.logs.e, "Filters", " isAnalysisUpdate ");
        super.onBackPressed();
    }

    /**
     * Holds the parsed dates for the apply check; the other cases change only the selection state
     * or open a date picker.
     */
    @Override
    public void onClick(View v) {
        Date todate = null, fromdate = null;
        switch (v.getId()) {
            case R.id.apply:

                CommonUtilities._Log(CommonUtilities.logs.e, "dates", "from= " + from_date + " to= " + to_date);
                // Exactly one date picked is refused with a snackbar, and the screen stays open;
                // either both dates or neither must be set.
                if (!from_date.equals("") && to_date.equals("")) {
                    CommonUtilities.showSnack(parent, "Please select End date");
                    return;
                }
                if (from_date.equals("") && !to_date.equals("")) {
                    CommonUtilities.showSnack(parent, "Please select Start date");
                    return;
                }

                CommonUtilities._Log(CommonUtilities.logs.e, "test_type", "testtype= " + test_type + " id= " + selected_cat_id);
                CommonUtilities._Log(CommonUtilities.logs.e, "from_date", "l= " + from_date.length());
                // When both dates are empty, parsing "" throws ParseException, which is caught.
                // Both dates then stay null, the range check is skipped, and the result goes back
                // with no date filter.
                try {

                    SimpleDateFormat formateer = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                    fromdate = formateer.parse(from_date);
                    todate = formateer.parse(to_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (fromdate != null && todate != null) {
                    // A positive compareTo means the start date is after the end date; break
                    // leaves the screen open without setting a result.
                    if (fromdate.compareTo(todate) > 0) {
                        CommonUtilities.showSnack(parent, "Can't select End date less than Start date.");
                        break;
                    }
                }
                // The result uses the same keys onCreate reads, so feeding it back into this
                // activity restores every selection.
                Intent i = new Intent();
                i.putExtra("test_type", test_type);
                i.putExtra("selected_cat_pos", selected_cat_pos);
                i.putExtra("category_id", selected_cat_id);
                i.putExtra("from_date", from_date);
                i.putExtra("to_date", to_date);
                setResult(RESULT_OK, i);
                TestHistoryFilter.this.finish();
                break;
            // Finishing without setResult leaves the caller with the default cancelled result, so
            // its current filter stays as it was.
            case R.id.cancel:
                TestHistoryFilter.this.finish();
                resetButtons();
                all.setBackgroundResource(R.drawable.pack_selected_btn_states);
                all.setTextColor(Color.WHITE);
                break;
            case R.id.all:
                resetButtons();
                test_type = 0;
                all.setBackgroundResource(R.drawable.pack_selected_btn_states);
                all.setTextColor(Color.WHITE);
                break;
            case R.id.remedial:
                resetButtons();
                test_type = 2;
                remedial.setBackgroundResource(R.drawable.pack_selected_btn_states);
                remedial.setTextColor(Color.WHITE);
                break;
            case R.id.normal:
                resetButtons();
                test_type = 1;
                normal.setBackgroundResource(R.drawable.pack_selected_btn_states);
                normal.setTextColor(Color.WHITE);
                break;
            case R.id.generated:
                resetButtons();
                test_type = 3;
                generated.setBackgroundResource(R.drawable.pack_selected_btn_states);
                generated.setTextColor(Color.WHITE);
                break;
            case R.id.to_date:
                showDatePicker(true);
                break;
            case R.id.from_date:
                showDatePicker(false);
                break;
        }
    }

    /**
     * Turns all four type buttons back to the unselected style; each type case calls this before
     * highlighting its own button, so only one looks selected at a time.
     */
    private void resetButtons() {
        all.setBackgroundResource(R.drawable.analysis_option_selected);
        generated.setBackgroundResource(R.drawable.analysis_option_selected);
        normal.setBackgroundResource(R.drawable.analysis_option_selected);
        remedial.setBackgroundResource(R.drawable.analysis_option_selected);
        all.setTextColor(Color.parseColor("#0086c5"));
        generated.setTextColor(Color.parseColor("#0086c5"));
        normal.setTextColor(Color.parseColor("#0086c5"));
        remedial.setTextColor(Color.parseColor("#0086c5"));
    }

    /**
     * The flag picks the target: true writes to_date, false writes from_date. Each call builds a
     * new picker and dialog.
     */
    public void showDatePicker(final boolean todate) {
        dPicker = new DatePicker(TestHistoryFilter.this);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dPicker);

        // The calendar view is hidden, and the picker is limited to a fixed earliest date and
        // today, only on API levels where these setters exist.
        if (CommonUtilities.currentSDK() >= Build.VERSION_CODES.HONEYCOMB) {
            dPicker.setCalendarViewShown(false);
            dPicker.setMinDate(CommonUtilities.convertDate("2005-01-01"));
            dPicker.setMaxDate(CommonUtilities.getCurrDate());
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Submit", new DialogInterface.OnClickListener() {
            String month, day, date;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getMonth is zero-based, hence the +1. Month and day are padded to two digits, so
                // month 3 and day 7 become "03" and "07", giving the yyyy-MM-dd form that apply
                // parses.
                month = "" + (dPicker.getMonth() + 1);
                if (month.length() != 2)
                    month = "0" + month;
                day = "" + dPicker.getDayOfMonth();
                if (day.length() != 2)
                    day = "0" + day;
                date = dPicker.getYear() + "-" + month + "-" + day;

                dialog.dismiss();
                // Rechecks against the current date with the same helpers that set the picker's
                // maximum; a later date is refused with a dialog and the field is left unchanged.
                if (CommonUtilities.convertDate(date) > CommonUtilities.getCurrDate()) {
                    CommonUtilities.showDialog(TestHistoryFilter.this, "", "Please select a date less than or equal to " + CommonUtilities.getCurrDate());
                    return;
                }

                CommonUtilities._Log(CommonUtilities.logs.e, "Date dialog", date);
                // The weekday is worked out here only for the log line; the stored and displayed
                // value is the date string.
                if (todate) {
                    to_date = date;
                    CommonUtilities._Log(CommonUtilities.logs.e, "todate", "date= " + to_date);
                    Date d = null;
                    SimpleDateFormat obj = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    try {
                        d = obj.parse(to_date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Calendar c = Calendar.getInstance();
                    c.setTime(d);

                    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    CommonUtilities._Log(CommonUtilities.logs.e, "day of week", "day = " + dayOfWeek + " day = " + getDay(dayOfWeek));

                    to_date_txt.setText(to_date);
                } else {
                    from_date = date;
                    CommonUtilities._Log(CommonUtilities.logs.e, "fromdate", "date= " + from_date);
                    Date d = null;
                    SimpleDateFormat obj = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    try {
                        d = obj.parse(from_date);
                        CommonUtilities._Log(CommonUtilities.logs.e, "date", "date= " + d);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);

                    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                    CommonUtilities._Log(CommonUtilities.logs.e, "day of week", "day = " + dayOfWeek + " day = " + getDay(dayOfWeek));
                    from_date_txt.setText(from_date);
                }
            }
        });
        dialog.show();
    }

    /**
     * Clears the category id and hides the keyboard; the spinner's choices reach this class
     * through onItemSelected.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {


        selected_cat_id = "";
        CommonUtilities.hideKeyboard(TestHistoryFilter.this);
    }

    @Override
    public void getWebResponse(final String result, CommonUtilities.SERVICE_TYPE service_type, boolean custom_resp) {
        CommonUtilities.hideLoading();
        switch (service_type) {
            case OPEN_TESTS:
                parent.setVisibility(View.VISIBLE);
                try {
                    JSONObject json = new JSONObject(result);

                    int success = json.getInt("success");
                    // Only success equal to 1 is read as data; any other value shows the server's
                    // message through showError, which ends the screen.
                    if (success == 1) {
                        JSONArray course_info = json.getJSONArray("courses");
                        // The arrays are one longer than the course list, to fit "All" at index 0;
                        // with 3 courses they hold 4 entries, and course i-1 sits at index i.
                        course_name = new String[course_info.length() + 1];
                        course_id = new String[course_info.length() + 1];
                        course_id[0] = "";
                        course_name[0] = "All";
                        for (int i = 1; i < course_info.length() + 1; i++) {
                            JSONObject obj = course_info.getJSONObject(i - 1);
                            course_id[i] = obj.getString("course_id");
                            course_name[i] = obj.getString("course_name");
                        }
                        // The adapter is set before setData so that restoring selected_cat_pos
                        // lands on a real spinner item.
                        setSpinnerAdapter();
                        setData();

                    } else {
                        String msg = json.getString("message");
                        showError("", msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showError("", "Something went wrong. Please try later");
                    CommonUtilities.sendErrorReport(this, service_type, result, e);
                } catch (Exception e) {
                    showError("", "Something went wrong. Please try later");
                    e.printStackTrace();
                }
                break;
        }

    }


    /**
     * Built from course_name, so spinner positions line up with course_id indices for
     * onItemSelected.
     */
    private void setSpinnerAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, course_name);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        category.setOnItemSelectedListener(this);
        category.setAdapter(adapter);

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        adapterView.getItemAtPosition(position).toString();
        selected_cat_id = course_id[position];
        selected_cat_pos = position;
        Log.e("onItemSelected", "selected_cat_id=" + selected_cat_id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The dialog's button hides the dialog and finishes the activity, so every error path leaves
     * this screen without returning a result.
     */
    public void showError(String title, String msg) {
        CommonUtilities.showDialog(TestHistoryFilter.this, title, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities.hideDialog();
                TestHistoryFilter.this.finish();
            }
        }, null, 0, "", "", 0);
    }


    /**
     * Maps Calendar's weekday constants to English names, with an empty string for any other
     * value; its only use is in the date picker's log lines.
     */
    private String getDay(int dayOfWeek) {
        String day;

        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                day = "Sunday";
                break;
            case Calendar.MONDAY:
                day = "Monday";
                break;
            case Calendar.TUESDAY:
                day = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                day = "Wednesday";
                break;
            case Calendar.THURSDAY:
                day = "Thursday";
                break;
            case Calendar.FRIDAY:
                day = "Friday";
                break;
            case Calendar.SATURDAY:
                day = "Saturday";
                break;
            default:
                day = "";
                break;
        }

        return day;
    }
}
