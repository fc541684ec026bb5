/*
 * Activity that inflates the demo layout, lets CustomMotionEditText watch editComment, and logs an
 * error-level message whenever the field's right-hand drawable is tapped.
 */
package com.raldanix.android.raldanix;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.raldanix.android.raldanix.utils.CommonUtilities;

public class Demo extends AppCompatActivity implements CustomMotionEditText.EditTextMotionListener{
    EditText editComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo);
        editComment = findViewById(R.id.editComment);
       // The activity serves as both the listener and the context.
       new CustomMotionEditText().onEditTextDrawableClick(this, this, editComment);


    }

    @Override
    public void editMotionResponse() {

     CommonUtilities._Log(CommonUtilities.logs.e,"Demo ","editComment.setOnTouchListener");

    }
}
