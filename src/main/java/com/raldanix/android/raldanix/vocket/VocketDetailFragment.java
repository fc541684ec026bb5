/*
 * Shows one word's detail page as a Fragment: onCreateView inflates and binds the views, then a
 * caller hands in a context and an AlphabetHandler through executeQuery, which sets the letter and
 * word headings and requests that entry's HTML. The response, delivered to this fragment, switches
 * between the content card and the error views and loads the HTML into the WebView. On success it
 * also shows or hides a hint on the hosting VocketDetailPager according to a saved flag. Tapping
 * the no-network image repeats the request with the stored context and handler.
 */
package com.raldanix.android.raldanix.vocket;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONObject;

public class VocketDetailFragment extends Fragment implements OnWebServiceResult, View.OnClickListener {

    private final int SERVER_ERROR = 0;
    private final int NETWORK_ERROR = 1;
    private final int CONTENT_VIEW = 2;
    /**
     * Set by executeQuery rather than from attachment; getWebResponse casts it to
     * VocketDetailPager, so callers must pass that activity.
     */
    private Context context;

    private AlphabetHandler handler;
    private FormBody.Builder body;

    private WebView wvDetail;
    private ImageView noNetwork;
    private TextView noItemText;
    private View blankView;

    private CardView cardView;
    private TextView tvAlphabet;
    private TextView tvWord;

    private String alphabet;
    private String word;

    private View root;

    public VocketDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.vocket_detail, container, false);

        // Views exist only after this runs; setWordText tolerates earlier calls, but showView and
        // loadWebView use the views directly.
        init(root);

        return root;
    }

    private void init(View root){
        cardView = root.findViewById(R.id.cardView);
        blankView = root.findViewById(R.id.blankView);
        noItemText = root.findViewById(R.id.noItemText);
        noNetwork = root.findViewById(R.id.noNetwork);
        noNetwork.setOnClickListener(this);
        wvDetail = root.findViewById(R.id.wvDetail);
        tvAlphabet = root.findViewById(R.id.tvAlphabet);
        tvWord = root.findViewById(R.id.tvWord);
        // Typefaces use the host activity, while executeQuery works with its own context argument.
        CommonUtilities.setTypeface(getActivity(), tvAlphabet,CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(getActivity(), tvWord,CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), noItemText,CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void executeQuery(Context context, AlphabetHandler handler) {
        CommonUtilities._Log(CommonUtilities.logs.e, "VDF", "line 78");
        // Both are kept so a tap on the no-network image can repeat this exact request.
        this.context = context;
        this.handler = handler;
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            CommonUtilities._Log(CommonUtilities.logs.e, "VDF", "line 81");

            // The headings are updated only on the online path; when offline they keep their
            // previous text.
            setWordText(handler.getWord());

            body = new FormBody.Builder();

            body.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            body.add("id", ""+handler.getId());
            // The fragment itself is the listener, so getWebResponse below handles the reply.
            CallAddr callAddr = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context)+"/api/api_init.php?api=vocket&action=getvocket", body, CommonUtilities.SERVICE_TYPE.VOCKET_WORD_LIST, this);

                CommonUtilities.showLoading(context, "Please wait...", callAddr, false);
                callAddr.execute();
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "VM", "executeQuery no internet");

            showView(NETWORK_ERROR, "");
        }
        CommonUtilities._Log(CommonUtilities.logs.e, "VDF", "line 94");
    }

    private void setWordText(String word) {
        this.word = word;
        // E.g. "zeal" gives the letter "Z"; an empty word throws.
        alphabet = word.substring(0, 1).toUpperCase();
        // Null checks allow this to run before onCreateView has bound the headings.
        if(tvAlphabet != null) {
            tvAlphabet.setText(alphabet);
        }
        if(tvWord != null) {
            tvWord.setText(word);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean isSearch) {
        CommonUtilities.hideLoading();
        try {
            if (result.isEmpty()) {
                showView(SERVER_ERROR, "Something went wrong. Please try later");
            } else {
                JSONObject root = new JSONObject(result);
                int success = root.getInt("success");
                // On success the host's hint is hidden when the vocket_detail_hint flag is true
                // and shown otherwise; if context is not a VocketDetailPager the cast throws and
                // the catch shows the server error instead.
                if (success == 1) {

                    ((VocketDetailPager)context).vocketDetailHint.setVisibility(SharedPrefManager.getBooleanPrefVal(context, "vocket_detail_hint")?View.GONE:View.VISIBLE);
                    showView(CONTENT_VIEW, "");
                    // Reapplies the stored word, which covers the case where the headings were
                    // still null when executeQuery first set it.
                    setWordText(word);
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

    private void loadWebView(String data) {

        CommonUtilities._Log(CommonUtilities.logs.e, "VDF", "loadWebView data="+data);

            wvDetail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        wvDetail.setLongClickable(false);
        wvDetail.getSettings().setBuiltInZoomControls(false);
        // Loads the HTML as UTF-8 with an empty base URL.
        wvDetail.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
    }

    /**
     * Both error states hide the content card; only CONTENT_VIEW shows it.
     */
    public void showView(int errorCode, String message) {
        switch (errorCode) {
            case SERVER_ERROR:
                noItemText.setText(message);
                cardView.setVisibility(View.GONE);
                blankView.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.GONE);
                break;
            case NETWORK_ERROR:
                cardView.setVisibility(View.GONE);
                blankView.setVisibility(View.VISIBLE);
                noItemText.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                break;
            case CONTENT_VIEW:
                cardView.setVisibility(View.VISIBLE);
                blankView.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides a loading indicator left open by a request still running when the fragment is
        // destroyed.
        CommonUtilities.hideLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.noNetwork:
                // Reuses the context and handler stored by the last executeQuery call.
                executeQuery(context, handler);
                break;
        }
    }
}
