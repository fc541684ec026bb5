/*
 * Binds a list of SectionInfo records to rows inflated from the multiple_sections layout, showing
 * each section's name, question count, correct mark, negative mark and time. getView reuses
 * recycled rows through a ViewHolder stored as the row's tag, so view lookups and title fonts are
 * set only when a row is first inflated. The allowSection field decides whether the time line
 * shows. The list size decides the row style: with more than one section, each brief header
 * expands or collapses its detail panel; with one, the header is hidden.
 */
package com.raldanix.android.raldanix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.customViews.CustomTextviews;
import com.raldanix.android.raldanix.testplatform.SectionInfo;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.util.ArrayList;

public class MultiSectionAdapter extends BaseAdapter {

    ArrayList<SectionInfo> sInfo;
    LayoutInflater inflater;
    Context mContext;
    /**
     * Holds the section bound by the most recent getView call and is overwritten for every row.
     */
    SectionInfo secInfo;
    /**
     * When 0 the section time is shown on every row, and any other value hides it; the
     * two-argument constructor leaves it at 0.
     */
    private int allowSection;

    public MultiSectionAdapter(Context context, ArrayList<SectionInfo> sectionList) {
        sInfo = sectionList;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * scnType is stored as allowSection, so passing 1 hides the time line on all rows while 0
     * keeps it visible.
     */
    public MultiSectionAdapter(Context context, ArrayList<SectionInfo> sectionList, int scnType) {
        allowSection = scnType;
        sInfo = sectionList;
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The size also bounds the positions getItem and getView accept, from 0 to size minus one.
        return sInfo.size();
    }

    @Override
    public Object getItem(int postion) {
        return sInfo.get(postion);
    }

    @Override
    public long getItemId(int postion) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return postion;
    }

    @Override
    public View getView(int postion, View initConvert, ViewGroup parent) {
        View vi = initConvert;
        ViewHolder holder;
        // A null convert view means there is no recycled row, so the layout is inflated and every
        // lookup is cached once in a new holder.
        if (initConvert == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.multiple_sections, null);
            holder.dropDownIcon = (ImageView) vi.findViewById(R.id.expand_indicator);
            holder.secBrf = (RelativeLayout) vi.findViewById(R.id.section_brief);
            holder.secDet = (RelativeLayout) vi.findViewById(R.id.section_detail);
            holder.secName = (CustomTextviews) vi.findViewById(R.id.section_name);
            holder.secQuesTitle = (CustomTextviews) vi.findViewById(R.id.title_col1);
            holder.secCorrTitle = (CustomTextviews) vi.findViewById(R.id.title_col2);
            holder.secIncorrTitle = (CustomTextviews) vi.findViewById(R.id.title_col3);
            holder.secQues = (CustomTextviews) vi.findViewById(R.id.col_val1);
            holder.secCorr = (CustomTextviews) vi.findViewById(R.id.col_val2);
            holder.secIncorr = (CustomTextviews) vi.findViewById(R.id.col_val3);
            holder.custTvsectionTime = (CustomTextviews) vi.findViewById(R.id.custTvsectionTime);

            //Set font and other properties
            holder.secQuesTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
            holder.secCorrTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
            holder.secIncorrTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
            holder.secName.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
            holder.secQues.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
            holder.secCorr.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
            holder.secIncorr.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
            holder.custTvsectionTime.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
            // The holder rides on the view's tag so that the else branch can recover it without
            // repeating findViewById.
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        secInfo = sInfo.get(postion);
        // Set on every bind, these override the BEBAS face given at inflation for the name and
        // value fields, while the three column titles keep BEBAS.
        holder.secName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        holder.secQues.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        holder.secCorr.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        holder.secIncorr.setCustomTypeface(CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);
        holder.secName.setText(secInfo.getSectionName());
        holder.secQues.setText(secInfo.getQuesCount());
        holder.secCorr.setText(secInfo.getCorrectMark());
        // Example: allowSection 0 gives VISIBLE, while 2 gives GONE and removes the time line from
        // the layout.
        holder.custTvsectionTime.setVisibility(allowSection == 0 ? View.VISIBLE : View.GONE);
        holder.custTvsectionTime.setText(secInfo.getSecTime());
        holder.secIncorr.setText(secInfo.getNegativeMark());
        vi.setBackgroundColor(Color.WHITE);
        // Example: with two sections each row starts with its detail hidden and the arrow shown,
        // and tapping the brief header opens it.
        if (sInfo.size() > 1) {
            holder.secDet.setVisibility(View.GONE);
            holder.dropDownIcon.setVisibility(View.VISIBLE);
            // A new listener replaces the old one on each bind, and it acts on the holder of this
            // row.
            holder.secBrf.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // If the detail panel is on screen it collapses and the arrow returns;
                    // otherwise it expands and the arrow hides.
                    if (holder.secDet.isShown()) {
                        holder.dropDownIcon.setVisibility(View.VISIBLE);
                        CommonUtilities.collapse(holder.secDet);
                    } else {
                        holder.dropDownIcon.setVisibility(View.GONE);
                        CommonUtilities.expand(holder.secDet);
                    }
                }
            });
        } else {
            // With a single section there is nothing to choose between, so the brief header is
            // removed.
            holder.secBrf.setVisibility(View.GONE);
        }
        return vi;
    }

    /**
     * Caches one row's child views so getView can rebind a recycled row without searching its view
     * tree again.
     */
    class ViewHolder {

        RelativeLayout secBrf;
        RelativeLayout secDet;
        ImageView dropDownIcon;
        CustomTextviews secName;
        CustomTextviews secQuesTitle;
        CustomTextviews secCorrTitle;
        CustomTextviews secIncorrTitle;
        CustomTextviews secQues;
        CustomTextviews secCorr;
        CustomTextviews secIncorr;
        CustomTextviews custTvsectionTime;

    }
}
