/*
 * Shows the product list for one category, exam level and subcategory, and opens a product's tests
 * when it is tapped. The host calls getProductList after the view exists. That call stores the ids
 * and posts them to the exam_level_products endpoint through CallAddr tagged TEST_LIST. The reply
 * comes back through getWebResponse, which hands TEST_LIST results to setResult to rebuild the
 * model and adapter. ItemClicked and the no-network retry in onClick reuse the ids stored by the
 * last getProductList call.
 */
package com.raldanix.android.raldanix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.TCYClassrooms;
import com.raldanix.android.raldanix.adapter.SubcategoriesTopicsAdapter;
import com.raldanix.android.raldanix.classes.Tests;
import com.raldanix.android.raldanix.customViews.DividerItemDecoration;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.ProductListHandler;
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

public class ExamLevelsSubCatFragment extends Fragment
        implements OnWebServiceResult, SubcategoriesTopicsAdapter.ClickListener, View.OnClickListener {
    View root;
    SubcategoriesTopicsAdapter adapter;
    RecyclerView mRecycler;
    /**
     * Backs the adapter. It is cleared when the view is created and again on each successful
     * reply, and ItemClicked indexes into it by adapter position.
     */
    List<ProductListHandler> model = new ArrayList<ProductListHandler>();

    String category_name, category_id;

    String subcat, exam_level_id;

    RelativeLayout parent;
    TextView no_item;
    ImageView no_network;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.subcat_inner_view, container, false);

        // The recycler stays hidden until a successful reply fills the model, and clearing the
        // model drops items left from a previous view.
        mRecycler = (RecyclerView) root.findViewById(R.id.exam_level);
        model.clear();
        mRecycler.setVisibility(View.GONE);
        parent =(RelativeLayout) root.findViewById(R.id.parent);
        no_item = (TextView) root.findViewById(R.id.no_item);
        no_network = (ImageView)root.findViewById(R.id.no_network);
        // The no-network icon works as a retry button, which is handled in onClick.
        no_network.setOnClickListener(this);
        return root;
    }

    /**
     * A null context returns without any request. The ids are saved before anything else so that a
     * retry and later item clicks send the same values.
     */
    public void getProductList(Context context, String subcat, String category_name, String category_id, String exam_level_id) {

        if(context == null)
            return;

        try {
            this.category_name = category_name;
            this.category_id = category_id;
            this.subcat = subcat;
            this.exam_level_id =exam_level_id;

            FormBody.Builder formbody = new FormBody.Builder();
            formbody.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            formbody.add("category_id", category_id);
            formbody.add("exam_level_id", exam_level_id);
            formbody.add("sub_cat_id", subcat);
            // The request always sends "false" for ischallenge, while ItemClicked forwards the
            // host activity's own ischallenge extra.
            formbody.add("ischallenge", "false");

            // When online, all three views are hidden behind the loading dialog until
            // getWebResponse runs. When offline, a list already shown is kept and only noNetwork
            // is signalled on the parent. An empty list shows the retry icon instead.
            if(NetworkStatus.getInstance(context).isConnectedToInternet()) {

                CallAddr web = new CallAddr(context, CommonUtilities.getDomainOneUrl
                        (context) + "/app/exam_prep_app_upgraded/exam_prep.php/exam_level_products",
                        formbody, CommonUtilities.SERVICE_TYPE.TEST_LIST, this);

                // The view fields may still be null if this is called before onCreateView, hence
                // the checks.
                if(mRecycler != null)
                    mRecycler.setVisibility(View.GONE);
                if(no_network != null)
                    no_network.setVisibility(View.GONE);
                if(no_item != null)
                    no_item.setVisibility(View.GONE);

                CommonUtilities.showLoading(getActivity(), web, "Loading..", false, false);
                web.execute();
            } else {

                if(model.size() > 0)
                {
                    CommonUtilities.noNetwork(parent);
                }else {

                    CommonUtilities.hideLoading();
                    if(mRecycler != null)
                        mRecycler.setVisibility(View.GONE);
                    if(no_item != null)
                        no_item.setVisibility(View.GONE);
                    if(no_network != null)
                        no_network.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e)
        {
            try {
                // Any exception while building or sending the request shows an error dialog, and
                // pressing its button finishes the host activity.
                CommonUtilities.showDialog(context, "", "Something went wrong. Please try later", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtilities.hideDialog();

                        if (Build.VERSION.SDK_INT >= 19) {
                            ((FragmentActivity) getActivity()).finish();
                        } else {
                            if (getActivity() != null)
                                getActivity().finish();
                        }

                    }
                }, 1);
            } catch (Exception ex) {

                ex.printStackTrace();
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        TCYClassrooms.getmInstance().trackScreenView("Exam Level Subcats Fragment");
    }

    /**
     * The position indexes model directly. The host activity's intent must carry extras; a missing
     * ischallenge key reads as false.
     */
    @Override
    public void ItemClicked(View v, int position) {

        Intent intent = new Intent(getActivity(), Tests.class);
        intent.putExtra("test_name", model.get(position).getProductName());
        intent.putExtra("product_id", model.get(position).getProductId());
        intent.putExtra("ischallenge", getActivity().getIntent().getExtras().getBoolean("ischallenge"));
        intent.putExtra("category_id", category_id);
        intent.putExtra("main_cat_name", category_name);
        intent.putExtra("exam_level_id", exam_level_id);
        intent.putExtra("sub_cat_id",subcat);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

    }


    @Override
    public void getWebResponse(String results, CommonUtilities.SERVICE_TYPE service_type, boolean isCache) {
        CommonUtilities.hideLoading();
        if (results.isEmpty()) {
            parent.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            no_item.setText("Something went wrong. Please try later");
            no_item.setVisibility(View.VISIBLE);
        } else {
            switch (service_type) {
                case TEST_LIST:

                    setResult(results, service_type);

                    break;

            }
        }
    }


    /**
     * success 0 shows the server's message in place of the list. Any other value clears the model
     * and rebuilds it from product_list. Each entry needs name, id, total_attempted and
     * total_tests; a missing key throws JSONException, which goes to sendErrorReport before the
     * adapter is rebuilt.
     */
    private void setResult(String results, CommonUtilities.SERVICE_TYPE service_type) {
        try {
            JSONObject reader;

            reader = new JSONObject(results);
            int success = reader.getInt("success");
            if (success == 0) {
                no_item.setText(reader.getString("message"));
                no_item.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.GONE);
                parent.setVisibility(View.VISIBLE);
            } else {
                model.clear();
                no_item.setVisibility(View.GONE);
                mRecycler.setVisibility(View.VISIBLE);
                JSONArray products_array = reader.getJSONArray("product_list");

                for (int i = 0; i < products_array.length(); i++) {
                    JSONObject product_object = products_array.getJSONObject(i);
                    ProductListHandler product = new ProductListHandler();
                    product.setProductName(product_object.getString("name"));
                    product.setProductId(product_object.getString("id"));
                    product.setTotalAttempted(product_object.getInt("total_attempted"));
                    product.setTotalTests(product_object.getInt("total_tests"));
                    model.add(product);
                }

                try {
                    // A new adapter is made on each reply. The divider decoration is added only
                    // when none exists, so repeated loads do not stack dividers.
                    adapter = new SubcategoriesTopicsAdapter(getActivity(), model);
                    mRecycler.setVisibility(View.VISIBLE);
                    if (mRecycler.getItemDecorationCount() == 0)
                        mRecycler.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.line_horizontal), false, false));
                    adapter.SetClickListener(this);
                    mRecycler.setAdapter(adapter);
                    mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "exam_level=", e.toString());
                }

            }
        } catch (JSONException e) {
            CommonUtilities.sendErrorReport(getActivity(), service_type, results, e);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View multiplewsDelete) {

        // Only the no-network icon is handled; it repeats the last request with the stored ids.
        if(multiplewsDelete.getId() == (no_network.getId()))
        {
            getProductList(getActivity(), subcat, category_name, category_id, exam_level_id);
        }
    }
}
