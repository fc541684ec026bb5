/*
 * Lists the signed-in user's stored notifications, newest first, and reacts to each one according
 * to its type. onCreate reads the Notifications rows for the user_id saved in shared preferences
 * into a NotificationAdapter. onPostCreate then hands the launching Intent to showNotification, so
 * an Intent that carries a type extra opens its dialog or web view as soon as the screen appears.
 * Tapping a row builds the same kind of Intent from the stored row and takes the same path. A long
 * press records the row's key in notification_id and shows a footer whose clear and delete actions
 * each ask for confirmation; after a confirmed deletion the activity starts a fresh copy of itself
 * so the list is reloaded.
 */
package com.raldanix.android.raldanix.classes;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.NotificationAdapter;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.models.NotificationHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

/**
 * Acts as its own listener for the footer's clear and delete views and for list taps and long
 * presses, so onClick dispatches on the id of the view that was pressed.
 */
public class Notifications extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Obtained from CommonUtilities in onCreate and used only to read the list; deletions go
     * through the static helpers of the two dashboards instead.
     */
    DBHelper dbHelper;
    Toolbar header;
    /**
     * clear and delete are the footer's actions; no_report is the text shown in place of an empty
     * list.
     */
    TextView bk_icon, page_name, no_report, clear, delete;
    /**
     * Read from the user_type preference; 0 and 1 choose between the two dashboards for deletion
     * and Back, and 1 also changes where the type 3 dialog leads.
     */
    int user_type;
    ListView notificationList;
    /**
     * Holds NotificationHandler items in cursor order, so list position i maps directly to
     * adapter.getItem(i).
     */
    NotificationAdapter adapter;
    TextView name;
    /**
     * Used only inside onCreate and closed at its end.
     */
    Cursor localCursor;
    /**
     * userId is appended to some web URLs; notification_id is written by a long press and read by
     * the delete confirmation, so it keeps the last long-pressed row until the activity is
     * recreated.
     */
    String userId, notification_id;
    /**
     * footer is made visible by a long press and hidden again when a delete or clear dialog is
     * declined.
     */
    View title, footer;
    /**
     * Shared by the type 3 to 6 dialogs so their button listeners can dismiss it; each new dialog
     * replaces the reference.
     */
    AlertDialog dialog;
    TextView title_text;
    TextView footer_text;

    /**
     * Sets up the toolbar and list, then fills the adapter from the database before the first
     * draw; tap listeners are attached only when rows were read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        header = (Toolbar) findViewById(R.id.common_header);
        footer = (LinearLayout) findViewById(R.id.footer_notification);
        clear = (TextView) findViewById(R.id.clear);
        delete = (TextView) findViewById(R.id.delete);
        setSupportActionBar(header);
        // The inflated header view replaces the toolbar title, which is why the built-in title is
        // turned off below.
        ViewGroup v = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Shows the Up arrow, whose press arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(v);
        name = (TextView) v.findViewById(R.id.name);
        name.setText("Notifications");
        clear.setOnClickListener(this);
        delete.setOnClickListener(this);
        CommonUtilities.setTypeface(this, name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        user_type = SharedPrefManager.getIntPrefVal(Notifications.this, "user_type");
        dbHelper = CommonUtilities.getDBObject(Notifications.this);
        userId = SharedPrefManager.getPrefVal(Notifications.this, "user_id");
        no_report = (TextView) findViewById(R.id.no_itm_txt);
        notificationList = (ListView) findViewById(R.id.common_list);
        adapter = new NotificationAdapter(this);
        notificationList.setAdapter(adapter);
        // Selects the rows whose user_id matches the stored preference, sorted by id descending,
        // so the newest row lands at position 0.
        localCursor = dbHelper.getCursorValues("Notifications", null, "user_id = '" + SharedPrefManager.getPrefVal(Notifications.this, "user_id") + "'", "id DESC");
        // An empty result shows no_report and leaves the list without click listeners, so nothing
        // can be tapped or long-pressed.
        if (localCursor.getCount() > 0) {
            try {
                localCursor.moveToFirst();
                do {
                    NotificationHandler item = new NotificationHandler();
                    item.setTitle(localCursor.getString(localCursor.getColumnIndex("title")));
                    item.setMessage(localCursor.getString(localCursor.getColumnIndex("message")));
                    item.setUrl(localCursor.getString(localCursor.getColumnIndex("url")));
                    item.setDate(localCursor.getString(localCursor.getColumnIndex("date")));
                    item.setType(localCursor.getString(localCursor.getColumnIndex("type")));
                    // The raw date stays on the item because a long press later uses it as
                    // notification_id; the text shown comes from getRequiredDate.
                    item.setDisplayDate(CommonUtilities.getRequiredDate(item.getDate()));
                    adapter.addItems(item);
                } while (localCursor.moveToNext());
                // Attached after the loop, so an exception while reading a row skips these and
                // leaves already added rows shown but not clickable.
                notificationList.setOnItemClickListener(this);
                notificationList.setOnItemLongClickListener(this);
                CommonUtilities._Log(CommonUtilities.logs.e, "Notifications", "Adapter Set");
            } catch (Exception ex) {
                ex.printStackTrace();
                CommonUtilities._Log(CommonUtilities.logs.e, "Notification", Log.getStackTraceString(ex));

            }
        } else {
            no_report.setText("Sorry, no notifications as of now.");
            no_report.setVisibility(View.VISIBLE);
        }
        // Closed on both branches; the adapter holds its own NotificationHandler objects, so
        // nothing later reads the cursor.
        localCursor.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the Up arrow through onBackPressed so it returns to the same dashboard as the
        // hardware Back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void clearNotification() {
        // cancelAll removes every status bar notification this app has posted, not just the one
        // being opened.
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        nm.cancelAll();
    }

    /**
     * Chooses a reaction from the int type extra: types 1 and 3 to 6 show the alert_dialog layout
     * with different buttons, and type 2 opens NotificationWebView. Any other value, including the
     * default 0 when the extra is missing, only clears status bar notifications.
     */
    private void showNotification(Intent i) {
        try {
            // Clearing runs first; a failure is only printed so that the reaction below still
            // happens.
            clearNotification();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(Notifications.this);
        LayoutInflater inflater = LayoutInflater.from(Notifications.this);
        View view;
        // Example: a row stored with type "2" arrives here as 2 from onItemClick's parseInt and
        // opens the web view.
        switch (i.getIntExtra("type", 0)) {
            case 1:
                view = inflater.inflate(R.layout.alert_dialog, null);
                TextView cross = (TextView) view.findViewById(R.id.cross);
                TextView title = (TextView) view.findViewById(R.id.title);
                TextView msg = (TextView) view.findViewById(R.id.text);
                Button negative = (Button) view.findViewById(R.id.negative);
                Button positive = (Button) view.findViewById(R.id.positive);
                // Type 1 only informs: the positive button is hidden, and the negative one,
                // relabeled OK, closes the dialog just like the cross.
                positive.setVisibility(View.GONE);
                title.setText(i.getStringExtra("title"));
                msg.setText(i.getStringExtra("message"));
                negative.setText("OK");
                CommonUtilities.setTypeface(this, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
                builder.setView(view);
                // Kept in a local variable that is never reassigned so the anonymous listener
                // below can capture it.
                AlertDialog alertDialog = builder.create();
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                };
                cross.setOnClickListener(listener);
                negative.setOnClickListener(listener);
                alertDialog.show();
                break;
            case 2:

                String path = i.getStringExtra("url");

                // Example: a url of page?id=7 becomes page?id=7&user_id= followed by the stored
                // user id; a url without ?id= is passed on unchanged.
                if (path.contains("?id=")) {
                    path = path + "&user_id=" + userId;
                }

                // The web view receives the title and the possibly extended url as extras.
                Intent intent = new Intent(Notifications.this, NotificationWebView.class);
                intent.putExtra("title", i.getStringExtra("title"));
                intent.putExtra("url", path);
                startActivity(intent);
                break;
            case 3:
                view = inflater.inflate(R.layout.alert_dialog, null);
                cross = (TextView) view.findViewById(R.id.cross);
                title = (TextView) view.findViewById(R.id.title);
                msg = (TextView) view.findViewById(R.id.text);
                Button imageView = (Button) view.findViewById(R.id.positive);
                Button cancel = (Button) view.findViewById(R.id.negative);
                title.setText(i.getStringExtra("title"));
                msg.setText(i.getStringExtra("message"));
                CommonUtilities.setTypeface(this, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
                builder.setView(view);
                // Assigned to the field rather than a local because the listeners below read it
                // only when clicked.
                dialog = builder.create();
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // user_type 1 goes to FacultyActivity; every other value, including 0,
                        // goes to FeedbackForm.
                        if (user_type == 1) {
                            Intent assignedCourse = new Intent(Notifications.this, FacultyActivity.class);

                            startActivity(assignedCourse);
                        } else {
                            Intent feedback = new Intent(Notifications.this, FeedbackForm.class);

                            startActivity(feedback);
                        }

                    }
                });
                // The cross and the negative button share one listener that only dismisses the
                // dialog.
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                };

                cross.setOnClickListener(listener);
                cancel.setOnClickListener(listener);
                dialog.show();
                break;
            case 4:
                // Type 4 never looks up the cross, so it gets neither the icon typeface nor a
                // listener; only the two buttons close this dialog.
                view = inflater.inflate(R.layout.alert_dialog, null);
                TextView title1 = (TextView) view.findViewById(R.id.title);
                TextView msg1 = (TextView) view.findViewById(R.id.text);
                Button imageView1 = (Button) view.findViewById(R.id.positive);
                Button cancel1 = (Button) view.findViewById(R.id.negative);
                title1.setText(i.getStringExtra("title"));
                msg1.setText(i.getStringExtra("message"));
                builder.setView(view);
                dialog = builder.create();
                // Update closes the dialog and hands off to CommonUtilities.rateAppOnClick; Later
                // only closes it.
                imageView1.setText("Update");
                cancel1.setText("Later");
                imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        CommonUtilities.rateAppOnClick(Notifications.this);
                    }
                });
                cancel1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case 5:
                view = inflater.inflate(R.layout.alert_dialog, null);
                TextView cross2 = (TextView) view.findViewById(R.id.cross);
                TextView title2 = (TextView) view.findViewById(R.id.title);
                TextView msg2 = (TextView) view.findViewById(R.id.text);
                Button imageView2 = (Button) view.findViewById(R.id.positive);
                Button cancel2 = (Button) view.findViewById(R.id.negative);
                title2.setText(i.getStringExtra("title"));
                msg2.setText(i.getStringExtra("message"));
                CommonUtilities.setTypeface(this, cross2, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
                builder.setView(view);
                dialog = builder.create();
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Both branches start AssignedCourses, so user_type does not change the
                        // target here.
                        if (user_type == 1) {
                            Intent assignedCourse = new Intent(Notifications.this, AssignedCourses.class);

                            startActivity(assignedCourse);
                        } else {
                            Intent assignedCourse = new Intent(Notifications.this, AssignedCourses.class);

                            startActivity(assignedCourse);
                        }
                    }
                });
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                };

                cross2.setOnClickListener(listener);
                cancel2.setOnClickListener(listener);
                dialog.show();
                break;
            case 6:

                view = inflater.inflate(R.layout.alert_dialog, null);
                cross = (TextView) view.findViewById(R.id.cross);
                title = (TextView) view.findViewById(R.id.title);
                msg = (TextView) view.findViewById(R.id.text);
                Button imageView3 = (Button) view.findViewById(R.id.positive);
                Button cancel3 = (Button) view.findViewById(R.id.negative);
                title.setText(i.getStringExtra("title"));
                msg.setText(i.getStringExtra("message"));
                CommonUtilities.setTypeface(this, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
                builder.setView(view);
                dialog = builder.create();
                imageView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Both branches start MyAssignedTests, so user_type does not change the
                        // target here.
                        if (user_type == 1) {
                            Intent assignedCourse = new Intent(Notifications.this, MyAssignedTests.class);

                            startActivity(assignedCourse);
                        } else {
                            Intent assignedCourse = new Intent(Notifications.this, MyAssignedTests.class);

                            startActivity(assignedCourse);

                        }

                    }
                });
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                };

                cross.setOnClickListener(listener);
                cancel3.setOnClickListener(listener);
                dialog.show();
                break;
        }
    }

    /**
     * Both footer actions ask for confirmation in a dialog made non-cancelable, so Back and
     * outside touches do not close it; only yes, no or the cross do.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear:
                AlertDialog.Builder builder = new AlertDialog.Builder(Notifications.this);
                LayoutInflater layoutInflater = LayoutInflater.from(Notifications.this);
                View view1 = layoutInflater.inflate(R.layout.alert_dialog, null);
                TextView titleText = (TextView) view1.findViewById(R.id.title);
                View view2 = (View) view1.findViewById(R.id.header_separator);
                TextView cross = (TextView) view1.findViewById(R.id.cross);
                TextView msg = (TextView) view1.findViewById(R.id.text);
                TextView yes = (TextView) view1.findViewById(R.id.positive);
                TextView no = (TextView) view1.findViewById(R.id.negative);
                CommonUtilities.setTypeface(this, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
                yes.setText(getString(R.string.message_yes));
                no.setText(getString(R.string.message_no));
                titleText.setText(getString(R.string.delete_notification_heading));
                msg.setText(getString(R.string.clear_all_notifications));
                builder.setCancelable(false);
                builder.setView(view1);
                final AlertDialog dialog = builder.create();
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Deletes through the helper of the dashboard matching user_type; for any
                        // other value nothing is deleted, but the screen still reloads.
                        if (user_type == 0)
                            B2bDashboard.dbhelper.deleteAll();
                        else if (user_type == 1)
                            ClassroomDashboard.dbhelper.deleteAll();
                        // Starting a new copy of this activity and finishing the current one
                        // reloads the list from the database in a fresh onCreate.
                        Intent i = new Intent(Notifications.this, Notifications.class);
                        startActivity(i);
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
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Declining hides the footer again, so it shows only while a long-pressed
                        // selection is pending.
                        footer.setVisibility(View.GONE);
                    }
                });

                cross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        footer.setVisibility(View.GONE);
                    }
                });
                dialog.show();
                break;

            case R.id.delete:

                builder = new AlertDialog.Builder(Notifications.this);
                layoutInflater = LayoutInflater.from(Notifications.this);
                view1 = layoutInflater.inflate(R.layout.alert_dialog, null);
                titleText = (TextView) view1.findViewById(R.id.title);
                view2 = (View) view1.findViewById(R.id.header_separator);
                cross = (TextView) view1.findViewById(R.id.cross);
                msg = (TextView) view1.findViewById(R.id.text);
                yes = (TextView) view1.findViewById(R.id.positive);
                no = (TextView) view1.findViewById(R.id.negative);
                CommonUtilities.setTypeface(this, cross, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);
                yes.setText(getString(R.string.message_yes));
                no.setText(getString(R.string.message_no));
                titleText.setText(getString(R.string.delete_notification_heading));
                msg.setText(getString(R.string.delete_notification_details));
                builder.setCancelable(false);
                builder.setView(view1);
                final AlertDialog deleteDialog = builder.create();
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        // notification_id carries the date string of the last long-pressed row,
                        // and deleteRecords receives it as its key.
                        if (user_type == 0)
                            B2bDashboard.dbhelper.deleteRecords(notification_id);
                        else if (user_type == 1)
                            ClassroomDashboard.dbhelper.deleteRecords(notification_id);
                        // Same reload as the clear path: a new instance reads the remaining rows.
                        Intent i = new Intent(Notifications.this, Notifications.class);
                        startActivity(i);
                        finish();
                        footer.setVisibility(View.GONE);
                        if (adapter.getCount() <= 0) {
                            no_report.setText(getString(R.string.error_no_record));
                            no_report.setVisibility(View.VISIBLE);
                            notificationList.setVisibility(View.GONE);
                        } else {
                            no_report.setVisibility(View.GONE);
                            notificationList.setVisibility(View.VISIBLE);
                        }
                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        footer.setVisibility(View.GONE);
                    }
                });

                cross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        footer.setVisibility(View.GONE);
                    }
                });
                deleteDialog.show();
                break;
        }
    }

    /**
     * Rebuilds an Intent from the tapped row so it follows the same showNotification path as the
     * launching Intent.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Notifications", "Item Clicked");
        // The stored type decides which dialog, if any, opens here.
        NotificationHandler item = (NotificationHandler) adapter.getItem(i);
        Intent in = new Intent();
        // The type is stored as text; a non-numeric value makes parseInt throw
        // NumberFormatException, and the tap opens nothing.
        in.putExtra("type", Integer.parseInt(item.getType()));
        in.putExtra("title", item.getTitle());
        in.putExtra("message", item.getMessage());
        in.putExtra("url", item.getUrl());
        showNotification(in);
    }


    /**
     * Runs after onCreate, so the list is already filled when the launching Intent's dialog
     * appears. The self-restart after a deletion carries no type extra, falls to the default 0 and
     * shows nothing.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Intent intent = getIntent();

        showNotification(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the normal Back handling, a dashboard chosen by user_type is started with
        // FLAG_ACTIVITY_CLEAR_TOP, which brings an existing instance forward and clears the
        // activities above it. Any other user_type value only leaves this screen.
        finish();
        Intent intent = null;
        if (user_type == 0) {
            intent = new Intent(Notifications.this, B2bDashboard.class);
        } else if (user_type == 1) {
            intent = new Intent(Notifications.this, ClassroomDashboard.class);
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Returning true below consumes the long press, so the same gesture does not also count as
        // a tap.
        CommonUtilities._Log(CommonUtilities.logs.e, "Notifications", "On Long Item Clicked");
        NotificationHandler item = (NotificationHandler) adapter.getItem(i);
        // The row's raw date is kept as its key; a later long press on another row overwrites it.
        notification_id = item.getDate();
        // Showing the footer exposes the clear and delete actions for this selection.
        footer.setVisibility(View.VISIBLE);
        return true;
    }
}
