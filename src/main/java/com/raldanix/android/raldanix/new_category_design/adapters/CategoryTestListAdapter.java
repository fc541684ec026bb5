/*
 * Binds a list of category entries to RecyclerView rows: entries with view type 2 render as
 * sub-topic cards with up to three count chips (tests, PDFs, videos), and all others render as
 * single test rows with name, question count and time. The shared action button's label and style
 * are recomputed on every bind from the entry's counts, lock flag, test type, local resume and
 * attempt records, and whether a downloaded file already exists under the user's folder. Chip taps
 * and some button taps go to an external OnTestListItemClickListener with a content type. Other
 * button taps go to btnAction, which opens activities, opens a local file or starts a
 * DownloadFileService whose completion comes back through changeIcon using the remembered
 * selectedPosition. The adapter is built either for a CategoryDetailModel, which is also its
 * Context, or for a CategoryTestFragment, and updateReloadStatus flags whichever owner is set.
 */
package com.raldanix.android.raldanix.new_category_design.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.analytics.GeneralAnalysis;
import com.raldanix.android.raldanix.backgroundservices.DownloadFileService;
import com.raldanix.android.raldanix.classes.WebLinkNew;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.network.NetworkStatus;
import com.raldanix.android.raldanix.new_category_design.CategoryDetailModel;
import com.raldanix.android.raldanix.new_category_design.bean.CategoryTestListHandler;
import com.raldanix.android.raldanix.new_category_design.fragments.CategoryTestFragment;
import com.raldanix.android.raldanix.testplatform.TestInfo;
import com.raldanix.android.raldanix.testplatform.TestPlatform;
import com.raldanix.android.raldanix.utils.CommonUtilities;
import com.raldanix.android.raldanix.utils.SharedPrefManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CategoryTestListAdapter extends RecyclerView.Adapter<CategoryTestListAdapter.MyViewHolder> implements DownloadFileService.DownloadComplete {
    private LayoutInflater mInflater;
    private Context context;
    private List<CategoryTestListHandler> list;
    private boolean isFreeTest;
    private OnTestListItemClickListener onTestListItemClickListener;
    private DBHelper dbHelper;
    private String path;
    /**
     * View type codes returned by getItemViewType and checked when inflating and binding; entries
     * report 2 for the multi-content card, and every other value maps to SINGLE_TEST_VIEW.
     */
    private int SINGLE_TEST_VIEW = 1;
    private int MULTIPLE_TEST_VIEW = 2;
    /**
     * Position of the row whose file download is in flight, read by changeIcon; -1 means no
     * download has been started from this adapter.
     */
    private int selectedPosition = -1;
    private CategoryDetailModel categoryDetailModel;
    private CategoryTestFragment categoryTestFragment;

    private final String categoryId;
    private final String categoryName;
    /**
     * Owner constructor for CategoryDetailModel, which serves as both the owner and the Context,
     * so categoryTestFragment stays null; the action-button listener route in MyViewHolder is only
     * reachable through this constructor.
     */
    public CategoryTestListAdapter(CategoryDetailModel categoryDetailModel, List<CategoryTestListHandler> list, String categoryId, String categoryName, boolean isFreeTest) {
        this.categoryDetailModel = categoryDetailModel;
        this.context = categoryDetailModel;
        this.list = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Database helper used during binding and clicks to count resume_test rows and read saved
        // language and ttaken ids.
        dbHelper = CommonUtilities.getDBObject(context);
        this.isFreeTest = isFreeTest;
        // Base directory for downloaded files; files are looked up as path + user_id + "/" +
        // filename, so path is expected to end with a separator.
        path = CommonUtilities.externalPath(context);
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    /**
     * Owner constructor for CategoryTestFragment, leaving categoryDetailModel null, so
     * action-button taps always go through btnAction and updateReloadStatus flags only the
     * fragment.
     */
    public CategoryTestListAdapter(CategoryTestFragment categoryTestFragment, Context context, List<CategoryTestListHandler> list, String categoryId, String categoryName, boolean isFreeTest) {
        this.categoryTestFragment = categoryTestFragment;
        this.context = context;
        this.list = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbHelper = CommonUtilities.getDBObject(context);
        this.isFreeTest = isFreeTest;
        path = CommonUtilities.externalPath(context);
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == MULTIPLE_TEST_VIEW) {
            view = mInflater.inflate(R.layout.category_sub_topic_list_row, parent, false);
        } else {
            view = mInflater.inflate(R.layout.category_free_test_row, parent, false);
        }
        return new MyViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Binding has two phases: the body of the row depends on the view type, then the action
        // button is styled for both types from the same entry fields.
        CategoryTestListHandler categoryTestListHandler = list.get(position);
        if (categoryTestListHandler.getViewType() == MULTIPLE_TEST_VIEW) {
            holder.subTopicName.setText(categoryTestListHandler.getTopic_name());

            // Chips are packed from the left in the fixed order tests, PDFs, videos, and slots
            // without content become INVISIBLE, which keeps their space. The all-three case is
            // tested before the pairs, and the pairs before the singles. For example, tests 0, pdf
            // 3, videos 2 matches the pdf-and-video branch, so slot 1 shows Pdf (3), slot 2 shows
            // Videos (2), and slot 3 is hidden.
            if (categoryTestListHandler.getTotal_tests() == 0 && categoryTestListHandler.getPdf_count() == 0 && categoryTestListHandler.getVideo_count() == 0) {
                holder.vCount1.setVisibility(View.INVISIBLE);
                holder.vCount2.setVisibility(View.INVISIBLE);
                holder.vCount3.setVisibility(View.INVISIBLE);
            } else if (categoryTestListHandler.getTotal_tests() > 0 && categoryTestListHandler.getPdf_count() > 0 && categoryTestListHandler.getVideo_count() > 0) {
                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.vCount1, holder.testText1, holder.testIcon1, 1, categoryTestListHandler);

                holder.vCount2.setVisibility(View.VISIBLE);
                setTestCountView(holder.vCount2, holder.testText2, holder.testIcon2, 2, categoryTestListHandler);

                holder.vCount3.setVisibility(View.VISIBLE);
                setTestCountView(holder.vCount3, holder.testText3, holder.testIcon3, 3, categoryTestListHandler);
            } else if (categoryTestListHandler.getTotal_tests() > 0 && categoryTestListHandler.getPdf_count() > 0) {
                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.vCount1, holder.testText1, holder.testIcon1, 1, categoryTestListHandler);

                holder.vCount2.setVisibility(View.VISIBLE);
                setTestCountView(holder.vCount2, holder.testText2, holder.testIcon2, 2, categoryTestListHandler);

                holder.vCount3.setVisibility(View.INVISIBLE);
            } else if (categoryTestListHandler.getPdf_count() > 0 && categoryTestListHandler.getVideo_count() > 0) {
                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.vCount1, holder.testText1, holder.testIcon1, 2, categoryTestListHandler);

                holder.vCount2.setVisibility(View.VISIBLE);
                setTestCountView(holder.vCount2, holder.testText2, holder.testIcon2, 3, categoryTestListHandler);

                holder.vCount3.setVisibility(View.INVISIBLE);
            } else if (categoryTestListHandler.getTotal_tests() > 0 && categoryTestListHandler.getVideo_count() > 0) {
                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.vCount1, holder.testText1, holder.testIcon1, 1, categoryTestListHandler);

                holder.vCount2.setVisibility(View.VISIBLE);
                setTestCountView(holder.vCount2, holder.testText2, holder.testIcon2, 3, categoryTestListHandler);

                holder.vCount3.setVisibility(View.INVISIBLE);
            } else if (categoryTestListHandler.getTotal_tests() > 0) {
                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.vCount1, holder.testText1, holder.testIcon1, 1, categoryTestListHandler);
                holder.vCount2.setVisibility(View.INVISIBLE);
                holder.vCount3.setVisibility(View.INVISIBLE);
            } else if (categoryTestListHandler.getPdf_count() > 0) {
                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.vCount1, holder.testText1, holder.testIcon1, 2, categoryTestListHandler);
                holder.vCount2.setVisibility(View.INVISIBLE);
                holder.vCount3.setVisibility(View.INVISIBLE);
            } else if (categoryTestListHandler.getVideo_count() > 0) {
                holder.vCount1.setVisibility(View.VISIBLE);
                setTestCountView(holder.vCount1, holder.testText1, holder.testIcon1, 3, categoryTestListHandler);
                holder.vCount2.setVisibility(View.INVISIBLE);
                holder.vCount3.setVisibility(View.INVISIBLE);
            }
            // Cards always use the shadow background; only single rows switch to the free-test
            // shape.
            holder.clParent.setBackground(ContextCompat.getDrawable(context, R.drawable.category_shadow2));

            CommonUtilities.setTypeface(context, holder.subTopicName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
            CommonUtilities.setTypeface(context, holder.tvBtnAction, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        } else {
            if (isFreeTest) {
                holder.clParent.setBackground(ContextCompat.getDrawable(context, R.drawable.category_free_test_shape));
            } else {
                holder.clParent.setBackground(ContextCompat.getDrawable(context, R.drawable.category_shadow2));
            }
            holder.tvTestName.setText(categoryTestListHandler.getTest_name());
            // total_time is divided by 60 with integer division, so the fraction is dropped: 150
            // shows as 2 and 59 as 0.
            holder.tvQueTime.setText(context.getResources().getString(R.string.integer_que_pipe_integer_time, categoryTestListHandler.getNum_ques(), categoryTestListHandler.getTotal_time() / 60));

            CommonUtilities.setTypeface(context, holder.tvTestName, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.BOLD);
            CommonUtilities.setTypeface(context, holder.tvQueTime, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
            CommonUtilities.setTypeface(context, holder.tvBtnAction, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        }

        // Any entry with more than one test, or with any PDF or video, gets a plain "View" (test
        // type 2) or "Take Test" button, and that tap is routed to the content listener. An entry
        // with exactly one test and nothing else falls through to the per-test lock and type
        // logic.
        if (categoryTestListHandler.getTotal_tests() > 1 || categoryTestListHandler.getPdf_count() > 0 || categoryTestListHandler.getVideo_count() > 0) {
            holder.tvBtnAction.setText(categoryTestListHandler.getTest_type() == 2 ? "View" : "Take Test");
            holder.tvBtnAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.tvBtnAction.setBackground(ContextCompat.getDrawable(context, R.drawable.category_take_test_shape));
            holder.tvBtnAction.setCompoundDrawablePadding(10);
        } else {
            // The lock check comes before the type switch, so a locked entry always shows "Unlock"
            // with a lock icon, whatever its type.
            if (categoryTestListHandler.getLocked() == 1) {
                holder.tvBtnAction.setBackground(ContextCompat.getDrawable(context, R.drawable.category_unlock_shape));
                holder.tvBtnAction.setText("Unlock");
                holder.tvBtnAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
                holder.tvBtnAction.setCompoundDrawablePadding(10);
            } else {
                // Types 1 and 3 change nothing here, so the button keeps whatever text and style
                // it already had.
                switch (categoryTestListHandler.getTest_type()) {
                    case 1:
                        break;
                    case 2:
                        holder.tvBtnAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.tvBtnAction.setBackground(ContextCompat.getDrawable(context, R.drawable.category_take_test_shape));
                        holder.tvBtnAction.setText("View");
                        break;
                    case 3:
                        break;
                    case 4:
                        // A resume record is only looked up when handle is 1; with handle 0 the
                        // count stays 0 and the row shows "Analysis" or "Take Test" from
                        // ttaken_id. Both ids are quoted through sqlLiteral before being put into
                        // the where clause.
                        int ifconflict = 0;
                        if (categoryTestListHandler.getHandle() == 1) {
                            ifconflict = dbHelper.getFullCount("resume_test", "test_id=" + sqlLiteral(categoryTestListHandler.getTest_id()) + " AND user_id=" + sqlLiteral(SharedPrefManager.getPrefVal(context, "user_id")));
                        }
                        if (ifconflict > 0) {
                            holder.tvBtnAction.setText("Resume");
                            holder.tvBtnAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            holder.tvBtnAction.setBackground(ContextCompat.getDrawable(context, R.drawable.category_take_test_shape));
                            holder.tvBtnAction.setCompoundDrawablePadding(10);
                        } else {
                            // Any ttaken_id other than "0", ignoring case, counts as a finished
                            // attempt; challenge entries (is_challenge 1) label it "Scorecard" and
                            // others "Analysis". A pending resume record takes priority over this.
                            if (!categoryTestListHandler.getTtaken_id().equalsIgnoreCase("0")) {
                                holder.tvBtnAction.setText(categoryTestListHandler.getIs_challenge() == 1 ? "Scorecard" : "Analysis");
                                holder.tvBtnAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                holder.tvBtnAction.setBackground(ContextCompat.getDrawable(context, R.drawable.category_analysis_shape));
                                holder.tvBtnAction.setCompoundDrawablePadding(10);
                            } else {
                                holder.tvBtnAction.setText("Take Test");
                                holder.tvBtnAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                holder.tvBtnAction.setBackground(ContextCompat.getDrawable(context, R.drawable.category_take_test_shape));
                                holder.tvBtnAction.setCompoundDrawablePadding(10);
                            }
                        }
                        break;
                    case 5:
                        // The file name is everything after the last '/', so a link ending in
                        // /notes.pdf gives notes.pdf; a link with no '/' makes lastIndexOf return
                        // -1, and substring(0) keeps the whole link. The result is written to the
                        // shared filename and file fields.
                        String link = categoryTestListHandler.getLink();
                        CommonUtilities._Log(CommonUtilities.logs.e, "link", "link = " + link + " filename= " + link.substring(link.lastIndexOf("/") + 1));
                        filename = link.substring(link.lastIndexOf("/") + 1);
                        file = new File(path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);
                        // "View" only when the link is non-empty and the file is already on disk
                        // under the user's folder; otherwise "Download". Because this is
                        // recomputed on every bind, a full refresh after a download finishes shows
                        // "View" once the file exists.
                        if (!categoryTestListHandler.getLink().equals("")) {
                            if (file.exists()) {
                                holder.tvBtnAction.setText("View");
                            } else {
                                holder.tvBtnAction.setText("Download");
                            }
                        } else {
                            holder.tvBtnAction.setText("Download");
                        }

                        holder.tvBtnAction.setBackground(ContextCompat.getDrawable(context, R.drawable.category_take_test_shape));
                        holder.tvBtnAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the check in onBindViewHolder: only an entry view type of 2 selects the
        // card layout, and any other value, including 0, gives the single-test layout.
        return list.get(position).getViewType() == 2 ? MULTIPLE_TEST_VIEW : SINGLE_TEST_VIEW;
    }

    /**
     * Caches one row's views; fields that belong to the other layout stay null, and binding
     * touches only those matching the entry's view type.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvTestName;
        private TextView tvQueTime;
        private TextView tvBtnAction;
        private ConstraintLayout clParent;
        private TextView subTopicName;
        private View vCount1;
        private View vCount2;
        private View vCount3;

        private TextView testIcon1;
        private TextView testText1;

        private TextView testIcon2;
        private TextView testText2;

        private TextView testIcon3;
        private TextView testText3;

        public MyViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);

            clParent = itemView.findViewById(R.id.cl_parent);
            tvBtnAction = itemView.findViewById(R.id.btn_action);
            if (viewType == MULTIPLE_TEST_VIEW) {
                subTopicName = itemView.findViewById(R.id.sub_topic_name);
                vCount1 = itemView.findViewById(R.id.v_count1);
                // Each chip container holds its own test_icon and test_text children, so the
                // lookups are scoped to vCount1/2/3 instead of itemView to tell the three apart.
                testIcon1 = vCount1.findViewById(R.id.test_icon);
                testText1 = vCount1.findViewById(R.id.test_text);

                vCount2 = itemView.findViewById(R.id.v_count2);
                testIcon2 = vCount2.findViewById(R.id.test_icon);
                testText2 = vCount2.findViewById(R.id.test_text);

                vCount3 = itemView.findViewById(R.id.v_count3);
                testIcon3 = vCount3.findViewById(R.id.test_icon);
                testText3 = vCount3.findViewById(R.id.test_text);

                // The holder listens on the chip containers; onClick maps the container id to the
                // matching label view.
                vCount1.setOnClickListener(this);
                vCount2.setOnClickListener(this);
                vCount3.setOnClickListener(this);
            } else {
                tvTestName = itemView.findViewById(R.id.tv_test_name);
                tvQueTime = itemView.findViewById(R.id.tv_que_time);
            }

            tvBtnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener route is taken only for a CategoryDetailModel owner, when the
                    // list is not free tests and a listener is registered. Even then, single-item
                    // entries go to btnAction, and multi-content entries pass testText1, so the
                    // first visible chip's label picks the type. For a single-test row testText1
                    // is null, but such rows reach that call only if the entry itself has more
                    // than one test or has PDFs or videos.
                    if (categoryDetailModel != null && !isFreeTest && onTestListItemClickListener != null) {
                        CategoryTestListHandler categoryTestListHandler = list.get(getAdapterPosition());
                        if (categoryTestListHandler.getTotal_tests() > 1 || categoryTestListHandler.getPdf_count() > 0 || categoryTestListHandler.getVideo_count() > 0) {
                            performTestListItemClick(testText1, getAdapterPosition());
                        } else {
                            btnAction(tvBtnAction, getAdapterPosition());
                        }
                    } else {
                        btnAction(tvBtnAction, getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // The label of the tapped chip, not its slot, picks the content type, because slots
            // are filled in different orders depending on which counts are present.
            switch (v.getId()) {
                case R.id.v_count1:
                    CommonUtilities._Log(CommonUtilities.logs.e, "CTLA", "v_count1");
                    performTestListItemClick(testText1, getAdapterPosition());
                    break;
                case R.id.v_count2:
                    CommonUtilities._Log(CommonUtilities.logs.e, "CTLA", "v_count2");
                    performTestListItemClick(testText2, getAdapterPosition());
                    break;
                case R.id.v_count3:
                    performTestListItemClick(testText3, getAdapterPosition());
                    CommonUtilities._Log(CommonUtilities.logs.e, "CTLA", "v_count3");
                    break;
            }
        }
    }

    /**
     * Replaces the backing list reference and rebinds every row; selectedPosition is kept, so a
     * download still running reports against an index in the new list.
     */
    public void notifyData(List<CategoryTestListHandler> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Must be called before any chip is tapped, because performTestListItemClick uses the listener
     * without a null check.
     */
    public void setClickListener(OnTestListItemClickListener onTestListItemClickListener) {
        this.onTestListItemClickListener = onTestListItemClickListener;
    }

    /**
     * Fills one chip: kind 1 is tests (labelled "Solutions" for test type 2, else "Tests"), 2 is
     * PDFs and 3 is videos, each with its own icon glyph string and colour. Any other kind leaves
     * the text empty with count 0 and keeps the icon as it was.
     */
    private void setTestCountView(View vCount, TextView testText, TextView testIcon, int viewType, CategoryTestListHandler categoryTestListHandler) {
        String text = "";
        int count = 0;
        vCount.setVisibility(View.VISIBLE);
        if (viewType == 1) {
            count = categoryTestListHandler.getTotal_tests();
            if (categoryTestListHandler.getTest_type() == 2 ){
                text = "Solutions";
            }else{
                text = "Tests";
            }
            testIcon.setText(context.getResources().getString(R.string.category_test_icon));
            testIcon.setTextColor(ContextCompat.getColor(context, R.color.category_test_icon_col));
        } else if (viewType == 2) {
            text = "Pdf";
            count = categoryTestListHandler.getPdf_count();
            testIcon.setText(context.getResources().getString(R.string.category_pdf_icon));
            testIcon.setTextColor(ContextCompat.getColor(context, R.color.category_pdf_icon_col));
        } else if (viewType == 3) {
            text = "Videos";
            count = categoryTestListHandler.getVideo_count();
            testIcon.setText(context.getResources().getString(R.string.category_video_icon));
            testIcon.setTextColor(ContextCompat.getColor(context, R.color.category_video_icon_col));
        }
        // The label gets a leading space before formatting; performTestListItemClick later trims
        // the text and reads the first word, so it depends on the formatted string starting with
        // the label and on these label words staying the same as its switch cases.
        testText.setText(context.getResources().getString(R.string.string_space_bracket_int_bracket, " " + text, count));

        CommonUtilities.setTypeface(context, testText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, testIcon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CATEGORY_FONT, Typeface.NORMAL);
    }
    /**
     * Shared scratch fields: onBindViewHolder writes both, and btnAction writes filename but uses
     * a local File. Their values only reflect the most recent bind or click.
     */
    private File file;
    private String filename;
    @Override
    public void changeIcon(boolean flag) {
        if (selectedPosition >= 0 && list.size() > selectedPosition) {
            list.get(selectedPosition).setActionBtnText("View");
            notifyDataSetChanged();
        }
    }

    /**
     * Handles an action-button tap for one entry: locked entries only show the unlock dialog, and
     * types 1, 2 and 3 do nothing here. Type 4 launches a web page, test resume, test info or
     * analysis, and type 5 opens or downloads a file.
     */
    private void btnAction(TextView tv, int position) {
        CategoryTestListHandler categoryTestListHandler = list.get(position);
        if (categoryTestListHandler.getLocked() == 1) {
            CommonUtilities.showDialog(context, "", context.getResources().getString(R.string.unlock_test));
        } else {
            switch (categoryTestListHandler.getTest_type()) {
                case 1:
                case 3:
                    break;
                case 2:
                    break;
                case 4:
                    // Handle 0 opens the entry's mobile site URL in WebLinkNew with auto-login
                    // requested; any other handle value uses the local resume and attempt records.
                    if (categoryTestListHandler.getHandle() == 0) {
                        Intent intent1 = new Intent(context, WebLinkNew.class);
                        intent1.putExtra("is_header", categoryTestListHandler.getIs_header());
                        intent1.putExtra("link", categoryTestListHandler.getMobile_site_url());
                        intent1.putExtra("header_text", categoryTestListHandler.getTest_name());
                        intent1.putExtra("get_auto_login", 1);
                        intent1.putExtra("module", false);
                        context.startActivity(intent1);
                    } else {
                        if (categoryTestListHandler.getTtaken_id().equalsIgnoreCase("0")) {
                            // With no recorded attempt, a resume_test row for this test and user
                            // chooses between resuming in TestPlatform and starting fresh from
                            // TestInfo. This lookup matches test_id with LIKE, while the bind uses
                            // '=', and both use values quoted by sqlLiteral.
                            int ifconflict = dbHelper.getFullCount("resume_test", "test_id like " + sqlLiteral(categoryTestListHandler.getTest_id()) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(context, "user_id")));
                            if (ifconflict > 0) {
                                // The saved language sets languageFlag: true only for "english",
                                // ignoring case, and false for any other value. The ttaken id for
                                // the resume comes from ttaken_table, not from the list entry.
                                String language = dbHelper.getValue("resume_test", "language", "test_id like " + sqlLiteral(categoryTestListHandler.getTest_id()) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(context, "user_id")));
                                String ttakenId = dbHelper.getValue("ttaken_table", "ttakenId", "test_id = " + sqlLiteral(categoryTestListHandler.getTest_id()) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(context, "user_id")));
                                Intent cm = new Intent(context, TestPlatform.class);
                                cm.putExtra("ttakenId", ttakenId);
                                cm.putExtra("btn", "Resume");
                                cm.putExtra("testattempted", "");
                                if (language.equalsIgnoreCase("english")) {
                                    cm.putExtra("languageFlag", true);
                                } else {
                                    cm.putExtra("languageFlag", false);
                                }
                                cm.putExtra("test_id", categoryTestListHandler.getTest_id());
                                cm.putExtra("boolFlag", true);
                                cm.putExtra("no_entry_in_database", false);
                                cm.putExtra("test_name", categoryTestListHandler.getTest_name());
                                cm.putExtra("isMock", categoryTestListHandler.getIsMock());
                                cm.putExtra("lang", categoryTestListHandler.getLang());
                                cm.putExtra("module", false);
                                // The current date is sent as a fixed English pattern, a
                                // three-letter month, a dash, the two-digit day, a comma and the
                                // four-digit year, so the month name does not depend on the device
                                // locale.
                                SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH);
                                Date date = new Date();
                                cm.putExtra("date", formatter.format(date));
                                context.startActivity(cm);
                            } else {
                                Intent startTest1 = new Intent(context, TestInfo.class);
                                startTest1.putExtra("test_id", categoryTestListHandler.getTest_id());
                                startTest1.putExtra("lang", categoryTestListHandler.getLang());
                                startTest1.putExtra("isMock", categoryTestListHandler.getIsMock());
                                startTest1.putExtra("module", false);
                                startTest1.putExtra("main_cat_id", categoryId);
                                startTest1.putExtra("no_entry_in_database", true);
                                startTest1.putExtra("main_cat_name", categoryName);
                                context.startActivity(startTest1);
                            }
                        } else {
                            // A recorded attempt (ttaken_id not "0") goes straight to
                            // GeneralAnalysis with the entry's ids and category context.
                            Intent intent1 = new Intent(context, GeneralAnalysis.class);
                            intent1.putExtra("ttakenId", categoryTestListHandler.getTtaken_id());
                            intent1.putExtra("test_id", categoryTestListHandler.getTest_id());
                            intent1.putExtra("lang", categoryTestListHandler.getLang());
                            intent1.putExtra("isMock", categoryTestListHandler.getIsMock());
                            intent1.putExtra("test_name", categoryTestListHandler.getTest_name());
                            intent1.putExtra("main_cat_id", categoryId);
                            intent1.putExtra("no_entry_in_database", true);
                            intent1.putExtra("main_cat_name", categoryName);
                            context.startActivity(intent1);
                        }
                    }
                    // Runs after every type-4 launch, including the web link, so the owner reloads
                    // its data when it returns to the foreground and the button state (Resume,
                    // Analysis, Take Test) gets refreshed.
                    updateReloadStatus();

                    break;
                case 5:
                    String link = categoryTestListHandler.getLink();
                    CommonUtilities._Log(CommonUtilities.logs.e, "link", "link = " + link + " filename= " + link.substring(link.lastIndexOf("/") + 1));
                    // The same last-'/' file-name rule as the bind is used, so the View/Download
                    // label and this check look at the same path under the current user's folder.
                    if (!link.equals("")) {
                        filename = link.substring(link.lastIndexOf("/") + 1);
                        File file = new File(path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);
                        CommonUtilities._Log(CommonUtilities.logs.e, "file= ", "exists= " + file.exists() + " path= " + path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);
                        if (file.exists()) {
                            CommonUtilities.openFile(context, path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);
                        } else {
                            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                // The position is remembered before the service starts so
                                // changeIcon can find the row when the download reports back; the
                                // link and bare file name are passed as the two task arguments.
                                selectedPosition = position;
                                DownloadFileService downloadFileService = new DownloadFileService(context);
                                downloadFileService.setDownloadComplete(this);
                                downloadFileService.execute(new String[]{categoryTestListHandler.getLink(), filename});
                            } else {
                                // When offline, the button text is reset on the tapped view only,
                                // without touching the entry, and the user is told to check the
                                // connection.
                                tv.setText("Download");
                                CommonUtilities.showToast(context, "Check your internet connection");
                            }
                        }
                    } else {
                        CommonUtilities.showToast(context, "No record found.");
                    }
                    break;
            }
        }
    }

    /**
     * Turns a chip label back into a content type by its first word: Tests and Solutions both go
     * to type 1, Pdf to 2 and Videos to 3. Any other word gives -1, and no callback is made.
     */
    private void performTestListItemClick(TextView testText, int position) {
        String text = testText.getText().toString().trim();
        String[] textList = text.split(" ");
        int type = 0;
        CommonUtilities._Log(CommonUtilities.logs.e, "CTLA", "performTestListItemClick text=" + text);
        switch (textList[0]){
            case "Tests":
                type = 1;
                break;
            case "Solutions":
                type = 0;
                break;
            case "Pdf":
                type = 2;
                break;
            case "Videos":
                type = 3;
                break;
            default:
                type = -1;
                break;
        }
        // Solutions open the same list as Tests
        switch (type){
            case 1:
            case 0:
                onTestListItemClickListener.OnTestListItemClicked(position, 1);
                break;
            case 2:
                onTestListItemClickListener.OnTestListItemClicked(position, type);
                break;
            case 3:
                onTestListItemClickListener.OnTestListItemClicked(position, type);
                break;
        }
    }

    /**
     * Converts any value with String.valueOf, so null becomes the text null, then quotes it for
     * SQL with embedded single quotes doubled; for example O'Neil becomes 'O''Neil'.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * At most one owner is set, depending on the constructor used. The CategoryDetailModel owner
     * also gets a reload type: 3 for free-test lists and 4 otherwise.
     */
    private void updateReloadStatus() {
        if (categoryTestFragment != null){
            categoryTestFragment.isReload = true;
        }
        if (categoryDetailModel != null) {
            categoryDetailModel.isReload = true;
            categoryDetailModel.isReloadType = isFreeTest ? 3 : 4;
        }
    }

    /**
     * pos is the adapter position of the tapped row; type is 1 for tests (solutions included), 2
     * for PDFs and 3 for videos.
     */
    public interface OnTestListItemClickListener {
        void OnTestListItemClicked(int pos, int type);
    }
}
