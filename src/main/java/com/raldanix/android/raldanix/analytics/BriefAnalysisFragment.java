/*
 * Shows the result summary for one finished test, using the test and category ids passed in the
 * fragment arguments, and then lets the user move on to remedial tests. onCreateView picks one of
 * two layouts by main_cat_id. The 107197 branch clears this test's local rows and requests a score
 * card. The other branch binds the full layout in init, and setData then asks for either a
 * GMAT-style mock score card or the regular one. Every request is a CallAddr whose reply comes
 * back to getWebResponse, which switches on the service type. A successful regular score card
 * triggers getRemedial, whose list feeds models, and a tap on a row reaches ItemClicked, whose
 * remedial_generate reply opens the next screen.
 */
package com.raldanix.android.raldanix.analytics;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.RemedialFragmentAdapter;
import com.raldanix.android.raldanix.backgroundservices.BackgroundUploading;
import com.raldanix.android.raldanix.classes.TestPlatformWebView;
import com.raldanix.android.raldanix.customViews.CustomTextviews;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.RemedialListHandler;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.testplatform.TestInfo;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.Constants;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.raldanix.android.raldanix.utils.CommonUtilities.TYPE_FACE;
import static com.raldanix.android.raldanix.utils.CommonUtilities.VIEW_TYPE;
import static com.raldanix.android.raldanix.utils.CommonUtilities.logs;
import static com.raldanix.android.raldanix.utils.CommonUtilities.setTypeface;
import static com.raldanix.android.raldanix.utils.Constants.NO_NETWORK;
import static com.raldanix.android.raldanix.utils.Constants.isReloadRem;

/**
 * Implements OnWebServiceResult so that each CallAddr built here with this as its listener reports
 * to getWebResponse. It implements the adapter's ClickListener so that remedial rows call back
 * into ItemClicked.
 */
public class BriefAnalysisFragment extends Fragment implements OnWebServiceResult, RemedialFragmentAdapter.ClickListener {
    /**
     * Stored in onAttach. setPteData, the dialogs and ItemClicked use it, while setData shadows it
     * with a local taken from getActivity.
     */
    Context context;
    /**
     * test_id is read again from the arguments in several methods, so every path uses the current
     * argument value. rem_test_name is written by ItemClicked and read later by the
     * REMEDIAL_GENERATE branch to title the screen it opens.
     */
    String test_id, ttaken_id, user_id,str_score, testname, rem_test_name;
    Button share_btn, subscribe_btn;
    String stamptime;
    /**
     * Which of these get bound depends on the layout. In the 107197 layout only attempted_txt and
     * time_txt are found, and the rest stay null, so code on that path must touch only those two.
     */
    TextView accuracy_txt, score_txt, tot_que_txt, correct_txt, attempted_txt, attempt_txt, score_val, accuracy_val, percentile_val, tot_que, attempt_val, correct_val, avg_time_pque_val, getAvg_time_pque_txt, time_txt;
    Double totalScore, totalSections, scored;
    CustomTextviews star_icon, stats_icon, trophy_icon, thumbsup_icon, clock_icon;
    /**
     * Shared by the score card request and the remedial list request. Each call replaces it before
     * it is handed to showLoading and executed.
     */
    CallAddr attemptedtest;
    View v;
    ImageView no_network;
    RelativeLayout parent, subscribed;
    TextView subscribe_txt_msg;
    private TestRating testRating;
    static DecimalFormat scoreFormat;
    LayoutInflater inflater;
    Bundle bundle;
    DBHelper dbhelper;
    String dtflag;
    public static List<String> trackRating = new ArrayList<>();
    int totalQuestions, correct_count, incorrect_count, attempt_count;
    Float percentage_acquired;
    String percentage_str;
    TextView percentage_val, percentage_txt, percentile_txt;
    RecyclerView recycler_remedial;
    private TextView tv_remedialTest, tv_imoprovetest;
    TextView total;
    LinearLayout gre_gmat_section, lin_remedialTest;

    View title, score, attempt, correct, scaledScore;
    TextView verbalTitle, titleTextView, quantTitle, verbalScore, scoreLabel, quantScore, verbalAttempted,
            attemptedLabel, quantAttempted, verbalCorrect, correctLabel, quantCorrect, verbalScaledScore,
            scaledScoreLabel, quantScaledScore;

    /**
     * Filled by the REMEDIAL_TESTWISE reply, cleared by getRemedial before each new request, and
     * indexed by adapter position in ItemClicked. The adapter is built over this same list
     * instance.
     */
    List<RemedialListHandler> models = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        CommonUtilities._Log(logs.e, "fragment name0=", this.getClass().getSimpleName() + isReloadRem);
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clears the static flag that the REMEDIAL_GENERATE branch sets after it launches a test,
        // so each new view starts with it false.
        isReloadRem = false;
        dbhelper = CommonUtilities.getDBObject(context);
        // The arguments must hold main_cat_id, because the equals calls below dereference it. They
        // also supply test_id, ttakenId and, optionally, isMock.
        bundle = getArguments();
        test_id = bundle.getString("test_id");
        getActivity();
        CommonUtilities._Log(logs.e,"cat id","id= " + bundle.getString("main_cat_id"));
        // When online, queues BackgroundUploading work before any result is requested. Offline,
        // nothing is queued.
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            Intent upload_intent = new Intent(getActivity(), BackgroundUploading.class);
            BackgroundUploading.enqueueWork(getActivity(), upload_intent);
        }
        // The category id alone picks the layout and the data path: 107197 gets
        // pte_brief_analysis, and any other id gets brief_analysis_remedial with the remedial
        // list.
        if (bundle.getString("main_cat_id").equals("107197")) {
            test_id = bundle.getString("test_id");

            v = inflater.inflate(R.layout.pte_brief_analysis, container, false);
            attempted_txt = v.findViewById(R.id.attempted_txt);
            thumbsup_icon = (CustomTextviews) v.findViewById(R.id.thumbsup_icon);
            time_txt = v.findViewById(R.id.time_txt);

            thumbsup_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.B2B_ICONS, 0);
            clock_icon = (CustomTextviews) v.findViewById(R.id.clock_icon);
            clock_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.B2B_ICONS, 0);
            no_network = v.findViewById(R.id.no_network);
            // Tapping the no-network image retries through setData, which sends this category back
            // to setPteData.
            no_network.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setData();
                }
            });
            // Binds only the views that the network paths toggle (content, subscribe panel,
            // message and button), because getBriefAnalysis and getWebResponse change their
            // visibility.
            parent = v.findViewById(R.id.brief_analysis_section);
            subscribed = v.findViewById(R.id.subscribed);
            subscribe_txt_msg = v.findViewById(R.id.text_msg);
            subscribe_btn = v.findViewById(R.id.subscribe_btn);

            setPteData();

        } else {
            v = inflater.inflate((R.layout.brief_analysis_remedial), container, false);
            init(v);
            setData();
        }

        return v;
    }

    /**
     * Removes this test's rows for the current user from six local tables, then requests the score
     * card. Each where clause is built from quoted literals through sqlLiteral.
     */
    private void setPteData() {
        test_id = bundle.getString("test_id");
        user_id = SharedPrefManager.getPrefVal(context, "user_id");

        // user_id is read here as well, because on the first pass through onCreateView for
        // category 107197 setData has not run yet.
        dbhelper.deleteRecords("resume_question", "test_id = " + sqlLiteral(test_id) + " AND user_id = " + sqlLiteral(user_id), null);
        dbhelper.deleteRecords("resume_test", "test_id = " + sqlLiteral(test_id) + " AND user_id = " + sqlLiteral(user_id), null);
        dbhelper.deleteRecords("test_json", "test_id = " + sqlLiteral(test_id) + " AND user_id = " + sqlLiteral(user_id), null);
        dbhelper.deleteRecords("test_info", "test_id = " + sqlLiteral(test_id) + " AND user_id = " + sqlLiteral(user_id), null);
        dbhelper.deleteRecords("test_details", "test_id = " + sqlLiteral(test_id) + " AND user_id = " + sqlLiteral(user_id), null);
        dbhelper.deleteRecords("ttaken_table", "test_id = " + sqlLiteral(test_id) + " AND user_id = " + sqlLiteral(user_id), null);

        // Uses the same score_card request as the regular path. The BRIEF_ANALYSIS reply then
        // fills only attempted_txt and time_txt, because the category check there matches this
        // branch.
        getBriefAnalysis(context);
    }

    /**
     * Must run before setData, because the request methods and the reply handler toggle
     * no_network, parent and subscribed, which are bound here.
     */
    private void init(View v) {
        no_network = v.findViewById(R.id.no_network);
        no_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setData();
            }
        });
        parent = v.findViewById(R.id.brief_analysis_section);
        subscribed = v.findViewById(R.id.subscribed);
        subscribe_txt_msg = v.findViewById(R.id.text_msg);
        subscribe_btn = v.findViewById(R.id.subscribe_btn);
        share_btn = v.findViewById(R.id.share);
        // The share button starts hidden. Its click handler is still attached further down.
        share_btn.setVisibility(View.GONE);
        score_val = v.findViewById(R.id.score_value);
        score_txt = v.findViewById(R.id.score_txt);
        accuracy_val = v.findViewById(R.id.accuracy_value);
        accuracy_txt = v.findViewById(R.id.accuracy_txt);
        percentage_val = v.findViewById(R.id.percentage_val);
        percentage_txt = v.findViewById(R.id.percentage_txt);
        percentile_txt = v.findViewById(R.id.percentile_txt);
        percentile_val = v.findViewById(R.id.percentile_value);
        tot_que = v.findViewById(R.id.total_que);
        tot_que_txt = v.findViewById(R.id.total_que_txt);
        attempt_val = v.findViewById(R.id.attempt_count);
        attempt_txt = v.findViewById(R.id.attempted_txt);
        correct_val = v.findViewById(R.id.correct_val);
        correct_txt = v.findViewById(R.id.correct_txt);
        avg_time_pque_val = v.findViewById(R.id.avg_time_per_que_val);
        getAvg_time_pque_txt = v.findViewById(R.id.avg_time_per_que);

        stats_icon = (CustomTextviews) v.findViewById(R.id.stat_icon);
        star_icon = (CustomTextviews) v.findViewById(R.id.star_icon);
        trophy_icon = (CustomTextviews) v.findViewById(R.id.trophy_icon);
        thumbsup_icon = (CustomTextviews) v.findViewById(R.id.thumbsup_icon);

        star_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.B2B_ICONS, 0);
        stats_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.B2B_ICONS, 0);
        trophy_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.B2B_ICONS, 0);
        thumbsup_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.B2B_ICONS, 0);

        // Fetches the DB helper again from the activity. setData repeats this.
        dbhelper = CommonUtilities.getDBObject(getActivity());
        // The five score card rows share one row layout with cells tv_1, tv_2 and tv_3. Each
        // lookup below is scoped to its own row view so that every row's cells resolve separately.
        title = v.findViewById(R.id.row_title);
        score = v.findViewById(R.id.row_score);
        attempt = v.findViewById(R.id.row_attempted);
        correct = v.findViewById(R.id.row_correct);
        scaledScore = v.findViewById(R.id.row_scaled_score);
        total = (TextView) v.findViewById(R.id.total_scorecard);

        // In each row, tv_1 is the verbal column, tv_2 the row label and tv_3 the quantitative
        // column.
        verbalTitle = title.findViewById(R.id.tv_1);
        titleTextView = title.findViewById(R.id.tv_2);
        quantTitle = title.findViewById(R.id.tv_3);
        verbalScore = score.findViewById(R.id.tv_1);
        scoreLabel = score.findViewById(R.id.tv_2);
        quantScore = score.findViewById(R.id.tv_3);
        verbalAttempted = attempt.findViewById(R.id.tv_1);
        attemptedLabel = attempt.findViewById(R.id.tv_2);
        quantAttempted = attempt.findViewById(R.id.tv_3);
        verbalCorrect = correct.findViewById(R.id.tv_1);
        correctLabel = correct.findViewById(R.id.tv_2);
        quantCorrect = correct.findViewById(R.id.tv_3);
        verbalScaledScore = scaledScore.findViewById(R.id.tv_1);
        scaledScoreLabel = scaledScore.findViewById(R.id.tv_2);
        quantScaledScore = scaledScore.findViewById(R.id.tv_3);

        tv_remedialTest = (TextView) v.findViewById(R.id.tv_remedialTest);
        tv_imoprovetest = (TextView) v.findViewById(R.id.tv_imoprovetest);

        setTypeface(getContext(), tv_imoprovetest, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALIBRI, 0);
        setTypeface(getContext(), tv_remedialTest, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALIBRI, Typeface.BOLD);

        lin_remedialTest = (LinearLayout) v.findViewById(R.id.lin_remedialTest);
        recycler_remedial = (RecyclerView) v.findViewById(R.id.recycler_remedial);

        verbalTitle.setText("Verbal");
        verbalTitle.setTypeface(null, Typeface.BOLD);
        quantTitle.setTypeface(null, Typeface.BOLD);
        // INVISIBLE rather than GONE keeps the empty middle cell's space, so the title row's
        // columns stay aligned with the rows below.
        titleTextView.setVisibility(View.INVISIBLE);
        quantTitle.setText("Quantitative");
        scoreLabel.setText("Score");
        attemptedLabel.setText("Attempted");
        correctLabel.setText("Correct");
        scaledScoreLabel.setText("Scaled Score");

        // Builds a plain-text ACTION_SEND with the domain URL and test id, and opens it through a
        // chooser.
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Just took a test on QuizHarbor. Cool Experience.\nWant to try it?\nDownload QuizHarbor App:" + CommonUtilities.getDomainFourUrl(getActivity()) + "\nTest:" + test_id);
                // The chooser is started from the activity with FLAG_ACTIVITY_NEW_TASK set on the
                // inner intent.
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(Intent.createChooser(sendIntent, "Share Via"));
            }
        });
    }

    /**
     * Loads data for the current arguments. Both the first pass for non-107197 categories and the
     * no-network retry for either category call it.
     */
    public void setData() {

        // Returns quietly when the fragment is no longer attached, because everything below needs
        // an activity context.
        if (getActivity() == null) {
            return;
        }
        Context context = getActivity();
        inflater = (LayoutInflater) (context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reads the arguments again, so a retry uses whatever they hold now.
        bundle = getArguments();
        test_id = bundle.getString("test_id");
        scoreFormat = new DecimalFormat("#.#");
        dbhelper = CommonUtilities.getDBObject(context);
        user_id = SharedPrefManager.getPrefVal(context, "user_id");

        if (bundle.getString("main_cat_id").equals("107197")) {
            setPteData();

        } else {
            // Only the saved resume progress for this test and user is cleared here. Unlike
            // setPteData, test_json and the other tables keep their rows, which ItemClicked later
            // counts.
            dbhelper.deleteRecords("resume_question", "test_id like " + sqlLiteral(test_id) + " AND user_id = " + sqlLiteral(user_id), null);
            dbhelper.deleteRecords("resume_test", "test_id like " + sqlLiteral(test_id) + " AND user_id = " + sqlLiteral(user_id), null);

            String array[] = {"testxmlid", "test_id", "test_name", "totalsections", "totalquestions", "totalscore",
                    "attempted", "correct", "score", "stamptime", "test_attempted", "ttakenId", "DTflag"};

            // Bundle.getInt returns 0 for a missing key, so without isMock the regular score card
            // is requested.
            if (bundle.getInt("isMock") == 1) {
                getMockData(context);
            } else {
                getBriefAnalysis(context);
            }
        }

    }

    /**
     * Posts ttaken_id and test_id to score_card_gmat, and the reply comes back as SCORE_CARD_GMAT.
     * Offline, only the no-network image stays visible.
     */
    private void getMockData(Context context) {
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("ttaken_id", bundle.getString("ttakenId"));
            params.add("test_id", bundle.getString("test_id"));

            CallAddr mockCall = new CallAddr(context,
                    CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/score_card_gmat", params,
                    CommonUtilities.SERVICE_TYPE.SCORE_CARD_GMAT, this);
            // Content and subscribe panels are hidden while the request runs. getWebResponse makes
            // parent visible again when the reply arrives.
            no_network.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(getActivity(), mockCall, "Please wait...", false, false);
            subscribed.setVisibility(View.GONE);
            mockCall.execute();
        }else{
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            subscribed.setVisibility(View.GONE);
        }
    }

    private void getBriefAnalysis(Context context) {
        // Prefixing "" turns a missing ttakenId or main_cat_id into the text "null" rather than a
        // null form value.
        FormBody.Builder params = new FormBody.Builder();
        params.add("test_taken_id", "" + bundle.getString("ttakenId"));
        params.add("category_id", "" + bundle.getString("main_cat_id"));

        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            attemptedtest = new CallAddr(context,
                    CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/score_card", params,
                    CommonUtilities.SERVICE_TYPE.BRIEF_ANALYSIS, this);
            no_network.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(getActivity(), attemptedtest, "Please wait...", false, false);
            attemptedtest.execute();
        }else {
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Single callback for all four request types. It hides the loader first, then does nothing
     * further if the fragment has lost its activity or is detached.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service, boolean status) {
        CommonUtilities.hideLoading();
        if(getActivity() == null){
            return;
        }
        if (isDetached()) {
            return;
        }
        if (isAdded()) {
            // Content is shown before branching. The error and message branches below hide it
            // again.
            parent.setVisibility(View.VISIBLE);

            switch (service) {
                case BRIEF_ANALYSIS:
                    // An empty reply shows a dialog whose button closes the hosting activity.
                    if (result.isEmpty()) {
                        CommonUtilities.showDialog(getActivity(), "", "Something went wrong. Please try later", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The empty-result dialog closes the screen.
                                CommonUtilities.dialog.dismiss();
                                getActivity().finish();
                            }
                        }, 1);
                        ;
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // success 0 shows the server message in a dialog that also closes the
                            // activity. success 2, and any code other than 0 or 1, swap the
                            // content for the message panel with the subscribe button hidden.
                            // success 1 fills the figures.
                            if (jsonObject.getInt("success") == 0) {
                                CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message")), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        CommonUtilities.dialog.dismiss();
                                        getActivity().finish();
                                    }
                                }, 1);

                            } else if (jsonObject.getInt("success") == 2) {
                                parent.setVisibility(View.GONE);
                                subscribe_btn.setVisibility(View.GONE);
                                subscribed.setVisibility(View.VISIBLE);
                                subscribe_txt_msg.setText(Html.fromHtml(jsonObject.getString("message")));
                                subscribe_txt_msg.setVisibility(View.VISIBLE);
                                ;

                            } else if (jsonObject.getInt("success") == 1) {
                                if (bundle.getString("main_cat_id").equals("107197")) {
                                    // For attempt 18 and total_que 20, this shows "18 out of 20".
                                    attempted_txt.setText(jsonObject.getInt("attempt") + " out of " + jsonObject.getInt("total_que"));
                                    time_txt.setText(jsonObject.getString("avg_time_per_que"));
                                } else {
                                    score_val.setText(jsonObject.getString("score"));
                                    accuracy_val.setText(jsonObject.getString("accuracy"));
                                    percentage_val.setText(jsonObject.getString("percentage"));
                                    percentile_val.setText("" + jsonObject.getInt("correct"));
                                    tot_que.setText("" + jsonObject.getInt("total_que"));
                                    attempt_val.setText("" + jsonObject.getInt("attempt"));
                                    correct_val.setText("" + jsonObject.getInt("correct"));
                                    avg_time_pque_val.setText(jsonObject.getString("avg_time_per_que"));
                                }
                                // The rating dialog appears only when the reply has a rating key
                                // whose value is 0. It is kept in testRating so that ItemClicked
                                // can dismiss it.
                                if(jsonObject.has("rating")){
                                    if(jsonObject.getInt("rating")==0){
                                        CommonUtilities._Log(logs.e,"ratetest","if");
                                        testRating = new TestRating(getActivity(), bundle.getString("test_id"), bundle.getString("main_cat_id"),bundle.getString("ttakenId"));
                                        testRating.showRateTestDialog();
                                    }else {
                                        CommonUtilities._Log(logs.e,"ratetest","else");
                                    }
                                }
                                // For every category except 107197, a successful score card chains
                                // straight into the remedial list request.
                                if (!bundle.getString("main_cat_id").equals("107197")) {
                                    getRemedial(getActivity());
                                }

                            } else {
                                parent.setVisibility(View.GONE);
                                subscribe_btn.setVisibility(View.GONE);
                                subscribed.setVisibility(View.VISIBLE);
                                subscribe_txt_msg.setText(Html.fromHtml(jsonObject.getString("message")));
                                subscribe_txt_msg.setVisibility(View.VISIBLE);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case SCORE_CARD_GMAT:
                    if (result.isEmpty()) {
                        CommonUtilities.showDialog(getActivity(), "", "Something went wrong. Please try later", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                CommonUtilities.dialog.dismiss();
                                getActivity().finish();
                            }
                        }, 1);
                        ;
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 0) {

                                CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message")), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        CommonUtilities.dialog.dismiss();
                                        getActivity().finish();
                                    }
                                }, 1);

                            } else if (jsonObject.getInt("success") == 1) {
                                // Only the first element of the score array is used. Each value is
                                // shown through toString, so a number such as 35 appears as "35".
                                JSONObject score = jsonObject.getJSONArray("score").getJSONObject(0);
                                total.setText(score.get("total").toString());
                                verbalScore.setText(score.get("verbal_score").toString());
                                quantScore.setText(score.get("quantitative_score").toString());
                                verbalAttempted.setText(score.get("verbal_attempted").toString());
                                quantAttempted.setText(score.get("quantitative_attempted").toString());
                                verbalCorrect.setText(score.get("verbal_correct").toString());
                                quantCorrect.setText(score.get("quantitative_correct").toString());
                                verbalScaledScore.setText(score.get("verbal_scaled_score").toString());
                                quantScaledScore.setText(score.get("quantitative_scaled_score").toString());

                            } else {
                                parent.setVisibility(View.GONE);
                                subscribe_btn.setVisibility(View.GONE);
                                subscribed.setVisibility(View.VISIBLE);
                                subscribe_txt_msg.setText(Html.fromHtml(jsonObject.getString("message")));
                                subscribe_txt_msg.setVisibility(View.VISIBLE);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // Appends one RemedialListHandler per data entry to models. The list section is
                // shown once the first entry is added, so an empty data array leaves its
                // visibility as it was, while the adapter is still set.
                case REMEDIAL_TESTWISE:
                    parent.setVisibility(View.VISIBLE);
                    if (!result.isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject arrayObj = data.getJSONObject(i);

                                    RemedialListHandler m = new RemedialListHandler();
                                    m.setTest_name(arrayObj.getString("test_name"));
                                    m.setSubject_id(arrayObj.getString("subject_id"));
                                    // Optional fields fall back to defaults, so a row missing
                                    // total_questions shows 0 instead of failing the whole list.
                                    m.setTotal_questions(arrayObj.has("total_questions") ? arrayObj.getInt("total_questions") : 0);
                                    m.setTotal_time(arrayObj.has("total_time") ? arrayObj.getInt("total_time") : 0);
                                    m.setTest_id(arrayObj.has("test_id") ? arrayObj.getString("test_id") : "");
                                    // A missing ttakenid becomes "0", which ItemClicked treats as
                                    // not attempted and so sends to remedial_generate.
                                    m.setTtakenid(arrayObj.has("ttakenid") ? arrayObj.getString("ttakenid") : "0");
                                    m.setWeak_topics(arrayObj.has("weak_topics") ? arrayObj.getString("weak_topics") : "");
                                    m.setSection_count(arrayObj.has("section_count") ? arrayObj.getInt("section_count") : 0);
                                    m.setCategory_name(arrayObj.has("category_name") ? arrayObj.getString("category_name") : "");
                                    m.setLang(arrayObj.has("lang") ? arrayObj.getInt("lang") : 0);
                                    m.setIsMock(arrayObj.has("isMock") ? arrayObj.getInt("isMock") : 0);
                                    m.setDate(arrayObj.has("date") ? arrayObj.getString("date") : "Aug 24, 2018");

                                    models.add(m);
                                    lin_remedialTest.setVisibility(View.VISIBLE);
                                }
                                try {
                                    // The adapter gets the shared models list, and this fragment
                                    // as its click listener.
                                    RemedialFragmentAdapter adapter = new RemedialFragmentAdapter(getContext(), models, 1);
                                    adapter.SetClickListener(this);
                                    recycler_remedial.setAdapter(adapter);
                                } catch (Exception ex) {
                                    CommonUtilities._Log(logs.e, "Remedial test=", ex.toString());
                                }
                            } else if (jsonObject.getInt("success") == 0) {
                                lin_remedialTest.setVisibility(View.GONE);
                            } else {
                                lin_remedialTest.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // JSON errors are also passed to sendErrorReport along with the raw
                            // reply. Other exceptions are only printed.
                            CommonUtilities.sendErrorReport(getActivity(), service, result, e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case REMEDIAL_GENERATE:
                    if (getActivity() == null) {
                        return;
                    }
                    // Connectivity is checked again after the reply arrives. Offline, only a
                    // snackbar is shown and the reply is ignored.
                    if (!NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                        CommonUtilities.showSnack(parent, getActivity().getString(R.string.error_connectivity_details));
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // success 0 shows a toast built from the reply by checkErrorMessage. Any
                        // other value goes on to launch a test.
                        if (jsonObject.getInt("success") == 0) {
                            CommonUtilities.showToast(getActivity(), CommonUtilities.checkErrorMessage(result));
                        } else{
                            // handle 0 opens html_link in TestPlatformWebView with is_header
                            // defaulting to 0. Any other handle starts the test through TestInfo.
                            if (jsonObject.getInt("handle") == 0) {
                                Intent intent = new Intent(getActivity(), TestPlatformWebView.class);
                                intent.putExtra("link", jsonObject.getString("html_link"));
                                intent.putExtra("header_text", rem_test_name);
                                intent.putExtra("is_header", jsonObject.has("is_header") ? jsonObject.getInt("is_header"):0);
                                getActivity().startActivity(intent);
                            }else {
                                // With no resume_test row for the generated test and current user,
                                // the test opens with a Start button. Otherwise it opens as
                                // Resume, using the language and ttakenId saved locally.
                                if (dbhelper.getFullCount("resume_test", "test_id like " + sqlLiteral(jsonObject.getString("test_id")) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(getActivity(), "user_id"))) <= 0) {
                                    // main_cat_id is also stored in shared preferences before
                                    // TestInfo is started.
                                    SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", bundle.getString("main_cat_id"));
                                    Intent intent = new Intent(getActivity(), TestInfo.class);
                                    intent.putExtra("btn", "Start");
                                    intent.putExtra("test_id", jsonObject.getString("test_id"));
                                    intent.putExtra("isMock", jsonObject.getInt("isMock"));
                                    intent.putExtra("lang", jsonObject.getInt("lang"));
                                    intent.putExtra("ttakenId", jsonObject.getString("ttaken_id"));
                                    intent.putExtra("test_name", rem_test_name);
                                    intent.putExtra("main_cat_id", bundle.getString("main_cat_id"));
                                    getActivity().startActivity(intent);

                                } else {
                                    String language = dbhelper.getValue("resume_test", "language", "test_id like " + sqlLiteral(jsonObject.getString("test_id")) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(getActivity(), "user_id")));
                                    String ttakenId = dbhelper.getValue("ttaken_table", "ttakenId", "test_id = " + sqlLiteral(jsonObject.getString("test_id")) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(getActivity(), "user_id")));
                                    SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", bundle.getString("main_cat_id"));
                                    Intent intent = new Intent(getActivity(), TestInfo.class);
                                    intent.putExtra("main_cat_id", bundle.getString("main_cat_id"));
                                    intent.putExtra("main_cat_name", jsonObject.has("category_name") ? jsonObject.getString("category_name") : "");
                                    intent.putExtra("ttakenId", ttakenId);
                                    intent.putExtra("btn", "Resume");
                                    intent.putExtra("testattempted", "");
                                    // languageFlag is true only when the saved language equals
                                    // "english" in any letter case.
                                    if (language.equalsIgnoreCase("english")) {
                                        intent.putExtra("languageFlag", true);
                                    } else {
                                        intent.putExtra("languageFlag", false);
                                    }
                                    intent.putExtra("test_id", jsonObject.getString("test_id"));
                                    intent.putExtra("boolFlag", true);
                                    intent.putExtra("no_entry_in_database", false);
                                    intent.putExtra("test_name", rem_test_name);
                                    intent.putExtra("isMock", jsonObject.getInt("isMock"));
                                    intent.putExtra("lang", jsonObject.getInt("lang"));
                                    // The date extra is today's date in the English-locale pattern
                                    // MMM-dd,yyyy: abbreviated month, day, a comma and a
                                    // four-digit year.
                                    intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
                                    getActivity().startActivity(intent);
                                }
                            }
                            // Set after any non-zero success, on both the web and native paths.
                            // The next onCreateView resets it.
                            isReloadRem = true;
                        }
                    } catch (JSONException ex) {
                        CommonUtilities._Log(logs.e, "JSONException", "ex=" + ex.toString());
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        CommonUtilities._Log(logs.e, "Exception", "e=" + ex.toString());
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Clears models first so that a repeated request, for example after a retry, does not append
     * duplicate rows. It then posts action remedial_testwise with the ttakenId and test_id from
     * the arguments.
     */
    public void getRemedial(Context context) {
        if (models != null)
            models.clear();

        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "remedial_testwise");
        params.add("ttakenid", "" + bundle.getString("ttakenId"));
        params.add("test_id", "" + bundle.getString("test_id"));

        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            attemptedtest = new CallAddr(context,
                    CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/common_services/remedial_test_services.php", params,
                    CommonUtilities.SERVICE_TYPE.REMEDIAL_TESTWISE, this);
            no_network.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(getActivity(), attemptedtest, "Please wait...", false, false);
            attemptedtest.execute();
        }else{
            // Offline, the whole content, including the score just filled, is hidden behind the
            // retry image.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void ItemClicked(View view, int position) {
        if(testRating!=null){
            testRating.addDialogDismiss();
        }
        rem_test_name = models.get(position).getTest_name();
        if (models != null && position >= 0 && models.size() >= 1) {

            //IF ATTEMPTED
            if (!models.get(position).getTtakenid().equalsIgnoreCase("") &&
                    !models.get(position).getTtakenid().equalsIgnoreCase("0")) {
                Intent i = new Intent(context, GeneralAnalysisRemedial.class);
                // Multi-section tests also get the sectional analysis button.
                if (models.get(position).getSection_count() > 1) {
                    i.putExtra("show_sectional_analysis", true);
                } else {
                    i.putExtra("show_sectional_analysis", false);
                }
                    i.putExtra("main_cat_name", models.get(position).getCategory_name());
                    i.putExtra("main_cat_id", bundle.getString("main_cat_id"));
                    i.putExtra("boolFlag", false);
                    i.putExtra("testattempted", "");
                    // no_entry_in_database is true when the local test_json table has no row for
                    // that test and the current user.
                    if (dbhelper.getFullCount("test_json", "test_id = " + sqlLiteral(models.get(position).getTest_id()) +
                            " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                        i.putExtra("no_entry_in_database", false);
                    } else {
                        i.putExtra("no_entry_in_database", true);
                    }
                    i.putExtra("test_name", rem_test_name);
                    i.putExtra("date", models.get(position).getDate());
                    i.putExtra("ttakenId", models.get(position).getTtakenid());
                    i.putExtra("isMock", models.get(position).getIsMock());
                    i.putExtra("lang", models.get(position).getLang());
                    i.putExtra("test_id", models.get(position).getTest_id());
                    // The analysis screen opens only if the fragment still has an activity.
                    if(getActivity()!=null){
                        getActivity().startActivity(i);
                    }
            } else {
                // A row that has not been attempted asks the server to generate a remedial test
                // for its subject, and the REMEDIAL_GENERATE branch of getWebResponse handles the
                // reply.
                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    FormBody.Builder params = new FormBody.Builder();
                    params.add("action", "remedial_generate");
                    params.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
                    params.add("category_id", "" + bundle.getString("main_cat_id"));
                    params.add("subject_id", models.get(position).getSubject_id());
                    params.add("type", "1");
                    params.add("ttakenid", "" + bundle.getString("ttakenId"));
                    params.add("test_id", "" + bundle.getString("test_id"));

                    CallAddr obj = new CallAddr(getActivity(),
                            CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/common_services/remedial_test_services.php", params,
                            CommonUtilities.SERVICE_TYPE.REMEDIAL_GENERATE, this);
                    // This loader is not tied to the call. getWebResponse hides it when the reply
                    // arrives.
                    CommonUtilities.showLoading(getActivity(), "Please wait...", false);
                    obj.execute();
                } else {
                    CommonUtilities.showToast(getActivity(), NO_NETWORK);
                }
            }
        }
    }

    /**
     * DatabaseUtils.sqlEscapeString wraps the value in single quotes and doubles any quote inside
     * it, so O'Brien becomes 'O''Brien'. String.valueOf turns null into the text null first.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    public void ItemClicked2(View view, int position) {

    }

}
