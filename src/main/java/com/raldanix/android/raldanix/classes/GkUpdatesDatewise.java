/*
 * Shows GK update stories for one day or for one heading, chosen by the "function" extra: 1 loads
 * by date and 2 loads by heading id. Both paths send a GET request through CallAddrVolleyGET with
 * this activity as the listener. getWebResponse flattens the JSON reply into arrgkhandler, with
 * one header row per heading followed by its stories, and that list feeds a new GkUpdateAdapter.
 * In date mode the previous and next buttons and the date picker change selected_date and call
 * loadData again. Tapping a row opens GkDailyPost, and tapping the offline image retries the last
 * kind of request.
 */
package com.raldanix.android.raldanix.classes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.adapter.GkUpdateAdapter;
import com.raldanix.android.raldanix.customViews.CustomTextviews;
import com.raldanix.android.raldanix.customViews.DividerItemDecoration;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.models.GKUpdateCategoryHeader;
import com.raldanix.android.raldanix.models.GkUpdatesHandler;
import com.raldanix.android.raldanix.network.CallAddrVolleyGET;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GkUpdatesDatewise extends AppCompatActivity implements
		OnWebServiceResult, View.OnClickListener, GkUpdateAdapter.ClickListener {
	CallAddrVolleyGET service_gkupdate;
	/**
	 * Mode from the launching intent: 1 means date-wise loading and 2 means heading-wise loading;
	 * onCreate handles no other value.
	 */
	int function;
	DatePicker dPicker;
	AlertDialog dialog;
	RecyclerView gk_list;
	CustomTextviews no_item;
	GkUpdateAdapter adapter;
	/**
	 * Flat list of header rows and story rows that is shared by the adapter, the offline checks
	 * (non-empty means data is already shown) and ItemClicked, which indexes it by adapter
	 * position.
	 */
	List<GkUpdatesHandler> arrgkhandler = new ArrayList<>();
	LinearLayout parent;
	/**
	 * Filled only in date mode, so a non-empty value tells the retry handler to reload by date
	 * instead of by heading.
	 */
	String received_date = "";
	Calendar calendar;
	ImageButton next, back;
	TextView current_date, no_item_text;
	/**
	 * The day currently shown, as a yyyy-MM-dd style string; the next and previous handlers parse
	 * it to step one day.
	 */
	String selected_date;
	ImageView no_network;
	RelativeLayout exam_alert_footer;
	/**
	 * Filled only in heading mode, and also used by the retry handler.
	 */
	String headId = "";
	View list;
	String datedata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gk_sorted);
		calendar = Calendar.getInstance();
		Toolbar toolbar = (Toolbar) findViewById(R.id.gk_header);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("GK Updates - Top Stories");
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
		Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		list = findViewById(R.id.gk_list);
		// The included list layout has its own loading view, which is hidden here along with the
		// one found on the activity's root.
		list.findViewById(R.id.custom_loading).setVisibility(View.GONE);
		findViewById(R.id.custom_loading).setVisibility(View.GONE);
			next = (ImageButton) findViewById(R.id.next_date);
			back = (ImageButton) findViewById(R.id.prev_date);
				current_date = (TextView) findViewById(R.id.current_date);
			parent = (LinearLayout) findViewById(R.id.parent);
			no_network = (ImageView) findViewById(R.id.no_network);
			no_network.setOnClickListener(this);
			selected_date = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-"
					+ calendar.get(Calendar.DAY_OF_MONTH);
				no_item_text = (TextView) findViewById(R.id.no_item_text_new);
				gk_list = ((RecyclerView)list.findViewById(R.id.common_list));
			no_item = (CustomTextviews)list.findViewById(R.id.no_item_text);
			no_item.setVisibility(View.GONE);
			next.setOnClickListener(this);
			back.setOnClickListener(this);
			current_date.setOnClickListener(this);
			CommonUtilities.setTypeface(this, current_date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, 0);
			exam_alert_footer = (RelativeLayout) findViewById(R.id.exam_alert_footer);
			// Requires the intent to carry extras; getExtras() returning null would throw here.
			function = getIntent().getExtras().getInt("function");
			if (function == 1) {
				received_date = getIntent().getExtras().getString("date");
				selected_date = received_date;
				// Expects three dash-separated integers. For example, "2015-03-07" sets YEAR 2015,
				// MONTH 2 (Calendar months start at 0, hence the minus one) and DAY 7. A
				// non-numeric or short string throws.
				String part[] = selected_date.split("-");
				calendar.set(Calendar.YEAR, Integer.parseInt(part[0]));
				calendar.set(Calendar.MONTH, Integer.parseInt(part[1]) - 1);
				calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(part[2]));
				loadData(received_date);
			} else if (function == 2) {
				headId = getIntent().getExtras().getString("headid");
				getGkUpdatesbycat(headId);
				// The footer is hidden only after the request starts; loadData shows it again in
				// date mode.
				exam_alert_footer.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onResume() {
			super.onResume();
		}

		@Override
		public void onBackPressed() {
			super.onBackPressed();
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}

		/**
		 * Requests all stories under one heading with action "headingWise". When offline, it keeps
		 * the current list if it has rows; otherwise it swaps the content for the tappable
		 * no-network image.
		 */
		public void getGkUpdatesbycat(String headId) {
			if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
				Map<String, String> params = new HashMap<>();
				params.put("action", "headingWise");
				params.put("headId", headId);
				CommonUtilities.showLoading(this, "Loading...", false);
				// The content stays hidden until getWebResponse makes it visible again.
				parent.setVisibility(View.GONE);
				no_network.setVisibility(View.GONE);
				service_gkupdate = new CallAddrVolleyGET(this, params, 0, CommonUtilities.getDomainTwoUrl(this) + "/app/utils/gk-updates.php",
						CommonUtilities.SERVICE_TYPE.GK_UPDATES, this);
				service_gkupdate.execute();
			} else {
				if (arrgkhandler.size() > 0) {
					CommonUtilities.noNetwork(parent);
				} else {
					parent.setVisibility(View.GONE);
					no_network.setVisibility(View.VISIBLE);
					no_item_text.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type, boolean isSomeCustomAction) {
			CommonUtilities.hideLoading();
			parent.setVisibility(View.VISIBLE);
			// An empty body hides the list and shows a generic error text instead of trying to
			// parse it.
			if (result.toString().isEmpty()) {
				parent.setVisibility(View.VISIBLE);
				gk_list.setVisibility(View.GONE);
				no_item_text.setVisibility(View.VISIBLE);
				no_item_text.setText("Something went wrong. Please try later");
			} else {
				switch (service_type) {
					case GK_UPDATES:
						try {
							JSONObject outerobject = null;
							outerobject = new JSONObject(result);
							// Clearing before checking success means a failed reload never leaves
							// rows from the earlier day or heading.
							arrgkhandler.clear();
							// A success value of 0 shows the server message and leaves the list
							// empty. The previous adapter stays attached and is notified of the
							// emptied list before the break leaves the switch.
							if (outerobject.getInt("success") == 0) {
									CommonUtilities.showDialog(this, "Information", "" + Html.fromHtml(outerobject.getString("message")));
									arrgkhandler.clear();
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								break;
							}
							arrgkhandler.clear();
							JSONArray insideobject = outerobject.getJSONArray("gk_updates");
							// Each heading adds one header row, followed by one row per story that
							// carries the heading title. Two headings with 2 and 1 stories give 5
							// rows, H1 s s H2 s, and adapter positions match these indexes.
							for (int i = 0; i < insideobject.length(); i++) {
								JSONObject jsonObject = insideobject.getJSONObject(i);
								GKUpdateCategoryHeader gkheaderobject = new GKUpdateCategoryHeader();
								gkheaderobject.setId(jsonObject.getString("id"));
								gkheaderobject.setTitle(jsonObject.getString("title"));
								GkUpdatesHandler rowobject = new GkUpdatesHandler();
								rowobject.setHearderdataobject(gkheaderobject);
								arrgkhandler.add(rowobject);
								JSONArray children = jsonObject.getJSONArray("gk_updates");
								for (int j = 0; j < children.length(); j++) {
									JSONObject jsonObj = children.getJSONObject(j);
									GkUpdatesHandler defaultObject = new GkUpdatesHandler();
									defaultObject.setHeadername(jsonObject.getString("title"));
									defaultObject.setId(jsonObj.getString("id"));
									defaultObject.setTitle(jsonObj.getString("title"));
									defaultObject.setDate(jsonObj.getString("date"));
									arrgkhandler.add(defaultObject);
								}
							}
							try {
								// A new adapter is built on every successful reply; the mode
								// argument 2 is passed to GkUpdateAdapter as it stands.
								adapter = new GkUpdateAdapter(this, arrgkhandler, 2);
								adapter.setClickListener(this);
								gk_list.setAdapter(adapter);
								gk_list.setVisibility(View.VISIBLE);
								no_item_text.setVisibility(View.GONE);
								gk_list.setLayoutManager(new LinearLayoutManager(this));
								// The divider is added only once, because each reload would
								// otherwise stack another decoration and draw duplicate lines.
								if (gk_list.getItemDecorationCount() == 0)
									gk_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(GkUpdatesDatewise.this, R.drawable.line_horizontal), false, false));
							} catch (Exception e) {
								CommonUtilities._Log(CommonUtilities.logs.e, "GK Date wise=", e.toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							parent.setVisibility(View.GONE);
							no_item_text.setVisibility(View.VISIBLE);
							no_item_text.setText("Something went wrong. Please try later");
							CommonUtilities.sendErrorReport(this, service_type, result, e);
						} catch (Exception e) {
							e.printStackTrace();
							parent.setVisibility(View.GONE);
							no_item_text.setVisibility(View.VISIBLE);
							no_item_text.setText("Something went wrong. Please try later");
						}
						break;
					default:
						break;
				}
			}
		}

		public void showDatePicker() {
			// A fresh picker and dialog are built on each tap, so the picker does not keep the
			// last choice.
			dPicker = new DatePicker(GkUpdatesDatewise.this);
			dialog = new AlertDialog.Builder(GkUpdatesDatewise.this).create();
			dialog.setTitle("Select Date");
			dialog.setView(dPicker);
			// On SDK 11 and above, the selectable range runs from the fixed first date up to
			// today.
			if (CommonUtilities.currentSDK() >= 11) {
				dPicker.setCalendarViewShown(false);
				dPicker.setMinDate(CommonUtilities.convertDate("2014-10-25"));
				dPicker.setMaxDate(CommonUtilities.getCurrDate());
				}
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Submit", new DialogInterface.OnClickListener() {
						@SuppressWarnings("deprecation")
						public void onClick(DialogInterface dialog, int which) {
							// DatePicker months start at 0, so 1 is added. The string is not
							// zero-padded; for example, 7 March 2015 becomes "2015-3-7".
							String selectedDate = dPicker.getYear() + "-" + (dPicker.getMonth() + 1) + "-" + dPicker.getDayOfMonth();
							/* Rejects dates after today */
							dialog.dismiss();
							if (CommonUtilities.convertDate(selectedDate) > CommonUtilities.getCurrDate()) {
								CommonUtilities.showDialog(GkUpdatesDatewise.this, "","Please select a date less than or equal to " + CommonUtilities.getCurrDate());
							} else {
								// selected_date is set after loadData, which takes the date only
								// through its argument.
								loadData(selectedDate);
								selected_date = selectedDate;
							}
						}
					});
			dialog.show();
		}

		/**
		 * Sends a "dateWise" request for the given date and updates the arrows and label first, so
		 * they change even when offline.
		 */
		private void loadData(String date) {
			Map<String, String> params = new HashMap<>();
			exam_alert_footer.setVisibility(View.VISIBLE);
			String apiUrl = "";
			params.put("action", "dateWise");
			datedata = date;
			apiUrl = CommonUtilities.getDomainTwoUrl(GkUpdatesDatewise.this) + "/app/utils/gk-updates.php";
			params.put("date", date);
			// At the first allowed date, back is disabled; at today, next is disabled; any other
			// date enables both. The exact == on converted values means only those precise dates
			// match.
			if (CommonUtilities.convertDate(date) == CommonUtilities.convertDate("2014-10-25")) {
					back.setEnabled(false);
				next.setEnabled(true);
					back.setImageResource(R.drawable.gk_left_disabled);
				next.setImageResource(R.drawable.gk_right);
			} else if (CommonUtilities.convertDate(date) == CommonUtilities.convertDate(CommonUtilities.getCurrentDate())) {
					back.setEnabled(true);
				next.setEnabled(false);
					back.setImageResource(R.drawable.gk_left);
				next.setImageResource(R.drawable.gk_right_disabled);
			} else {
				next.setEnabled(true);
				back.setEnabled(true);
				next.setImageResource(R.drawable.gk_right);
					back.setImageResource(R.drawable.gk_left);
			}
			SimpleDateFormat formatter;
			SimpleDateFormat outputFormatter;
			Date newDate;
			String output;
			try {
				// The lenient yyyy-MM-dd parse also accepts unpadded picker strings; "2015-3-7"
				// shows as "Mar 07, 2015". On a parse failure the label keeps its old text.
				formatter = new SimpleDateFormat("yyyy-MM-dd");
				String inputString1 = date;
				newDate = formatter.parse(inputString1);
				outputFormatter = new SimpleDateFormat("MMM dd, yyyy");
				output = outputFormatter.format(newDate);
					current_date.setText(output);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// check for Internet status
			if (NetworkStatus.getInstance(GkUpdatesDatewise.this)
					.isConnectedToInternet()) {
				service_gkupdate = new CallAddrVolleyGET(GkUpdatesDatewise.this,
						params, 1, apiUrl,
						CommonUtilities.SERVICE_TYPE.GK_UPDATES,
						GkUpdatesDatewise.this);
				CommonUtilities.showLoading(this, "Loading...", false);
				parent.setVisibility(View.GONE);
				no_network.setVisibility(View.GONE);
				service_gkupdate.execute();
			} else {
				// Same offline handling as getGkUpdatesbycat, except no_item_text is left as it
				// was.
				if(arrgkhandler.size() > 0) {
					CommonUtilities.noNetwork(parent);
				} else {
				parent.setVisibility(View.GONE);
				no_network.setVisibility(View.VISIBLE);
				}
		}
	}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.current_date:
					showDatePicker();
				break;
				case R.id.next_date:
				SimpleDateFormat outputFormat;
				// The next arrow moves one day forward. If parsing fails, the calendar keeps its
				// previous time and still advances from there.
				String selected_date1 = selected_date;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					calendar.setTime(sdf.parse(selected_date1));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Calendar rolls over month and year, so "2015-01-31" becomes "2015-02-01".
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				String output1 = sdf.format(calendar.getTime());
				selected_date = output1;
				try {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					Date date = formatter.parse(output1);
					outputFormat = new SimpleDateFormat("MMM dd, yyyy");
					String outputFashion = outputFormat.format(date);
					// The label is set here and again inside loadData; both produce the same text.
					current_date.setText(outputFashion);
				} catch (ParseException e) {
					e.printStackTrace();
				}
					loadData(output1);
				break;
				case R.id.no_network:
				// Retrying after a network failure reloads the currently selected date when the
				// screen was opened with a date. Otherwise it reloads the heading id. If both are
				// empty, nothing happens.
				if (received_date.length() > 0) {
					loadData(selected_date);
				} else if (headId.length() > 0) {
					getGkUpdatesbycat(headId);
				}
				break;
				case R.id.prev_date:
					SimpleDateFormat yyyyMMddFormat = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat mmmddyyyyFormat = new SimpleDateFormat("MMM dd, yyyy");
					String currentDate = selected_date;
					try {
						calendar.setTime(yyyyMMddFormat.parse(currentDate));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Going back from "2015-03-01" gives "2015-02-28" through the same Calendar
					// rollover.
					calendar.add(Calendar.DAY_OF_MONTH, -1);
					String output = yyyyMMddFormat.format(calendar.getTime());
					selected_date = output;
					try {
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						Date date = formatter.parse(output);
						String outputFashion = mmmddyyyyFormat.format(date);
						current_date.setText(outputFashion);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					loadData(output);
				break;
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Both handled items still fall through to the superclass call below.
			switch (item.getItemId()) // get the id of menu item clicked
			{
				case android.R.id.home:
					onBackPressed();
					break;
				case R.id.action_home:
					Intent intent = new Intent(
							GkUpdatesDatewise.this,
							B2bDashboard.class);
					// Together these flags bring the dashboard forward, clearing the activities
					// above it when it is already in the task.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(intent);
					this.overridePendingTransition(
							android.R.anim.slide_in_left,
							android.R.anim.slide_out_right);
					break;
			}
			return super.onOptionsItemSelected(item);
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Adds the home action that is handled as R.id.action_home in onOptionsItemSelected.
			getMenuInflater().inflate(R.menu.menuwithhome, menu);
			return super.onCreateOptionsMenu(menu);
		}

	@Override
	public void ItemClicked(View view, int position, int id) {
		Intent i = new Intent(this, GkDailyPost.class);
		// The position indexes the flat list, so a header row and a story row are both passed the
		// same way. The "title" extra carries the heading name, not the story title.
		i.putExtra("postId", arrgkhandler.get(position).getId());
		i.putExtra("date", arrgkhandler.get(position).getDate());
		i.putExtra("title", arrgkhandler.get(position).getHeadername());
		startActivity(i);
	}
}
