/*
 * Builds one drawer row in code: a horizontal LinearLayout, at least 48dp tall, holding a 24dp
 * icon, a title that takes the remaining width and a badge that stays hidden until a positive
 * count is set. The row's background and the colours set by setSectionColor follow the view's
 * pressed and selected states, and the fragment or listener passed in is kept unchanged for the
 * getters.
 */
package it.neokree.materialnavigationdrawer.elements;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.neokree.materialnavigationdrawer.elements.listeners.MaterialSectionListener;

/**
 * Stand-in for MaterialSection of MaterialNavigationDrawer (it.neokree.materialnavigationdrawer),
 * a library no registry serves. One row of the drawer (icon, title, badge) whose target is either a
 * fragment, shown when the row is tapped, or a listener, called when it is tapped. The drawer makes
 * these with newSection and handles the taps; the row is getView().
 */
public class MaterialSection {

    private final String title;
    private final Fragment targetFragment;
    private final MaterialSectionListener targetListener;
    private final LinearLayout view;
    private final TextView titleView;
    private final TextView badgeView;

    public MaterialSection(Context context, String title, Drawable icon, Fragment targetFragment,
                           MaterialSectionListener targetListener) {
        this.title = title;
        this.targetFragment = targetFragment;
        this.targetListener = targetListener;
        int padding = dp(context, 16);

        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(padding, 0, padding, 0);
        view.setMinimumHeight(dp(context, 48));
        view.setClickable(true);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(0x1F000000));
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x1F000000));
        background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        view.setBackground(background);

        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(context, 24), dp(context, 24));
        iconParams.rightMargin = dp(context, 32);
        view.addView(iconView, iconParams);

        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setTextColor(Color.BLACK);
        view.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        badgeView = new TextView(context);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        badgeView.setTextColor(Color.BLACK);
        badgeView.setVisibility(View.GONE);
        view.addView(badgeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public View getView() {
        return view;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getTargetFragment() {
        return targetFragment;
    }

    public MaterialSectionListener getTargetListener() {
        return targetListener;
    }

    /**
     * color is the title's colour, colorSelected its colour while this section is the one shown.
     */
    public MaterialSection setSectionColor(int color, int colorSelected) {
        titleView.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{colorSelected, color}));
        return this;
    }

    /**
     * The badge shows the number; 0 hides it.
     */
    public MaterialSection setNotifications(int notifications) {
        badgeView.setText(String.valueOf(notifications));
        badgeView.setVisibility(notifications > 0 ? View.VISIBLE : View.GONE);
        return this;
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
