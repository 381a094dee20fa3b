/*
 * Turns each click into a delayed one that blocks repeat taps: performClick disables the button
 * and posts one shared Runnable for 500 ms on the view's Handler, and the Runnable re-enables the
 * button before running the normal click.
 */
package com.lornerel.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

public class HBButton extends Button {
    private Runnable mClickThreshold = new Runnable() {
        @Override
        public void run() {
            setEnabled(true);
            HBButton.super.performClick();
        }
    };

    public HBButton(Context context) {
        super(context);
    }

    public HBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HBButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HBButton(Context context, AttributeSet attrs, int defStyleAttr,
                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean performClick() {
        final Handler handler = getHandler();
        if(handler != null) {
            setEnabled(false);
            // Removing first keeps at most one click pending, so a second call within 500 ms
            // restarts the delay instead of queuing another click.
            handler.removeCallbacks(mClickThreshold);
            handler.postDelayed(mClickThreshold, 500);
            return true;
        } else {
            return super.performClick();
        }
    }
}
