package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for ProgressBarCircularIndeterminate of the material-design widgets
 * (com.gc.materialdesign.views), a library no registry serves. An indeterminate circular spinner.
 * As in that library, setBackgroundColor colours the spinning ring, not a background; a colour
 * given as android:background in a layout is taken the same way.
 */
public class ProgressBarCircularIndeterminate extends ProgressBar {

    public ProgressBarCircularIndeterminate(Context context) {
        this(context, null);
    }

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        if (getBackground() instanceof ColorDrawable) {
            int color = ((ColorDrawable) getBackground()).getColor();
            setBackground(null);
            setBackgroundColor(color);
        } else {
            setBackgroundColor(Color.parseColor("#1E88E5"));
        }
    }

    /**
     * Colours the ring.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (getIndeterminateDrawable() != null) {
            getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
