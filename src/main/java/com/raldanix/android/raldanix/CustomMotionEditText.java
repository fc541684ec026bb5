/*
 * Turns a finger lift over an EditText's right compound drawable into a listener callback.
 * onEditTextDrawableClick stores the listener, context and field, then getDrawValue installs the
 * touch listener, replacing any earlier touch listener on that field.
 */
package com.raldanix.android.raldanix;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class CustomMotionEditText {
    EditText editComment;
    Context context;
    EditTextMotionListener editTextMotionListener;

    public void onEditTextDrawableClick(EditTextMotionListener editTextMotionListener, Context context, EditText editComment) {
        this.editTextMotionListener = editTextMotionListener;
        this.context = context;
        this.editComment = editComment;
        getDrawValue();
    }

    public void getDrawValue() {
         editComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 is the right drawable. For example, with a width of 300 and a
                    // drawable 40 wide, lifts at x 260 or more are consumed; other touches return
                    // false.
                    if (event.getX() >= (editComment.getWidth()
                            - editComment.getCompoundDrawables()[2].getBounds().width())) {
                        editTextMotionListener.editMotionResponse();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    interface EditTextMotionListener {
        void editMotionResponse();
    }
}
