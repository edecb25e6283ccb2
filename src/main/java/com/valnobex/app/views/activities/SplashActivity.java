/*
 * Runs the launch sequence: after a one-second delay it requests an app token, then loads filters
 * unless they are already stored in settings, then loads services and payment types, and finally
 * routes to MainActivity or WelcomeActivity. The previous helper's success callback starts each
 * step, so the chain is strictly serial, and this activity is the listener for all three helpers.
 * Any error hides the spinner and shows a dialog. After a token error the dialog opens
 * AvailableActivity with the message; after a filter or service error it just closes this screen.
 * The isFinishing checks stop requests and dialogs from starting once the activity is closing.
 */
package com.valnobex.app.views.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.valnobex.app.R;
import com.valnobex.app.handlers.WeakHandler;
import com.valnobex.app.helpers.GetFiltersHelper;
import com.valnobex.app.helpers.GetServicesPaymentTypesHelper;
import com.valnobex.app.helpers.GetTokenAppHelper;
import com.valnobex.app.listeners.GetFiltersListener;
import com.valnobex.app.listeners.GetServicesPaymentTypesListener;
import com.valnobex.app.listeners.GetTokenAppListener;
import com.valnobex.app.utils.Utilities;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;

public class SplashActivity extends AppCompatActivity implements GetTokenAppListener, GetFiltersListener, GetServicesPaymentTypesListener {

    /**
     * Spinner that every error callback hides.
     */
    private ProgressBarCircularIndeterminate progress;
    /**
     * The activity itself; used as the Context for helpers, settings and dialogs.
     */
    private Activity activity;

    /**
     * Posts the delayed first request; its queue is cleared in onDestroy.
     */
    private final WeakHandler mHandler = new WeakHandler();

    private GetTokenAppHelper getTokenAppHelper;
    private GetFiltersHelper getFiltersHelper;
    private GetServicesPaymentTypesHelper getServicesPaymentTypesHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        //FullScreen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash);

        activity = this;
        progress = (ProgressBarCircularIndeterminate) findViewById(R.id.progressBarCircularIndeterminate);

        // All three helpers get their listener before the first request is posted, because each
        // success callback below starts the next helper.
        getTokenAppHelper = new GetTokenAppHelper(activity);
        getTokenAppHelper.setTokenAppListener(this);

        getFiltersHelper = new GetFiltersHelper(activity);
        getFiltersHelper.setFiltersListener(this);

        getServicesPaymentTypesHelper = new GetServicesPaymentTypesHelper(this);
        getServicesPaymentTypesHelper.setServicesPaymentTypesListener(this);

        // Request the app token after 1 second
        mHandler.postDelayed(new DoneRunnable(getTokenAppHelper), 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending callbacks, so the delayed token request does not fire after the screen is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Static, so it holds no implicit reference to the activity, and holds the helper only weakly
     * while it waits in the queue.
     */
    private static final class DoneRunnable implements Runnable {

        private WeakReference<GetTokenAppHelper> getTokenAppHelperRef = null;

        protected DoneRunnable(GetTokenAppHelper getTokenAppHelper) {
            getTokenAppHelperRef = new WeakReference<GetTokenAppHelper>(getTokenAppHelper);
        }

        @Override
        public void run() {
            getTokenAppHelperRef.get().getToken(false);
        }
    }

    @Override
    public void onGetTokenAppListenerChange(boolean isCurrentTokenExpired) {

        if (Utilities.getSettingsSharedPreferences("filters", activity) != null) {
            if(activity != null && !activity.isFinishing()) {
                getServicesPaymentTypesHelper.getServicesPaymentTypes();
            }
        } else {
            getFiltersHelper.getFilters(-1, "INITIAL");
        }
    }

    @Override
    public void onGetTokenAppListenerError(final String title, final String msg) {
        progress.setVisibility(View.INVISIBLE);

        if(activity != null && !activity.isFinishing()) {
            new MaterialDialog.Builder(activity)
                    .title(title)
                    .content(msg)
                    .contentColorRes(R.color.font_color_text)
                    .positiveText(activity.getResources().getString(R.string.txt_button_accept))
                    .positiveColorRes(R.color.font_color_primary_dark)
                    .titleColorRes(R.color.font_color_dialog_title)
                    .backgroundColorRes(R.color.font_color_white)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            Intent i = new Intent(SplashActivity.this, AvailableActivity.class);
                            i.putExtra("msg", msg);
                            startActivity(i);
                            finish();
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            Intent i = new Intent(SplashActivity.this, AvailableActivity.class);
                            i.putExtra("msg", msg);
                            startActivity(i);
                            finish();
                        }
                    })
                    .build()
                    .show();
        }
    }

    @Override
    public void onGetFiltersListenerChange() {

        if(activity != null && !activity.isFinishing()) {
            getServicesPaymentTypesHelper.getServicesPaymentTypes();
        }
    }

    @Override
    public void onGetFiltersListenerError(final String title, final String msg) {
        progress.setVisibility(View.INVISIBLE);

        if(activity != null && !activity.isFinishing()) {
            new MaterialDialog.Builder(activity)
                    .title(title)
                    .content(msg)
                    .positiveText(activity.getResources().getString(R.string.txt_button_accept))
                    .positiveColorRes(R.color.font_color_primary_dark)
                    .titleColorRes(R.color.font_color_dialog_title)
                    .backgroundColorRes(R.color.font_color_white)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .build()
                    .show();
        }
    }

    @Override
    public void onGetServicesPaymentTypesListenerChange() {

        if (Utilities.getSettingsSharedPreferences("onWelcome", activity) != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

            if (Utilities.getSettingsSharedPreferences("onWelcome", activity) == null) {
                Utilities.putSettingsSharedPreferences("myFavourites", null, this);
            }

            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            // The fade replaces the default transition, and finish() keeps Back in MainActivity
            // from returning to the splash.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else {
            Utilities.putSettingsSharedPreferences("myFavourites", null, this);
            Intent intent = new Intent(this, WelcomeActivity.class);

            startActivity(intent);

            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            finish();
        }
    }

    @Override
    public void onGetServicesPaymentTypesListenerError(final String title, final String msg) {
        progress.setVisibility(View.INVISIBLE);

        if(activity != null && !activity.isFinishing()) {
            new MaterialDialog.Builder(activity)
                    .title(title)
                    .content(msg)
                    .contentColorRes(R.color.font_color_text)
                    .positiveText(activity.getResources().getString(R.string.txt_button_accept))
                    .positiveColorRes(R.color.font_color_primary_dark)
                    .titleColorRes(R.color.font_color_dialog_title)
                    .backgroundColorRes(R.color.font_color_white)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .build()
                    .show();
        }
    }
}
