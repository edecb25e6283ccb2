/*
 * Builds and shows every MaterialDialog the app uses: plain messages and confirmations, plus forms
 * for sign-in, password recovery and change, contacting an advertiser, revealing a phone number,
 * creating a search alert and reporting an ad error. Each static method takes the host Activity.
 * The form dialogs inflate a layout as the custom view and prefill it from SharedPreferences
 * values read through Utilities, such as the remembered "emailSignIn", the "privacyCheck" flag and
 * "detailInterestedCheck". On the positive button they read the fields back, run a validator whose
 * 0 result means valid, and pass the values to a helper object. Several methods disable the
 * triggering View and re-enable it from their button and cancel callbacks, so repeated taps do not
 * stack dialogs. Privacy labels in the forms open showDialogPrivacy, and
 * showDialogRestorePswResult can chain back into showDialogSignIn.
 */
package com.valnobex.app.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.valnobex.app.R;
import com.valnobex.app.forms.AdContactValidator;
import com.valnobex.app.forms.AlertValidator;
import com.valnobex.app.forms.ContactValidator;
import com.valnobex.app.forms.FormValidator;
import com.valnobex.app.forms.LoginValidator;
import com.valnobex.app.forms.PasswordValidator;
import com.valnobex.app.helpers.AlertsHelper;
import com.valnobex.app.helpers.ContactAppHelper;
import com.valnobex.app.helpers.GetAdContactHelper;
import com.valnobex.app.helpers.GetPasswordHelper;
import com.valnobex.app.helpers.LoginAppHelper;
import com.valnobex.app.helpers.ReportErrorHelper;
import com.valnobex.app.helpers.UnSubscribeHelper;
import com.valnobex.app.listeners.GetPasswordListener;
import com.valnobex.app.listeners.LoginAppListener;
import com.valnobex.app.models.Advert;
import com.valnobex.app.models.CreateAlert;
import com.valnobex.app.models.DataAlert;
import com.valnobex.app.models.Login;
import com.valnobex.app.models.PointSearch;
import com.valnobex.app.views.activities.MainActivity;
import com.valnobex.app.views.fragments.CreateAccountPrivateFragment;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;

import java.util.ArrayList;
import java.util.Collections;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Every method is static and takes the host Activity as a parameter. The anonymous callbacks
 * capture that parameter, which is why it is declared final wherever a callback uses it.
 */
public class DialogUtilities {
    private Activity activity;


    /**
     * Shows a dialog with one accept button. The title may be null, as showDialogReportError
     * passes when no reason is picked. autoDismiss keeps its default, so the accept button closes
     * the dialog without any callback.
     */
    public static void showDialog(Activity activity, String title, String msg) {
        new MaterialDialog.Builder(activity)
            .title(title)
            .content(msg)
            .contentColorRes(R.color.font_color_text)
            .positiveText(activity.getResources().getString(R.string.txt_button_accept))
            .positiveColorRes(R.color.font_color_primary_dark)
            .titleColorRes(R.color.font_color_dialog_title)
            .backgroundColorRes(R.color.font_color_white)
            .build()
            .show();
    }

    /**
     * Opens the contact-us form. The screen is first recorded in analytics, tagged "tablet" or
     * "smartphone" according to Utilities.isTablet. With autoDismiss(false) the positive callback
     * has to dismiss the dialog itself, and it does so only after ContactValidator returns 0.
     */
    public static void showDialogContactUs(final Activity activity, final ContactAppHelper contactAppHelper, Login login) {
        String typeDevice;
        if (Utilities.isTablet(activity))
            typeDevice = "tablet";
        else
            typeDevice = "smartphone";

        // This screen event is sent when the dialog opens, whether or not the user goes on to send
        // anything.
        AnalyticsUtilities.sendScreenToAnalytics(activity, "talkToUs", typeDevice);

        MaterialDialog dialog = new MaterialDialog.Builder(activity)
            .theme(Theme.LIGHT)
            .autoDismiss(false)
            .customView(R.layout.talk_to_us, true)
            .title(R.string.txt_talk_to_us)
            .positiveText(R.string.txt_talk_to_us_contact)
            .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
            .positiveColorRes(R.color.font_color_primary_dark)
            .negativeColorRes(R.color.font_color_primary_dark)
            .titleColorRes(R.color.font_color_dialog_title)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // The fields are looked up again from the dialog's custom view at click time,
                    // so the values read are whatever the user typed over the prefill applied
                    // below.
                    View view = dialog.getCustomView();
                    MaterialEditText email = (MaterialEditText) view.findViewById(R.id.email_edittext);
                    MaterialEditText name = (MaterialEditText) view.findViewById(R.id.name_edittext);
                    MaterialEditText comments = (MaterialEditText) view.findViewById(R.id.comments_edittext);

                    CheckBox privacyCheck = (CheckBox) view.findViewById(R.id.privacy_check);
                    // A result of 0 means every field passed. Any other value leaves the dialog
                    // open with its text, because autoDismiss is off.
                    if (ContactValidator.checkFields(email, name, comments, privacyCheck, activity) == 0) {
                        // The helper receives the raw text of the three fields. The privacy
                        // checkbox is only validated and is not forwarded.
                        contactAppHelper.contact(email.getText().toString(), name.getText().toString(), comments.getText().toString());
                        dialog.dismiss();
                    }
                }
            })
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // The cancel button has to dismiss explicitly because autoDismiss is off for
                    // this dialog.
                    dialog.dismiss();
                }
            })
            .build();
        // The custom view is prefilled after show(). The callbacks above read from this same view
        // instance.
        dialog.show();

        // custom view
        View customView  = dialog.getCustomView();
        MaterialEditText email = (MaterialEditText) customView.findViewById(R.id.email_edittext);
        // A signed-in user's email takes precedence over the remembered sign-in email. With
        // neither, the field keeps whatever the layout defines.
        if (login != null) {
            email.setText(login.getEmail());
        }
        else if (Utilities.getSettingsSharedPreferences("emailSignIn", activity) != null) {
            email.setText(Utilities.getSettingsSharedPreferences("emailSignIn", activity));
        }

        RelativeLayout privacy_check = (RelativeLayout) customView.findViewById(R.id.relative_layout_privacy_check);
        // new Boolean(String) is true only for the text "true" in any letter case. A missing
        // (null) or any other preference value therefore hides the privacy row, and its label gets
        // a click handler only when the row is shown.
        if (!new Boolean(Utilities.getSettingsSharedPreferences("privacyCheck", activity))) {
            privacy_check.setVisibility(View.GONE);
        }
        else {
            TextView privacy_label = (TextView) customView.findViewById(R.id.privacyCheckbox_txt);
            privacy_label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked label itself is passed, so showDialogPrivacy disables it until
                    // the privacy dialog closes.
                    showDialogPrivacy(v, activity);
                }
            });
        }
    }

    /**
     * Shows the sign-in form with login, register and recover-password buttons stacked and
     * centred. v may be null; when given, it is disabled now and re-enabled from the handlers.
     * This overload has no progress indicator, and on recover it closes the sign-in dialog and
     * opens a separate recovery form checked with AlertValidator. The overload that takes a
     * progressBar keeps the sign-in dialog open instead and checks only the email format.
     */
    public static void showDialogSignIn(final View v, final Activity activity, final LoginAppHelper loginAppHelper, final GetPasswordHelper getRecoverPasswordHelper) {
        if(v != null)
            v.setEnabled(false);

        String typeDevice;
        if (Utilities.isTablet(activity))
            typeDevice = "tablet";
        else
            typeDevice = "smartphone";

        // Recorded as the "signIn" screen when the dialog opens. A separate "login" event follows
        // when the user actually submits.
        AnalyticsUtilities.sendScreenToAnalytics(activity, "signIn", typeDevice);

        MaterialDialog dialog = new MaterialDialog.Builder(activity)
            .title(R.string.txt_welcome_login)
            .customView(R.layout.login, true)
            .autoDismiss(false)
            .positiveText(activity.getResources().getString(R.string.txt_button_login))
            .negativeText(activity.getResources().getString(R.string.txt_button_register))
            .neutralText(activity.getResources().getString(R.string.txt_button_recover_password))
            .neutralColorRes(R.color.font_color_primary_dark)
            .positiveColorRes(R.color.font_color_primary_dark)
            .negativeColorRes(R.color.font_color_primary_dark)
            .btnStackedGravity(GravityEnum.CENTER)
            .titleColorRes(R.color.font_color_dialog_title)
            .backgroundColorRes(R.color.font_color_white)
            .forceStacking(true)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    String typeDevice;
                    if (Utilities.isTablet(activity))
                        typeDevice = "tablet";
                    else
                        typeDevice = "smartphone";

                    // Marks the submit attempt itself, before validation, so it counts failed
                    // attempts too.
                    AnalyticsUtilities.sendScreenToAnalytics(activity, "login", typeDevice);

                    // v is re-enabled before validation, so it becomes tappable again even while a
                    // failed form stays open.
                    if(v != null)
                        v.setEnabled(true);

                    View view = dialog.getCustomView();
                    MaterialEditText email = (MaterialEditText) view.findViewById(R.id.email_edittext);
                    // The password sits in a TextInputLayout, so its text is read through
                    // getEditText() rather than directly.
                    TextInputLayout pwd = (TextInputLayout) view.findViewById(R.id.input_layout_password);

                    CheckBox privacyCheck = (CheckBox) view.findViewById(R.id.privacy_check);
                    // LoginValidator receives the privacy checkbox even when that row has been
                    // hidden below.
                    if (LoginValidator.checkFields(email, pwd, privacyCheck, activity) == 0) {
                        // The trimmed email is remembered before the request is made. The next
                        // sign-in, contact, phone or alert form therefore prefills it even if the
                        // login itself fails.
                        Utilities.putSettingsSharedPreferences("emailSignIn", email.getText().toString().trim(), activity);

                        // The login call sends the email text as typed, without the trim applied
                        // to the stored copy.
                        loginAppHelper.login(email.getText().toString(), pwd.getEditText().getText().toString());
                        dialog.dismiss();
                    }
                }
            })
            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // The sign-in dialog closes before the recovery dialog opens. v stays disabled
                    // until the recovery dialog's own handlers re-enable it.
                    dialog.dismiss();

                    String typeDevice;
                    if (Utilities.isTablet(activity))
                        typeDevice = "tablet";
                    else
                        typeDevice = "smartphone";

                    // Recovery gets its own analytics screen, tagged with the same device type.
                    AnalyticsUtilities.sendScreenToAnalytics(activity, "recoverPassword", typeDevice);

                    // Built like the contact form: manual dismiss, an email field and an optional
                    // privacy checkbox.
                    MaterialDialog dialog_recover_pwd = new MaterialDialog.Builder(activity)
                            .theme(Theme.LIGHT)
                            .title(R.string.recover_password)
                            .autoDismiss(false)
                            .customView(R.layout.recover_password, true)
                            .positiveText(R.string.txt_button_restore)
                            .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
                            .positiveColorRes(R.color.font_color_primary_dark)
                            .negativeColorRes(R.color.font_color_primary_dark)
                            .titleColorRes(R.color.font_color_dialog_title)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // v is re-enabled on every press, even when validation then
                                    // fails and the dialog stays up.
                                    if(v != null)
                                        v.setEnabled(true);

                                    View view = dialog.getCustomView();
                                    MaterialEditText email = (MaterialEditText) view.findViewById(R.id.email_edittext);

                                    CheckBox privacyCheck = (CheckBox) view.findViewById(R.id.privacy_check);
                                    // AlertValidator checks just an email and the privacy box,
                                    // which is all this form holds. The null second argument to
                                    // getPassword is what sets this call apart from the one in
                                    // showDialogChangePassword, which passes the new password in
                                    // that slot.
                                    if (AlertValidator.checkFields(email, privacyCheck, activity) == 0) {
                                        getRecoverPasswordHelper.getPassword(email.getText().toString(), null);
                                        dialog.dismiss();
                                    }
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Closing recovery with its cancel button ends the whole
                                    // sign-in flow, so v is re-enabled here.
                                    if(v != null)
                                        v.setEnabled(true);

                                    dialog.dismiss();
                                }
                            })
                            .cancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if(v != null)
                                        v.setEnabled(true);
                                }
                            })
                            .build();
                    dialog_recover_pwd.show();

                    // custom view
                    View customView_pwd  = dialog_recover_pwd.getCustomView();
                    MaterialEditText email = (MaterialEditText) customView_pwd.findViewById(R.id.email_edittext);
                    // Only the remembered email is prefilled here, because this method has no
                    // Login to draw on.
                    if (Utilities.getSettingsSharedPreferences("emailSignIn", activity) != null) {
                        email.setText(Utilities.getSettingsSharedPreferences("emailSignIn", activity));
                    }

                    RelativeLayout privacy_check = (RelativeLayout) customView_pwd.findViewById(R.id.relative_layout_privacy_check);
                    // The privacy row follows the same "privacyCheck" rule as the other forms.
                    if (!new Boolean(Utilities.getSettingsSharedPreferences("privacyCheck", activity))) {
                        privacy_check.setVisibility(View.GONE);
                    }
                    else {
                        TextView privacy_label_pwd = (TextView) customView_pwd.findViewById(R.id.privacyCheckbox_txt);
                        privacy_label_pwd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDialogPrivacy(v, activity);
                            }
                        });
                    }
                }
            })
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // The register button swaps in the account-creation fragment. That requires
                    // the Activity to be a MaterialNavigationDrawer; any other Activity throws
                    // ClassCastException at the cast.
                    if(v != null)
                        v.setEnabled(true);

                    ((MaterialNavigationDrawer)activity).setFragmentChild(new CreateAccountPrivateFragment(), activity.getResources().getString(R.string.title_create_private_account));
                    dialog.dismiss();
                }
            })
            .cancelListener(new DialogInterface.OnCancelListener() {
                // Back or outside-touch cancel re-enables v, the same as the buttons.
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(v != null)
                        v.setEnabled(true);

                    dialog.dismiss();
                }
            })
            .build();

        dialog.show();

        // custom view
        View customView  = dialog.getCustomView();
        // The prefill works like showDialogContactUs but without a Login, so only the remembered
        // email can fill the field.
        MaterialEditText email = (MaterialEditText) customView.findViewById(R.id.email_edittext);
        if (Utilities.getSettingsSharedPreferences("emailSignIn", activity) != null) {
            email.setText(Utilities.getSettingsSharedPreferences("emailSignIn", activity));
        }

        RelativeLayout privacy_check = (RelativeLayout) customView.findViewById(R.id.relative_layout_privacy_check);
        // When the row is visible, its label opens the privacy text; otherwise the row is hidden
        // entirely.
        if (!new Boolean(Utilities.getSettingsSharedPreferences("privacyCheck", activity))) {
            privacy_check.setVisibility(View.GONE);
        }
        else {
            TextView privacy_label = (TextView) customView.findViewById(R.id.privacyCheckbox_txt);
            privacy_label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogPrivacy(v, activity);
                }
            });
        }
    }

    /**
     * Shows the form for contacting the advertiser of ad and fills an agency panel from ad. v must
     * be non-null: it is disabled here and re-enabled by the positive, negative and cancel
     * handlers. Prefill draws on login or the remembered email.
     */
    public static void showDialogContact(final View v, final Activity activity, final Advert ad, Login login, final ImageLoader imageLoader, final DisplayImageOptions options_logo, final ImageLoadingListener animateFirstListener, final GetAdContactHelper getAdContactHelper, final String resourceId) {
        v.setEnabled(false);

        MaterialDialog dialog = new MaterialDialog.Builder(activity)
            .title(R.string.contact)
            .customView(R.layout.contact_form, true)
            .autoDismiss(false)
            .positiveText(activity.getResources().getString(R.string.txt_button_done))
            .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
            .positiveColorRes(R.color.font_color_primary_dark)
            .negativeColorRes(R.color.font_color_primary_dark)
            .titleColorRes(R.color.font_color_dialog_title)
            .backgroundColorRes(R.color.font_color_white)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // v is re-enabled on every press, including one where validation fails and the
                    // form stays open.
                    v.setEnabled(true);

                    View view = dialog.getCustomView();
                    MaterialEditText yourEmail = (MaterialEditText) view.findViewById(R.id.your_mail_edittext);
                    MaterialEditText interestedIn = (MaterialEditText) view.findViewById(R.id.interested_edittext);
                    MaterialEditText name = (MaterialEditText) view.findViewById(R.id.your_name_edittext);
                    MaterialEditText phone = (MaterialEditText) view.findViewById(R.id.your_phone_edittext);
                    CheckBox check = (CheckBox) view.findViewById(R.id.check);
                    
                    CheckBox privacyCheck = (CheckBox) view.findViewById(R.id.privacy_check);
                    // Interest text, name, email and privacy are validated. The phone field is
                    // optional and is sent as typed, possibly empty.
                    if (AdContactValidator.checkFieldsAdContact(interestedIn, name, yourEmail, privacyCheck, activity) == 0) {
                        // The email is remembered here without trimming, for later prefills.
                        Utilities.putSettingsSharedPreferences("emailSignIn", yourEmail.getText().toString(), activity);
                        
                        // The analytics transaction is sent only after validation passes, just
                        // before the request.
                        AnalyticsUtilities.sendTransactionToAnalytics("contact", ad, activity);
                        
                        // The interest checkbox travels as the string "true" or "false" from
                        // String.valueOf, alongside resourceId and the ad.
                        getAdContactHelper.getContact(yourEmail.getText().toString(), name.getText().toString(), phone.getText().toString(), resourceId, interestedIn.getText().toString(), String.valueOf(check.isChecked()), ad);
                        dialog.dismiss();
                    }
                }
            })
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // The cancel button re-enables v; autoDismiss is off, so it also dismisses
                    // explicitly.
                    v.setEnabled(true);

                    dialog.dismiss();
                }
            })
            .cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancel by back press or outside touch re-enables v too.
                    v.setEnabled(true);

                    dialog.dismiss();
                }
            })
            .build();

        dialog.show();

        // custom view
        View view_dialog  = dialog.getCustomView();
        MaterialEditText yourEmail = (MaterialEditText) view_dialog.findViewById(R.id.your_mail_edittext);
        MaterialEditText name = (MaterialEditText) view_dialog.findViewById(R.id.your_name_edittext);
        ImageView logoAgency = (ImageView) view_dialog.findViewById(R.id.logo_agency);
        TextView address = (TextView) view_dialog.findViewById(R.id.address);
        TextView agency = (TextView) view_dialog.findViewById(R.id.agency);
        TextView web = (TextView) view_dialog.findViewById(R.id.web);
        TextView referenceNumber = (TextView) view_dialog.findViewById(R.id.reference_number);
        TextView title_reference_number = (TextView) view_dialog.findViewById(R.id.title_reference_number);
        TextView title_address = (TextView) view_dialog.findViewById(R.id.title_address);
        TextView title_web = (TextView) view_dialog.findViewById(R.id.title_web);
        CheckBox interested_check = (CheckBox) view_dialog.findViewById(R.id.check);
        RelativeLayout privacy_check = (RelativeLayout) view_dialog.findViewById(R.id.relative_layout_privacy_check);
        view_dialog.setVerticalScrollBarEnabled(true);

        // A signed-in user fills both name and email. Otherwise only the remembered email is
        // restored and the name stays empty.
        if (login != null) {
            name.setText(login.getName());
            yourEmail.setText(login.getEmail());
        }
        else if (Utilities.getSettingsSharedPreferences("emailSignIn", activity) != null) {
            yourEmail.setText(Utilities.getSettingsSharedPreferences("emailSignIn", activity));
        }

        // The privacy row is hidden unless the preference reads "true", the same rule used by
        // every form here.
        if (!new Boolean(Utilities.getSettingsSharedPreferences("privacyCheck", activity))) {
            privacy_check.setVisibility(View.GONE);
        }
        else {
            TextView privacy_label = (TextView) view_dialog.findViewById(R.id.privacyCheckbox_txt);
            privacy_label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogPrivacy(v, activity);
                }
            });
        }
       
        // The interest checkbox starts checked only when "detailInterestedCheck" reads "true"; a
        // null value leaves it unchecked.
        interested_check.setChecked(new Boolean(Utilities.getSettingsSharedPreferences("detailInterestedCheck", activity)));

        // With an agency, each text row shows only when its value is non-null and non-empty, and
        // each hidden value also hides its title label. For example, a null reference number hides
        // both referenceNumber and title_reference_number.
        if(ad.getAgency() != null) {
            if (ad.getAgency().getName() != null && !ad.getAgency().getName().isEmpty())
                agency.setText(ad.getAgency().getName());
            else
                agency.setVisibility(View.GONE);

            // The reference number is read from the ad rather than the agency, yet it is shown
            // only in this branch.
            if (ad.getReferenceNumber() != null && !ad.getReferenceNumber().isEmpty())
                referenceNumber.setText(ad.getReferenceNumber());
            else {
                referenceNumber.setVisibility(View.GONE);
                title_reference_number.setVisibility(View.GONE);
            }

            // Web and address also need the agency's show flag. With isShowWebUrl() true but an
            // empty URL, both web and title_web are hidden, the same as when the flag is false.
            if(ad.getAgency().isShowWebUrl()) {
                if (ad.getAgency().getUrlAgency() != null && !ad.getAgency().getUrlAgency().isEmpty())
                    web.setText(ad.getAgency().getUrlAgency());
                else {
                    web.setVisibility(View.GONE);
                    title_web.setVisibility(View.GONE);
                }
            }
            else {
                web.setVisibility(View.GONE);
                title_web.setVisibility(View.GONE);
            }

            if(ad.getAgency().isShowAddress()) {
                if (ad.getAgency().getAddress() != null && !ad.getAgency().getAddress().isEmpty())
                    address.setText(ad.getAgency().getAddress());
                else {
                    address.setVisibility(View.GONE);
                    title_address.setVisibility(View.GONE);
                }
            }
            else {
                address.setVisibility(View.GONE);
                title_address.setVisibility(View.GONE);
            }

            if (ad.getAgency().getUrlLogoAgency() != null && !ad.getAgency().getUrlLogoAgency().isEmpty()) {
                // Glide loads the logo as a bitmap, applies TransformImage and places it in
                // logoAgency. The request is bound to the Activity's lifecycle through
                // Glide.with(activity).
                Glide.with(activity).load(ad.getAgency().getUrlLogoAgency()).asBitmap().transform(new TransformImage(activity)).into(logoAgency);
            }
            else
                logoAgency.setVisibility(View.GONE);
        }
        else {
            // Without an agency, all text rows and their titles are hidden, and only the ad's own
            // logo URL can fill the image.
            agency.setVisibility(View.GONE);
            web.setVisibility(View.GONE);
            address.setVisibility(View.GONE);
            referenceNumber.setVisibility(View.GONE);
            title_address.setVisibility(View.GONE);
            title_web.setVisibility(View.GONE);
            title_reference_number.setVisibility(View.GONE);
            if (ad.getUrlLogoAgency() != null && !ad.getUrlLogoAgency().isEmpty()) {
                Glide.with(activity).load(ad.getUrlLogoAgency()).asBitmap().transform(new TransformImage(activity)).into(logoAgency);
            }
            else
                logoAgency.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the unsubscribe reasons from R.array.items_unsubscribe, with nothing preselected (-1).
     */
    public static void showDialogUnsubscribe(final Activity activity, final UnSubscribeHelper unSubscribeHelper) {
        new MaterialDialog.Builder(activity)
            .theme(Theme.LIGHT)
            .title(R.string.unsubscribe)
            .content(R.string.txt_content_unsubscribe)
            .items(R.array.items_unsubscribe)
            .positiveText(R.string.txt_button_unsubscribe)
            .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
            .positiveColorRes(R.color.font_color_primary_dark)
            .negativeColorRes(R.color.font_color_primary_dark)
            .titleColorRes(R.color.font_color_dialog_title)
            .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    // The zero-based list index is shifted to a one-based code, so the first
                    // reason sends 1 and the third sends 3. Reordering the array resource
                    // therefore changes the codes sent.
                    unSubscribeHelper.unsubscribe(which + 1);
                    // Returning true accepts the selection.
                    return true;
                }
            })
            .show();
    }

    /**
     * Builds a report form whose radio buttons come from two parallel string arrays, one of labels
     * and one of numeric codes. Each button's view id is its code, so the positive handler can
     * send the checked id directly.
     */
    public static void showDialogReportError(final Activity activity, final String adId, final ReportErrorHelper reportErrorHelper) {
        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
            .theme(Theme.LIGHT)
            .title(R.string.txt_report_error)
            .customView(R.layout.report_error, true)
            .positiveText(R.string.txt_button_report_error)
            .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
            .positiveColorRes(R.color.font_color_primary_dark)
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // The negative button only dismisses; nothing is reported.
                    dialog.dismiss();
                }
            })
            .negativeColorRes(R.color.font_color_primary_dark)
            .titleColorRes(R.color.font_color_dialog_title)
            .build();
        dialog.show();

        // custom view
        View view_dialog  = dialog.getCustomView();
        final RadioGroup rg = (RadioGroup) view_dialog.findViewById(R.id.radioGroup);
        final MaterialEditText observations = (MaterialEditText) view_dialog.findViewById(R.id.observations_edittext);

        ArrayList<String> items_report_error_array = new ArrayList<>();
        ArrayList<String> items_codes_report_error_array = new ArrayList<>();

        // index i pairs a label with the code at the same index, so both arrays must have the same
        // length and order. A codes array shorter than the labels throws IndexOutOfBoundsException
        // in the loop.
        String[] items_report_error = activity.getResources().getStringArray(R.array.items_report_error);
        Collections.addAll(items_report_error_array, items_report_error);

        String[] items_error_codes = activity.getResources().getStringArray(R.array.items_codes_report_error);
        Collections.addAll(items_codes_report_error_array, items_error_codes);

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        // The 20 bottom margin is in pixels, because setMargins takes pixels rather than dp. The
        // same params object is reused for every button.
        params.setMargins(0, 0, 0, 20);

        for (int i = 0; i < items_report_error_array.size(); i++) {
            RadioButton rb = new RadioButton(activity);
            rb.setText(items_report_error_array.get(i));
            // The button is added to the group first and receives its id afterwards.
            rg.addView(rb, params);

            // Each code becomes the button id. Codes must therefore parse as integers
            // (Integer.valueOf throws otherwise) and be distinct within the group for
            // getCheckedRadioButtonId to point at one button. For example, code "3" gives id 3,
            // and choosing that button later reports "3".
            rb.setId(Integer.valueOf(items_codes_report_error_array.get(i)));
        }

        // Setting a click listener directly on the action button replaces the library's own
        // handler. The dialog therefore stays open until a reason is chosen and dismiss() is
        // called below.
        View positive = dialog.getActionButton(DialogAction.POSITIVE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_ID means no reason has been picked. A message dialog asks for one and the
                // report form stays up beneath it.
                if(rg.getCheckedRadioButtonId() == View.NO_ID) {
                    showDialog(activity, null, activity.getResources().getString(R.string.txt_confirm_report_error));
                }
                else {
                    // Observations may be empty; only the reason is required.
                    reportErrorHelper.reportError(adId, observations.getText().toString(), String.valueOf(rg.getCheckedRadioButtonId()));
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Change-password form. The current password typed must equal the "currentPassword" preference
     * before the new and repeated passwords are validated.
     */
    public static void showDialogChangePassword(final Activity activity, final GetPasswordHelper getPasswordHelper) {
        new MaterialDialog.Builder(activity)
            .title(R.string.change_password)
            .autoDismiss(false)
            .customView(R.layout.change_password, true)
            .positiveText(activity.getResources().getString(R.string.txt_button_save_changes))
            .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
            .positiveColorRes(R.color.font_color_primary_dark)
            .negativeColorRes(R.color.font_color_primary_dark)
            .titleColorRes(R.color.font_color_dialog_title)
            .backgroundColorRes(R.color.font_color_white)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    Login login = null;

                    // The signed-in user is read back from the "login" preference as JSON via
                    // Gson. Its email identifies the account whose password changes.
                    String json_login = Utilities.getSettingsSharedPreferences("login", activity);
                    Gson gson = new Gson();
                    login = gson.fromJson(json_login, Login.class);

                    View view = dialog.getCustomView();
                    TextInputLayout current_password_edittext = (TextInputLayout) view.findViewById(R.id.input_layout_current_password);
                    TextInputLayout new_password_edittext = (TextInputLayout) view.findViewById(R.id.input_layout_new_password);
                    TextInputLayout repeat_new_password_edittext = (TextInputLayout) view.findViewById(R.id.input_layout_repeat_new_password);

                    String currentPassword = Utilities.getSettingsSharedPreferences("currentPassword", activity);
                    // The stored password is the receiver of equals, so the match is exact and
                    // case-sensitive, with no trimming.
                    if (currentPassword.equals(current_password_edittext.getEditText().getText().toString())) {
                        // PasswordValidator follows the same rule: 0 means the new and repeated
                        // passwords are acceptable.
                        if (PasswordValidator.checkFields(new_password_edittext, repeat_new_password_edittext, activity) == 0) {
                            // The same helper used for recovery is called here, with the new
                            // password as the second argument instead of null.
                            getPasswordHelper.getPassword(login.getEmail(), new_password_edittext.getEditText().getText().toString());
                            dialog.dismiss();
                        }
                    }
                    else {
                        // On a mismatch, the current-password layout shows an error and takes
                        // focus; the dialog stays open.
                        current_password_edittext.setError(activity.getResources().getString(R.string.txt_error_no_current_password_correct));
                        current_password_edittext.requestFocus();
                    }
                }
            })
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            })
            .cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            })
            .build()
            .show();
    }

    /**
     * Confirms logout from the home screen. On accept it calls MainActivity.logout() and swaps the
     * two home rows, making the sign-in row visible and hiding the logout row. The Activity must
     * be a MainActivity, or the cast throws ClassCastException.
     */
    public static void showDialogLogoutFromHome(final View v, final Activity activity, final RelativeLayout relative_sign_in, final RelativeLayout relative_logout) {
        // v stays disabled until accept, the cancel button, or a back-press cancel.
        v.setEnabled(false);

        new MaterialDialog.Builder(activity)
            .title(R.string.txt_logout)
            .positiveText(activity.getResources().getString(R.string.txt_button_accept))
            .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
            .positiveColorRes(R.color.font_color_primary_dark)
            .negativeColorRes(R.color.font_color_primary_dark)
            .titleColorRes(R.color.font_color_dialog_title)
            .backgroundColorRes(R.color.font_color_white)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    v.setEnabled(true);

                    ((MainActivity) activity).logout();
                    // The home rows are toggled here, after logout(). The menu variant toggles
                    // nothing.
                    relative_sign_in.setVisibility(View.VISIBLE);
                    relative_logout.setVisibility(View.GONE);

                    dialog.dismiss();
                }
            })
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    v.setEnabled(true);

                    dialog.dismiss();
                }
            })
            .cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A back-press cancel runs no button callback, so v is re-enabled here.
                    v.setEnabled(true);
                }
            })
            .build()
            .show();
    }

    /**
     * Same confirmation as the home variant, but with no trigger view to disable and no rows to
     * toggle; only logout() runs on accept. The Activity must be a MainActivity.
     */
    public static void showDialogLogoutFromMenu(final Activity activity) {
        new MaterialDialog.Builder(activity)
        .title(R.string.txt_logout)
        .positiveText(activity.getResources().getString(R.string.txt_button_accept))
        .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
        .positiveColorRes(R.color.font_color_primary_dark)
        .negativeColorRes(R.color.font_color_primary_dark)
        .titleColorRes(R.color.font_color_dialog_title)
        .backgroundColorRes(R.color.font_color_white)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                ((MainActivity) activity).logout();
                dialog.dismiss();
            }
        })
        .onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        })
        .cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        })
        .build()
        .show();
    }

    /**
     * Lets the user pick one of several phone numbers, with the first preselected, and opens the
     * dialer with it. typeDevice only tags the analytics event.
     */
    public static void showDialogSelectPhones(final Activity activity, final String[] phones, final String typeDevice) {
        new MaterialDialog.Builder(activity)
            .theme(Theme.LIGHT)
            .title(activity.getResources().getString(R.string.txt_button_call_phone_number))
            .backgroundColorRes(R.color.font_color_white)
            .contentColorRes(R.color.font_color_text)
            .titleColorRes(R.color.font_color_dialog_title)
            .positiveColorRes(R.color.font_color_primary_dark)
            .items(phones)
            .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    // The event is logged before the dialer check, so it counts even when no
                    // dialer is found.
                    AnalyticsUtilities.sendEventToAnalytics(activity, "detail", typeDevice, "phone_call");

                    // ACTION_DIAL with a tel: URI only fills in the dialer; the user still places
                    // the call. phones[which] indexes the same array shown as the list items.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phones[which], null));
                    PackageManager packageManager = activity.getPackageManager();
                    // resolveActivity returns null when nothing can handle the intent, for example
                    // a tablet without a dialer. startActivity would then throw
                    // ActivityNotFoundException, so it is skipped.
                    ResolveInfo ri = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (ri != null) {
                        activity.startActivity(intent);
                    }

                    return true;
                }
            })
            .positiveText(activity.getResources().getString(R.string.txt_button_call_phone_number))
            .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
            .show();
    }

    public static void showDialogSelectTypeMap(final Activity activity, final GoogleMap mMap, final String[] typesMap) {
        // Converts the current map type to a list index by subtracting 1. This lines up with the
        // GoogleMap constants when typesMap lists normal, satellite, terrain, hybrid in that
        // order: normal (1) preselects 0 and hybrid (4) preselects 3. MAP_TYPE_NONE (0) gives -1,
        // which means no preselection.
        int typeMapSelected = mMap.getMapType() - 1;

        new MaterialDialog.Builder(activity)
            .theme(Theme.LIGHT)
            .title(activity.getResources().getString(R.string.txt_mode_map))
            .backgroundColorRes(R.color.font_color_white)
            .contentColorRes(R.color.font_color_text)
            .titleColorRes(R.color.font_color_dialog_title)
            .positiveColorRes(R.color.font_color_primary_dark)
            .items(typesMap)
            .itemsCallbackSingleChoice(typeMapSelected, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    // The choice is matched by its label text rather than its index. A label equal
                    // to none of the three compared strings therefore falls through to satellite.
                    if (typesMap[which].equals(activity.getResources().getString(R.string.txt_mode_map_normal)))
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    else if (typesMap[which].equals(activity.getResources().getString(R.string.txt_mode_map_terrain)))
                        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    else if (typesMap[which].equals(activity.getResources().getString(R.string.txt_mode_map_hybrid)))
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    else
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                    return true;
                }
            })
            .positiveText(activity.getResources().getString(R.string.txt_button_accept))
            .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
            .show();
    }

    /**
     * Reveals an advertiser's phone number. An anonymous user gets a form asking for an email,
     * with optional interest and privacy boxes. For a signed-in user the form is skipped and the
     * request goes out at once with the account email.
     */
    public static void showDialogPhone(final View v, final Activity activity, final Advert ad, final GetAdContactHelper getAdContactHelper, Login login, final String resourceId) {
        // v is disabled in both branches; only the form branch's handlers re-enable it.
        v.setEnabled(false);

        if (login == null) {
            MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(R.string.phone)
                .autoDismiss(false)
                .customView(R.layout.phone_form, true)
                .positiveText(activity.getResources().getString(R.string.txt_button_see_phone_number))
                .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
                .positiveColorRes(R.color.font_color_primary_dark)
                .negativeColorRes(R.color.font_color_primary_dark)
                .titleColorRes(R.color.font_color_dialog_title)
                .backgroundColorRes(R.color.font_color_white)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // v is re-enabled on each press, even when validation then keeps the form
                        // open.
                        v.setEnabled(true);

                        View view = dialog.getCustomView();
                        MaterialEditText yourEmail = (MaterialEditText) view.findViewById(R.id.your_mail_edittext);
                        CheckBox check = (CheckBox) view.findViewById(R.id.check);

                        CheckBox privacyCheck = (CheckBox) view.findViewById(R.id.privacy_check);
                        // Only the email and the privacy box are validated for the phone request.
                        if (AdContactValidator.checkFieldsAdPhone(yourEmail, privacyCheck, activity) == 0) {
                            Utilities.putSettingsSharedPreferences("emailSignIn", yourEmail.getText().toString(), activity);

                            AnalyticsUtilities.sendTransactionToAnalytics("phone", ad, activity);

                            // The form's custom view is passed to getPhone, while the signed-in
                            // branch passes the trigger view in that position.
                            getAdContactHelper.getPhone(yourEmail.getText().toString(), resourceId, String.valueOf(check.isChecked()), ad, view);
                            dialog.dismiss();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        v.setEnabled(true);

                        dialog.dismiss();
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        v.setEnabled(true);

                        dialog.dismiss();
                    }
                })
                .build();
            
            dialog.show();

            // custom view
            View view_dialog  = dialog.getCustomView();
            MaterialEditText yourEmail = (MaterialEditText) view_dialog.findViewById(R.id.your_mail_edittext);
            // Only the remembered email is restored, because this branch runs only when there is
            // no Login.
            if (Utilities.getSettingsSharedPreferences("emailSignIn", activity) != null) {
                yourEmail.setText(Utilities.getSettingsSharedPreferences("emailSignIn", activity));
            }

            CheckBox interested_check = (CheckBox) view_dialog.findViewById(R.id.check);
            RelativeLayout privacy_check = (RelativeLayout) view_dialog.findViewById(R.id.relative_layout_privacy_check);

            if (!new Boolean(Utilities.getSettingsSharedPreferences("privacyCheck", activity))) {
                privacy_check.setVisibility(View.GONE);
            }
            else {
                TextView privacy_label = (TextView) view_dialog.findViewById(R.id.privacyCheckbox_txt);
                privacy_label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialogPrivacy(v, activity);
                    }
                });
            }

            // Same "detailInterestedCheck" rule as the contact form: only a stored "true" starts
            // the box checked.
            interested_check.setChecked(new Boolean(Utilities.getSettingsSharedPreferences("detailInterestedCheck", activity)));
            view_dialog.setVerticalScrollBarEnabled(true);
        }
        else {
            // The transaction is recorded immediately, since there is no form to validate.
            AnalyticsUtilities.sendTransactionToAnalytics("phone", ad, activity);

            // The interest flag is null here rather than "true" or "false". In this branch v is
            // handed to the helper, and this method does not re-enable it.
            getAdContactHelper.getPhone(login.getEmail(), resourceId, null, ad, v);
        }
    }

    /**
     * Offers to open the system location-source settings. When locationTitle is given, hint is
     * written into it on accept and on a back-press cancel, but not when the cancel button is
     * used.
     */
    public static void showDialogLocationServicesDisabled(final Activity activity, String msg, final String hint, final TextView locationTitle) {
        new MaterialDialog.Builder(activity)
            .content(msg)
            .title(activity.getResources().getString(R.string.txt_title_location_services_disabled))
            .positiveText(activity.getResources().getString(R.string.txt_button_settings))
            .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
            .positiveColorRes(R.color.font_color_primary_dark)
            .negativeColorRes(R.color.font_color_primary_dark)
            .contentColorRes(R.color.font_color_text)
            .backgroundColorRes(R.color.font_color_white)
            .titleColorRes(R.color.font_color_dialog_title)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // locationTitle is optional; a null view is simply skipped.
                    if(locationTitle != null)
                        locationTitle.setText(hint);

                    // startActivityForResult with request code 0 delivers the return from Settings
                    // to the Activity's onActivityResult.
                    activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                    dialog.dismiss();
                }
            })
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            })
            .cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(locationTitle != null)
                        locationTitle.setText(hint);
                }
            })
            .build()
            .show();
    }

    /**
     * Sends the user to this app's details page in system settings. A back-press cancel marks the
     * location as unavailable.
     */
    public static void showDialogLocationAccessDenied(final Activity activity, String msg, final TextView locationTitle) {
        new MaterialDialog.Builder(activity)
            .content(msg)
            .title(activity.getResources().getString(R.string.txt_title_location_access_denied))
            .positiveText(activity.getResources().getString(R.string.txt_button_settings))
            .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
            .positiveColorRes(R.color.font_color_primary_dark)
            .negativeColorRes(R.color.font_color_primary_dark)
            .contentColorRes(R.color.font_color_text)
            .backgroundColorRes(R.color.font_color_white)
            .titleColorRes(R.color.font_color_dialog_title)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // The package: URI built from getPackageName() selects this app's own settings
                    // page.
                    i.setData(Uri.parse("package:" + activity.getPackageName()));
                    // NEW_TASK opens the settings page in its own task. NO_HISTORY and
                    // EXCLUDE_FROM_RECENTS keep that page out of the back stack and the recents
                    // list once it is left.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    PackageManager packageManager = activity.getPackageManager();
                    // Guarded like the dialer: if no settings screen resolves, the dialog just
                    // closes.
                    ResolveInfo ri = packageManager.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
                    if (ri != null) {
                        activity.startActivity(i);
                    }

                    dialog.dismiss();
                }
            })
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            })
            .cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Only a back-press cancel changes the title; the cancel button leaves it as
                    // it was.
                    if(locationTitle != null)
                        locationTitle.setText(R.string.txt_title_my_current_location_not_available);
                }
            })
            .build()
            .show();
    }

    /**
     * Same app-settings redirect as showDialogLocationAccessDenied, with the storage title and no
     * action on cancel.
     */
    public static void showDialogReadExternalStorageAccessDenied(final Activity activity, String msg) {
        new MaterialDialog.Builder(activity)
            .content(msg)
            .title(activity.getResources().getString(R.string.txt_title_read_external_storage_access_denied))
            .positiveText(activity.getResources().getString(R.string.txt_button_settings))
            .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
            .positiveColorRes(R.color.font_color_primary_dark)
            .negativeColorRes(R.color.font_color_primary_dark)
            .contentColorRes(R.color.font_color_text)
            .backgroundColorRes(R.color.font_color_white)
            .titleColorRes(R.color.font_color_dialog_title)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // The intent is built exactly as in the location dialog, with the same flags
                    // and resolve guard.
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.setData(Uri.parse("package:" + activity.getPackageName()));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    PackageManager packageManager = activity.getPackageManager();
                    ResolveInfo ri = packageManager.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
                    if (ri != null) {
                        activity.startActivity(i);
                    }

                    dialog.dismiss();
                }
            })
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            })
            .cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            })
            .build()
            .show();
    }

    /**
     * Confirms a saved-search alert. The form shows the search criteria from dataAlert as
     * read-only rows, hides any row with no value, and asks anonymous users for an email. On
     * accept the progressBar is shown and alertsHelper.createAlert receives the email and
     * createAlert; dataAlert is only displayed.
     */
    public static void showDialogCreateAlert(final View v, final RelativeLayout progressBar, final Activity activity, final AlertsHelper alertsHelper, final Login login, final CreateAlert createAlert, final DataAlert dataAlert, PointSearch myLocation) {
        v.setEnabled(false);

        MaterialDialog dialog = new MaterialDialog.Builder(activity)
            .title(activity.getResources().getString(R.string.txt_create_alert_title))
            .autoDismiss(false)
            .customView(R.layout.alert_create, true)
            .positiveText(activity.getResources().getString(R.string.txt_button_accept))
            .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
            .positiveColorRes(R.color.font_color_primary_dark)
            .negativeColorRes(R.color.font_color_primary_dark)
            .titleColorRes(R.color.font_color_dialog_title)
            .backgroundColorRes(R.color.font_color_white)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // v is re-enabled on every accept press, before the signed-in check and
                    // validation.
                    v.setEnabled(true);

                    View view = dialog.getCustomView();
                    MaterialEditText email = (MaterialEditText) view.findViewById(R.id.your_mail_edittext);

                    // A signed-in user bypasses validation and privacy, because the email field is
                    // hidden for them further down.
                    if (login != null) { // Usuario logueado
                        // This method shows the progress bar but never hides it.
                        progressBar.setVisibility(View.VISIBLE);
                        alertsHelper.createAlert(login.getEmail(), createAlert);
                        dialog.dismiss();
                    }
                    else {
                        CheckBox privacyCheck = (CheckBox) view.findViewById(R.id.privacy_check);
                        // AlertValidator returns 0 only for a valid email plus a satisfied privacy
                        // box; otherwise the form stays open.
                        if (AlertValidator.checkFields(email, privacyCheck, activity) == 0) {
                            String email_value = email.getText().toString();
                            // The typed email is remembered before the request, as in the other
                            // forms.
                            Utilities.putSettingsSharedPreferences("emailSignIn", email_value, activity);

                            progressBar.setVisibility(View.VISIBLE);

                            alertsHelper.createAlert(email_value, createAlert);
                            dialog.dismiss();
                        }
                    }
                }
            })
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    v.setEnabled(true);

                    dialog.dismiss();
                }
            })
            .cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    v.setEnabled(true);

                    dialog.dismiss();
                }
            })
            .build();
        // Everything below fills the already shown dialog from dataAlert and the preferences.
        dialog.show();

        // custom view
        View customView  = dialog.getCustomView();
        RelativeLayout relative_layout_rooms = (RelativeLayout) customView.findViewById(R.id.relative_layout_rooms);
        RelativeLayout relative_layout_bathrooms = (RelativeLayout) customView.findViewById(R.id.relative_layout_bathrooms);
        RelativeLayout relative_layout_price = (RelativeLayout) customView.findViewById(R.id.relative_layout_price);
        RelativeLayout relative_layout_surface = (RelativeLayout) customView.findViewById(R.id.relative_layout_surface);
        RelativeLayout relative_layout_property = (RelativeLayout) customView.findViewById(R.id.relative_layout_property);
        MaterialEditText email = (MaterialEditText) customView.findViewById(R.id.your_mail_edittext);
        TextView location = (TextView) customView.findViewById(R.id.location);
        TextView description = (TextView) customView.findViewById(R.id.description);
        TextView operationType = (TextView) customView.findViewById(R.id.operation_type);
        TextView rooms = (TextView) customView.findViewById(R.id.rooms);
        TextView bathrooms = (TextView) customView.findViewById(R.id.bathrooms);
        TextView price = (TextView) customView.findViewById(R.id.price);
        TextView surface = (TextView) customView.findViewById(R.id.surface);
        TextView property = (TextView) customView.findViewById(R.id.property);

        // Form fill
        if (dataAlert.getLocationText() != null && !dataAlert.getLocationText().isEmpty() && !dataAlert.getLocationText().equalsIgnoreCase("0"))
            location.setText(dataAlert.getLocationText());
        else if (myLocation != null)
            location.setText(myLocation.getLocationText());
        else
            location.setText(activity.getResources().getString(R.string.txt_searching_in_polygon));

        // The description is a fixed resource string, independent of the criteria.
        description.setText(activity.getResources().getString(R.string.txt_create_alert_description));

        // The operation type is shown as given, with no empty check.
        operationType.setText(dataAlert.getOperationType());

        // The email field is hidden for signed-in users, because their account email is sent
        // instead.
        if (login != null) {
            email.setVisibility(View.GONE);
        }
        else {
            if (Utilities.getSettingsSharedPreferences("emailSignIn", activity) != null) {
                email.setText(Utilities.getSettingsSharedPreferences("emailSignIn", activity));
            }
        }

        // Each numeric criterion arrives as a string. An empty string hides the row; otherwise it
        // must parse as an int or parsing throws NumberFormatException. A positive count is shown
        // as a minimum: "3" gives "3+", while "0" hides the row.
        if (!dataAlert.getRooms().isEmpty() && Integer.parseInt(dataAlert.getRooms()) > 0) {
            rooms.setText(dataAlert.getRooms() + "+");
        }
        else
            relative_layout_rooms.setVisibility(View.GONE);

        // Bathrooms follow the same rule as rooms: "2" shows "2+", and "" or "0" hides the row.
        if (!dataAlert.getBathrooms().isEmpty() && Integer.valueOf(dataAlert.getBathrooms()) > 0) {
            bathrooms.setText(dataAlert.getBathrooms() + "+");
        }
        else
            relative_layout_bathrooms.setVisibility(View.GONE);

        // Price is shown as a range only when both bounds are positive. Otherwise the one positive
        // bound is shown with > or <, and with neither the row is hidden. For example, min "0" and
        // max "150000" give " < " plus the formatted max. The raw strings decide the case, while
        // the Format getters supply the text.
        if (!dataAlert.getPriceMax().isEmpty() && Integer.valueOf(dataAlert.getPriceMax()) > 0 && !dataAlert.getPriceMin().isEmpty() && Integer.valueOf(dataAlert.getPriceMin()) > 0) {
            price.setText(dataAlert.getPriceMinFormat() + " - " + dataAlert.getPriceMaxFormat());
        }
        else {
            if (!dataAlert.getPriceMin().isEmpty() && Integer.valueOf(dataAlert.getPriceMin()) > 0)
                price.setText(" > " + dataAlert.getPriceMinFormat());
            else if (!dataAlert.getPriceMax().isEmpty() && Integer.valueOf(dataAlert.getPriceMax()) > 0)
                price.setText(" < " + dataAlert.getPriceMaxFormat());
            else
                relative_layout_price.setVisibility(View.GONE);
        }

        // Surface uses the same rule as price: both bounds give a range, one bound gives > or <,
        // and none hides the row.
        if (!dataAlert.getSurfaceMax().isEmpty() && Integer.valueOf(dataAlert.getSurfaceMax()) > 0 && !dataAlert.getSurfaceMin().isEmpty() && Integer.valueOf(dataAlert.getSurfaceMin()) > 0) {
            surface.setText(dataAlert.getSurfaceMinFormat() + " - " + dataAlert.getSurfaceMaxFormat());
        }
        else {
            if (!dataAlert.getSurfaceMin().isEmpty() && Integer.valueOf(dataAlert.getSurfaceMin()) > 0)
                surface.setText(" > " + dataAlert.getSurfaceMinFormat());
            else if (!dataAlert.getSurfaceMax().isEmpty() && Integer.valueOf(dataAlert.getSurfaceMax()) > 0)
                surface.setText(" < " + dataAlert.getSurfaceMaxFormat());
            else
                relative_layout_surface.setVisibility(View.GONE);
        }

        // Subtypes take precedence over types, so with any subtype present only subtypes are
        // listed.
        if  (dataAlert.getPropertySubtype() != null && dataAlert.getPropertySubtype().size() > 0) {
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < dataAlert.getPropertySubtype().size(); i++) {
                buf.append(dataAlert.getPropertySubtype().get(i)).append(",");
            }
            // Drops the trailing comma left by the loop. For example, ["Flat","Studio"] builds
            // "Flat,Studio," and the substring yields "Flat,Studio".
            String selectedName = buf.toString().substring(0, buf.toString().length() - 1);

            property.setText(selectedName);
        }
        else {
            // Types are listed only when there are no subtypes and the property view is still
            // empty. A null or empty type list hides the row.
            if (property.getText().toString().isEmpty() && dataAlert.getPropertyType() != null && dataAlert.getPropertyType().size() > 0) {
                StringBuilder buf = new StringBuilder();
                for (int i = 0; i < dataAlert.getPropertyType().size(); i++) {
                    buf.append(dataAlert.getPropertyType().get(i)).append(",");
                }
                String selectedName = buf.toString().substring(0, buf.toString().length() - 1);

                property.setText(selectedName);
            }
            else
                relative_layout_property.setVisibility(View.GONE);
        }

        RelativeLayout privacy_check = (RelativeLayout) customView.findViewById(R.id.relative_layout_privacy_check);
        // The privacy row follows the shared "privacyCheck" rule used by the other forms.
        if (!new Boolean(Utilities.getSettingsSharedPreferences("privacyCheck", activity))) {
            privacy_check.setVisibility(View.GONE);
        }
        else {
            TextView privacy_label = (TextView) customView.findViewById(R.id.privacyCheckbox_txt);
            privacy_label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogPrivacy(v, activity);
                }
            });
        }
    }

    /**
     * Sign-in overload that shows progressBar while the login or recovery request runs. Unlike the
     * other overload, recovery opens on top of the still-open sign-in dialog and checks only the
     * email format. In this overload the sign-in form's privacy row is not set up.
     */
    public static void showDialogSignIn(final View v, final RelativeLayout progressBar, final Activity activity, final LoginAppHelper loginAppHelper, final GetPasswordHelper getRecoverPasswordHelper) {
        if(v != null)
            v.setEnabled(false);

        String typeDevice;
        if (Utilities.isTablet(activity))
            typeDevice = "tablet";
        else
            typeDevice = "smartphone";

        AnalyticsUtilities.sendScreenToAnalytics(activity, "signIn", typeDevice);

        MaterialDialog dialog = new MaterialDialog.Builder(activity)
            .title(R.string.txt_welcome_login)
            .customView(R.layout.login, true)
            .autoDismiss(false)
            .positiveText(activity.getResources().getString(R.string.txt_button_login))
            .negativeText(activity.getResources().getString(R.string.txt_button_register))
            .neutralText(activity.getResources().getString(R.string.txt_button_recover_password))
            .neutralColorRes(R.color.font_color_primary_dark)
            .positiveColorRes(R.color.font_color_primary_dark)
            .negativeColorRes(R.color.font_color_primary_dark)
            .btnStackedGravity(GravityEnum.CENTER)
            .titleColorRes(R.color.font_color_dialog_title)
            .backgroundColorRes(R.color.font_color_white)
            .forceStacking(true)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // v is re-enabled before validation, as in the other overload.
                    if(v != null)
                        v.setEnabled(true);

                    View view = dialog.getCustomView();
                    MaterialEditText email = (MaterialEditText) view.findViewById(R.id.email_edittext);
                    TextInputLayout pwd = (TextInputLayout) view.findViewById(R.id.input_layout_password);

                    CheckBox privacyCheck = (CheckBox) view.findViewById(R.id.privacy_check);
                    // The privacy checkbox is still passed to LoginValidator, although this
                    // overload neither hides nor wires that row.
                    if (LoginValidator.checkFields(email, pwd, privacyCheck, activity) == 0) {
                        // The email is stored untrimmed here, unlike the other overload.
                        Utilities.putSettingsSharedPreferences("emailSignIn", email.getText().toString(), activity);
                        // The progress bar appears only once validation passes, just before the
                        // request; this method never hides it.
                        progressBar.setVisibility(View.VISIBLE);
                        loginAppHelper.login(email.getText().toString(), pwd.getEditText().getText().toString());
                        dialog.dismiss();
                    }
                }
            })
            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // v is re-enabled as soon as recovery opens, and the sign-in dialog is not
                    // dismissed, so the two dialogs are stacked.
                    if(v != null)
                        v.setEnabled(true);

                    // The recovery dialog gets no cancelListener. A back-press cancel here only
                    // closes it, leaving the sign-in dialog beneath.
                    new MaterialDialog.Builder(activity)
                        .theme(Theme.LIGHT)
                        .title(R.string.recover_password)
                        .autoDismiss(false)
                        .customView(R.layout.recover_password, true)
                        .positiveText(R.string.txt_button_request)
                        .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
                        .positiveColorRes(R.color.font_color_primary_dark)
                        .negativeColorRes(R.color.font_color_primary_dark)
                        .titleColorRes(R.color.font_color_dialog_title)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if(v != null)
                                    v.setEnabled(true);

                                MaterialEditText email = (MaterialEditText) dialog.getCustomView().findViewById(R.id.email_edittext);
                                // isEmailValid uses the same 0-means-valid convention. Any other
                                // result puts the error on the email field itself and keeps the
                                // dialog open.
                                if (FormValidator.isEmailValid(email.getText().toString()) == 0) {
                                    getRecoverPasswordHelper.getPassword(email.getText().toString(), null);
                                    dialog.dismiss();
                                    // The progress bar is shown after the recovery dialog closes,
                                    // while the sign-in dialog stays open behind it.
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                else {
                                    email.setError(activity.getResources().getString(R.string.txt_error_no_email_correct));
                                    email.requestFocus();
                                }
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if(v != null)
                                    v.setEnabled(true);

                                dialog.dismiss();
                            }
                        })
                        .show();
                }
            })
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // v is re-enabled before the registration fragment replaces the current
                    // content.
                    if(v != null)
                        v.setEnabled(true);

                    ((MaterialNavigationDrawer)activity).setFragmentChild(new CreateAccountPrivateFragment(), activity.getResources().getString(R.string.title_create_private_account));
                    dialog.dismiss();
                }
            })
            .cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(v != null)
                        v.setEnabled(true);

                    dialog.dismiss();
                }
            })
            .build();

        dialog.show();

        // custom view
        View customView  = dialog.getCustomView();
        MaterialEditText email = (MaterialEditText) customView.findViewById(R.id.email_edittext);
        // Only the remembered email is prefilled; the privacy row keeps its layout default.
        if (Utilities.getSettingsSharedPreferences("emailSignIn", activity) != null) {
            email.setText(Utilities.getSettingsSharedPreferences("emailSignIn", activity));
        }
    }

    /**
     * Shows a message with a settings button and a cancel button; both only close the dialog.
     */
    public static void showDialogEnableNotifications(final Activity activity, String msg) {
        new MaterialDialog.Builder(activity)
            .content(msg)
            .positiveText(activity.getResources().getString(R.string.txt_settings))
            .negativeText(activity.getResources().getString(R.string.txt_button_cancel))
            .positiveColorRes(R.color.font_color_primary_dark)
            .negativeColorRes(R.color.font_color_primary_dark)
            .contentColorRes(R.color.font_color_text)
            .backgroundColorRes(R.color.font_color_white)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            })
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            })
            .cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            })
            .build()
            .show();
    }

    /**
     * Shows legal text rendered as HTML from a raw resource in a newly created HtmlTextView. The
     * "privacyCheck" preference picks the text: "true" gives the GDPR privacy policy with its own
     * title, and anything else, including null, gives the account terms with the terms title. v is
     * disabled until the close button or a cancel.
     */
    public static void showDialogPrivacy(final View v, final Activity activity) {
        HtmlTextView terms_content = new HtmlTextView(activity);

        String title = activity.getResources().getString(R.string.title_terms_dialog);

        if (!new Boolean(Utilities.getSettingsSharedPreferences("privacyCheck", activity))) {
            // With the flag off, the text is the account-creation terms under the default title.
            terms_content.setHtml(R.raw.create_account_terms);
        }
        else {
            // With the flag on, both the content and the title switch to the privacy policy.
            terms_content.setHtml(R.raw.privacy_policy_gdpr);
            title =  activity.getResources().getString(R.string.txt_privacy_policy);
        }

        // v is usually the privacy label of a form dialog, so it cannot be tapped again while this
        // dialog is open.
        v.setEnabled(false);

        // Remove from parent
        if (terms_content.getParent() != null) {
            ViewGroup parent = (ViewGroup)terms_content.getParent();
            parent.removeView(terms_content);
        }

        new MaterialDialog.Builder(activity)
            .title(title)
            .customView(terms_content, true)
            .positiveText(activity.getResources().getString(R.string.txt_button_close))
            .positiveColorRes(R.color.font_color_primary_dark)
            .btnStackedGravity(GravityEnum.CENTER)
            .titleColorRes(R.color.font_color_dialog_title)
            .backgroundColorRes(R.color.font_color_white)
            .forceStacking(true)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // Re-enables the label so the text can be reopened once this dialog closes.
                    v.setEnabled(true);

                    dialog.dismiss();
                }
            })
            .cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A back-press cancel must re-enable v too, because the close-button callback
                    // does not run then.
                    v.setEnabled(true);

                    dialog.dismiss();
                }
            })
            .build()
            .show();
    }

    /**
     * Confirms that a recovery request was made for email. The first subtitle repeats the address
     * in bold, and the second contains a clickable phrase that reopens sign-in.
     */
    public static void showDialogRestorePswResult(final Activity activity, String email, final GetPasswordListener getPasswordListener) {
        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
            .title("Recuperar Contraseña")
            .customView(R.layout.recover_password_confirm, true)
            .positiveText(activity.getResources().getString(R.string.txt_button_close))
            .positiveColorRes(R.color.font_color_primary_dark)
            .btnStackedGravity(GravityEnum.CENTER)
            .titleColorRes(R.color.font_color_dialog_title)
            .backgroundColorRes(R.color.font_color_white)
            .forceStacking(true)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            })
            .cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            })
            .build();

        TextView subtitle1 = (TextView)dialog.findViewById(R.id.restore_psw_subtitle);
        final String subtitleStr = activity.getResources().getString(R.string.recover_password_confirm1);
        // The "[mail]" placeholder in the string resource is replaced by the email wrapped in <b>,
        // and the result is parsed with Html.fromHtml.
        subtitle1.setText(Html.fromHtml(subtitleStr.replace("[mail]", "<b>" + email + "</b>")), TextView.BufferType.SPANNABLE);

        TextView subtitle2 = (TextView)dialog.findViewById(R.id.restore_psw_subtitle2);
        final String confirmText = activity.getResources().getString(R.string.recover_password_confirm3);

        // The visible text is the resource with every bracket removed. The bracketed part is
        // located in the unstripped text and mapped onto the stripped one.
        final SpannableStringBuilder ssb = new SpannableStringBuilder(confirmText.replace("[", "").replace("]", ""));
        // Take ends of what's between brackets in original string
        final int idx1 = confirmText.indexOf("[");
        // Without "[", the text stays plain and nothing is clickable.
        if(idx1 != -1) {
            // Removing "[" shifts every later character left by one, so the index of "]" minus 1
            // is the exclusive end in the stripped text. For example, "ab[cd]ef" has idx1 2 and
            // "]" at 5, giving span 2 to 4 over "cd" in "abcdef".
            final int idx2 = confirmText.indexOf("]", idx1) - 1;
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    // Logue para restaurar contraseña
                    dialog.dismiss();

                    // Fresh helpers are created for the new sign-in dialog, both reporting to
                    // getPasswordListener. That object must also implement LoginAppListener, or
                    // the cast below throws ClassCastException.
                    final GetPasswordHelper getRecoverPasswordHelper = new GetPasswordHelper(activity);
                    final LoginAppHelper loginHelper = new LoginAppHelper(activity);
                    getRecoverPasswordHelper.setGetPasswordListener(getPasswordListener);
                    loginHelper.setLoginAppListener((LoginAppListener) getPasswordListener);

                    // v here is the clicked TextView, so the four-argument overload disables
                    // subtitle2 until that sign-in dialog closes.
                    DialogUtilities.showDialogSignIn(v, activity, loginHelper, getRecoverPasswordHelper);
                }
            }, idx1, idx2, 0);
        }

        // Make text clickable
        subtitle2.setMovementMethod(LinkMovementMethod.getInstance());
        // Set the result
        subtitle2.setText(ssb, TextView.BufferType.SPANNABLE);

        // The dialog is shown only after both subtitles are filled. Taps on the span reach its
        // onClick because LinkMovementMethod was set on subtitle2.
        dialog.show();
    }
}
