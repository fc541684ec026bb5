/*
 * Loads the country list from the countries.json asset in the constructor, shows it in a
 * searchable list inside an AlertDialog, and returns the tapped country's dial code to a
 * CountryCodeCallBack. openDialog must run before any query or click, because it inflates the
 * views and, through setSearchTestResult, snapshots the full list into originalList and binds the
 * adapter. updateSearchQuery filters from that snapshot by name and replaces handlerList with the
 * rows on screen, so that ItemClicked can read the tapped row by its position.
 */
package com.raldanix.android.raldanix.utils.commonMobEmailAuth;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.CountryAdapter;
import com.raldanix.android.raldanix.models.CountryHandler;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonCountryDialog implements SearchView.OnQueryTextListener, CountryAdapter.ClickListener{

    /**
     * Backs click lookups: each filter replaces it, so a position reported by the adapter indexes
     * the row currently on screen.
     */
    List<CountryHandler> handlerList = new ArrayList<CountryHandler>();
    /**
     * Full parsed list, null until the first openDialog; every search starts from a copy of it.
     */
    private ArrayList<CountryHandler> originalList;

    private CountryCodeCallBack callbackListener;
    private Context context;

    private RecyclerView country_listview;
    private CountryAdapter countryAdapter;
    private View dialogView;

    private AlertDialog alertDialog;
    private TextView noitemfound;

    RelativeLayout relative_countryCode;

    /**
     * Parsing stops at the first failure, such as a missing asset, bad JSON or an entry without
     * "name", "dial_code" or "code". The exception is only logged, and the entries parsed before
     * it stay in the list: if entry 3 fails, entries 0 to 2 remain.
     */
    public CommonCountryDialog(CountryCodeCallBack callbackListener, Context context) {

        this.callbackListener = callbackListener;
        this.context = context;

        handlerList.clear();
        try {

            String country_data = CommonUtilities.readFromAssets(context, "countries.json");

            JSONArray countryAray = new JSONArray(country_data);

            for (int i = 0; i < countryAray.length(); i++) {
                JSONObject countryObj = countryAray.getJSONObject(i);

                CountryHandler handler = new CountryHandler();
                handler.setCountryName(countryObj.getString("name"));
                handler.setCountryAreaCode(countryObj.getString("dial_code"));
                handler.setCountryShortName(countryObj.getString("code"));

                handlerList.add(handler);
                CommonUtilities._Log(CommonUtilities.logs.e, "Adapter ", "count " + handlerList.size());

            }

        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "countries.json ", "Exception " + e.toString());
        }
    }

    /**
     * Each call inflates a fresh view and builds a new AlertDialog; dialogView is assigned before
     * setSearchTestResult, which looks up the RecyclerView inside it.
     */
    public void openDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.country_list_layout, null);

        ImageView imageViewCrossIcon = (ImageView) dialogView.findViewById(R.id.cross_icon);

        TextView selectText = (TextView) dialogView.findViewById(R.id.selectText);
        SearchView searchView = (SearchView) dialogView.findViewById(R.id.searchView);
        // The size is applied in sp units, so 12 means 12sp.
        setSearchviewTextSize(searchView, 12);
        noitemfound = (TextView) dialogView.findViewById(R.id.noitemfound);

        CommonUtilities.setTypeface(context, selectText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

        setSearchTestResult();

        searchView.setQueryHint("Search..");
        searchView.setOnQueryTextListener(this);

        builder.setView(dialogView);

        alertDialog = builder.create();

        imageViewCrossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Filtering runs on every keystroke; returning true marks the event handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        updateSearchQuery(newText);
        return true;
    }


    /**
     * First looks up the platform id android:id/search_src_text. If that finds nothing, or the
     * lookup throws, it reaches the query field through a fixed child path: child 0, then 2, then
     * 1, then 0.
     */
    private void setSearchviewTextSize(SearchView searchView, int px) {
        try {
            AutoCompleteTextView autoComplete = (AutoCompleteTextView) searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));

            if (autoComplete != null) {
                autoComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, px);
            } else {
                // Fall back to the SearchView's internal layout to reach the query text field
                autoComplete = (AutoCompleteTextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) searchView.getChildAt(0)).getChildAt(2)).getChildAt(1)).getChildAt(0);
                autoComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, px);
            }

        } catch (Exception e) {
            AutoCompleteTextView autoComplete = (AutoCompleteTextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) searchView.getChildAt(0)).getChildAt(2)).getChildAt(1)).getChildAt(0);
            autoComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, px);

        }
    }

    /**
     * Binds the list to the full snapshot, so a filter left over from an earlier open of the same
     * instance is not shown again.
     */
    private void setSearchTestResult() {

        // Snapshot taken once, on the first open, before the adapter is built, so later filtering
        // never shrinks the source list.
        if (originalList == null) {
            originalList = new ArrayList<>(handlerList);
        }
        handlerList = new ArrayList<>(originalList);

        country_listview = (RecyclerView) dialogView.findViewById(R.id.country_listview);

        country_listview.setLayoutManager(new LinearLayoutManager(context));
        CommonUtilities._Log(CommonUtilities.logs.e, "Adapter ", "count " + handlerList.size());
        // The adapter receives this list instance, and animateTo later changes what it shows.
        countryAdapter = new CountryAdapter(context, handlerList);

        countryAdapter.setClickListener(this);
        country_listview.setAdapter(countryAdapter);

    }

    /**
     * The query is first checked for length without trimming and is trimmed only before filtering.
     * A query of two spaces therefore filters by "", which every name contains, and all countries
     * are shown. When nothing matches, the list is hidden and handlerList stays a full copy.
     */
    public void updateSearchQuery(String query) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Query Frag=", "search=" + query);
        List<CountryHandler> filteredList1;

        handlerList = new ArrayList<>(originalList);
        if (query.length() == 0) {
            if (originalList.size() > 0) {
                country_listview.setVisibility(View.VISIBLE);
                noitemfound.setVisibility(View.GONE);
                // The empty-query branch does nothing if the asset yielded no countries.
                countryAdapter.animateTo(originalList);
                country_listview.scrollToPosition(0);
            }
        } else {
            filteredList1 = filter(handlerList, query.trim());
            if (filteredList1.size() > 0) {
                country_listview.setVisibility(View.VISIBLE);
                noitemfound.setVisibility(View.GONE);
                countryAdapter.animateTo(filteredList1);
                country_listview.scrollToPosition(0);
                // Stored after animateTo, so click positions follow the filtered order.
                handlerList = filteredList1;
            } else {
                country_listview.setVisibility(View.GONE);
                noitemfound.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Case-insensitive substring match on the country name only. For example, "IN" matches any
     * name containing "in". Dial codes and short codes are not searched.
     */
    private List<CountryHandler> filter(List<CountryHandler> handlers, String
            query) {
        query = query.toLowerCase();

        final List<CountryHandler> filteredModelList = new ArrayList<>();

        for (CountryHandler countryHandler : handlers) {
            final String countryName = countryHandler.getCountryName().toLowerCase();
            if (countryName.contains(query)) {
                filteredModelList.add(countryHandler);
            }
        }
        return filteredModelList;
    }

    /**
     * The position is valid only while handlerList mirrors the adapter's rows. The dial code is
     * sent to the callback before the dialog closes.
     */
    @Override
    public void ItemClicked(View view, int postion) {
        CommonUtilities._Log(CommonUtilities.logs.e, "adapter ", "ItemClicked= " + handlerList.get(postion).getCountryAreaCode());
        callbackListener.getCountryCode(handlerList.get(postion).getCountryAreaCode());
        alertDialog.dismiss();

    }

    /**
     * Submitting does nothing extra, because the list already follows each keystroke.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    /**
     * Because it extends View.OnClickListener, every implementer must also provide onClick.
     */
    public interface CountryCodeCallBack extends View.OnClickListener {
        void getCountryCode(String countryCode);
    }
}
