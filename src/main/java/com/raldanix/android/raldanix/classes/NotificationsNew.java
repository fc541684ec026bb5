/*
 * Shows the user's notifications as a paged list loaded from a web service, and opens a dialog for
 * a tapped item whose action depends on the notification's numeric type. onResume resets the page
 * counter and calls executeQuery, and the reply arrives in getWebResponse. That method fills the
 * adapter and re-arms paging, and onScroll then asks for the next page once the last row is on
 * screen. A tap on an unread row goes through readNotification, whose detail reply feeds
 * showNotification, while a read row builds the same intent from the cached item. The fields
 * current_page, total_page, LoadMore and currentselected hold the paging state these methods
 * share, and setVisibility switches between list, message, blank and no-network views.
 */
package com.raldanix.android.raldanix.classes;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.NotificationAdapter;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.NotificationHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, row taps, scrolling and web-service results, so every
 * callback reads and writes the same instance fields.
 */
public class NotificationsNew extends AppCompatActivity implements OnClickListener, OnItemLongClickListener, OnItemClickListener, OnWebServiceResult, AbsListView.OnScrollListener {
    /**
     * Status codes for setVisibility; executeQuery passes 0 and 1 as literals, so BLANK_VIEW must
     * stay 0 and RECORD_VIEW must stay 1 for those calls to keep their meaning.
     */
    public static final int NO_RECORD_VIEW = 2;
    public static final int RECORD_VIEW = 1;
    public static final int INTERNET_VIEW = 3;
    public static final int BLANK_VIEW = 0;
    ListView notificationList;
    DBHelper dbHelper;
    TextView name, delete, clear, footer_text, title_text, bk_icon;
    NotificationAdapter adapter;
    TextView page_name, no_report;
    View footer;
    View title;
    AlertDialog dialog;
    String userId;
    /**
     * Filled by a long press and read by the delete confirmation as the key handed to
     * deleteRecords.
     */
    String notification_id;
    /**
     * Index of the first visible row, saved by onScroll when the bottom is reached; after the next
     * page is appended the list is scrolled back to it so the view does not jump.
     */
    int currentselected;
    private boolean isNoNetworkClick;
    private ImageView no_network;
    Toolbar header;

    /**
     * Gate for onScroll: cleared when a request is sent so repeated scroll callbacks cannot ask
     * for the same page twice, and set again only when a response shows paging may continue.
     */
    boolean LoadMore = true;
    /**
     * Last page requested or loaded; executeQuery pre-increments it before sending, and a
     * successful response overwrites it with the page number the server reports.
     */
    int current_page=0;
    int total_page =0;
    int visibleItemCount = 0;
    int totalItemCount = 0;
    int pastVisiblesItems = 0;
    private int paramInt;
    /**
     * True from onCreate until the first successful list load, so a notification_id carried by the
     * launch intent opens its detail once and not on every onResume reload.
     */
    boolean openNotificationDialog = false;
    /**
     * Read from preferences in onCreate; 0 and 1 choose which dashboard is used for deletion and
     * back navigation, and 1 also sends the feedback action to a different screen. Other values
     * take neither branch.
     */
    int user_type = 0;

    /**
     * Sets up the toolbar with an inflated custom header, reads user settings and attaches an
     * empty adapter. No data is fetched here because onResume, which always follows, loads the
     * first page; row taps are wired only after that load succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        openNotificationDialog = true;
        header = (Toolbar) findViewById(R.id.common_header);
        footer = findViewById(R.id.footer_notification);
        clear = (TextView) findViewById(R.id.clear);
        delete = (TextView) findViewById(R.id.delete);

        setSupportActionBar(header);
        ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(headerView);

        name = ((TextView) headerView.findViewById(R.id.name));
        name.setText("Notifications");
        CommonUtilities.setTypeface(this, name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);

        user_type = SharedPrefManager.getIntPrefVal(this, "user_type");
        dbHelper = CommonUtilities.getDBObject(this);
        // In the shown code userId is only used as the suffix added to type 2 links in
        // showNotification.
        userId = SharedPrefManager.getPrefVal(this, "user_id");

        no_report = ((TextView) findViewById(R.id.no_itm_txt));
        no_network = ((ImageView) findViewById(R.id.no_network));
        no_network.setOnClickListener(this);
        notificationList = (ListView) findViewById(R.id.common_list);
        adapter = new NotificationAdapter(this);
        notificationList.setAdapter(adapter);
        // onScroll drives paging from here on; getWebResponse removes this listener once the
        // reported page passes total_page.
        notificationList.setOnScrollListener(this);
    }


    /**
     * Requests the next page. With no connection it shows the no-network image and leaves
     * current_page unchanged; otherwise it pre-increments current_page and sends that value, e.g.
     * 0 after onResume becomes 1. The reply reaches getWebResponse as GET_ALL_NOTIFICATION.
     */
    public void executeQuery() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder form = new FormBody.Builder();
            // The beta_id preference is what the server receives as user_id; the user_id
            // preference held in userId is not sent here.
            form.add("user_id", SharedPrefManager.getPrefVal(this, "beta_id"));
            form.add("current_page", ++current_page + "");
            // The first page hides everything while loading (BLANK_VIEW); later pages keep the
            // list visible (RECORD_VIEW) so rows already shown stay on screen.
            if(current_page==1)
                setVisibility(0);
            else
                setVisibility(1);
            // The service type passed along is what getWebResponse switches on to choose the list
            // parser.
            CallAddr callAddr = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/module_notification_services.php/get_all_notification",
                    form, CommonUtilities.SERVICE_TYPE.GET_ALL_NOTIFICATION, this);
            CommonUtilities.showLoading(this, "", callAddr, false);
            // Cleared before the request starts because onScroll fires repeatedly while the last
            // row stays visible and would otherwise queue duplicate requests.
            LoadMore = false;
            callAddr.execute();
        } else {
            setVisibility(INTERNET_VIEW);
        }
    }

    /**
     * Asks the server for one notification's details with read_status 1. The reply goes to
     * getWebResponse as GET_NOTIFICATION_DETAIL, which shows its dialog and hands the id to the
     * adapter's updateData. Offline it only shows a toast.
     */
    public void readNotification(String value) {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder form = new FormBody.Builder();
            form.add("user_id", SharedPrefManager.getPrefVal(this, "beta_id"));
            form.add("notification_id", value);
            form.add("read_status", "1");
            CallAddr callAddr = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/module_notification_services.php/get_notification_detail",
                    form, CommonUtilities.SERVICE_TYPE.GET_NOTIFICATION_DETAIL, this);
            CommonUtilities.showLoading(this, "", callAddr, false);
            callAddr.execute();
        } else {
            CommonUtilities.showToast(this, "No internet connection!");
        }
    }


    /**
     * Resets paging to 0 so executeQuery asks for page 1, whose response clears the adapter;
     * coming back to this screen therefore reloads the list from the start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        current_page = 0;
        executeQuery();

    }

    /**
     * The toolbar's up arrow goes through onBackPressed so it follows the same dashboard route as
     * the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clearing all the Push Notifications from the notification tray
     */
    public void clearNotification() {
        // cancelAll removes every notification this app has posted, not only the one being opened.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Builds and shows a dialog from the intent extras type, title, message and url. Types 0 and 4
     * offer Update and Later, 1 is a plain message with OK, 2 opens a web page, 3 opens a feedback
     * screen, and 5, 6 and 7 open other screens. Any other number shows nothing.
     */
    private void showNotification(Intent intent) {
        // Clearing the tray is wrapped so that a failure there still lets the dialog open.
        try {
            clearNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(NotificationsNew.this);
        LayoutInflater li = LayoutInflater.from(NotificationsNew.this);
        // A null or empty type counts as 0. A non-numeric type throws NumberFormatException here;
        // on the detail-response path that is caught by getWebResponse's general catch and shown
        // as a toast.
        int type = Integer.parseInt(TextUtils.isEmpty(intent.getStringExtra("type")) ? "0" : intent.getStringExtra("type"));

        switch (type) {
            case 0://for updating version
            case 4:
                View dialogView = li.inflate(R.layout.alert_dialog, null);
                TextView header_title = (TextView) dialogView.findViewById(R.id.title);
                TextView text = (TextView) dialogView.findViewById(R.id.text);
                Button positiveButton=(Button) dialogView.findViewById(R.id.positive);
                Button negativeButton =(Button) dialogView.findViewById(R.id.negative);

                header_title.setText(intent.getStringExtra("title"));
                text.setText(intent.getStringExtra("message"));
                builder.setView(dialogView);
                // Kept in the field so the button listeners, which run later, can dismiss it;
                // cases 3, 5, 6 and 7 reuse the same field.
                dialog = builder.create();
                positiveButton.setText("Update");
                negativeButton.setText("Later");
                positiveButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Update dismisses first and then hands off to
                        // CommonUtilities.rateAppOnClick.
                        CommonUtilities.rateAppOnClick(NotificationsNew.this);
                    }
                });
                negativeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case 1:
                View dialogView1 = li.inflate(R.layout.alert_dialog, null);
                TextView cross = (TextView) dialogView1.findViewById(R.id.cross);
                TextView header_title1 = (TextView) dialogView1.findViewById(R.id.title);
                TextView text1 = (TextView) dialogView1.findViewById(R.id.text);
                Button positiveButton1=(Button) dialogView1.findViewById(R.id.positive);
                Button negativeButton1 =(Button) dialogView1.findViewById(R.id.negative);
                // The second button is hidden, so only OK and the cross close this message.
                negativeButton1.setVisibility(View.GONE);

                header_title1.setText(intent.getStringExtra("title"));
                text1.setText(intent.getStringExtra("message"));
                positiveButton1.setText("OK");
                CommonUtilities.setTypeface(this,cross , CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT,0);
                builder.setView(dialogView1);
                AlertDialog alertDialog = builder.create();

                cross.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                positiveButton1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                    }
                });
                alertDialog.show();
                break;
            case 2: //for web link
                String url = intent.getStringExtra("url");
                // The user id is appended only when the link already carries an id query, e.g.
                // page?id=5 becomes page?id=5&user_id= followed by userId; other links pass
                // through unchanged.
                if (url.contains("?id=")) {
                    url += "&user_id=" + userId;
                }
                View dialogView2 = li.inflate(R.layout.alert_dialog, null);
                TextView cross2 = (TextView) dialogView2.findViewById(R.id.cross);
                TextView header_title2 = (TextView) dialogView2.findViewById(R.id.title);
                TextView text2 = (TextView) dialogView2.findViewById(R.id.text);
                Button positiveButton2=(Button) dialogView2.findViewById(R.id.positive);
                Button negativeButton2 =(Button) dialogView2.findViewById(R.id.negative);
                header_title2.setText(intent.getStringExtra("title"));
                text2.setText(intent.getStringExtra("message"));
                positiveButton2.setText("OK");
                CommonUtilities.setTypeface(this,cross2 , CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT,0);
                builder.setView(dialogView2);
                AlertDialog alertDialog2 = builder.create();
                // Copied to a new local because url is reassigned above, and an anonymous listener
                // can only capture effectively final variables.
                String finalUrl = url;
                positiveButton2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog2.dismiss();
                        startActivity(new Intent(NotificationsNew.this, NotificationWebView.class).putExtra("title", intent.getStringExtra("title")).putExtra("url", finalUrl));
                    }
                });
                cross2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog2.dismiss();
                    }
                });
                negativeButton2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog2.dismiss();
                    }
                });
                alertDialog2.show();
                break;
            case 5: //assigned courses
                View dialogView5 = li.inflate(R.layout.alert_dialog, null);
                TextView cross5 = (TextView) dialogView5.findViewById(R.id.cross);
                TextView header_title5 = (TextView) dialogView5.findViewById(R.id.title);
                TextView text5 = (TextView) dialogView5.findViewById(R.id.text);
                Button positiveButton5=(Button) dialogView5.findViewById(R.id.positive);
                Button negativeButton5 =(Button) dialogView5.findViewById(R.id.negative);

                header_title5.setText(intent.getStringExtra("title"));
                text5.setText(intent.getStringExtra("message"));

                CommonUtilities.setTypeface(this,cross5 , CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT,0);
                builder.setView(dialogView5);
                dialog = builder.create();

                positiveButton5.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startActivity(new Intent(NotificationsNew.this, AssignedCourses.class));
                    }
                });
                cross5.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                negativeButton5.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case 6: //assigned test
                View dialogView6 = li.inflate(R.layout.alert_dialog, null);
                TextView cross6 = (TextView) dialogView6.findViewById(R.id.cross);
                TextView header_title6 = (TextView) dialogView6.findViewById(R.id.title);
                TextView text6 = (TextView) dialogView6.findViewById(R.id.text);
                Button positiveButton6=(Button) dialogView6.findViewById(R.id.positive);
                Button negativeButton6 =(Button) dialogView6.findViewById(R.id.negative);
                header_title6.setText(intent.getStringExtra("title"));
                text6.setText(intent.getStringExtra("message"));

                CommonUtilities.setTypeface(this,cross6 , CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT,0);
                builder.setView(dialogView6);
                dialog = builder.create();

                positiveButton6.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startActivity(new Intent(NotificationsNew.this, MyAssignedTests.class));
                    }
                });
                cross6.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                negativeButton6.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                break;
            case 7: //test platform
                View dialogView7 = li.inflate(R.layout.alert_dialog, null);
                TextView cross7 = (TextView) dialogView7.findViewById(R.id.cross);
                TextView header_title7 = (TextView) dialogView7.findViewById(R.id.title);
                TextView text7 = (TextView) dialogView7.findViewById(R.id.text);
                Button positiveButton7=(Button) dialogView7.findViewById(R.id.positive);
                Button negativeButton7 =(Button) dialogView7.findViewById(R.id.negative);

                header_title7.setText(intent.getStringExtra("title"));
                text7.setText(intent.getStringExtra("message"));

                CommonUtilities.setTypeface(this,cross7 , CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT,0);
                builder.setView(dialogView7);
                dialog = builder.create();

                positiveButton7.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The raw url extra is passed as link with get_auto_login set to 1; unlike
                        // type 2, no user id is appended.
                        startActivity(new Intent(NotificationsNew.this, TestPlatformWebView.class).putExtra("link", intent.getStringExtra("url")).putExtra("header_text", intent.getStringExtra("title")).putExtra("get_auto_login", 1));
                    }
                });
                cross7.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                negativeButton7.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                break;
            case 3://feedback type
                View dialogView3 = li.inflate(R.layout.alert_dialog, null);
                TextView cross3 = (TextView) dialogView3.findViewById(R.id.cross);
                TextView header_title3 = (TextView) dialogView3.findViewById(R.id.title);
                TextView text3 = (TextView) dialogView3.findViewById(R.id.text);
                Button positiveButton3=(Button) dialogView3.findViewById(R.id.positive);
                Button negativeButton3 =(Button) dialogView3.findViewById(R.id.negative);

                header_title3.setText(intent.getStringExtra("title"));
                text3.setText(intent.getStringExtra("message"));

                CommonUtilities.setTypeface(this, cross3, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
                builder.setView(dialogView3);
                dialog = builder.create();

                positiveButton3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // User type 1 goes to FacultyActivity; every other value goes to
                        // FeedbackForm.
                        if (user_type == 1) {
                            startActivity(new Intent(NotificationsNew.this, FacultyActivity.class));
                        } else
                            startActivity(new Intent(NotificationsNew.this, FeedbackForm.class));
                    }
                });
                cross3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                negativeButton3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Handles the clear and delete labels and the no-network image. The two delete paths confirm
     * through a dialog before removing stored notifications for the current user type.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear:
                AlertDialog.Builder builder= new AlertDialog.Builder(NotificationsNew.this);
                View dialogView = LayoutInflater.from(NotificationsNew.this).inflate(R.layout.alert_dialog, null);
                TextView title = (TextView) dialogView.findViewById(R.id.title);
                dialogView.findViewById(R.id.header_separator);
                TextView cross = (TextView) dialogView.findViewById(R.id.cross);
                TextView text = (TextView) dialogView.findViewById(R.id.text);
                TextView positiveButton = (TextView) dialogView.findViewById(R.id.positive);
                TextView negativeButton = (TextView) dialogView.findViewById(R.id.negative);
                CommonUtilities.setTypeface(this,cross , CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT,0);
                positiveButton.setText(getString(R.string.message_yes));
                negativeButton.setText(getString(R.string.message_no));
                title.setText(getString(R.string.delete_notification_heading));
                text.setText(getString(R.string.clear_all_notifications));
                // Not cancelable, so the dialog closes only through Yes, No or the cross; No and
                // the cross also hide the footer.
                builder.setCancelable(false);
                builder.setView(dialogView);
                AlertDialog mdialog = builder.create();
                positiveButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View arg0) {
                        mdialog.dismiss();
                        // The user type picks which dashboard's static database helper is wiped;
                        // type 2 and any other value delete nothing.
                        if (user_type == 0) {
                            B2bDashboard.dbhelper.deleteAll();
                        } else if (user_type == 1) {
                            ClassroomDashboard.dbhelper.deleteAll();
                        } else if (user_type == 2) {

                        }
                        // The screen relaunches itself and finishes so the list is rebuilt by a
                        // fresh onCreate and onResume.
                        Intent intent = new Intent(NotificationsNew.this, NotificationsNew.class);
                        startActivity(intent);
                        finish();
                        if (adapter.getCount() <= 0) {
                            no_report.setText("No record found");
                            no_report.setVisibility(View.VISIBLE);
                            notificationList.setVisibility(View.GONE);
                        } else {
                            no_report.setVisibility(View.GONE);
                            notificationList.setVisibility(View.VISIBLE);
                        }
                    }
                });
                negativeButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View paramView) {
                        mdialog.dismiss();
                        footer.setVisibility(View.GONE);
                    }
                });
                cross.setOnClickListener(new OnClickListener() {
                    public void onClick(View paramView) {
                        mdialog.dismiss();
                        footer.setVisibility(View.GONE);

                    }
                });
                mdialog.show();
                break;

            case R.id.delete:
                AlertDialog.Builder builder1= new AlertDialog.Builder(NotificationsNew.this);
                View dialogView1 = LayoutInflater.from(NotificationsNew.this).inflate(R.layout.alert_dialog, null);
                TextView title1 = (TextView) dialogView1.findViewById(R.id.title);
                dialogView1.findViewById(R.id.header_separator);
                TextView cross1 = (TextView) dialogView1.findViewById(R.id.cross);
                TextView text1 = (TextView) dialogView1.findViewById(R.id.text);
                TextView positiveButton1 = (TextView) dialogView1.findViewById(R.id.positive);
                TextView negativeButton1 = (TextView) dialogView1.findViewById(R.id.negative);
                CommonUtilities.setTypeface(this,cross1 , CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT,0);
                positiveButton1.setText(getString(R.string.message_yes));
                negativeButton1.setText(getString(R.string.message_no));
                title1.setText(getString(R.string.delete_notification_heading));
                text1.setText(getString(R.string.delete_notification_details));
                builder1.setCancelable(false);
                builder1.setView(dialogView1);
                AlertDialog dialog = builder1.create();
                positiveButton1.setOnClickListener(new OnClickListener() {
                    public void onClick(View paramView) {
                        dialog.dismiss();
                        // Same user-type choice as the clear path, but only records matching
                        // notification_id are removed.
                        if (user_type == 0) {
                            B2bDashboard.dbhelper.deleteRecords(notification_id);
                        } else if (user_type == 1) {
                            ClassroomDashboard.dbhelper.deleteRecords(notification_id);
                        } else if (user_type == 2) {

                        }

                        Intent intent = new Intent(NotificationsNew.this, NotificationsNew.class);
                        startActivity(intent);
                        finish();
                        footer.setVisibility(View.GONE);

                        if (adapter.getCount() <= 0) {                              //Check if data is entered if not then show message `No Data`.
                            no_report.setText(getString(R.string.error_no_record));
                            no_report.setVisibility(View.VISIBLE);
                            notificationList.setVisibility(View.GONE);
                            notificationList.setVisibility(View.GONE);
                        } else {

                            no_report.setVisibility(View.GONE);
                            notificationList.setVisibility(View.VISIBLE);
                        }

                    }
                });
                negativeButton1.setOnClickListener(new OnClickListener() {
                    public void onClick(View paramView) {
                        dialog.dismiss();
                        footer.setVisibility(View.GONE);
                    }
                });
                cross1.setOnClickListener(new OnClickListener() {
                    public void onClick(View paramView) {
                        dialog.dismiss();
                        footer.setVisibility(View.GONE);

                    }
                });
                dialog.show();
                break;
            case R.id.no_network:
                // The retry runs only once the connection is back; otherwise the image stays and a
                // toast explains why.
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {

                    // The no-network view is shown only when executeQuery found no connection,
                    // before it counted the page, so the retry asks for the page after the last
                    // one loaded.
                    // Set when the user retries from the no-network image.
                    isNoNetworkClick = true;
                    executeQuery();
                } else {
                    CommonUtilities.showToast(this, "No internet connection!");
                }
                break;
        }
    }

    /**
     * Unread rows (read_status 0, compared ignoring case) go to the server first, so their dialog
     * opens only from the detail response. Read rows open the dialog at once from the cached
     * item's fields. This listener is attached in getWebResponse after a page loads.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View paramView, int index, long paramLong) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Notifications", "Item Clicked");
        paramInt=index;
        NotificationHandler user = (NotificationHandler) adapter.getItem(index);
        if(user.getRead_status().equalsIgnoreCase("0"))
            readNotification(user.getNotification_id());
        else{
            Intent intent = new Intent();
            intent.putExtra("type", user.getType());
            intent.putExtra("title", user.getTitle());
            intent.putExtra("message", user.getMessage());
            intent.putExtra("url", user.getUrl());
            showNotification(intent);
        }


    }

    /**
     * Closes this screen and reopens the dashboard for the user type with FLAG_ACTIVITY_CLEAR_TOP,
     * which brings an existing dashboard forward and drops the activities above it. For type 2 or
     * any other value no intent is built, so only the finish takes effect.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Intent intent= null;
        if(user_type ==0) {
            intent = new Intent(NotificationsNew.this, B2bDashboard.class);
        } else if(user_type ==1) {
            intent = new Intent(NotificationsNew.this, ClassroomDashboard.class);
        } else if(user_type ==2) {
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Returning true consumes the long press so the ordinary item click does not also fire.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View paramView, int paramInt, long paramLong) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Notifications", "On Long Item Clicked");
        NotificationHandler user = (NotificationHandler) adapter.getItem(paramInt);
        notification_id = user.getDate();
        return true;
    }


    /**
     * Single callback for both requests: it hides the loader, then branches on serviceType. An
     * empty response shows the error message view for either type.
     */
    @Override
    public void getWebResponse(String value, CommonUtilities.SERVICE_TYPE serviceType, boolean result) {
        CommonUtilities.hideLoading();
        if (value.isEmpty()) {
            no_report.setText("Something went wrong. Please try later");
            setVisibility(NO_RECORD_VIEW);
        } else {
            switch (serviceType) {
                case GET_ALL_NOTIFICATION:
                    try {
                        JSONObject all_notification = new JSONObject(value);
                        if (all_notification.getInt("success") == 1) {
                            setVisibility(RECORD_VIEW);
                            // The server's page number replaces the local counter, so paging
                            // follows what was actually returned; current_page arrives as a string
                            // and is parsed, while total_page is read as an int.
                            current_page = Integer.parseInt(all_notification.getString("current_page"));
                            total_page = all_notification.getInt("total_page");
                            // Page 1 starts a fresh list, which is how the onResume reload
                            // replaces rows instead of appending to them.
                            if (current_page == 1) {
                                adapter.clearData();
                            }
                            JSONArray data = all_notification.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject all = data.getJSONObject(i);
                                NotificationHandler Details = new NotificationHandler();
                                Details.setTitle(all.getString("title"));
                                Details.setMessage(all.getString("message"));
                                Details.setNotification_id(all.getString("notification_id"));
                                Details.setType(all.getString("notification_type"));
                                Details.setUrl(all.getString("link"));
                                Details.setDate(all.getString("curDate"));
                                // The display date is derived from curDate by
                                // CommonUtilities.getRequiredDate, while the raw value stays in
                                // date.
                                Details.setDisplayDate(CommonUtilities.getRequiredDate(Details.getDate()));
                                Details.setRead_status(all.getString("read_status"));
                                adapter.addItems(Details);
                            }
                            // Attached only after a successful load, so taps before the first page
                            // arrives do nothing.
                            notificationList.setOnItemClickListener(this);
                            // At or below total_page the view returns to currentselected and
                            // paging stays on; e.g. page 2 of 3 allows another request. Page 3 of
                            // 3 also sets LoadMore, but onScroll then sends nothing because
                            // total_page is not greater than current_page. Past total_page the
                            // scroll listener is removed.
                            if (current_page <= total_page) {
                                notificationList.setSelection(currentselected);
                                LoadMore = true;
                            } else {
                                LoadMore = false;
                                notificationList.setOnScrollListener(null);
                            }
                            CommonUtilities._Log(CommonUtilities.logs.e, "Notifications", "Adapter Set");
                            Intent intent = getIntent();
                            // Runs once after the first successful load: if the launch intent
                            // names a notification_id, its detail is fetched and shown. The flag
                            // is cleared first so later onResume reloads do not repeat it.
                            if(openNotificationDialog && intent.hasExtra("notification_id")){
                                openNotificationDialog = false;
                                readNotification(intent.getStringExtra("notification_id"));
                            }
                        } else {
                            // Any success value other than 1 is treated as an empty list.
                            no_report.setText("Sorry, no notifications as of now.");
                            setVisibility(NO_RECORD_VIEW);
                        }
                    } catch (JSONException e) {
                        // Parse errors are also reported with the raw response through
                        // sendErrorReport; other exceptions only show the message and print the
                        // stack trace.
                        CommonUtilities.sendErrorReport(this, serviceType, value, e);
                        no_report.setText("Something went wrong. Please try later");
                        setVisibility(NO_RECORD_VIEW);
                    }catch (Exception e){
                        no_report.setText("Something went wrong. Please try later");
                        setVisibility(NO_RECORD_VIEW);
                        e.printStackTrace();
                    }
                    break;
                case GET_NOTIFICATION_DETAIL:
                    try {
                        // This local shadows the ListView field of the same name for the rest of
                        // this case.
                        JSONObject notificationList = new JSONObject(value);
                        if (notificationList.getInt("success") == 1) {
                            // data is read with getString and parsed again; org.json's getString
                            // turns a non-string value into text, so a nested object and a
                            // JSON-encoded string both parse.
                            JSONObject data = new JSONObject(notificationList.getString("data"));
                            Intent intent = new Intent();
                            intent.putExtra("type", data.getString("notification_type"));
                            intent.putExtra("title", data.getString("title"));
                            intent.putExtra("message", data.getString("message"));
                            // link is optional in the detail reply; a missing one becomes an empty
                            // url.
                            intent.putExtra("url", data.has("link")?data.getString("link"):"");
                            showNotification(intent);
                            // Runs after the dialog is shown, and only when the reply includes the
                            // id, which is then handed to the adapter's updateData.
                            if(data.has("notification_id"))
                                adapter.updateData(data.getString("notification_id"));
                        } else {
                            // A failed detail request shows the server's error text as extracted
                            // by checkErrorMessage.
                            CommonUtilities.showToast(this, CommonUtilities.checkErrorMessage(value));
                        }
                    } catch (JSONException e) {
                        CommonUtilities.showToast(this, "Something went wrong. Please try later");
                        CommonUtilities.sendErrorReport(this, serviceType, value, e);
                    }catch (Exception e){
                        CommonUtilities.showToast(this, "Something went wrong. Please try later");
                    }
                    break;
            }
        }
    }

    /**
     * Shows at most one of the list, the message text and the no-network image; BLANK_VIEW hides
     * all three, and a status outside the four constants changes nothing.
     */
    public void setVisibility(int status) {
        switch (status) {
            case NO_RECORD_VIEW:
                notificationList.setVisibility(View.GONE);
                no_report.setVisibility(View.VISIBLE);
                no_network.setVisibility(View.GONE);
                break;
            case RECORD_VIEW:
                notificationList.setVisibility(View.VISIBLE);
                no_report.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                break;
            case BLANK_VIEW:
                notificationList.setVisibility(View.GONE);
                no_report.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                break;
            case INTERNET_VIEW:
                notificationList.setVisibility(View.GONE);
                no_report.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
                break;
        }
    }





    /**
     * Pagination
     *
     */

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Called on every scroll callback, not only on state changes. A page is requested when the
     * last row is on screen, e.g. first 15 plus 5 visible equals 20 total. It is sent only if
     * LoadMore is set and total_page exceeds current_page, so with page 3 of 3 loaded nothing is
     * sent.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        CommonUtilities._Log(CommonUtilities.logs.e, "in onScroll", current_page + " " + total_page);
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // Saved whenever the bottom is reached, even while a request is pending;
            // getWebResponse scrolls back to it after appending the next page.
            currentselected = firstVisibleItem;
            if (!LoadMore) {
                return;
            } else if (total_page > current_page) {
                executeQuery();
            }
        }
    }
}
