package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for ButtonRectangle of the material-design widgets (com.gc.materialdesign.views), a
 * library no registry serves. A rectangular button holding one centred TextView: the label comes
 * from android:text in the layout (a literal or a @string reference) or from setText. A disabled
 * button takes no clicks, also when performClick is called directly.
 */
public class ButtonRectangle extends RelativeLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final TextView textView;

    public ButtonRectangle(Context context) {
        this(context, null);
    }

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setDuplicateParentStateEnabled(true);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(textView, params);

        if (attrs != null) {
            int textRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (textRes != 0) {
                textView.setText(context.getResources().getString(textRes));
            } else if (attrs.getAttributeValue(ANDROID_NS, "text") != null) {
                textView.setText(attrs.getAttributeValue(ANDROID_NS, "text"));
            }
        }
        if (getBackground() == null) {
            setBackgroundColor(Color.parseColor("#1E88E5"));
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setClickable(true);
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public String getText() {
        return textView.getText().toString();
    }

    @Override
    public boolean performClick() {
        return isEnabled() && super.performClick();
    }
}
