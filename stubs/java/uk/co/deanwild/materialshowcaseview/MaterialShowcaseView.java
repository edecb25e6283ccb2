package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview), a library no registry
 * serves. A full-window overlay, added to the activity's decor view, that dims everything but the
 * target view (a circle around it, or a rectangle) and shows the content text and the dismiss text
 * next to it (below the target when the target is in the upper half, else above). Tapping the
 * dismiss text, or anywhere when dismiss-on-touch is set, removes it. The listener is told when it
 * is shown and when it is dismissed.
 */
public class MaterialShowcaseView extends FrameLayout {

    private View target;
    private boolean dismissOnTouch = false;
    private boolean rectangleShape = false;
    private boolean fullWidth = false;
    private IShowcaseListener listener;
    private Runnable onDismissed;
    private final LinearLayout contentBox;
    private final TextView contentTextView;
    private final TextView dismissTextView;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final int[] location = new int[2];
    private final float[] hole = new float[4];

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        maskPaint.setColor(Color.argb(0xDD, 0x22, 0x22, 0x22));
        int padding = dp(24);

        contentBox = new LinearLayout(context);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        contentBox.setPadding(padding, padding, padding, padding);
        contentTextView = new TextView(context);
        contentTextView.setTextColor(Color.WHITE);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        contentBox.addView(contentTextView);
        dismissTextView = new TextView(context);
        dismissTextView.setTextColor(Color.YELLOW);
        dismissTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        dismissTextView.setTypeface(Typeface.DEFAULT_BOLD);
        dismissTextView.setPadding(0, dp(16), 0, 0);
        dismissTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentBox.addView(dismissTextView);
        addView(contentBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        // Takes every touch, so the screen below cannot be used while the overlay shows.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnTouch) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Adds the overlay to the activity's window; onDismissed runs after it is dismissed.
     */
    void show(Activity activity, Runnable onDismissed) {
        this.onDismissed = onDismissed;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onShowcaseDisplayed(this);
        }
    }

    private void dismiss() {
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null) {
            listener.onShowcaseDismissed(this);
        }
        if (onDismissed != null) {
            onDismissed.run();
        }
    }

    /**
     * The target's bounds in this view's coordinates, into hole (left, top, right, bottom).
     */
    private void updateHole() {
        target.getLocationInWindow(location);
        int targetLeft = location[0];
        int targetTop = location[1];
        getLocationInWindow(location);
        hole[0] = fullWidth ? 0 : targetLeft - location[0];
        hole[1] = targetTop - location[1];
        hole[2] = fullWidth ? getWidth() : hole[0] + target.getWidth();
        hole[3] = hole[1] + target.getHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (target == null) {
            return;
        }
        updateHole();
        if ((hole[1] + hole[3]) / 2 < getHeight() / 2f) {
            contentBox.setY(hole[3]);
        } else {
            contentBox.setY(hole[1] - contentBox.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (target != null) {
            updateHole();
            if (rectangleShape) {
                maskPath.addRect(hole[0], hole[1], hole[2], hole[3], Path.Direction.CW);
            } else {
                float radius = Math.max(hole[2] - hole[0], hole[3] - hole[1]) / 2f + dp(8);
                maskPath.addCircle((hole[0] + hole[2]) / 2f, (hole[1] + hole[3]) / 2f, radius, Path.Direction.CW);
            }
        }
        canvas.drawPath(maskPath, maskPaint);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Builds a showcase view for an activity.
     */
    public static class Builder {

        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            showcaseView.dismissTextView.setText(dismissText);
            return this;
        }

        public Builder setContentText(CharSequence contentText) {
            showcaseView.contentTextView.setText(contentText);
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            showcaseView.listener = listener;
            return this;
        }

        public Builder withRectangleShape() {
            return withRectangleShape(false);
        }

        /**
         * A rectangular hole; fullWidth makes it span the whole width.
         */
        public Builder withRectangleShape(boolean fullWidth) {
            showcaseView.rectangleShape = true;
            showcaseView.fullWidth = fullWidth;
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }
    }
}
