/*
 * Builds one detail page per entry of the given list: instantiateItem inflates the page, points
 * the shared view fields at it, fills the letter and word headings, and requests that entry's HTML
 * by id. Because showView and loadWebView only act on whatever the shared fields reference,
 * executeQuery snapshots the page's views and the response listener restores them first. When
 * offline, the error state is shown on the page just built and no request is sent. Pages leave the
 * container in destroyItem.
 */
package com.raldanix.android.raldanix.vocket;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.List;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * A pager adapter that inflates a detail page per word and fetches its content from the server.
 * The view fields point at the page most recently built in instantiateItem; each server
 * response first points them back at the page that sent the request, then updates those views.
 */
public class MyViewPagerAdapter extends PagerAdapter implements View.OnClickListener, OnWebServiceResult {
    /**
     * Codes passed to showView to pick which of the three page states to show.
     */
    private final int SERVER_ERROR = 0;
    private final int NETWORK_ERROR = 1;
    private final int CONTENT_VIEW = 2;
    private final LayoutInflater inflater;

    private Context context;

    private List<AlphabetHandler> list;
    private FormBody.Builder body;


    private WebView wvDetail;
    private ImageView noNetwork;
    private TextView noItemText;
    private View blankView;

    private TextView tvAlphabet;
    private TextView tvWord;

    private String alphabet;
    private String word;

    private View root;

    public MyViewPagerAdapter(Context context, List<AlphabetHandler> list) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View root = inflater.inflate(R.layout.vocket_detail, container, false);

        // init must run before the headings are set and before executeQuery, which captures the
        // view fields init has just assigned.
        init(root);

        word = list.get(position).getWord();
        // The heading letter is the first character uppercased, e.g. "apple" gives "A"; an empty
        // word throws here.
        alphabet = word.substring(0, 1).toUpperCase();
        tvAlphabet.setText(alphabet);
        tvWord.setText(word);

        // The request starts before the page is added; when offline, showView changes this page's
        // views at once.
        executeQuery(list.get(position).getId());

        container.addView(root);

        // The returned view is also the key object that isViewFromObject compares by identity.
        return root;
    }

    private void init(View root){
        blankView = root.findViewById(R.id.blankView);
        noItemText = root.findViewById(R.id.noItemText);
        noNetwork = root.findViewById(R.id.noNetwork);
        noNetwork.setOnClickListener(this);
        wvDetail = root.findViewById(R.id.wvDetail);
        tvAlphabet = root.findViewById(R.id.tvAlphabet);
        tvWord = root.findViewById(R.id.tvWord);
        CommonUtilities.setTypeface(context, tvAlphabet,CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(context, tvWord,CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, noItemText,CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires each page's root view to be a ConstraintLayout; any other root type
        // throws ClassCastException.
        return view == (ConstraintLayout) object;
    }

    public void executeQuery(int id) {
        CommonUtilities._Log(CommonUtilities.logs.e, "VDF", "line 78");
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            CommonUtilities._Log(CommonUtilities.logs.e, "VDF", "line 81");

            // A new form builder per request, so fields from an earlier page do not carry over.
            body = new FormBody.Builder();

            body.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            // The id is sent as its decimal text, e.g. 42 becomes "42".
            body.add("id", ""+id);
            // Snapshots this page's views, because the pager may build neighbouring pages before
            // this response arrives and each build reassigns the shared fields; e.g. pages 0 and 1
            // built back to back leave the fields on page 1.
            final View pageBlankView = blankView;
            final TextView pageNoItemText = noItemText;
            final ImageView pageNoNetwork = noNetwork;
            final WebView pageWvDetail = wvDetail;
            OnWebServiceResult pageListener = new OnWebServiceResult() {
                @Override
                public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean isSearch) {
                    // Restoring the fields before delegating makes showView and loadWebView update
                    // the page that sent this request.
                    blankView = pageBlankView;
                    noItemText = pageNoItemText;
                    noNetwork = pageNoNetwork;
                    wvDetail = pageWvDetail;
                    MyViewPagerAdapter.this.getWebResponse(result, serviceType, isSearch);
                }
            };
            CallAddr callAddr = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context)+"/api/api_init.php?api=vocket&action=getvocket", body, CommonUtilities.SERVICE_TYPE.VOCKET_WORD_LIST, pageListener);

            // The loading indicator is shown for this call and is hidden at the start of
            // getWebResponse.
            CommonUtilities.showLoading(context, "Please wait...", callAddr, false);
            callAddr.execute();
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "VM", "executeQuery no internet");

            // The message is ignored for NETWORK_ERROR.
            showView(NETWORK_ERROR, "");
        }
        CommonUtilities._Log(CommonUtilities.logs.e, "VDF", "line 94");
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean isSearch) {
        // Hides loading first so it disappears whatever the outcome.
        CommonUtilities.hideLoading();
        try {
            // An empty body is a server error; a null result throws on isEmpty and lands in the
            // catch with the same message.
            if (result.isEmpty()) {
                showView(SERVER_ERROR, "Something went wrong. Please try later");
            } else {
                JSONObject root = new JSONObject(result);
                // A missing or non-integer success key throws JSONException, which the catch also
                // handles.
                int success = root.getInt("success");
                if (success == 1) {

                    showView(CONTENT_VIEW, "");

                    // The data field is loaded as HTML into this page's WebView.
                    loadWebView(root.getString("data"));

                } else {
                    showView(SERVER_ERROR, CommonUtilities.checkErrorMessage(result));
                }
            }

        } catch (Exception e) {
            showView(SERVER_ERROR, "Something went wrong. Please try later");
            e.printStackTrace();
        }
    }

    /**
     * Codes other than the three constants leave visibility unchanged.
     */
    public void showView(int errorCode, String message) {
        switch (errorCode) {
            case SERVER_ERROR:
                noItemText.setText(message);
                blankView.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.GONE);
                break;
            case NETWORK_ERROR:
                blankView.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                break;
            case CONTENT_VIEW:
                blankView.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                break;
        }
    }

    private void loadWebView(String data) {

        // Returning true consumes the long press, so the WebView's own long-press handling does
        // not start.
        wvDetail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
        });
        wvDetail.setLongClickable(false);
        wvDetail.getSettings().setBuiltInZoomControls(false);
        // Appends a line break to the HTML and loads it with an empty base URL and no explicit
        // encoding.
        wvDetail.loadDataWithBaseURL("", data+"<br/>", "text/html", null, "");
    }
}
