/*
 * Hosts a ScribbleView drawing surface with three buttons: clear, delete, and a stroke button that
 * sets the pen width back to 5.0. Each click calls ScribbleView and then selectTab, which gives
 * one button a lighter grey background and the other two a darker grey. The view starts with a
 * stroke of 5.0, focus on the drawing surface and the stroke button highlighted.
 */
package com.raldanix.android.raldanix.testplatform;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.customViews.ScribbleView;

public class ScribblePad extends Fragment implements View.OnClickListener{
	ScribbleView drawView;
	ImageButton reset;
	ImageButton delete;
	View mFragmentContainerView;
	ImageButton editStroke;
	int progVal=0;
	DrawerLayout mDrawerLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.tcy_scribble_pad, container, false);
		drawView = (ScribbleView) myView.findViewById(R.id.scribble_view);
		reset=(ImageButton)myView.findViewById(R.id.clear_screen);
		delete=(ImageButton)myView.findViewById(R.id.delete_scribble);
		editStroke=(ImageButton)myView.findViewById(R.id.stroke_width);
		reset.setOnClickListener(this);
		delete.setOnClickListener(this);
		editStroke.setOnClickListener(this);
		drawView.setStroke(5.0f);
		drawView.requestFocus();

		selectTab(0);
		return myView;
	}

	/**
	 * Lets a host give the drawing surface focus again. It works only after onCreateView has run,
	 * because drawView is set there.
	 */
	public void getInFocus(){
		drawView.requestFocus();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.clear_screen:
			drawView.clear();
			// Clearing highlights index 0, which is the stroke button, not the clear button at
			// index 2.
			selectTab(0);
				break;
			case R.id.delete_scribble:
				 drawView.delete();
			selectTab(1);
				break;
			case R.id.stroke_width:
				selectTab(0);
				 drawView.setStroke(5.0f);
				break;
		}
	}

	/**
	 * position indexes the array built below: 0 is stroke, 1 is delete, 2 is clear. Any other
	 * value leaves all three buttons dark.
	 */
	public void selectTab(int position){
		ImageButton[] imgButton = new ImageButton[3];
		imgButton[0] = editStroke;
		imgButton[1] = delete;
		imgButton[2] = reset;

		for(int val=0;val<imgButton.length;val++){
			if(val==position){
				imgButton[val].setBackgroundColor(Color.rgb(133, 133, 133));
			} else {
				imgButton[val].setBackgroundColor(Color.rgb(81, 81, 81));
			}
		}
	}

}
