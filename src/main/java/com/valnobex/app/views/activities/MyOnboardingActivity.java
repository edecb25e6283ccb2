/*
 * Sets up a five-page introduction on the onboarder base activity and leaves it for MainActivity
 * when the user skips or finishes. onCreate builds each page from a title string, a description
 * string and a drawable, then styles it with colour resources and a description size of 18. It
 * then styles the indicators and buttons and hands the ordered list to setOnboardPagesReady. Both
 * button callbacks open MainActivity with a fade and finish this activity.
 */
package com.valnobex.app.views.activities;

import android.content.Intent;
import android.os.Bundle;

import com.chyrta.onboarder.OnboarderActivity;
import com.chyrta.onboarder.OnboarderPage;
import com.valnobex.app.R;

import java.util.ArrayList;
import java.util.List;

public class MyOnboardingActivity extends OnboarderActivity {

    /**
     * Holds the pages for the parent; the order of the add calls below is the order passed on.
     */
    List<OnboarderPage> onboarderPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onboarderPages = new ArrayList<OnboarderPage>();

        // Each page takes its title and description as resolved strings but its image as a
        // drawable resource ID.
        OnboarderPage onboarderPage1 = new OnboarderPage(getResources().getString(R.string.txt_onboarding_title_intro_filters), getResources().getString(R.string.txt_onboarding_description_intro_filters), R.drawable.intro_filters);
        OnboarderPage onboarderPage2 = new OnboarderPage(getResources().getString(R.string.txt_onboarding_title_intro_favorites), getResources().getString(R.string.txt_onboarding_description_intro_favorites), R.drawable.intro_favorites);
        OnboarderPage onboarderPage3 = new OnboarderPage(getResources().getString(R.string.txt_onboarding_title_intro_map), getResources().getString(R.string.txt_onboarding_description_intro_map), R.drawable.intro_map);
        OnboarderPage onboarderPage4 = new OnboarderPage(getResources().getString(R.string.txt_onboarding_title_intro_alerts), getResources().getString(R.string.txt_onboarding_description_intro_alerts), R.drawable.intro_alerts);
        OnboarderPage onboarderPage5 = new OnboarderPage(getResources().getString(R.string.txt_onboarding_title_intro_contact), getResources().getString(R.string.txt_onboarding_description_intro_contact), R.drawable.intro_contact);

        // The colour setters receive colour resource IDs, not resolved colour values, unlike the
        // title and description strings above.
        onboarderPage1.setBackgroundColor(R.color.font_color_background_intro_filters);
        onboarderPage1.setTitleColor(R.color.font_color_title_intro_filters);
        onboarderPage1.setDescriptionColor(R.color.font_color_description_intro_filters);
        onboarderPage1.setDescriptionTextSize(18);

        onboarderPage2.setBackgroundColor(R.color.font_color_background_intro_favorites);
        onboarderPage2.setTitleColor(R.color.font_color_title_intro_favorites);
        onboarderPage2.setDescriptionColor(R.color.font_color_description_intro_favorites);
        onboarderPage2.setDescriptionTextSize(18);

        onboarderPage3.setBackgroundColor(R.color.font_color_background_intro_map);
        onboarderPage3.setTitleColor(R.color.font_color_title_intro_map);
        onboarderPage3.setDescriptionColor(R.color.font_color_description_intro_map);
        onboarderPage3.setDescriptionTextSize(18);

        onboarderPage4.setBackgroundColor(R.color.font_color_background_intro_alerts);
        onboarderPage4.setTitleColor(R.color.font_color_title_intro_alerts);
        onboarderPage4.setDescriptionColor(R.color.font_color_description_intro_alerts);
        onboarderPage4.setDescriptionTextSize(18);

        onboarderPage5.setBackgroundColor(R.color.font_color_background_intro_contact);
        onboarderPage5.setTitleColor(R.color.font_color_title_intro_contact);
        onboarderPage5.setDescriptionColor(R.color.font_color_description_intro_contact);
        onboarderPage5.setDescriptionTextSize(18);

        // The indicator colours, button titles and setIbNextColor apply to the whole flow, not to
        // a single page.
        setActiveIndicatorColor(R.color.font_color_active_indicator_intro);
        setInactiveIndicatorColor(R.color.font_color_inactive_indicator_intro);

        setSkipButtonTitle(getResources().getString(R.string.txt_onboarding_skip));
        setFinishButtonTitle(getResources().getString(R.string.txt_onboarding_finish));
        setIbNextColor(R.color.font_color_finish_button_intro);

        // Pages go in as filters, favourites, map, alerts, contact; reordering these add calls
        // reorders the screens.
        onboarderPages.add(onboarderPage1);
        onboarderPages.add(onboarderPage2);
        onboarderPages.add(onboarderPage3);
        onboarderPages.add(onboarderPage4);
        onboarderPages.add(onboarderPage5);

        // And pass your array to the parent method
        setOnboardPagesReady(onboarderPages);
    }

    /**
     * MainActivity opens, the fade replaces the default transition, and finish() removes
     * onboarding from the back stack so Back does not return to it.
     */
    @Override
    public void onSkipButtonPressed() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        // overridePendingTransition has to come right after startActivity to apply to this
        // transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Same route as skip, so finishing the last page and skipping early leave the user in the same
     * place.
     */
    @Override
    public void onFinishButtonPressed() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

}
