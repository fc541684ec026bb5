/*
 * Builds the home screen from stored login values: onCreate first hands a classroom user on, then
 * opens a fresh database helper, fills the header, adds the menu buttons chosen by stored flags
 * and asks the server for the category list. Both server replies arrive in getWebResponse. The
 * category list becomes buttons, and the unread count is saved and pushed into the toolbar bell by
 * rebuilding the options menu. The count is fetched again on each resume while online. Shared
 * preferences hold the common state: the category list and the Exam Levels button read and write
 * the main category there, and logout blanks the login keys.
 */
package com.raldanix.android.raldanix.classes;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.raldanix.android.raldanix.Demo;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.new_category_design.CategoryDetailModel;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.CountDrawable;
import com.raldanix.android.raldanix.utils.SharedPrefManager;
import com.raldanix.android.raldanix.vocket.VocketMain;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.FormBody;

/**
 * The home screen every login route and "home" button lands on. It shows the user's header from
 * the stored login (name, centre, colour, picture), the notifications bell with the unread count,
 * logout, the user's categories and one entry for each screen that nothing else opens, as the
 * login flags allow. A classroom user (user_type 1) is handed on to ClassroomDashboard.
 */
public class B2bDashboard extends AppCompatActivity implements OnWebServiceResult {
    /**
     * Holds the helper opened by the most recent dashboard instance. ClassroomDashboard declares
     * its own field of the same name, so the two screens keep separate handles.
     */
    public static DBHelper dbhelper;

    LinearLayout parent, menuList, categoryList;
    TextView nameText, centerText;
    ImageView profileImage;
    Toolbar toolbar;
    CountDrawable badge;
    String unread = "0";
    /**
     * The helper this instance opened, so onDestroy can tell whether the static field still points
     * to it or a newer instance has replaced it.
     */
    private DBHelper openedHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instanceof check stops ClassroomDashboard, which runs this same onCreate, from
        // redirecting to itself in a loop.
        if (!(this instanceof ClassroomDashboard) && SharedPrefManager.getIntPrefVal(this, "user_type") == 1) {
            startActivity(new Intent(this, ClassroomDashboard.class));
            finish();
            // Returning before setContentView leaves every view field null; onResume relies on
            // that to skip its network call.
            return;
        }
        setContentView(R.layout.activity_b2b_dashboard);
        openDatabase();
        toolbar = findViewById(R.id.dashboard_toolbar);
        setSupportActionBar(toolbar);
        parent = findViewById(R.id.parent);
        nameText = findViewById(R.id.dashboard_name);
        centerText = findViewById(R.id.dashboard_center);
        profileImage = findViewById(R.id.dashboard_profile_pic);
        menuList = findViewById(R.id.dashboard_menu);
        categoryList = findViewById(R.id.dashboard_categories);
        showHeader();
        addEntries();
        getCategories();
    }

    protected void openDatabase() {
        // A helper left open by an earlier dashboard instance is closed before being replaced, so
        // at most one helper is open through this field.
        if (dbhelper != null) {
            dbhelper.close();
        }
        dbhelper = new DBHelper(this);
        dbhelper.open();
        openedHelper = dbhelper;
    }

    @Override
    protected void onDestroy() {
        // The helper is closed only if it is still the one this instance opened. If a second
        // dashboard has since called openDatabase, the field points to that newer helper, and
        // closing it here would pull it out from under the live screen.
        if (openedHelper != null && dbhelper == openedHelper) {
            dbhelper.close();
            dbhelper = null;
        }
        openedHelper = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // menuList is still null when onCreate handed a classroom user on and returned early; the
        // unread count is then not requested.
        if (menuList != null) {
            getUnreadCount();
        }
    }

    private void showHeader() {
        nameText.setText(SharedPrefManager.getPrefVal(this, "name"));
        centerText.setText(SharedPrefManager.getPrefVal(this, "center_name"));
        // The action bar is non-null here because onCreate installed the toolbar with
        // setSupportActionBar before calling this method.
        getSupportActionBar().setTitle(SharedPrefManager.getPrefVal(this, "center_name"));
        try {
            String color = SharedPrefManager.getPrefVal(this, "color");
            if (!TextUtils.isEmpty(color)) {
                // Color.parseColor accepts values such as "#RRGGBB" or a known colour name.
                // Anything else throws IllegalArgumentException, which is caught below, and the
                // toolbar keeps its layout colour.
                toolbar.setBackgroundColor(Color.parseColor(color));
            }
        } catch (IllegalArgumentException e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "B2bDashboard", "colour=" + e);
        }
        String picture = SharedPrefManager.getPrefVal(this, "profile_pic");
        if (!TextUtils.isEmpty(picture)) {
            Glide.with(this).load(picture).into(profileImage);
        }
    }

    /** One button per screen the login flags allow. */
    private void addEntries() {
        // Buttons appear in the order of these calls. Some flags are stored as ints compared with
        // 1, and others as strings compared with "1".
        boolean testMenu = SharedPrefManager.getIntPrefVal(this, "home_menu") == 1;
        if (testMenu) {
            addButton(menuList, "Exam Levels", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the main category may have been set by the category list after this screen opened
                    startActivity(new Intent(B2bDashboard.this, ExamLevels.class)
                            .putExtra("main_cat_name", SharedPrefManager.getPrefVal(B2bDashboard.this, "main_cat_name"))
                            .putExtra("main_cat_id", SharedPrefManager.getPrefVal(B2bDashboard.this, "main_cat_id"))
                            .putExtra("ischallenge", false));
                }
            });
            addEntry("Search Tests", new Intent(this, SearchTests.class).putExtra("key", ""));
            addEntry("My Assigned Tests", new Intent(this, MyAssignedTests.class));
            addEntry("Test History", new Intent(this, TestHistory.class));
            addEntry("Test History by Type", new Intent(this, TestHistoryTabList.class));
            addEntry("Remedial Tests", new Intent(this, RemedialTabList.class));
        }
        if (SharedPrefManager.getPrefVal(this, "assign_course").equals("1")) {
            addEntry("Assigned Courses", new Intent(this, AssignedCourses.class));
        }
        if (SharedPrefManager.getIntPrefVal(this, "show_gk") == 1) {
            addEntry("GK Updates", new Intent(this, GkUpdatesNew.class));
            addEntry("GK Updates List", new Intent(this, GkUpdatesNew1.class));
            // The date extra is read once, when the buttons are built, so this entry keeps the
            // date on which the screen was created.
            addEntry("GK Updates by Date", new Intent(this, GkUpdatesDatewise.class).putExtra("function", 1)
                    .putExtra("date", CommonUtilities.getCurrentDate()));
        }
        if (SharedPrefManager.getIntPrefVal(this, "e_vocket") == 1) {
            addEntry("Vocabulary", new Intent(this, VocketMain.class));
        }
        if (SharedPrefManager.getIntPrefVal(this, "show_scan") == 1) {
            addEntry("Book Code", new Intent(this, com.raldanix.android.raldanix.barcodemodule.BarcodeBook.class));
            addEntry("Scan Solution Code", new Intent(this, com.raldanix.android.raldanix.test_solution.BarcodeBook.class));
        }
        if (SharedPrefManager.getIntPrefVal(this, "show_doubt") == 1) {
            addEntry("Post a Doubt", new Intent(this, PostDoubtWebView.class)
                    .putExtra("action", "post_doubt").putExtra("header_text", "Post a Doubt"));
        }
        if (SharedPrefManager.getPrefVal(this, "attendance").equals("1")) {
            addEntry("Attendance", new Intent(this, UserAttendance.class));
        }
        if (SharedPrefManager.getPrefVal(this, "show_online_sesion").equals("1")) {
            addEntry("Online Sessions", new Intent(this, OnlineSessiosActivity.class));
        }
        addEntry("Feedback", new Intent(this, FeedbackFormNew.class));
        addEntry("Message to CEO", new Intent(this, MessageToCEO.class));
        // B2bDashboard itself hands user_type 1 on, so this branch is reached in
        // ClassroomDashboard, which inherits this method. Other users get Write Feedback instead.
        if (SharedPrefManager.getIntPrefVal(this, "user_type") == 1) {
            addEntry("Rate Your Faculty", new Intent(this, FacultyActivity.class));
        } else {
            addEntry("Write Feedback", new Intent(this, FeedbackForm.class));
        }
        addEntry("Saved Notifications", new Intent(this, Notifications.class));
        addEntry("Comment Box", new Intent(this, Demo.class));
    }

    /**
     * The Intent is built once by the caller and reused on every tap, so its extras are fixed when
     * the menu is built.
     */
    private void addEntry(String label, final Intent intent) {
        addButton(menuList, label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }

    private void addButton(LinearLayout list, String label, View.OnClickListener listener) {
        // Inflating with attachToRoot false and adding the view afterwards gives the button layout
        // params from the list. The cast requires the root of dashboard_entry to be a Button.
        Button button = (Button) getLayoutInflater().inflate(R.layout.dashboard_entry, list, false);
        button.setText(label);
        button.setOnClickListener(listener);
        list.addView(button);
    }

    /** The categories of the client; a tap makes one the main category and opens its home. */
    private void getCategories() {
        // When offline only a no-network notice is shown, and nothing in this class asks for the
        // categories again.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder param = new FormBody.Builder();
            param.add("client_id", "4865");
            param.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            String url = CommonUtilities.getDomainOneUrl(this) + "/app/client_services/module_login.php/categories";
            new CallAddr(this, url, param, CommonUtilities.SERVICE_TYPE.MAIN_CAT_LIST, this).execute();
        } else {
            CommonUtilities.noNetwork(parent);
        }
    }

    private void getUnreadCount() {
        // When offline nothing happens, and the bell keeps the last count it showed.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            FormBody.Builder param = new FormBody.Builder();
            param.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            String url = CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/module_notification_services.php/get_notification_counter";
            new CallAddr(this, url, param, CommonUtilities.SERVICE_TYPE.GET_NOTIFICATION_COUNTER, this).execute();
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type, boolean status) {
        try {
            // An empty reply shows a generic error. A reply whose success is not 1 shows the
            // server's error text. Neither changes the categories or the badge.
            if (result.isEmpty()) {
                CommonUtilities.showSnack(parent, getString(R.string.error_somethign_went_wrong));
                return;
            }
            JSONObject json = new JSONObject(result);
            if (json.getInt("success") != 1) {
                CommonUtilities.showSnack(parent, CommonUtilities.checkErrorMessage(result));
                return;
            }
            switch (type) {
                case MAIN_CAT_LIST:
                    showCategories(json.getJSONArray("categories"));
                    break;
                case GET_NOTIFICATION_COUNTER:
                    unread = json.getString("count");
                    // Invalidating the menu makes the framework call onCreateOptionsMenu again,
                    // which copies the new count into the badge.
                    invalidateOptionsMenu();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Parse failures and missing keys, such as categories or count, end here and are
            // reported instead of crashing the screen.
            CommonUtilities.sendErrorReport(this, type, result, e);
        }
    }

    private void showCategories(JSONArray categories) throws Exception {
        // The old buttons are removed first, so a repeated reply replaces the list instead of
        // adding to it.
        categoryList.removeAllViews();
        for (int i = 0; i < categories.length(); i++) {
            final JSONObject category = categories.getJSONObject(i);
            final String id = category.getString("id");
            final String name = category.getString("name");
            // The first enrolled category is stored as the main category only while none is
            // stored. For example, with an empty main_cat_id and categories A (not enrolled), B
            // (enrolled) and C (enrolled), B is stored. C then sees a non-empty value and is
            // skipped.
            if (category.optInt("enrolled") == 1 && SharedPrefManager.getPrefVal(this, "main_cat_id").isEmpty()) {
                SharedPrefManager.setPrefVal(this, "main_cat_id", id);
                SharedPrefManager.setPrefVal(this, "main_cat_name", name);
            }
            addButton(categoryList, name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap always overwrites the stored main category, whatever was chosen
                    // before, so Exam Levels later opens for this category.
                    SharedPrefManager.setPrefVal(B2bDashboard.this, "main_cat_id", id);
                    SharedPrefManager.setPrefVal(B2bDashboard.this, "main_cat_name", name);
                    startActivity(new Intent(B2bDashboard.this, CategoryDetailModel.class)
                            .putExtra("cat_id", id).putExtra("cat_name", name));
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        // The cast requires the notifications icon to be a layer drawable with an ic_group_count
        // layer, which the badge replaces.
        LayerDrawable icon = (LayerDrawable) menu.findItem(R.id.action_notifications).getIcon();
        // The badge is created once and reused each time the menu is rebuilt; only its count
        // changes.
        if (badge == null) {
            badge = new CountDrawable(this);
        }
        badge.setCount(unread);
        // mutate gives this icon its own drawable state, so swapping in the badge layer does not
        // change other drawables loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_group_count, badge);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_notifications) {
            startActivity(new Intent(this, NotificationsNew.class));
            return true;
        } else if (item.getItemId() == R.id.action_logout) {
            logout();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Forgets the stored login and returns to the login screen. */
    private void logout() {
        // These nine keys are set to empty strings and user_type to 0. Other stored values, such
        // as the colour and the menu flags, are left as they are.
        for (String key : new String[]{"user_name", "password", "user_id", "beta_id", "name", "center_name",
                "main_cat_id", "main_cat_name", "profile_pic"}) {
            SharedPrefManager.setPrefVal(this, key, "");
        }
        SharedPrefManager.setIntPrefVal(this, "user_type", 0);
        Intent intent = new Intent(this, LoginActivity.class);
        // Clearing the task removes this dashboard and every screen under it, so Back from the
        // login screen cannot return to a logged-out home.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
