/*
 * Lets the user pick one main category and enrol in it. onCreate requests the category list, and
 * the MAIN_CAT_LIST reply in getWebResponse fills catListArray and the single-choice adapter,
 * whose callback selectCatClickedListener stores the chosen id in catId. The submit button
 * requires a non-empty catId, then submitCat posts it, and the COURSE_ENROLLMENT reply saves the
 * returned profile and settings to shared preferences and opens B2bDashboard, finishing this
 * screen. Both requests share the param field, which holds the latest request's form so that error
 * reports can include it.
 */
package com.raldanix.android.raldanix.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.SelectCatSingleAdapter;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.SelectMainCatSingleHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectMainCat extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, SelectCatSingleAdapter.SelectCatInterface {
    /**
     * Holds whichever request was created last; getCatList and submitCat both assign it.
     */
    CallAddr catList;
    RecyclerView rv_main_cat;
    ArrayList<SelectMainCatSingleHandler> catListArray;
    Button submit;
    ImageView no_network;
    /**
     * Empty until a category is tapped; submit refuses to send while it is empty.
     */
    String catId = "";
    /**
     * Form fields of the most recent request, passed to sendErrorReport when its reply cannot be
     * handled.
     */
    FormBody.Builder param;
    RelativeLayout select_catpage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_main_cat);
        rv_main_cat = findViewById(R.id.rv_main_cat);
        submit = findViewById(R.id.submit);
        no_network = findViewById(R.id.no_network);
        select_catpage = findViewById(R.id.select_catpage);
        catListArray = new ArrayList<>();
        getCatList();
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
         switch (view.getId()){
             case R.id.submit:
                         // An empty catId means no usable category was tapped; a toast is shown
                         // and no request is sent.
                         if(catId.equals("") || catId.isEmpty()){
                             Toast.makeText(SelectMainCat.this,"Please select a category",Toast.LENGTH_SHORT).show();
                         }
                         else {
                             submitCat();
                         }
                         break;
       }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean status) {
        // Both replies hide the loader first and treat an empty body as failure, showing a
        // snackbar instead of parsing.
        switch (service_type){
            case MAIN_CAT_LIST:
                CommonUtilities.hideLoading();
                if (result.toString().isEmpty()) {
                    CommonUtilities.showSnack(select_catpage,"Something went wrong. Please try later");
                } else {
                    try {
                        CommonUtilities._Log(CommonUtilities.logs.e,"result",result);
                        JSONObject object = new JSONObject(result);
                        JSONArray array = object.getJSONArray("categories");
                        SelectMainCatSingleHandler item;
                        for (int i  = 0; i < array.length(); i++){
                            item = new SelectMainCatSingleHandler();
                            JSONObject object1 = array.getJSONObject(i);
                            // Missing name or id fields default to empty strings, so one
                            // incomplete entry does not abort the loop; a category with an empty
                            // id can be tapped, but submit then treats it as unselected.
                            item.setCat_name(object1.has("name")? object1.getString("name"):"");
                            item.setId(object1.has("id")? object1.getString("id"):"");
                            // Items are appended to the existing list rather than replacing it, so
                            // a second successful reply would add its categories after the first
                            // ones.
                            catListArray.add(item);
                            // The layout manager and adapter are set inside the loop, so the list
                            // is rebound after each item; an empty array sets no adapter here at
                            // all.
                            rv_main_cat.setLayoutManager(new LinearLayoutManager(SelectMainCat.this));
                            rv_main_cat.setAdapter(new SelectCatSingleAdapter(SelectMainCat.this,catListArray,SelectMainCat.this));
                       }
                    } catch (Exception e) {
                        // Any parse failure is reported together with the request form and the raw
                        // reply.
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(SelectMainCat.this, service_type, param, result, e);
                        no_network.setVisibility(View.GONE);
                    }
                }
                break;
            case COURSE_ENROLLMENT:
                CommonUtilities.hideLoading();
                if (result.toString().isEmpty()) {
                    CommonUtilities.showSnack(select_catpage,"Something went wrong. Please try later");
                } else {
                    try {
                        CommonUtilities._Log(CommonUtilities.logs.e,"result",result);
                        JSONObject jObj = new JSONObject(result);
                        int success = jObj.getInt("success");
                        // Only a success value of 1 completes enrolment; any other value shows the
                        // server's message and stays on this screen.
                        switch (success) {
                            case 1:
                                // Optional fields are saved only when present, so previously
                                // stored values survive when the server omits them.
                                if (jObj.has("home_menu"))
                                    SharedPrefManager.setIntPrefVal(this,"home_menu",jObj.getInt("home_menu"));
                                if (jObj.has("show_gk"))
                                    SharedPrefManager.setIntPrefVal(this,"show_gk",jObj.getInt("show_gk"));
                                if (jObj.has("show_scan"))
                                    SharedPrefManager.setIntPrefVal(this,"show_scan",jObj.getInt("show_scan"));
                                if (jObj.has("attendance"))
                                    SharedPrefManager.setPrefVal(this,"attendance",jObj.getString("attendance"));
                                if (jObj.has("user_id")) {
                                    SharedPrefManager.setPrefVal(this,"user_id",jObj.getString("user_id"));
                                    CommonUtilities._Log(CommonUtilities.logs.e,"UserId"," "+SharedPrefManager.getPrefVal(this,"user_id"));
                                }
                                if (jObj.has("beta_id")) {
                                    SharedPrefManager.setPrefVal(this, "beta_id", jObj.getString("beta_id"));
                                    CommonUtilities._Log(CommonUtilities.logs.e,"BETA_ID"," "+SharedPrefManager.getPrefVal(this, "beta_id"));
                                }
                                // These fields are read unconditionally; if one is missing,
                                // getString or getInt throws, the catch reports it and no
                                // navigation happens, while the preferences already written stay
                                // saved.
                                SharedPrefManager.setPrefVal(this, "logo", jObj.getString("center_logo"));
                                SharedPrefManager.setPrefVal(this, "center_name", jObj.getString("center_name"));
                                SharedPrefManager.setPrefVal(this, "name", jObj.getString("name"));
                                SharedPrefManager.setPrefVal(this, "color", jObj.getString("colour"));
                                // Unlike the optional branch above, this write requires user_id to
                                // be present in the reply.
                                SharedPrefManager.setPrefVal(this, "user_id", jObj.getString("user_id"));
                                SharedPrefManager.setPrefVal(this, "profile_pic", jObj.getString("profile_pic"));
                                SharedPrefManager.setIntPrefVal(this, "user_type", jObj.getInt("user_type"));
                                SharedPrefManager.setPrefVal(this, "assign_course",jObj.getString("assign_course"));
                                SharedPrefManager.setIntPrefVal(this, "course_assigned",jObj.getInt("course_assigned"));
                                SharedPrefManager.setIntPrefVal(this, "cat_assigned",jObj.getInt("cat_assigned"));
                                SharedPrefManager.setIntPrefVal(this, "mobile_verification",jObj.getInt("mobile_verification"));
                                SharedPrefManager.setPrefVal(this, "client_id",jObj.getString("client_id"));
                                // Values are read back from preferences; every branch below starts
                                // B2bDashboard and finishes this activity, whatever user_id or
                                // user_type hold.
                                String user_id = SharedPrefManager.getPrefVal(this, "user_id");
                                int user_type = SharedPrefManager.getIntPrefVal(this, "user_type");
                                Intent newMain = new Intent(SelectMainCat.this,B2bDashboard.class);
                                if (user_id.equalsIgnoreCase("")) {
                                    newMain= new Intent(SelectMainCat.this, B2bDashboard.class);
                                    startActivity(newMain);
                                    finish();
                                } else {
                                    if (user_type == 0) {
                                        startActivity(new Intent(SelectMainCat.this, B2bDashboard.class));
                                        finish();
                                    } else {
                                        startActivity(new Intent(SelectMainCat.this, B2bDashboard.class));
                                        finish();
                                    }
                                }
                                break;
                            default:
                                CommonUtilities.showSnack(select_catpage,jObj.getString("message"));
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(SelectMainCat.this, service_type, param, result, e);
                        no_network.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Requests the category list for the stored user; submitCat sends the same client_id literal.
     */
    public void getCatList(){
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            no_network.setVisibility(View.GONE);
            param = new FormBody.Builder();
            param.add("client_id", "4865");
            param.add("user_id", SharedPrefManager.getPrefVal(this,"user_id"));
            String url = CommonUtilities.getDomainOneUrl(this) + "/app/client_services/module_login.php/categories";
            catList = new CallAddr(this, url, param, CommonUtilities.SERVICE_TYPE.MAIN_CAT_LIST, this);
            // The loader stays on screen until getWebResponse calls hideLoading for either reply.
            CommonUtilities.showLoading(this,null,false);
            catList.execute();
        }
        else {
            // Without a connection no request is sent and the no-network image is shown.
            no_network.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void selectCatClickedListener(View view, int pos) {
       // pos indexes catListArray, the list the adapter displays, so it maps straight to the
       // tapped category's id; tapping another row overwrites the choice.
       catId = catListArray.get(pos).getId();
    }

    /**
     * Posts the selected catId with the user id; callers must make sure catId is non-empty, as
     * onClick does.
     */
    public void submitCat(){
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            no_network.setVisibility(View.GONE);
            param = new FormBody.Builder();
            param.add("client_id", "4865");
            param.add("cat_id", catId);
            param.add("user_id", SharedPrefManager.getPrefVal(this,"user_id"));
            String url = CommonUtilities.getDomainOneUrl(this) + "/app/client_services/module_login.php/course_enrollment";
            catList = new CallAddr(this, url, param, CommonUtilities.SERVICE_TYPE.COURSE_ENROLLMENT, this);
            CommonUtilities.showLoading(this,null,false);
            catList.execute();
        }
        else {
            // Offline, no request is sent and catId is kept, so pressing submit again after
            // reconnecting reuses the same choice.
            no_network.setVisibility(View.VISIBLE);
        }
    }
}
