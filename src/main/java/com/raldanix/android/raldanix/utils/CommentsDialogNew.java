/*
 * Shows one test's comments in a dialog and fetches more pages from the server as the user scrolls
 * to the bottom. The constructor takes the first page of comments and the paging state, and
 * onCreate binds the views and attaches mScrollListener to the RecyclerView. When the last item
 * shows and pages remain, the listener clears isLoading and calls loadComments, which sends the
 * request through CallAddr with this dialog as the callback. getWebResponse then parses the page,
 * appends it to lvCommentData, rebuilds the adapter and reopens the gate.
 */
package com.raldanix.android.raldanix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.CommentsAdapterNew;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.CommentDataSet;
import com.raldanix.android.raldanix.models.SearchResultDataSet;
import com.raldanix.android.raldanix.network.CallAddr;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsDialogNew extends android.app.AlertDialog implements AbsListView.OnScrollListener, View.OnClickListener, OnWebServiceResult {

    Context mContext;
    TextView tv_ratingView, tv_testName, tv_commentCount,
            tv_close;
    RecyclerView rec_comment;
    CallAddr callAddr, langCheck;
    private FormBody.Builder list;
    /**
     * Static, so it is shared by every instance. The constructor and each parsed page overwrite
     * it, and getCommentCount returns whichever value was written last, even after the dialog is
     * gone.
     */
    static String c_count;
    /**
     * A next page is requested only while current_page < total_pages. Both values are replaced by
     * the numbers each server page reports.
     */
    int current_page, total_pages;
    String userId, testName, rating, tid, catId;
    /**
     * Set only when the response carries these keys; otherwise they keep their previous value.
     */
    boolean attempted = false, rated = false;
    int list_pos;
    /**
     * The constructor replaces this list with the caller's list, and new pages are added to it in
     * place, so the caller's list grows as well.
     */
    List<CommentDataSet> lvCommentData = new ArrayList<>();

    public static String getCommentCount() {
        return c_count;
    }

    /**
     * Reads the test id, name, rating and comment count from tdo. The first page of comments comes
     * in through lvCommentData, which the adapter shows until more pages load.
     */
    public CommentsDialogNew(Context context, int total_pages, int current_page, String userId,
                             SearchResultDataSet tdo, List<CommentDataSet> lvCommentData, int themeResId) {
        super(context, themeResId);
        tid = tdo.getTestId();
        this.userId = userId;
        rating = tdo.getRating();
        this.lvCommentData = lvCommentData;
        this.mContext = context;
        this.total_pages = total_pages;
        this.current_page = current_page;
        testName = tdo.getTestName();
        c_count = tdo.getComments();
        dbhelper = CommonUtilities.getDBObject(context);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    int currentFirstVisibleItem, currentVisibleItemCount;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        currentFirstVisibleItem = firstVisibleItem;
        currentVisibleItemCount = visibleItemCount;
    }

    LinearLayoutManager mLayoutManager;
    int visibleItemCount = 0, totalItemCount = 0,
            pastVisiblesItems = 0;
    /**
     * Acts as a gate that allows a fetch while true. It is cleared before a request and set again
     * after a page parse or a failed response, so only a "message" response blocks further
     * loading.
     */
    boolean isLoading = true;

    /**
     * Reacts only to downward scrolls (dy > 0). For example, with 10 children shown, the first
     * visible at position 40 and 50 items in total, 10 + 40 >= 50 counts as the end. If
     * current_page is 5 and total_pages is 8, page 6 is then requested.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            if (dy > 0) {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (isLoading) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "...", "Last Item Wow !");

                        //Do pagination.. i.e. fetch new data
                        if (current_page < total_pages) {
                            // The gate is cleared before the request so that scroll events during
                            // the request cannot start a second load of the same page.
                            isLoading = false;
                            // Pre-increment stores the requested page in the field; the catch in
                            // getWebResponse decrements it back if parsing fails.
                            loadComments(++current_page, tid);
                        }
                    }
                }
            }
        }
    };


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_dialog_new);
        tv_testName = (TextView) findViewById(R.id.tv_testName);
        tv_commentCount = (TextView) findViewById(R.id.tv_commentCount);
        tv_ratingView = (TextView) findViewById(R.id.tv_ratingView);
        tv_close = (TextView) findViewById(R.id.tv_close);
        tv_close.setOnClickListener(this);
        rec_comment = (RecyclerView) findViewById(R.id.rec_comment);

        // Created here, not in the constructor, and the listener reads it on every scroll, so it
        // must exist before the listener is attached.
        mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rec_comment.setLayoutManager(mLayoutManager);
        CommentsAdapterNew adpt = new CommentsAdapterNew(getContext(), lvCommentData);
        rec_comment.setAdapter(adpt);
        rec_comment.addOnScrollListener(mScrollListener);
        tv_testName.setText(testName);
        tv_commentCount.setText(c_count);
        tv_ratingView.setText(rating);
    }

    /**
     * Sends the form fields action=comment_list, uId, testId and pg to the search endpoint on the
     * first domain. The reply comes back through getWebResponse tagged GET_COMMENTS.
     */
    private void loadComments(int current_page, String testid) {
        // A new builder for each call, so fields from an earlier page are not carried over.
        list = new FormBody.Builder();
        list.add(Constants.ACTION, "comment_list");
        list.add(Constants.UID, userId);
        list.add("testId", testid);
        list.add("pg", "" + current_page);

        callAddr = new CallAddr(mContext, CommonUtilities.getDomainOneUrl(mContext) + "/app/utils/mobapp_search.php",
                list, CommonUtilities.SERVICE_TYPE.GET_COMMENTS, this);
        callAddr.execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_close) {
            dismiss();
        }
    }

    DBHelper dbhelper;

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean save_to_db) {
        switch (service_type) {

            case GET_COMMENTS:

                // The loading indicator is hidden before parsing, so it goes away whether or not
                // parsing succeeds.
                CommonUtilities.hideLoading();
                try {

                    JSONObject main = new JSONObject(result);
                    if (main.has("message")) {
                        String message = main.getString("message");
                        if (CommonUtilities.caseSmall(message).contains("no comments yet")) {

                        }
                    } else {
                        // The value is discarded, but getString throws when testId is absent,
                        // which sends the whole response to the catch.
                        main.getString("testId");
                        current_page = main.getInt("current_page");
                        total_pages = main.getInt("total_pages");
                        c_count = main.getString("total_comments");
                        if (main.has(Constants.ATTEMPTED)) {
                            attempted = main.getBoolean(Constants.ATTEMPTED);
                        }
                        if (main.has("rated")) {
                            rated = main.getBoolean("rated");
                        }


                        tv_commentCount.setText(c_count);
                        JSONArray jarr = main.getJSONArray("comments");

                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject comentObj = jarr.getJSONObject(i);
                            CommentDataSet cds = new CommentDataSet();
                            cds.setUid(comentObj.getString("uid"));
                            cds.setImage(comentObj.getString("image"));
                            cds.setUname(comentObj.getString("uname"));
                            cds.setPostedOn(comentObj.getString("postedon"));
                            cds.setCommentText(comentObj.getString(Constants.COMMENT));
                            lvCommentData.add(cds);
                        }

                        // Each page builds a new adapter over the same list that now holds every
                        // page loaded so far.
                        CommentsAdapterNew adpt = new CommentsAdapterNew(getContext(), lvCommentData);
                        rec_comment.setAdapter(adpt);
                        rec_comment.getAdapter().notifyDataSetChanged();

                        isLoading = true;
                        // Assumes ten comments per page: page 3 scrolls to position 3 * 10 - 10 =
                        // 20, the first item of that page.
                        rec_comment.scrollToPosition(current_page * 10 - 10);
                        rec_comment.getAdapter().notifyItemInserted(0);
                    }
                } catch (Exception je) {
                    je.printStackTrace();
                    // Any failure, such as malformed JSON or a missing key, steps the page back so
                    // that the next scroll asks for the same page again, and reopens the gate.
                    current_page--;
                    isLoading = true;
                }
                break;

            default:
                break;
        }
    }
}
