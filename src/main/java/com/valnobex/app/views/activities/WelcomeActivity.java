/*
 * Shows a welcome page with a title, a description and a start button, records in settings that
 * the page has been seen, and moves on to MyOnboardingActivity when start is pressed. ButterKnife
 * binds the views in onCreate, and they are released in onDestroy.
 */
package com.valnobex.app.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.gc.materialdesign.views.ButtonRectangle;
import com.valnobex.app.R;
import com.valnobex.app.utils.Utilities;

public class WelcomeActivity extends AppCompatActivity {

    @BindView(R.id.start) ButtonRectangle start;
    @BindView(R.id.tv_welcome_title) TextView tv_welcome_title;
    @BindView(R.id.tv_welcome_description) TextView tv_welcome_description;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored as soon as the page opens, before any tap, so SplashActivity sends later launches
        // to MainActivity even if the user leaves from here.
        Utilities.putSettingsSharedPreferences("onWelcome", "true", this);

        //Full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout; the returned Unbinder is kept for onDestroy.
        unbinder = ButterKnife.bind(this);

        // The button's text is styled through its inner TextView.
        start.getTextView().setTextSize(22);
        start.getTextView().setTextColor(ContextCompat.getColor(this, R.color.font_color_text_button));
        tv_welcome_title.setText(getResources().getString(R.string.txt_title_welcome_page));
        tv_welcome_title.setTextColor(ContextCompat.getColor(this, R.color.font_color_title_welcome));
        tv_welcome_description.setText(getResources().getString(R.string.txt_description_welcome_page));
        tv_welcome_description.setTextColor(ContextCompat.getColor(this, R.color.font_color_description_welcome));
    }

    @OnClick(R.id.start)
    public void start() {
        Intent intent = new Intent(this, MyOnboardingActivity.class);
        startActivity(intent);
        // Slide transition forward, and finish() so Back from onboarding does not return here.
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers reaching onDestroy before binding has happened.
        if(unbinder != null) unbinder.unbind();
    }
}
