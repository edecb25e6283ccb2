/*
 * Shows a full-screen message from the "msg" extra with one action button whose behaviour depends
 * on the "isUpdate" extra and on the message text. When isUpdate is false the button is hidden.
 * When the message equals the no-internet string, the first tap opens Wi-Fi settings and relabels
 * the button to retry, and the next tap restarts the splash screen. Any other message makes the
 * button open the app market link.
 */
package com.valnobex.app.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.valnobex.app.R;

public class AvailableActivity extends AppCompatActivity {

    private TextView tv_msg;
    private ButtonRectangle action;
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.availability);

        tv_msg = (TextView) findViewById(R.id.txt_msg);
        action = (ButtonRectangle) findViewById(R.id.action);
        action.getTextView().setTextSize(18f);

        activity = AvailableActivity.this;

        String msg = getIntent().getStringExtra("msg");
        // Defaults to true when the extra is absent, so the button is hidden only when a caller
        // passes false explicitly.
        boolean isUpdate = getIntent().getBooleanExtra("isUpdate", true);

        tv_msg.setText(msg);

        if (isUpdate) {
            // The null check is needed because msg comes straight from the intent. The match is
            // against the localized resource text, so a caller must pass exactly that string to
            // get the settings/retry behaviour.
            if (msg != null && msg.equals(activity.getResources().getString(R.string.error_no_internet))) {
                action.setText(activity.getResources().getString(R.string.txt_settings));
                action.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The button label acts as a two-state flag: the first tap sees the
                        // settings label, relabels to retry and opens settings; the next tap sees
                        // retry and restarts SplashActivity.
                        if (action.getText().equals(activity.getString(R.string.txt_retry))) {
                            Intent i = new Intent(AvailableActivity.this, SplashActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            action.setText(activity.getString(R.string.txt_retry));
                            // onActivityResult is not overridden here, so the settings result is
                            // ignored and the retry depends on the user tapping again after
                            // returning.
                            startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 0);
                        }
                    }
                });
            } else {
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Uri uri = Uri.parse(activity.getResources().getString(R.string.txt_link_app_market));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
            }
        } else {
            // GONE removes the button from the layout entirely, leaving only the message.
            action.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Method called when activity is destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
