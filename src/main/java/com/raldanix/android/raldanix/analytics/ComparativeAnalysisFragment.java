/*
 * Compares the signed-in user with the test's topper. It posts the user and test identifiers to a
 * remote service, then fills five label rows, two circular photos, two percentile bars and a
 * script-drawn column chart from the JSON reply. onCreateView only binds and styles the views and
 * leaves the content hidden. getData starts the request, and the CallAddr task calls back into
 * getWebResponse with the body and the FRIENDS_COMPARISON tag. getWebResponse chooses between a
 * subscription prompt, an error dialog that closes the activity, or the full comparison, and
 * passes the graph rows to loadHtml. The view fields are set once in onCreateView and read by the
 * later calls, so getData must not run before the view exists.
 */
package com.raldanix.android.raldanix.analytics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.loadimages.Loader;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnWebServiceResult so that getData can pass this fragment to CallAddr as the object
 * that receives the finished response.
 */
public class ComparativeAnalysisFragment extends Fragment implements OnWebServiceResult {

    View rootView;
    Loader loader;
    ScrollView parent;
    /**
     * progressBar2 and progressBar3 sit inside the second row and show the user's and the topper's
     * percentile. progress_web covers the WebView until its chart page has finished loading.
     */
    ProgressBar progressBar2, progressBar3,progress_web;
    /**
     * In each row, tv_1 holds the label, tv_2 the user's value and tv_3 the topper's value.
     * subscribe_txt_msg shows the server's HTML message to users who are not subscribed.
     */
    TextView first_tv_1, first_tv_2, first_tv_3, second_tv_1, second_tv_2, second_tv_3, third_tv_1, third_tv_2, third_tv_3, fourth_tv_1, fourth_tv_2, fourth_tv_3, fifth_tv_1, fifth_tv_2, fifth_tv_3,subscribe_txt_msg;
    ImageView imageView1, imageView2,no_network;
    WebView web_view;
    RelativeLayout subscribed;
    Button subscribe_btn;
    LinearLayout output;

    /**
     * Each row is an included layout that reuses the ids tv_1, tv_2 and tv_3, so its cells are
     * looked up on the row view rather than on rootView.
     */
    View first_row, second_row, third_row, fourth_row, fifth_row, view_first_row;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.comparative_analysis, container, false);
        loader = new Loader(getActivity());

        parent = (ScrollView) rootView.findViewById(R.id.parent);
        // Stays hidden until getWebResponse receives a reply with success equal to 1, so no empty
        // rows show while the request is running.
        parent.setVisibility(View.GONE);

        progress_web=(ProgressBar)rootView.findViewById(R.id.progress_web);

        imageView1 = (ImageView) rootView.findViewById(R.id.img_1);
        imageView2 = (ImageView) rootView.findViewById(R.id.img_2);

        subscribed=(RelativeLayout)rootView.findViewById(R.id.subscribed);

        output=(LinearLayout)rootView.findViewById(R.id.output);

        subscribe_txt_msg = (TextView) rootView.findViewById(R.id.text_msg);

        subscribe_btn= (Button) rootView.findViewById(R.id.subscribe_btn);

        no_network =(ImageView) rootView.findViewById(R.id.no_network);
        // Tapping the offline icon retries the request. Within this class, this listener is the
        // only caller of getData.
        no_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        // Searching rootView for tv_1 would return the first matching cell each time, because the
        // five rows share ids. The row view is searched first for that reason.
        first_row = (View) rootView.findViewById(R.id.first_row);
        first_tv_1 = (TextView) first_row.findViewById(R.id.tv_1);
        // The first row acts as the table header: its cells are bold, and the two value columns
        // use a dark text colour that the other rows do not get.
        first_tv_1.setTypeface(null, Typeface.BOLD);
        first_tv_2 = (TextView) first_row.findViewById(R.id.tv_2);
        first_tv_2.setTypeface(null, Typeface.BOLD);
        first_tv_2.setTextColor(Color.parseColor("#202020"));
        first_tv_3 = (TextView) first_row.findViewById(R.id.tv_3);
        first_tv_3.setTypeface(null, Typeface.BOLD);
        first_tv_3.setTextColor(Color.parseColor("#202020"));

        second_row = (View) rootView.findViewById(R.id.second_row);
        second_tv_1 = (TextView) second_row.findViewById(R.id.tv_1);
        second_tv_2 = (TextView) second_row.findViewById(R.id.tv_2);
        second_tv_3 = (TextView) second_row.findViewById(R.id.tv_3);
        progressBar2 = (ProgressBar) second_row.findViewById(R.id.progress_2);
        progressBar2.setVisibility(View.VISIBLE);
        progressBar3 = (ProgressBar) second_row.findViewById(R.id.progress_3);
        progressBar3.setVisibility(View.VISIBLE);

        // Each bar fetches its own drawable instead of sharing one object, because a drawable
        // instance keeps its own level and bounds.
        Drawable customProgressDrawable2 = ContextCompat.getDrawable(getActivity(), R.drawable.custom_progressbar);
        progressBar2.setProgressDrawable(customProgressDrawable2);
        Drawable customProgressDrawable3 = ContextCompat.getDrawable(getActivity(), R.drawable.custom_progressbar);
        progressBar3.setProgressDrawable(customProgressDrawable3);

        third_row = (View) rootView.findViewById(R.id.third_row);
        third_tv_1 = (TextView) third_row.findViewById(R.id.tv_1);
        third_tv_2 = (TextView) third_row.findViewById(R.id.tv_2);
        third_tv_3 = (TextView) third_row.findViewById(R.id.tv_3);

        fourth_row = (View) rootView.findViewById(R.id.fourth_row);
        fourth_tv_1 = (TextView) fourth_row.findViewById(R.id.tv_1);
        fourth_tv_2 = (TextView) fourth_row.findViewById(R.id.tv_2);
        fourth_tv_3 = (TextView) fourth_row.findViewById(R.id.tv_3);

        fifth_row = (View) rootView.findViewById(R.id.fifth_row);
        fifth_tv_1 = (TextView) fifth_row.findViewById(R.id.tv_1);
        fifth_tv_2 = (TextView) fifth_row.findViewById(R.id.tv_2);
        fifth_tv_3 = (TextView) fifth_row.findViewById(R.id.tv_3);

        web_view = (WebView) rootView.findViewById(R.id.web_view);
        // The chart page built in loadHtml draws the chart with script, so nothing would render
        // with JavaScript disabled.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner once the chart page has loaded. If loadHtml never reaches
                // loadDataWithBaseURL, progress_web stays visible.
                progress_web.setVisibility(View.GONE);
            }
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns without doing anything if the fragment has no activity. When online, it hides every
     * content state, shows a blocking loading overlay and runs the request. When offline, only the
     * retry icon is shown.
     */
    public void getData() {
        if (getActivity() == null) {
            return;
        }
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            FormBody.Builder data = new FormBody.Builder();
            // The user id comes from shared preferences, not from the fragment arguments.
            data.add("user_id", SharedPrefManager.getPrefVal(getActivity(),"user_id"));

            // With no arguments, only user_id is sent. Because each value is built with "" +, a
            // key that is missing from the arguments is sent as the text "null".
            if(getArguments()!=null) {
                data.add("test_id", "" + getArguments().getString("test_id"));
                data.add("ttakenid", "" + getArguments().getString("ttakenId"));
                data.add("category_id", "" + getArguments().getString("main_cat_id"));
            }

            // The service type passed here comes back to getWebResponse and selects the switch
            // case there. Passing this makes the fragment the receiver of the result.
            CallAddr addr = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity())+"/app/exam_prep_app_upgraded/exam_prep.php/" + "friendsInCommon", data, CommonUtilities.SERVICE_TYPE.FRIENDS_COMPARISON, this);
            // All three states are hidden so that only the loading overlay is visible. showLoading
            // is given addr along with the message.
            parent.setVisibility(View.GONE);
            subscribed.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            CommonUtilities.showLoading(getActivity(), addr, "Loading..", false, false);
            addr.execute();
        } else {
            // Offline case: no request is made, and only the retry icon is left visible.
            subscribed.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            parent.setVisibility(View.GONE);
        }
    }

    @Override
    public void getWebResponse(final String data, CommonUtilities.SERVICE_TYPE service_type, boolean b) {
        if (getActivity() == null) {
            return;
        }
        // The overlay is hidden before the detach check, so a reply that reaches a detached
        // fragment still removes the loading overlay.
        CommonUtilities.hideLoading();
        if (isDetached()) {
            return;
        }
        // Responses are only applied while page 4 of the hosting screen's pager is showing. A
        // response that arrives after the user swipes away is dropped, and the loading overlay has
        // already been hidden above.
        if ((getActivity() instanceof GeneralAnalysisRemedial ? GeneralAnalysisRemedial.analysisPager : GeneralAnalysis.analysisPager).getCurrentItem() == 4) {
                // An empty body shows a dialog whose button dismisses it and closes the whole
                // activity.
                if (data.toString().isEmpty()) {
                    CommonUtilities.showDialog(getActivity(), "", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtilities.dialog.dismiss();
                            getActivity().finish();
                        }
                    }, 1);
                } else {
                    // Only FRIENDS_COMPARISON is handled here. A reply with any other service type
                    // is ignored after the overlay is hidden.
                    switch (service_type) {
                        case FRIENDS_COMPARISON:
                            try {
                                final JSONObject parentObj = new JSONObject(data);
                                // A success value of 1 makes the comparison container visible. Any
                                // other value goes to the error dialog in the else branch below.
                                if (parentObj.getInt("success") == 1) {

                                    parent.setVisibility(View.VISIBLE);
                                    // A user_subscribed value of 0 shows the subscription panel
                                    // with the server's message and hides the comparison output.
                                    if(parentObj.getInt("user_subscribed")==0) {
                                        subscribed.setVisibility(View.VISIBLE);
                                        output.setVisibility(View.GONE);

                                        subscribe_txt_msg.setText(Html.fromHtml(parentObj.getString("message")));

                                        // The listener is set again on each reply. Tapping the
                                        // button shows the unlock_test string in a plain dialog
                                        // and makes no request.
                                        subscribe_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                CommonUtilities.showDialog(getContext(), "", getContext().getResources().getString(R.string.unlock_test));

                                            }
                                        });
                                    }else if(parentObj.getInt("success")==2){
                                        subscribed.setVisibility(View.VISIBLE);
                                        output.setVisibility(View.GONE);

                                        subscribe_txt_msg.setText(Html.fromHtml(parentObj.getString("message")));
                                        subscribe_txt_msg.setVisibility(View.VISIBLE);
                                        subscribe_btn.setVisibility(View.GONE);
                                    }else {
                                        // Subscribed users get the full comparison: the prompt
                                        // panel is hidden and the output is shown.
                                        subscribed.setVisibility(View.GONE);
                                        output.setVisibility(View.VISIBLE);


                                        // The "image" object holds the photo URLs under the keys
                                        // you and topper. Each image is center-cropped, and
                                        // no_image_icon is shown while loading and on failure.
                                        JSONObject jsonObject = parentObj.getJSONObject("image");
                                        Glide.with(getActivity()).load(jsonObject.getString("you"))
                                                .asBitmap().centerCrop().placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon)// crop image
                                                .into(new BitmapImageViewTarget(imageView1) {
                                                    @Override
                                                    protected void setResource(Bitmap resource) {
                                                        // The bitmap arrives after an asynchronous load, so
                                                        // the activity may already be finishing. In that
                                                        // case the result is dropped instead of being drawn.
                                                        if (getActivity().isFinishing()) {
                                                            return;
                                                        }
                                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                                RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                                        // setCircular clips the center-cropped bitmap to a
                                                        // circle before it is placed in the image view.
                                                        circularBitmapDrawable.setCircular(true);
                                                        imageView1.setImageDrawable(circularBitmapDrawable);
                                                    }
                                                });

                                        Glide.with(getActivity()).load(jsonObject.getString("topper"))
                                                .asBitmap().centerCrop().placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon)// crop image
                                                .into(new BitmapImageViewTarget(imageView2) {
                                                    @Override
                                                    protected void setResource(Bitmap resource) {
                                                        if (getActivity().isFinishing()) {
                                                            return;
                                                        }
                                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                                RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                                        circularBitmapDrawable.setCircular(true);
                                                        imageView2.setImageDrawable(circularBitmapDrawable);
                                                    }
                                                });

                                        first_tv_1.setText("NAME");
                                        first_tv_2.setText("YOU");
                                        // Header cells: a fixed NAME and YOU, and the topper's
                                        // display name from the reply.
                                        first_tv_3.setText(parentObj.getString("topper_name"));

                                        //second_row

                                        second_tv_1.setText("Percentile");
                                        // Percentiles are read as integers. For example,
                                        // {"you":72,"topper":98} gives the texts "72%" and "98%"
                                        // and bar progress values of 72 and 98.
                                        second_tv_2.setText(parentObj.getJSONObject("percentile").getInt("you") + "%");
                                        second_tv_3.setText(parentObj.getJSONObject("percentile").getInt("topper") + "%");

                                        // The progress values are queued on the current thread's
                                        // looper, so they are set after this callback returns, not
                                        // during it. Each value is read from the JSON again inside
                                        // the runnable.
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    progressBar2.setProgress(parentObj.getJSONObject("percentile").getInt("you"));
                                                    progressBar3.setProgress(parentObj.getJSONObject("percentile").getInt("topper"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                        //third_row

                                        third_tv_1.setText("Score");
                                        // Score, average time and accuracy are shown exactly as
                                        // the server sends them, with no formatting. getString
                                        // also returns numeric values as text.
                                        third_tv_2.setText(parentObj.getJSONObject("score").getString("you"));
                                        third_tv_3.setText(parentObj.getJSONObject("score").getString("topper"));

                                        //fourth_row
                                        fourth_tv_1.setText("Avg. Time");
                                        fourth_tv_2.setText(parentObj.getJSONObject("avg_time").getString("you"));
                                        fourth_tv_3.setText(parentObj.getJSONObject("avg_time").getString("topper"));

                                        // fifth_row
                                        fifth_tv_1.setText("Accuracy");
                                        fifth_tv_2.setText(parentObj.getJSONObject("accuracy").getString("you"));
                                        fifth_tv_3.setText(parentObj.getJSONObject("accuracy").getString("topper"));

                                        // graph.you and graph.topper are raw chart row bodies, not
                                        // JSON arrays. loadHtml wraps each one in brackets before
                                        // placing it in the chart table.
                                        loadHtml(parentObj.getJSONObject("graph").getString("you"), parentObj.getJSONObject("graph").getString("topper"));

                                    }
                                } else {
                                    // A failure reply shows the server's message as plain text,
                                    // because the "" + turns the parsed HTML into a string. The
                                    // dialog button closes the activity.
                                    CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(parentObj.getString("message")), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CommonUtilities.dialog.dismiss();
                                            getActivity().finish();
                                        }
                                    }, 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
        }
    }

    /**
     * Builds a page that loads the Google Visualization library from the network and draws a
     * single column chart from two data rows. If either row fails to parse, the method returns
     * before loading anything, so the previous page and the spinner are left unchanged.
     */
    public void loadHtml(String data4, String data5) {

        String row4;
        String row5;
        try {
            // For example, the input "\"You\",20,15,60" becomes the text ["You",20,15,60].
            row4 = toChartRow(data4);
            row5 = toChartRow(data5);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The header row declares four columns, so each row must hold a label followed by three
        // numbers, one for each series coloured by the colors option. Because the loader script is
        // fetched at page load, the chart needs a network connection even after the data has
        // arrived.
        String htmlData = "<html>\n" +
                "  <head>\n" +
                "    <script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>\n" +
                "    <script type=\"text/javascript\">\n" +
                "      google.load(\"visualization\", \"1\", {'packages':['corechart','bar']});\n" +
                "      google.setOnLoadCallback(drawChart);\n" +
                "      function drawChart() {\n" +
                "        var data = google.visualization.arrayToDataTable([\n" +
                "          ['Toppers', 'Attempt', 'Correct', 'Score'],\n" +
                "          " + row4 + ",\n" +
                "          " + row5 + "\n" +
                "        ]);\n" +
                "\n" +
                "        var options = {\n" +
                "        title:'',\n" +
                "        subtitle:'Test subTitle',\n" +
                "            legend: {position: 'bottom', textStyle: {fontSize: 14}},\n" +
                "            chartArea:{height:\"50%\"}, \n" +
                "       colors: ['#EDEDED', '#50E3C2', '#FFCE7D'],\n" +
                "        tooltip: {isHtml: true},\n" +
                "        annotations: {\n" +
                "          alwaysOutside: true,\n" +
                "          textStyle: {\n" +
                "            fontSize: 16,\n" +
                "            color: '#666',\n" +
                "            auraColor: 'none'\n" +
                "          }\n" +
                "        },\n" +
                "        hAxis: {\n" +
                "          title: \"Performer's Names\",\n" +
                "           viewWindow: {\n" +
                "            min: [7, 30, 0],\n" +
                "            max: [17, 30, 0]\n" +
                "          }\n" +
                "        },\n" +
                "        vAxis: {\n" +
                "          title: \"No. of Questions\"\n" +
                "        }\n" +
                "      };\n" +
                "\n" +
                "        var chart = new google.visualization.ColumnChart(document.getElementById('columnchart_material'));\n" +
                "\n" +
                "        chart.draw(data, options);\n" +
                "      }\n" +
                "    </script>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"columnchart_material\" style=\"\"></div>\n" +
                "  </body>\n" +
                "</html>";
        // The page is loaded with an empty base URL and an empty history URL. A null encoding
        // leaves the encoding choice to the WebView, and a line break is appended after the page.
        web_view.loadDataWithBaseURL("", htmlData + "<br/>", "text/html", null, "");

    }

    /**
     * Parses the bracketed text as a JSON array and serialises it again, so only values that JSON
     * can parse reach the script, with strings quoted. For example, an input of 'You',20 comes out
     * as ["You",20]. Input that cannot be parsed as an array body throws a JSONException, which
     * loadHtml catches.
     */
    private static String toChartRow(String row) throws JSONException {
        return new JSONArray("[" + row + "]").toString();
    }

}
