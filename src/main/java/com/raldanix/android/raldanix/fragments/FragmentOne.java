/*
 * A single pager-style page that reads a number, color and title from its arguments and shows them
 * as text over a black background. It also loads a logo image with Glide into the inflated layout.
 */
package com.raldanix.android.raldanix.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.utils.CommonUtilities;

public class FragmentOne extends Fragment
{

    public static final String MY_NUM_KEY = "num";
    /**
     * MY_IMG and MY_TITLE_KEY hold the same string "title", so both refer to one argument entry.
     */
    public static final String MY_IMG = "title";
    public static final String MY_COLOR_KEY = "color";
    public static final String MY_TITLE_KEY = "title";

    private int mNum;
    private String mTitle;
    private int mColor;
    private TextView textView;
    private ImageView logo;
    View rootView;





    public void getRefreshFragment(String val) {
    }



    public FragmentOne() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtilities._Log(CommonUtilities.logs.e,"oncreate","=inside");
        // Without arguments the defaults are 0, black and "no title". With arguments but missing
        // keys, getInt gives 0 and getString gives null. mColor is read here, but the view below
        // always uses black.
        mNum = getArguments() != null ? getArguments().getInt(MY_NUM_KEY) : 0;
        mColor = getArguments() != null ? getArguments().getInt(MY_COLOR_KEY) : Color.BLACK;
        mTitle = getArguments() != null ? getArguments().getString(MY_TITLE_KEY) : "no title";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        CommonUtilities._Log(CommonUtilities.logs.e,"oncreateview","=inside");

        rootView = inflater.inflate(R.layout.gk_fragment, container, false);
        rootView.setBackgroundColor(Color.BLACK);
        logo=(ImageView)rootView.findViewById(R.id.logo);

         // Glide ties the load to the activity's lifecycle, so a pending load is dropped when the
         // activity goes away.
         Glide.with(getActivity()).load("http://www.images-host.example/india/images/current-affairs.png").into(logo);


        textView = (TextView) rootView.findViewById(R.id.textview);
        // For example num 2 and title "GK" display "Page 2 GK".
        textView.setText("Page " + mNum +" " + mTitle);


        return rootView;
    }

}
