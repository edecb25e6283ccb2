package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for DiscreteSeekBar (org.adw.library.widgets.discreteseekbar), a library no registry
 * serves. A SeekBar from min to max moving in steps of setStep; the NumericTransformer is called
 * with every new value (set by the user or by setProgress).
 */
public class DiscreteSeekBar extends SeekBar {

    private int step = 1;
    private NumericTransformer numericTransformer;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int offset = (progress - getMin()) % step;
                if (offset != 0) {
                    // Snaps to the nearest step; the snapped value comes back through here.
                    setProgress(offset * 2 < step ? progress - offset : progress - offset + step);
                    return;
                }
                if (numericTransformer != null) {
                    numericTransformer.transform(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setStep(int step) {
        this.step = Math.max(1, step);
        setKeyProgressIncrement(this.step);
    }

    public void setNumericTransformer(NumericTransformer numericTransformer) {
        this.numericTransformer = numericTransformer;
    }

    /**
     * Maps a value of the bar to the value shown for it.
     */
    public abstract static class NumericTransformer {
        public abstract int transform(int value);
    }
}
