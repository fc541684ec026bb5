/*
 * Lets a student pick one of their batches and then a faculty member of that batch, opening
 * FacultyFeedback for the chosen name. onCreate seeds a placeholder entry and calls
 * getStudentBatch. Its STUDENT_BATCH reply goes through getWebResponse into readResponse, which
 * fills the spinner. Choosing a real batch in onItemSelected calls getFaculty, whose FACULTY_LIST
 * reply is turned into clickable rows by parseFaculty. namearr, idarr and the spinner adapter are
 * kept index-aligned, so a spinner position maps straight to a batch id.
 */
package com.raldanix.android.raldanix.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.FacultyListAdapter;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacultyActivity extends AppCompatActivity implements View.OnClickListener,OnWebServiceResult,AdapterView.OnItemSelectedListener{

    /**
     * One CallAddr per service; a new instance is built for every request.
     */
    CallAddr batch_service,faculty_batch;
    TextView tvname,stname,tvbatch,title,bk_icon,faculty_footer,header_text;
    Spinner batches;
    Toolbar header;
    /**
     * Parallel lists: namearr[i] and idarr[i] describe spinner position i, and index 0 is the
     * placeholder with id "0".
     */
    ArrayList<String>namearr,idarr;
    FacultyListAdapter adapter;
    LinearLayout name_list;
    String facName,facid;
    /**
     * Names and ids of the faculty from the latest reply, recreated on each parse.
     */
    ArrayList<String>tname,tid;
    View fac_view;
    Button log_out;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_member);

        header = findViewById(R.id.faculty_header);
        setSupportActionBar(header);

        // A custom header view replaces the default title; its R.id.name view is the one that gets
        // the "Feedback" text.
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(viewGroup);

        title = (TextView) viewGroup.findViewById(R.id.name);
        title.setText("Feedback");
        title.setVisibility(View.VISIBLE);
        tvname = findViewById(R.id.name);
        stname = findViewById(R.id.sname);
        tvbatch = findViewById(R.id.batch);
        batches=findViewById(R.id.batchspinner);
        name_list = findViewById(R.id.faculty_list);
        stname.setText(SharedPrefManager.getPrefVal(this,"name"));

        CommonUtilities.setTypeface(this, title, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(this, tvname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(this, stname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        batches.setOnItemSelectedListener(this);
        adapter=new FacultyListAdapter(this);
        namearr=new ArrayList<String>();
        // Seeds position 0 in all three lists so that indexes stay aligned once batches are
        // inserted after it.
        namearr.add("Please Select");
        idarr=new ArrayList<String>();
        idarr.add("0");
        adapter.addItem("Select Batch");
        batches.setAdapter(adapter);
        // The batch request starts as soon as the screen is built; the spinner shows only the
        // placeholder until it answers.
        getStudentBatch();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void getStudentBatch() {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("action","student_batch");
        formBuilder.add("user_id",SharedPrefManager.getPrefVal(this,"user_id"));
        // The request object is built before the connectivity check; when offline it is never
        // executed, only a toast is shown, and nothing retries.
        batch_service=new CallAddr(this,CommonUtilities.getDomainTwoUrl(this)+"/app/classroom_b2b_services/mob_services_11.php",
                formBuilder,CommonUtilities.SERVICE_TYPE.STUDENT_BATCH,this);
        if(NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.showLoading(FacultyActivity.this,batch_service,"Please wait...",false,false);
            batch_service.execute();
        } else {
            CommonUtilities.showToast(FacultyActivity.this,getString(R.string.error_connectivity_details));
        }
    }
    public void getFaculty(String id) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("action", "student_faculty");
        formBuilder.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
        // Uses the id taken from idarr for the selected spinner position.
        formBuilder.add("batch_id",id);
        faculty_batch = new CallAddr(this,CommonUtilities.getDomainTwoUrl(this)+"/app/classroom_b2b_services/mob_services_11.php",
                formBuilder,CommonUtilities.SERVICE_TYPE.FACULTY_LIST,this);
        if(NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.showLoading(FacultyActivity.this,faculty_batch,"Please wait...",false,false);
            faculty_batch.execute();
        } else {
            CommonUtilities.showToast(FacultyActivity.this,getString(R.string.error_connectivity_details));
        }
    }
    public void parseFaculty(String result){
        try{
            JSONObject obj = new JSONObject(result);
            int suc = obj.getInt("success");
            // A success of 0 shows the server's message in a dialog, and the list is left
            // unchanged.
            if(suc==0){
                CommonUtilities.showDialog(this,"",obj.getString("message"));
            }else{
                JSONArray arrfaculty=obj.getJSONArray("faculty");
                tname=new ArrayList<String>();
                tid = new ArrayList<String>();
                // For each faculty entry, a row is inflated, given the name as text and the id as
                // tag, and added below a 1-pixel black line, in place of the previous batch's rows.
                name_list.removeAllViews();
                for(int i=0;i<arrfaculty.length();i++){

                    View facView =getLayoutInflater().inflate(R.layout.staffname,null);
                    TextView tvname = facView.findViewById(R.id.fac_name);
                    JSONObject getfaculty=arrfaculty.getJSONObject(i);
                    facid=getfaculty.getString("id");
                    facName=getfaculty.getString("name");
                    tvname.setText(facName);
                    tname.add(facName);
                    tid.add(facid);
                    tvname.setTag(facid);
                    CommonUtilities.setTypeface(this,tvname,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALIBRI,0);
                    View line=new View(this);
                    line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
                    line.setBackgroundColor(ContextCompat.getColor(this,R.color.black));
                    facView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Text and tag are read from the clicked view itself, so this works
                            // only when the root of the staffname layout is the fac_name TextView
                            // that received them.
                            String selected = ((TextView) v).getText().toString();
                            String f_id = (String) v.getTag();
                            Intent i = new Intent(FacultyActivity.this, FacultyFeedback.class);
                            i.putExtra("nameselected", selected);
                            i.putExtra("facid", f_id);
                            startActivity(i);
                        }
                    });
                    name_list.addView(line);
                    name_list.addView(facView);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            name_list.removeAllViews();
            CommonUtilities.showDialog(this, "Error", "Something went wrong. Please try later");
        }
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem i) {
        switch (i.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(i);
    }
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean isError) {
        CommonUtilities.hideLoading();
        if(result.isEmpty()){
            // An empty reply to either request shows an error dialog whose button dismisses it and
            // closes the activity.
            CommonUtilities.showDialog(FacultyActivity.this, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtilities.dialog.dismiss();
                    FacultyActivity.this.finish();
                }
            }, 1);
        } else {
            switch (serviceType) {
                case STUDENT_BATCH:
                    readResponse(result,serviceType);
                    break;
                case FACULTY_LIST:
                    parseFaculty(result);
                    break;
            }
        }
    }
    /******** parse result *********/
    public void readResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int success = jsonObject.getInt("success");
            String batch_id;
            if(success==0){
                CommonUtilities.showDialog(this, "", jsonObject.getString("message"));
            }else{
                JSONArray arr=jsonObject.getJSONArray("batch");
                for(int i=0;i<arr.length();i++){
                    JSONObject bobj=arr.getJSONObject(i);
                    batch_id=bobj.getString("id");
                    String batchName = bobj.getString("name");
                    // Inserting at i + 1 keeps each batch after the placeholder: batches A (id 7)
                    // and B (id 9) give namearr [Please Select, A, B] and idarr ["0", "7", "9"],
                    // so spinner position 2 maps to "9".
                    namearr.add(i + 1, batchName);
                    idarr.add(i+1,batch_id);
                    // The adapter gets the same names appended in the same order, keeping its
                    // positions in step with idarr.
                    adapter.addItem(batchName);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSON errors are reported with the raw reply; both show the error dialog.
            CommonUtilities.sendErrorReport(this, serviceType, result, e);
            CommonUtilities.showDialog(this, "Error", "Something went wrong. Please try later");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.showDialog(this, "Error", "Something went wrong. Please try later");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        batches.setSelection(i);
        // The placeholder id "0" is skipped, so position 0, which a Spinner also reports when
        // first laid out, sends no request.
        if(!idarr.get(i).equalsIgnoreCase("0")){
            getFaculty(idarr.get(i));
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Falls back to the placeholder position when the selection is cleared.
        batches.setSelection(0);
    }
}
