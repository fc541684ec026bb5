/*
 * Shows each topic as a row with Videos, Tests and Notes buttons whose visibility follows the
 * topic's counts. Tapping a button posts a form request for that topic and content type, and the
 * adapter receives the reply itself through getWebResponse. The reply's data array is parsed into
 * one of three lists held by the adapter, and a dialog listing those items is then opened. The
 * click handler stores the topic name first, so the dialog built after the asynchronous reply can
 * use it as its title. The dialogs are kept in static fields so that close icons and closeDialog
 * can dismiss the one currently shown.
 */
package com.raldanix.android.raldanix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.NotesHandler;
import com.raldanix.android.raldanix.models.TestsHandler;
import com.raldanix.android.raldanix.models.TopicsHandler;
import com.raldanix.android.raldanix.models.VideosHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnWebServiceResult so it can pass itself to CallAddr as the reply callback.
 * Implements TestListAdapter.Communication so the tests list can ask it to close the tests dialog.
 */
public class SubCoursesAdapter extends RecyclerView.Adapter<SubCoursesAdapter.CustomViewHolder> implements View.OnClickListener, OnWebServiceResult,
        TestListAdapter.Communication {
    /**
     * These three lists are reused across fetches. A successful reply clears one of them and
     * refills it, and the list is then passed to the adapter of the dialog that opens.
     */
    List<VideosHandler> models = new ArrayList<>();
    List<TestsHandler> modelsTests = new ArrayList<>();
    List<NotesHandler> modelsNotes = new ArrayList<>();
    /**
     * Holds the list reference the caller passed in, so item positions refer to the caller's list.
     */
    List<TopicsHandler> data;
    /**
     * Six side-bar colours, picked in turn by row position.
     */
    int[] colors;
    Context context;

    private View videosDialogView;
    private View testsDialogView;
    private View notesDialogView;
    /**
     * The dialog fields are static, so they are shared by every instance of this adapter and each
     * new dialog replaces the reference to the previous one.
     */
    public static AlertDialog dialog;
    public static AlertDialog testDialog;
    public static AlertDialog notesDialogAlert;
    /**
     * Each fetch creates a new CallAddr and overwrites the previous one of the same kind.
     */
    CallAddr videoService, notesService, testService;
    /**
     * Set when a button is clicked and read later when the dialog title is built, after the reply
     * has arrived.
     */
    String topicName;

    public SubCoursesAdapter(Context context, List<TopicsHandler> data) {
        CommonUtilities._Log(CommonUtilities.logs.e, "SubCoursesAdapter", "inside SubCoursesAdapter");
        this.data = new ArrayList<>();
        this.data = data;
        this.context = context;
        // The order sets the cycle: position 0 is red and position 7 is yellow (7 % 6 = 1).
        colors = new int[]{
                ContextCompat.getColor(context, R.color.red),
                ContextCompat.getColor(context, R.color.yellow),
                ContextCompat.getColor(context, R.color.green),
                ContextCompat.getColor(context, R.color.purple),
                ContextCompat.getColor(context, R.color.blue),
                ContextCompat.getColor(context, R.color.dark_gray)
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }

    @Override
    public SubCoursesAdapter.CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are resolved.
        View row = inflater.inflate(R.layout.topics_row, parent, false);
        SubCoursesAdapter.CustomViewHolder viewHolder = new SubCoursesAdapter.CustomViewHolder(row);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SubCoursesAdapter.CustomViewHolder holder, int position) {
        holder.topicName.setText(data.get(position).getTopic_name());
        // Cycles through the six colours, for example position 13 gives 13 % 6 = 1, which is
        // yellow.
        holder.sideView.setBackgroundColor(colors[position % 6]);
        CommonUtilities._Log(CommonUtilities.logs.e, "SubCoursesAdapter", "Name=" + data.get(position).getTopic_name() +
                " V=" + data.get(position).getVideo_count() +
                " N=" + data.get(position).getNote_count() +
                " T=" + data.get(position).getTest_count());

        // Hiding any button shows blankView1 to fill the gap. It starts as GONE on each bind, so a
        // recycled row does not keep whatever state it had before.
        holder.blankView1.setVisibility(View.GONE);
        // Counts are strings, and only the exact text "0" hides a button. A null count would throw
        // here.
        if (data.get(position).getVideo_count().equalsIgnoreCase("0")) {
            holder.videos.setVisibility(View.GONE);
            holder.blankView1.setVisibility(View.VISIBLE);
        } else {
            holder.videos.setVisibility(View.VISIBLE);
            holder.videos.setText(" Videos (" + data.get(position).getVideo_count() + ")");
            // A new listener is attached on each bind where the button is shown. It captures the
            // bound position and reads the topic from data when it is clicked.
            holder.videos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name must be stored before the fetch because the dialog is built only
                    // when the asynchronous reply comes back.
                    topicName = data.get(position).getTopic_name();
                    fetchVideos(position);
                }
            });
        }

        if (data.get(position).getTest_count().equalsIgnoreCase("0")) {
            holder.tests.setVisibility(View.GONE);
            holder.blankView1.setVisibility(View.VISIBLE);
        } else {
            holder.tests.setVisibility(View.VISIBLE);
            holder.tests.setText(" Tests (" + data.get(position).getTest_count() + ")");
            holder.tests.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topicName = data.get(position).getTopic_name();
                    fetchTests(position);
                }
            });
        }

        if (data.get(position).getNote_count().equalsIgnoreCase("0")) {
            holder.notes.setVisibility(View.GONE);
            holder.blankView1.setVisibility(View.VISIBLE);
        } else {
            holder.notes.setVisibility(View.VISIBLE);
            holder.notes.setText(" Notes (" + data.get(position).getNote_count() + ")");
            holder.notes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topicName = data.get(position).getTopic_name();
                    fetchNotes(position);
                }
            });
        }
        // second blank view is shown when at least two of the three counts are zero
        if ((data.get(position).getVideo_count().equalsIgnoreCase("0") && data.get(position).getTest_count().equalsIgnoreCase("0"))
                || (data.get(position).getTest_count().equalsIgnoreCase("0") && data.get(position).getNote_count().equalsIgnoreCase("0"))
                || (data.get(position).getNote_count().equalsIgnoreCase("0") && data.get(position).getVideo_count().equalsIgnoreCase("0"))) {
            // For example, videos "0", tests "0" and notes "4" show both blank views. If only one
            // count is "0", only blankView1 is shown.
            holder.blankView2.setVisibility(View.VISIBLE);
        } else {
            holder.blankView2.setVisibility(View.GONE);
        }

        // Visibility is logged as Android's integer constants, where VISIBLE is 0 and GONE is 8.
        CommonUtilities._Log(CommonUtilities.logs.e, "SubCoursesAdapter", "Visibility Name=" + data.get(position).getTopic_name() +
                " V=" + holder.videos.getVisibility() +
                " N=" + holder.notes.getVisibility() +
                " T=" + holder.tests.getVisibility() + " b1=" +
                holder.blankView1.getVisibility() + " b2=" +
                holder.blankView2.getVisibility());
    }

    /**
     * These hold the last item parsed and are replaced on each loop iteration in getWebResponse.
     */
    VideosHandler handler;
    NotesHandler handlerNotes;
    TestsHandler handlerTests;

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's views once, so each bind only sets their contents.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView topicName, videos, tests, notes;
        View blankView1, blankView2, sideView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            topicName = (TextView) itemView.findViewById(R.id.topic_name);
            videos = (TextView) itemView.findViewById(R.id.videos_count);
            notes = (TextView) itemView.findViewById(R.id.notes_count);
            tests = (TextView) itemView.findViewById(R.id.tests_count);
            blankView1 = (View) itemView.findViewById(R.id.blank_view1);
            blankView2 = (View) itemView.findViewById(R.id.blank_view2);
            sideView = (View) itemView.findViewById(R.id.side_view);

        }
    }

    /**
     * Builds and shows the tests list from modelsTests, titled with topicName. Unlike the other
     * two dialogs it is cancelable, so Back dismisses it. It registers this adapter as the list
     * adapter's Communication, so that list can reach closeDialog.
     */
    private void testsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        testsDialogView = LayoutInflater.from(context).inflate(R.layout.test_list_dialog, null);
        ((TextView) testsDialogView.findViewById(R.id.test_dialog_title)).setText(topicName);
        ListView testsList = (ListView) testsDialogView.findViewById(R.id.test_list);
        ImageView dialogClose = (ImageView) testsDialogView.findViewById(R.id.tests_dialog_cancel);
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // closing the dialog
                testDialog.dismiss();
            }
        });

        TestListAdapter adapter = new TestListAdapter(context, modelsTests);
        adapter.setCommunication(SubCoursesAdapter.this);
        testsList.setAdapter(adapter);
        builder.setView(testsDialogView);
        builder.setCancelable(true);
        // The static field is assigned before show so the close icon and closeDialog can find this
        // dialog.
        testDialog = builder.create();
        testDialog.show();
    }

    /**
     * Builds the videos list from models. Back and outside touches are both disabled, so the close
     * icon is the only way to dismiss it.
     */
    private void videoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        videosDialogView = LayoutInflater.from(context).inflate(R.layout.video_dialog, null);
        ((TextView) videosDialogView.findViewById(R.id.video_dialog_title)).setText(topicName);
        ListView videoList = (ListView) videosDialogView.findViewById(R.id.video_list);
        ImageView dialogClose = (ImageView) videosDialogView.findViewById(R.id.videos_dialog_cancel);
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // closing the dialog
                dialog.dismiss();
            }
        });


        VideoListAdapter adapter = new VideoListAdapter(context, models);

        videoList.setAdapter(adapter);

        builder.setView(videosDialogView);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds the notes list from modelsNotes in the same way as the videos dialog. Back and
     * outside touches are disabled here as well.
     */
    private void notesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        notesDialogView = LayoutInflater.from(context).inflate(R.layout.notes_list_dialog, null);
        ((TextView) notesDialogView.findViewById(R.id.notes_dialog_title)).setText(topicName);
        ListView videoList = (ListView) notesDialogView.findViewById(R.id.notes_list);
        ImageView dialogClose = (ImageView) notesDialogView.findViewById(R.id.notes_dialog_cancel);
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // closing the dialog
                notesDialogAlert.dismiss();
            }
        });


        NotesListAdapter adapter = new NotesListAdapter(context, modelsNotes);

        videoList.setAdapter(adapter);

        builder.setView(notesDialogView);
        builder.setCancelable(false);
        notesDialogAlert = builder.create();
        notesDialogAlert.setCanceledOnTouchOutside(false);
        notesDialogAlert.show();
    }

    /**
     * Runs only when online. It posts action, topic id, the stored user id and a type code to the
     * shared service endpoint, tagging the call GET_VIDEOS so that getWebResponse can route the
     * reply.
     */
    private void fetchVideos(int pos) {
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "get_topics_data");
            builder.add("topicid", data.get(pos).getTopic_id());
            builder.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            // Type codes sent to the service are "2" for videos, "1" for tests and "3" for notes,
            // and only the type differs between the three fetch methods.
            builder.add("type", "2");

            videoService = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/app/classroom_b2b_services/mob_services_11.php",
                    builder, CommonUtilities.SERVICE_TYPE.GET_VIDEOS, this);
            // The loading indicator is shown before the call and hidden in getWebResponse when the
            // reply arrives.
            CommonUtilities.showLoading(context, "Loading Videos...", false);
            videoService.execute();
        } else {
            // When offline, a toast is shown and no request is made or loading indicator shown.
            CommonUtilities.showToast(context, context.getString(R.string.error_connectivity_details));
        }
    }

    /**
     * Same request as fetchVideos, but with type "1" and the GET_TESTS tag.
     */
    private void fetchTests(int pos) {
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "get_topics_data");
            builder.add("topicid", data.get(pos).getTopic_id());
            builder.add("type", "1");
            builder.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));

            testService = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/app/classroom_b2b_services/mob_services_11.php",
                    builder, CommonUtilities.SERVICE_TYPE.GET_TESTS, this);
            CommonUtilities.showLoading(context, "Loading Tests...", false);
            testService.execute();
        } else {
            CommonUtilities.showToast(context, context.getString(R.string.error_connectivity_details));
        }
    }

    /**
     * Same request as fetchVideos, but with type "3" and the GET_NOTES tag.
     */
    private void fetchNotes(int pos) {
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "get_topics_data");
            builder.add("topicid", data.get(pos).getTopic_id());
            builder.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            builder.add("type", "3");

            notesService = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/app/classroom_b2b_services/mob_services_11.php",
                    builder, CommonUtilities.SERVICE_TYPE.GET_NOTES, this);
            CommonUtilities.showLoading(context, "Loading Notes...", false);
            notesService.execute();
        } else {
            CommonUtilities.showToast(context, context.getString(R.string.error_connectivity_details));
        }
    }


    /**
     * Routes each reply by service type. An empty result is treated as failure and shows an error
     * dialog. Otherwise the JSON is parsed and a dialog opens only when "success" is non-zero.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean succeeded) {
        switch (service_type) {
            case GET_VIDEOS:
                CommonUtilities.hideLoading();
                // An empty reply shows the error dialog, and break skips parsing, leaving models
                // as they were.
                if (result.toString().isEmpty()) {
                    CommonUtilities.showDialog(context, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.dialog.dismiss();
                        }
                    }, 1);
                    break;
                }
                CommonUtilities.hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());

                    // A "success" of 0 shows nothing and leaves the previous list contents in
                    // place. A missing "success" key throws JSONException, which reaches the catch
                    // below.
                    if (jsonObject.getInt("success") != 0) {
                        models.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // getString throws if a key is missing. In that case parsing stops with
                        // the list only partly filled, and no dialog opens.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            handler = new VideosHandler();
                            handler.setVideo_link(object.getString("video_link"));
                            handler.setVideo_name(object.getString("video_name"));
                            models.add(handler);
                        }
                        // The dialog opens only after the list is fully rebuilt, so its adapter
                        // sees the complete list.
                        videoDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(context, service_type, result.toString(), e);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case GET_TESTS:
                CommonUtilities.hideLoading();
                if (result.toString().isEmpty()) {
                    CommonUtilities.showDialog(context, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.dialog.dismiss();
                        }
                    }, 1);
                    break;
                }
                CommonUtilities.hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getInt("success") != 0) {
                        modelsTests.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            handlerTests = new TestsHandler();
                            handlerTests.setTest_id(object.getString("test_id"));
                            handlerTests.setTest_name(object.getString("test_name"));
                            handlerTests.setTotal_ques(object.getString("total_ques"));
                            handlerTests.setTime(object.getString("time"));
                            handlerTests.setMarks(object.getString("marks"));
                            handlerTests.setTtakenid(object.getString("ttakenid"));
                            handlerTests.setCat_id(object.getString("cat_id"));
                            // Optional keys are checked with has(), so a missing key leaves the
                            // handler's own default. getInt still throws if a present value is not
                            // numeric.
                            if (object.has("lang")) {
                                handlerTests.setLang(object.getInt("lang"));
                            }
                            if (object.has("handle")) {
                                handlerTests.setHandle(object.getInt("handle"));
                            }
                            if (object.has("analysis_link")) {
                                handlerTests.setUrl(object.getString("analysis_link"));
                            }
                            if (object.has("is_header")) {
                                handlerTests.setIs_header(object.getInt("is_header"));
                            }
                            if (object.has("isMock")) {
                                handlerTests.setIsMock(object.getInt("isMock"));
                            }
                            if (object.has("attempted")) {
                                handlerTests.setAttempted(object.getInt("attempted"));
                            }
                            if (object.has("cat_name")) {
                                handlerTests.setCat_name(object.getString("cat_name"));
                            }
                            if (object.has("section_count")) {
                                handlerTests.setSection_count(object.getInt("section_count"));
                            }
                            if (object.has("start_date")) {
                                handlerTests.setStart_date(object.getString("start_date"));
                            }
                            modelsTests.add(handlerTests);
                        }
                        testsDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(context, service_type, result.toString(), e);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case GET_NOTES:
                CommonUtilities.hideLoading();
                // Empty notes replies are handled the same way as for videos and tests.
                if (result.toString().isEmpty()) {
                    CommonUtilities.showDialog(context, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.dialog.dismiss();
                        }
                    }, 1);
                    break;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // "success" is handled as in the branches above: non-zero refills modelsNotes
                    // and opens the notes dialog.
                    if (jsonObject.getInt("success") != 0) {
                        modelsNotes.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            handlerNotes = new NotesHandler();
                            handlerNotes.setFile_link(object.getString("file_link"));
                            handlerNotes.setFile_name(object.getString("file_name"));
                            handlerNotes.setId(object.getString("id"));
                            modelsNotes.add(handlerNotes);
                        }
                        notesDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(context, service_type, result.toString(), e);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

        }

    }

    /**
     * Called through TestListAdapter.Communication. It dismisses the tests dialog only if one has
     * been created and is still showing, so it is harmless to call when none is open.
     */
    @Override
    public void closeDialog() {
        if (testDialog != null) {
            if (testDialog.isShowing()) {
                testDialog.dismiss();
            }
        }

    }
}
