package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MaterialShowcaseSequence (uk.co.deanwild.materialshowcaseview), a library no
 * registry serves. Shows its showcase views one after the other, each after the configured delay,
 * the next one when the previous is dismissed. A sequence runs once per id: when its last view is
 * dismissed that is remembered (in the "material_showcaseview_prefs" preferences), and later
 * start() calls with the same id show nothing.
 */
public class MaterialShowcaseSequence {

    private static final String PREFS_NAME = "material_showcaseview_prefs";

    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ShowcaseConfig config = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView showcaseView) {
        items.add(showcaseView);
        return this;
    }

    public void start() {
        if (prefs().getBoolean("done_" + sequenceId, false) || items.isEmpty()) {
            return;
        }
        showItem(0);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void showItem(final int index) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                items.get(index).show(activity, new Runnable() {
                    @Override
                    public void run() {
                        if (index + 1 < items.size()) {
                            showItem(index + 1);
                        } else {
                            prefs().edit().putBoolean("done_" + sequenceId, true).apply();
                        }
                    }
                });
            }
        }, config.getDelay());
    }
}
