package com.brarelix.refguide4eo;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * Tints the button yellow while it is pressed and clears the tint on release or cancel; returning
 * false lets its click listener still run.
 */
public class ButtonHighlightListener implements View.OnTouchListener {

    final ImageButton imageButton;

    public ButtonHighlightListener (final ImageButton imageButton) {
        super();
        this.imageButton = imageButton;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            imageButton.setColorFilter(Color.argb(255, 250, 250, 0));

        }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Alpha 0 makes the filter invisible.
            imageButton.setColorFilter(Color.argb(0, 250, 250, 0));
        }
        return false;
    }
}
