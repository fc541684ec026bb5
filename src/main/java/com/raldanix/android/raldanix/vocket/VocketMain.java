/*
 * Shows an alphabetical, letter-sectioned list of vocabulary words with a draggable letter index
 * at the side, a live search box and an info dialog. On create, executeQuery takes the word list
 * from the local cache or requests it from the server. Both routes end in getWebResponse, which
 * parses and sorts the words. setResult then turns them into display rows with letter headers and
 * builds the alphabet/sections lookup tables. updateList and setListScrollListener wire the side
 * index and the list to those tables. Touches on the side index flow through the gesture detector
 * into displayListItem, which jumps the list to the touched letter. Tapping a word opens
 * VocketDetailPager over the header-free word list.
 */
package com.raldanix.android.raldanix.vocket;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity handles its own web results, its clicks and the adapter's row taps, so all list
 * state lives in the fields below and is shared by those callbacks.
 */
public class VocketMain extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener, AlphabetListAdapter.OnItemClick {
    ListView listView;
    private GestureDetector mGestureDetector;//fast scroller
    /**
     * Last touch coordinates on the side index. The sideIndex touch listener sets them, and
     * SideIndexGestureListener moves them by each scroll distance so displayListItem can follow
     * the finger.
     */
    private static float sideIndexX;
    private static float sideIndexY;
    TextView selectedIndex, noItemText;
    LinearLayout sideIndex;
    private AlphabetListAdapter adapter;
    /**
     * Number of letters in alphabet when the side index was last built.
     */
    private int indexListSize;
    /**
     * Step between the alphabet positions of neighbouring side index letters, set by updateList.
     */
    private int indexDelta = 1;
    private int sideIndexHeight;
    private EditText searchView;
    private ImageView clearAll;

    private LinearLayout contentLay;
    ImageView noNetwork;
    private RelativeLayout searchLay;
    /**
     * View modes for showView. The first three swap the whole screen, and the last two only toggle
     * the "No item found" text during search.
     */
    private final int SERVER_ERROR = 0, NETWORK_ERROR = 1, CONTENT_VIEW = 2, SEARCH_RECORD = 3, SEARCH_NO_RECORD = 4;
    /**
     * One entry per letter section, in row order: [0] upper-cased letter, [1] row index of its
     * header, [2] row index of its last word. The entry's position equals the alphabetId given to
     * that section's rows.
     */
    private List<Object[]> alphabet = new ArrayList<>();
    /**
     * Maps a section letter to the row index of its header row; displayListItem uses it to scroll
     * the list.
     */
    private HashMap<String, Integer> sections = new HashMap<>();
    private int itemPosition;
    /**
     * Words parsed from the response, sorted, without headers; both setResult and the search
     * filter read from it.
     */
    private List<AlphabetHandler> originalList;
    List<String> filteredList = new ArrayList<>();
    List<AlphabetHandler> filteredLists = new ArrayList<>();
    /**
     * Rows bound to the adapter when no search is active: a header row before each letter's words.
     */
    private List<AlphabetHandler> rows = new ArrayList<>();
    /**
     * Same word objects as rows but without headers, so an index here matches a page in
     * VocketDetailPager.
     */
    private List<AlphabetHandler> shareableRows = new ArrayList<>();
    /**
     * True while the user is dragging the side index or the list; it decides whether onScroll
     * updates the letter bubble and highlight.
     */
    private boolean isScrolling;
    private String selectedAlphabet = "";
    private DBHelper dbHelper;
    private FormBody.Builder body;
    /**
     * True only while a network request is pending, so getWebResponse writes fresh server data to
     * the cache but never rewrites data that came from it.
     */
    private boolean isSetCache = false;
    /**
     * Lets the first onScroll after the listener is set highlight a letter without popping up the
     * bubble.
     */
    private boolean firstTime = true;
    private AlertDialog vocketDialog;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The info item closes the keyboard before opening the dialog, and the up arrow goes
        // through onBackPressed so the closing animation is applied.
        switch (item.getItemId()) {
            case R.id.evocket_info:
                CommonUtilities.hideKeyboard(VocketMain.this);
                showVocketDialog();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The DB helper must exist before executeQuery, because the cache is read first; init must run
     * after setContentView so the views can be found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = CommonUtilities.getDBObject(this);
        setContentView(R.layout.vocket_main);
        init();
        executeQuery();
    }

    /*
     * Set instances to views*/
    private void init() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolBar.setTitle("eVocket");
        setTitle("eVocket");

        searchLay = (RelativeLayout) findViewById(R.id.searchLay);
        searchView = (EditText) findViewById(R.id.search_view);
        clearAll = (ImageView) findViewById(R.id.clear_all);
        contentLay = (LinearLayout) findViewById(R.id.contentLay);
        listView = (ListView) findViewById(android.R.id.list);
        sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
        selectedIndex = (TextView) findViewById(R.id.selectedIndex);
        noItemText = (TextView) findViewById(R.id.no_item_text);
        noNetwork = (ImageView) findViewById(R.id.no_network);
        clearAll.setOnClickListener(this);
        noNetwork.setOnClickListener(this);
        // Every edit in the search box runs the filter, so typing replaces the list with matches
        // and clearing it restores the sectioned rows.
        searchView.addTextChangedListener(filterTextWatcher);
        mGestureDetector = new GestureDetector(this, new SideIndexGestureListener());
        CommonUtilities.setTypeface(VocketMain.this, selectedIndex,
                CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(VocketMain.this, noItemText,
                CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(VocketMain.this, searchView,
                CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALIBRI, 0);
    }

    /**
     * Prefers cached data, then the network, then the no-network image. Tapping that image calls
     * this method again as a retry.
     */
    private void executeQuery() {
        String result = dbHelper.getCacheData("getvocketlist");
        if (!TextUtils.isEmpty(result)) {
            // Cached data is passed straight to the result handler with the flag cleared, so it is
            // not written back to the cache.
            isSetCache = false;
            getWebResponse(result, CommonUtilities.SERVICE_TYPE.VOCKET_WORD_LIST, true);
        } else {
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                body = new FormBody.Builder();
                body.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                CallAddr callAddr = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/api/api_init.php?api=vocket&action=getvocketlist", body, CommonUtilities.SERVICE_TYPE.VOCKET_WORD_LIST, this);
                CommonUtilities.showLoading(this, "Please wait...", callAddr, false);
                // The flag is set just before the request starts, so the reply that arrives in
                // getWebResponse is the one that gets cached.
                isSetCache = true;
                callAddr.execute();
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "VM", "executeQuery no internet");
                // With no cache and no connection, only the no-network image is shown, and the
                // search and content areas stay hidden.
                showView(NETWORK_ERROR, "");
            }
        }
    }

    /**
     * Gets touches that no view consumed, including drags that began on the side index. Lifting
     * the finger hides the letter bubble. Down or move shows the last chosen letter, but only when
     * the search box is empty, because the index is hidden during search.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        isScrolling = false;
        CommonUtilities._Log(CommonUtilities.logs.e, "VM", "onTouchEvent " + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_UP) {
            selectedIndex.setVisibility(View.GONE);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!TextUtils.isEmpty(selectedAlphabet) && TextUtils.isEmpty(searchView.getText().toString().trim())) {
                selectedIndex.setText(selectedAlphabet);
                selectedIndex.setVisibility(View.VISIBLE);
            }
        }
        // The gesture detector turns the drag into onScroll calls on SideIndexGestureListener, and
        // its answer tells the framework whether the event was handled.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        } else
            return false;
    }

    /**
     * Rebuilds the side index from alphabet, one TextView per shown letter. It must run after
     * setResult has filled alphabet, and the index needs a real height for the letter count to
     * fit.
     */
    public void updateList() {
        CommonUtilities._Log(CommonUtilities.logs.e, "VM", "updateList() shown=" + sideIndex.isShown());
        sideIndex.removeAllViews();
        indexListSize = alphabet.size();
        // With no sections there is nothing to draw, and the touch listener is not attached
        // either.
        if (indexListSize < 1) {
            return;
        }
        android.widget.LinearLayout.LayoutParams lp;
        int tmpIndexListSize = indexListSize;

        // Each letter is allowed 20 pixels, so a 400-pixel index fits at most 20 letters.
        int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
        // SINCE WE USE THE HEIGHT TO CALCULATE THE NUMBER OF LETTERS TO
        // DISPLAY ALL LETTERS CANNOT BE DISPLAYED AT THE SAME TIME.
        // WE NEED TO SUBDIVIDE THE LIST OF LETTERS
        while (tmpIndexListSize > indexMaxSize) {
            tmpIndexListSize = tmpIndexListSize / 2;
        }
        double delta;
        // Halving until the count fits gives the step between shown letters. Example: 26 letters
        // in 400 pixels halve to 13, giving a step of 2, so every second letter is shown. At
        // height 0 the halving reaches 0 and the step falls back to 1, so all letters are added.
        if (tmpIndexListSize > 0) {
            delta = indexListSize / tmpIndexListSize;
        } else {
            delta = 1;
        }
        indexDelta = (int) delta;
        String tmpLetter;
        TextView tmpTV;
        // The loop counts from 1, so the item read is i - 1; with a step of 1 this adds letters 0
        // to 25 in order.
        for (double i = 1; i <= indexListSize; i = i + delta) {
            Object[] tmpIndexItem = alphabet.get((int) i - 1);
            tmpLetter = tmpIndexItem[0].toString();

            tmpTV = new TextView(this);
            tmpTV.setText(tmpLetter);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextColor(Color.parseColor("#545454"));
            tmpTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.side_index_text));
            lp = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tmpTV.setLayoutParams(lp);
            CommonUtilities.setTypeface(VocketMain.this, tmpTV, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                    CommonUtilities.TYPE_FACE.CALIBRI, 0);
            sideIndex.addView(tmpTV);
        }
        sideIndexHeight = sideIndex.getHeight();
        // The touch that starts a side-index drag records where it landed and jumps to that letter
        // straight away.
        sideIndex.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isScrolling = true;
                CommonUtilities._Log(CommonUtilities.logs.e, "VM", "setOnTouchListener");
                // now you know coordinates of touch
                sideIndexX = event.getX();
                sideIndexY = event.getY();
                displayListItem();
                // Returning false leaves the event unconsumed so it can reach the activity's
                // onTouchEvent, where the gesture detector follows the rest of the drag.
                return false;
            }
        });
    }

    /**
     * Keeps the side index in step with manual list scrolling. It only acts while the side index
     * is visible, which means no search is active and rows match the adapter.
     */
    private void setListScrollListener() {
        CommonUtilities._Log(CommonUtilities.logs.e, "VM", "sideIndex.isShown()=" + sideIndex.isShown() + " v=" + sideIndex.getVisibility());

        CommonUtilities._Log(CommonUtilities.logs.e, "VM", "sideIndex.isShown()=" + sideIndex.isShown());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastItemPos;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                CommonUtilities._Log(CommonUtilities.logs.e, "onScrollStateChanged", "scrollState=" + scrollState);
                if (sideIndex.getVisibility() == View.VISIBLE) {
                    selectedIndex.setVisibility(View.GONE);
                    isScrolling = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (sideIndex.getVisibility() == View.VISIBLE) {
                    // The bounds check guards against firstVisibleItem pointing past rows, for
                    // example while the adapter is showing other data.
                    if ((firstVisibleItem >= 0) && (firstVisibleItem < rows.size())) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "onScroll", "firstVisibleItem=" + firstVisibleItem + " alphabet=" + rows.get(firstVisibleItem).getWord() + " isScrolling=" + isScrolling + " AlphabetId=" + rows.get(firstVisibleItem).getAlphabetId());
                        if (isScrolling) {
                            String text = rows.get(firstVisibleItem).getWord().substring(0, 1);
                            selectedIndex.setText(text);
                            // The first call after the listener is set only highlights a letter;
                            // later calls also show the bubble with the first visible word's
                            // initial.
                            selectedIndex.setVisibility(firstTime ? View.GONE : View.VISIBLE);
                            firstTime = false;
                            for (int j = 0; j < sideIndex.getChildCount(); j++) {

                                if (itemPosition < alphabet.size() && itemPosition >= 0) {
                                    TextView tv = (TextView) sideIndex.getChildAt(j);
                                    tv.setTextColor(Color.parseColor("#545454"));
                                }
                            }
                            // A row's alphabetId is its section's position in alphabet; divided
                            // by the index step it gives the child in sideIndex showing that letter.
                            int alphabetId = rows.get(firstVisibleItem).getAlphabetId();
                            if (alphabetId % indexDelta == 0) {
                                TextView tv = (TextView) sideIndex.getChildAt(alphabetId / indexDelta);
                                tv.setTextColor(ContextCompat.getColor(VocketMain.this, R.color.header_color));
                            }
                        }
                        // Set after the update, so the first onScroll following a state change
                        // only arms the flag, and the bubble and highlight update from the next
                        // one.
                        isScrolling = true;
                    } else {
                        CommonUtilities._Log(CommonUtilities.logs.e, "onScroll", "IndexOutOfBounds firstVisibleItem=" + firstVisibleItem + " rows.size()=" + rows.size() + " isScrolling=" + isScrolling);
                    }
                }
            }
        });
        selectedIndex.setVisibility(View.GONE);
    }

    /**
     * Converts sideIndexY into a letter and scrolls the list to that letter's header. Example: a
     * 520-pixel index with 26 letters gives 20 pixels per letter, so y = 130 maps to position 6,
     * the seventh letter.
     */
    public void displayListItem() {

        TextView tmpTV;
        sideIndexHeight = sideIndex.getHeight();
        // compute number of pixels for every side index item
        double pixelPerIndexItem = (double) sideIndexHeight / sideIndex.getChildCount();

        // compute the item index for given event position belongs to
        itemPosition = (int) (sideIndexY / pixelPerIndexItem) * indexDelta;

        // reset the colour of all side index letters
        for (int j = 0; j < sideIndex.getChildCount(); j++) {
            if (itemPosition < alphabet.size() && itemPosition >= 0) {
                tmpTV = (TextView) sideIndex.getChildAt(j);
                tmpTV.setTextColor(Color.parseColor("#545454"));
            }
        }

        // Touches above or below the letters give an out-of-range position and change nothing
        // beyond the colour reset.
        if (itemPosition >= 0 && itemPosition < alphabet.size()) {
            Object[] indexItem = alphabet.get(itemPosition);
            // The key is the upper-cased letter from alphabet. It matches the sections key because
            // getWebResponse capitalises each word's first letter before setResult runs.
            int subitemPosition = sections.get(indexItem[0]);
            selectedAlphabet = indexItem[0].toString();
            CommonUtilities._Log(CommonUtilities.logs.e, "displayListItem", "indexItem=" + indexItem[0] + " subitemPosition=" + subitemPosition + " itemPosition=" + itemPosition);
            // Scrolling to the header row places the letter's title at the top of the list.
            listView.setSelection(subitemPosition);
            if (itemPosition < alphabet.size() && itemPosition >= 0) {
                tmpTV = (TextView) sideIndex.getChildAt(itemPosition / indexDelta);
                tmpTV.setTextColor(ContextCompat.getColor(this, R.color.header_color));
            }
        }
    }

    /**
     * Single handler for cached and network results. Empty text or success other than 1 shows the
     * error view with a message. Any parse error, including an empty word whose substring throws,
     * lands in the catch and shows the generic message.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean isFromCache) {
        try {
            CommonUtilities.hideLoading();
            if (result.isEmpty()) {
                showView(SERVER_ERROR, "Something went wrong. Please try later");
            } else {
                JSONObject mainObj = new JSONObject(result);
                int success = mainObj.getInt("success");
                if (success == 1) {
                    // Only fresh server data is stored, under the same key that executeQuery
                    // reads.
                    if (isSetCache) {
                        dbHelper.setCacheData(1, "getvocketlist", result);
                        isSetCache = false;
                    }
                    // Words are sorted by the "word" field before grouping, because setResult
                    // starts a new section whenever the first letter changes and relies on equal
                    // letters being adjacent.
                    JSONArray arrL = CommonUtilities.getSortedJSONArray(mainObj.getJSONArray("word_list"), "word");
                    CommonUtilities._Log(CommonUtilities.logs.e, "VM", "arrL=" + arrL.length());
                    showView(CONTENT_VIEW, "");
                    originalList = new ArrayList<>();
                    for (int i = 0; i < arrL.length(); i++) {
                        JSONObject object = arrL.getJSONObject(i);
                        String wordName = object.getString("word");
                        // Capitalising the first letter keeps sections keys, headers and the
                        // search in agreement; "apple" becomes "Apple".
                        String firstParagraph2UpperCase = wordName.substring(0, 1).toUpperCase() + wordName.substring(1);
                        originalList.add(getHandler(0, object.getInt("id"), firstParagraph2UpperCase, false));
                    }
                    // The order matters: setResult fills rows and alphabet, the adapter binds
                    // rows, updateList builds the index from alphabet, and the scroll listener
                    // reads both.
                    setResult();
                    CommonUtilities._Log(CommonUtilities.logs.e, "VM", "getWebResponse rows=" + rows.size());
                    adapter = new AlphabetListAdapter(VocketMain.this, rows, this);
                    listView.setAdapter(adapter);
                    updateList();
                    setListScrollListener();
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
     * Rebuilds rows, shareableRows, alphabet and sections from originalList in one pass. Example
     * with Ant, Apple, Bee: rows become [A-header, Ant, Apple, B-header, Bee], sections A→0 and
     * B→3, and alphabet holds ["A",0,2] and ["B",3,4].
     */
    private void setResult() {
        CommonUtilities._Log(CommonUtilities.logs.e, "MA", "originalList=" + originalList);
        filteredLists.clear();
        rows.clear();
        sections.clear();
        alphabet.clear();
        shareableRows.clear();
        // Any word starting with a digit is grouped under "#", so all digit-led words share one
        // section.
        Pattern numberPattern = Pattern.compile("[0-9]");
        String prevAlphabet = null, curAlphabet = null;
        int subSectionNum = 0;
        for (AlphabetHandler entity : originalList) {
            String alp = entity.getWord().substring(0, 1);
            Matcher matcher = numberPattern.matcher(alp);
            if (matcher.matches()) {
                alp = "#";
            }
            curAlphabet = alp;
            // When the letter changes, the previous section closes at the last row added so far;
            // in the example Bee closes A at row 2, and the next section starts at row 3.
            if (prevAlphabet != null && !curAlphabet.equals(prevAlphabet)) {
                // Then put the current Alphabet list into the map
                int position = rows.size() - 1;
                CommonUtilities._Log(CommonUtilities.logs.e, "VM", "setResult0 rows=" + rows.size());
                Object[] temp = new Object[3];
                temp[0] = prevAlphabet.toUpperCase(Locale.UK);
                temp[1] = subSectionNum;
                temp[2] = position;
                // Add the title and index to alphabet
                alphabet.add(temp);
                subSectionNum = position + 1;
            }
            // Also true for the first word, when prevAlphabet is null. The header gets
            // alphabet.size() as its id, which is the index its section entry will have once it is
            // closed.
            if (!curAlphabet.equals(prevAlphabet)) {
                rows.add(getHandler(alphabet.size(), 0, alp, true));
                CommonUtilities._Log(CommonUtilities.logs.e, "VM", "setResult1 rows=" + rows.size());
                sections.put(curAlphabet, subSectionNum);
            }
            prevAlphabet = curAlphabet;
            // The word row carries its section index, so onScroll can highlight the right side
            // letter for any visible row.
            AlphabetHandler alphabetHandler = getHandler(alphabet.size(), entity.getId(), entity.getWord(), false);
            rows.add(alphabetHandler);
            shareableRows.add(alphabetHandler);
            CommonUtilities._Log(CommonUtilities.logs.e, "VM", "setResult2 rows=" + rows.size());
        }
        // Add the last title and index to alphabet
        if (prevAlphabet != null) {
            Object[] temp = new Object[3];
            temp[0] = prevAlphabet.toUpperCase(Locale.UK);
            temp[1] = subSectionNum;
            temp[2] = rows.size() - 1;
            CommonUtilities._Log(CommonUtilities.logs.e, "VM", "setResult3 rows=" + rows.size());
            alphabet.add(temp);
        }
        CommonUtilities._Log(CommonUtilities.logs.e, "VM", "setResult4 rows=" + rows.size());
    }

    /**
     * Clearing the search text fires the watcher, which restores the full sectioned list. The
     * no-network image retries loading.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_all:
                searchView.setText("");
                break;
            case R.id.no_network:
                executeQuery();
                break;
        }
    }

    /**
     * Opens the detail pager at the tapped word. The adapter may be showing search results or
     * sectioned rows, so the word is found by id in shareableRows rather than by its list
     * position.
     */
    @Override
    public void rowClick(View view, int position, AlphabetHandler alphabetHandler) {
        CommonUtilities._Log(CommonUtilities.logs.e, "VM", "rowClick position=" + position + " id=" + alphabetHandler.getId() + " word=" + alphabetHandler.getWord() + " Rows=" + rows.size() + " shareableRows=" + shareableRows.size());
        CommonUtilities._Log(CommonUtilities.logs.e, "VM", "rowClick orgListid=" + rows.get(position).getId() + " word=" + rows.get(position).getWord());
        Pair<View, String> alphabet = null;
        Pair<View, String> word = null;
        alphabet = Pair.create(view, "alphabet");
        word = Pair.create(view, "word");
        int pos = 0;
        // The loop does not stop early, so the last row with a matching id wins; if none matches,
        // the pager opens at page 0.
        for (int j = 0; j < shareableRows.size(); j++) {
            if (shareableRows.get(j).getId() == alphabetHandler.getId()) {
                CommonUtilities._Log(CommonUtilities.logs.e, "VM", "rowClick id=" + alphabetHandler.getId() + " pos=" + j);
                pos = j;
            }
        }
        Intent intent = new Intent(VocketMain.this, VocketDetailPager.class);
        // The whole header-free list goes to the pager, so the user can swipe through neighbouring
        // words.
        intent.putExtra("position", pos).putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) shareableRows);
        startActivity(intent);
        // The search is cleared after the start call, so returning shows the full list again.
        searchView.setText("");
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Follows a drag that began on the side index and moves the stored touch point by each scroll
     * step.
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            isScrolling = true;
            CommonUtilities._Log(CommonUtilities.logs.e, "VM", "SideIndexGestureListener");
            // GestureDetector reports the distance as previous minus current position, so
            // subtracting it moves the stored point along with the finger.
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            // Negative coordinates mean the finger moved left of or above the index, so the
            // selection is left unchanged.
            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Decides between the filtered view and the sectioned view after every edit; leading and
     * trailing spaces are ignored.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            String text = s.toString().trim();
            setIndexBarViewVisibility(text);
            // The filter runs even for empty text, and its view toggle is applied before this
            // branch.
            List<AlphabetHandler> filteredList = filter(originalList, text);
            isScrolling = false;
            // A search clears the remembered letter, so onTouchEvent shows no bubble, and animates
            // the adapter to the matches taken from originalList, which has no headers.
            if (adapter != null && text.length() > 0) {
                if(!TextUtils.isEmpty(selectedAlphabet))
              selectedAlphabet = "";
                adapter.animateTo(filteredList);
                isScrolling = false;
                filteredLists = filteredList;
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "VM", "inside watcher");
                if (adapter != null) {
                    // For an empty query, the sectioned rows are rebuilt before the adapter gets
                    // them back, so positions match sections again.
                    setResult();
                    CommonUtilities._Log(CommonUtilities.logs.e, "VM", "inside watcher rows=" + rows.size());
                    adapter.notifyOriginalData(rows);
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

    };

    /**
     * Case-insensitive substring match on each word, keeping the input order; an empty query
     * matches every word.
     */
    private List<AlphabetHandler> filter(List<AlphabetHandler> models, String query) {
        query = query.toLowerCase();
        final List<AlphabetHandler> filteredModuleList = new ArrayList<>();
        for (AlphabetHandler model : models) {
            final String text = model.getWord().toLowerCase();
            if (text.contains(query)) {
                filteredModuleList.add(model);
            }
        }
        // The message is passed in both modes, but only the no-match mode makes it visible.
        showView(filteredModuleList.size() > 0 ? SEARCH_RECORD : SEARCH_NO_RECORD, "No item found");
        return filteredModuleList;
    }

    /**
     * Search and side index never show together: typing reveals the clear button and hides the
     * index, and empty text does the reverse.
     */
    private void setIndexBarViewVisibility(String text) {
        if (text != null && text.length() > 0) {
            clearAll.setVisibility(View.VISIBLE);
            sideIndex.setVisibility(View.GONE);
        } else {
            clearAll.setVisibility(View.GONE);
            sideIndex.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a response shaped like the server's, with a success value of 1 and a word_list of
     * objects whose id is the array position. Any JSON error returns null.
     */
    public String jsonString() {
        try {
            String[] arr = {
                    "Canada", "Cape Verde", "Cayman Islands", "Central African Republic", "Chad", "Chile",
                    "China", "Reunion", "Romania", "Russia", "Rwanda", "Sqo Tome and Principe",
                    "Saint Helena", "Saint Kitts and Nevis", "Saint Lucia", "Saint Pierre and Miquelon",
                    "Belize", "Benin", "Bermuda", "Bhutan", "Bolivia", "Christmas Island",
                    "Cocos (Keeling) Islands", "Colombia", "Comoros", "Congo", "Cook Islands",
                    "Costa Rica", "Croatia", "Cuba", "Cyprus", "Czech Republic",
                    "Democratic Republic of the Congo", "Denmark", "Djibouti", "Dominica",
                    "Dominican Republic", "Former Yugoslav Republic of Macedonia", "France",
                    "French Guiana", "French Polynesia", "Macau", "Madagascar", "Malawi",
                    "Malaysia", "Maldives", "Mali", "Malta", "Marshall Islands", "Yemen",
                    "Yugoslavia", "Zambia", "Zimbabwe", "East Timor", "Ecuador", "Egypt",
                    "El Salvador", "Equatorial Guinea", "Eritrea", "Estonia", "Ethiopia",
                    "Faeroe Islands", "Falkland Islands", "Fiji", "Finland", "Afghanistan",
                    "Albania", "Algeria", "American Samoa", "Andorra", "Angola", "Anguilla",
                    "Antarctica", "Antigua and Barbuda", "Argentina", "Armenia", "Aruba",
                    "Australia", "Austria", "Azerbaijan", "Bahrain", "Bangladesh", "Barbados",
                    "Belarus", "Belgium", "Monaco", "Mongolia", "Montserrat", "Morocco", "Mozambique", "Myanmar", "Namibia",
                    "Nauru", "Nepal", "Netherlands", "Netherlands Antilles", "New Caledonia",
                    "New Zealand", "Guyana", "Haiti", "Heard Island and McDonald Islands",
                    "Honduras", "Hong Kong", "Hungary", "Iceland", "India", "Indonesia", "Iran", "Iraq", "Ireland",
                    "Israel", "Italy", "Jamaica", "Japan", "Jordan", "Kazakhstan", "Kenya", "Kiribati", "Kuwait", "Kyrgyzstan",
                    "Laos", "Latvia", "Lebanon", "Lesotho", "Liberia", "Libya", "Liechtenstein", "Lithuania",
                    "Luxembourg", "Nicaragua", "Niger", "Nigeria", "Niue", "Norfolk Island", "North Korea", "Northern Marianas", "Norway",
                    "Oman", "Pakistan", "Palau", "Panama", "Papua New Guinea", "Paraguay", "Peru", "Philippines", "Pitcairn Islands",
                    "Poland", "Portugal", "Puerto Rico", "Qatar", "French Southern Territories", "Gabon", "Georgia", "Germany",
                    "Ghana", "Gibraltar", "Greece", "Greenland", "Grenada", "Guadeloupe", "Guam",
                    "Guatemala", "Guinea", "Guinea-Bissau", "Martinique", "Mauritania", "Mauritius", "Mayotte", "Mexico", "Micronesia", "Moldova",
                    "Bosnia and Herzegovina", "Botswana", "Bouvet Island", "Brazil", "British Indian Ocean Territory", "Saint Vincent and the Grenadines",
                    "Samoa", "San Marino", "Saudi Arabia", "Senegal", "Seychelles", "Sierra Leone", "Singapore", "Slovakia", "Slovenia", "Solomon Islands",
                    "Somalia", "South Africa", "South Georgia and the South Sandwich Islands", "South Korea", "Spain", "Sri Lanka", "Sudan", "Suriname",
                    "Svalbard and Jan Mayen", "Swaziland", "Sweden", "Switzerland", "Syria", "Taiwan", "Tajikistan", "Tanzania", "Thailand", "The Bahamas",
                    "The Gambia", "Togo", "Tokelau", "Tonga", "Trinidad and Tobago", "Tunisia", "Turkey", "Turkmenistan", "Turks and Caicos Islands", "Tuvalu",
                    "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "United States Minor Outlying Islands", "Uruguay",
                    "Uzbekistan", "Vanuatu", "Vatican City", "Venezuela", "Vietnam", "Virgin Islands", "Wallis and Futuna", "Western Sahara", "British Virgin Islands",
                    "Brunei", "Bulgaria", "Burkina Faso", "Burundi", "Cote d'Ivoire", "Cambodia", "Cameroon"
            };
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < arr.length; i++) {
                JSONObject object = new JSONObject();
                object.put("word", arr[i]);
                object.put("id", i);
                jsonArray.put(object);
            }
            CommonUtilities._Log(CommonUtilities.logs.e, "jsonAr", "jsonArray=" + jsonArray);
            JSONObject finalObject = new JSONObject();
            finalObject.put("word_list", jsonArray);
            finalObject.put("success", 1);
            return finalObject.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only one info dialog exists at a time because any earlier one is dismissed first.
     */
    private void showVocketDialog() {
        hideVocketDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so only the close text dismisses it, through
        // hideVocketDialog.
        builder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View cleanupView = inflater.inflate(R.layout.vocket_info_dialog, null);
        Button iconVocket = (Button) cleanupView.findViewById(R.id.btn);
        iconVocket.setText(getString(R.string.e_vocket_icon));
        iconVocket.setTextColor(ContextCompat.getColor(this, R.color.blue));
        TextView title = (TextView) cleanupView.findViewById(R.id.title);
        TextView message = (TextView) cleanupView.findViewById(R.id.desc);
        TextView gotIt = (TextView) cleanupView.findViewById(R.id.close);
        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideVocketDialog();
            }
        });
        CommonUtilities.setTypeface(VocketMain.this, iconVocket,
                CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.ICON_FONT1, 0);
        CommonUtilities.setTypeface(VocketMain.this, title,
                CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(VocketMain.this, message,
                CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(VocketMain.this, gotIt,
                CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
        builder.setView(cleanupView);
        vocketDialog = builder.create();
        vocketDialog.show();
    }

    /**
     * The reference is always cleared in finally, even if dismiss throws, so the next
     * showVocketDialog starts fresh.
     */
    private void hideVocketDialog() {
        try {
            if (vocketDialog != null && vocketDialog.isShowing()) {
                vocketDialog.dismiss();
            }
        } catch (Exception e) {

        } finally {
            vocketDialog = null;
        }
    }

    /**
     * Builds one list row. Header rows use id 0 and the letter as their word; word rows carry
     * their server id.
     */
    private AlphabetHandler getHandler(int alphabetId, int id, String word, boolean isHeader) {
        AlphabetHandler alphabetHandler = new AlphabetHandler();
        alphabetHandler.setAlphabetId(alphabetId);
        alphabetHandler.setId(id);
        alphabetHandler.setWord(word);
        alphabetHandler.setHeader(isHeader);
        return alphabetHandler;
    }

    /**
     * Every mode hides the letter bubble first. The search modes only change the no-item text and
     * leave the rest of the layout alone.
     */
    public void showView(int viewNo, String text) {
        selectedIndex.setVisibility(View.GONE);
        switch (viewNo) {
            case SERVER_ERROR:
                noItemText.setText(text);
                searchLay.setVisibility(View.GONE);
                contentLay.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                break;
            case NETWORK_ERROR:
                searchLay.setVisibility(View.GONE);
                contentLay.setVisibility(View.GONE);
                noItemText.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                break;
            case CONTENT_VIEW:
                noItemText.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                searchLay.setVisibility(View.VISIBLE);
                contentLay.setVisibility(View.VISIBLE);
                break;
            case SEARCH_RECORD:
                noItemText.setText(text);
                noItemText.setVisibility(View.GONE);
                break;
            case SEARCH_NO_RECORD:
                noItemText.setText(text);
                noItemText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The slide-out animation is applied after finishing, to match the slide-in used when the
     * pager opens.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
