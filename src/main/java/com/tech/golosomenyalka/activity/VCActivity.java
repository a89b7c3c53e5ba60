/*
 * Base activity for the app's screens. onCreate sets up analytics, crash reporting, SocialHelper
 * and the shared preferences. makeCall builds a tel: URI that dials the main number from
 * ParamsHelper followed by channel, preset and target digits, starts the call, and sets
 * NEED_SEND_SMS. On the next onResume that flag leads to a one-time offer to send an SMS, whose
 * text the static initializer fetched in the background. The social flows authorize, load friends
 * and then save the active network through SocialHelper, reporting back through IRequestListener.
 * showDialog keeps a single mDialog at a time, and onDestroy dismisses both dialog fields.
 */
package com.tech.golosomenyalka.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tech.golosomenyalka.Constants;
import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.data.RemoteService;
import com.tech.golosomenyalka.utils.Helper;
import com.tech.golosomenyalka.utils.ParamsHelper;
import com.tech.golosomenyalka.utils.PhoneNumberHelper;
import com.tech.golosomenyalka.utils.RegistrationHelper;
import com.tech.golosomenyalka.utils.VoicechangerApplication;
import com.gallanex.common.libs.analytics.AnalyticsHelper;
import com.gallanex.common.libs.analytics.utils.AnalyticsLogger;
import com.gallanex.common.libs.analytics.utils.BugSenseInit;
import com.gallanex.social.common.IRequestListener;
import com.gallanex.social.common.SocialHelper;
import com.gallanex.social.common.SocialType;
import com.gallanex.social.odnoklassniki.OdnoklassnikiHelper;
import com.gallanex.social.vk.VkHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VCActivity extends FragmentActivity {
    /**
     * Static, so it is shared by all instances. It stays null until the background fetch finishes;
     * onResume falls back to R.string.sms_message while it is null or empty.
     */
    static String smsMessage;
    protected Dialog mDialog;
    protected Dialog mSocialDialog;
    /**
     * True between onResume and onPause.
     */
    private boolean isInFront;
    protected BroadcastReceiver br;
    /**
     * Request code given to the Play services error dialog; its result comes back through
     * onActivityResult.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Assigned at the end of onCreate. onResume and makeCall read it, and both run after onCreate.
     */
    SharedPreferences prefs;


    protected Dialog mEditNumberDialog;

    static {
        // Runs once per process, when the class is first loaded. doInBackground fetches the text
        // off the main thread, and onPostExecute stores it on the main thread.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return RemoteService.getInstance().getSmsText();
            }

            @Override
            protected void onPostExecute(String data) {
                smsMessage = data;
            }
        };
        task.execute((Void) null);
    }

    /**
     * Returns early, after showing a dialog, when there is no main number or the number fails
     * validation. Otherwise it records the call and starts it.
     */
    protected void makeCall(String phone, String presetCode, String callType, CallFromType callFromType){
        String mainTelephone = ParamsHelper.getPhoneNumber(this);
        // A null main number means no service for the current country. The dialog has only an OK
        // button, and pressing it exits the application.
        if (mainTelephone == null) {
            showDialog(getString(R.string.no_service_country), new IDialogListener() {
                @Override
                public void ok(Dialog dialog) {
                    VoicechangerApplication.exitApplication();
                }

                @Override
                public void cancel(Dialog dialog) {

                }
            }, false);
            return;
        }
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // The country check is enabled only when the string resource is exactly "1".
        String validNumber = PhoneNumberHelper.validateNumber(VCActivity.this, phone, getString(R.string.phone_number_check_country).equals("1"));
        // validateNumber reports a bad number with the marker string ERROR_FORMAT, compared
        // case-insensitively.
        if (validNumber.equalsIgnoreCase(PhoneNumberHelper.ERROR_FORMAT)) {
            showDialog(getString(R.string.error_format_call), new IDialogListener() {
                @Override
                public void ok(Dialog dialog) {

                }

                @Override
                public void cancel(Dialog dialog) {

                }
            }, false);
            return;
        }

        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String ops = telMgr.getNetworkOperator();
        // Keeps digits only: for example, "+1 (234)-5" becomes "12345".
        String callNumber = validNumber.replaceAll("[^\\d]","");
        // The channel code depends on which screen or action the call came from.
        String channelCode = ParamsHelper.getChannelCode(VCActivity.this, callFromType);
        String callData = "";
        // The network operator code only changes the separator after the main number. With main M,
        // channel C, preset P and digits 12345: "25001" gives "tel:M,1,C*P*0*12345*"; "25002",
        // "25014" and "25020" give "tel:M,1,,C*P*0*12345*"; any other code gives
        // "tel:M,C*P*0*12345*".
        if ("25001".equals(ops)) {
            callData = "tel:" + mainTelephone + ",1," + channelCode + "*" + presetCode + "*0*" + callNumber + "*";
        } else if ("25002".equals(ops) || "25014".equals(ops)) {
            callData = "tel:" + mainTelephone + ",1,," + channelCode + "*" + presetCode + "*0*" + callNumber + "*";
        } else if ("25020".equals(ops)) {
            callData = "tel:" + mainTelephone + ",1,," + channelCode + "*" + presetCode + "*0*" + callNumber + "*";
        } else {
            callData = "tel:" + mainTelephone + "," + channelCode + "*" + presetCode + "*0*" + callNumber + "*";
        }
        // Number, preset and the pending-send flag are stored before the call starts.
        RegistrationHelper.getInstance().saveLastNumber(validNumber);
        RegistrationHelper.getInstance().saveLastPreset(presetCode);
        RegistrationHelper.getInstance().setNeedSendNumber(true);

        callIntent.setData(Uri.parse(callData));

        // Analytics event describing both the raw and the cleaned number, plus the dial string,
        // sent before the dialer opens.
        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put("presetCode", presetCode);
        flurryParams.put("dial", callData);
        flurryParams.put("phone_clear", callNumber);
        flurryParams.put("phone", phone);
        flurryParams.put("callType", callType);
        flurryParams.put("language", Locale.getDefault().getDisplayLanguage());
        flurryParams.put("languageCode", Locale.getDefault().getLanguage());
        AnalyticsLogger.logEvent("log: call", flurryParams, VCActivity.this);
        // ACTION_CALL dials immediately rather than only showing the number in the dialer.
        startActivity(callIntent);

        // Set after the call starts; commit writes it synchronously, so onResume sees it when the
        // user returns.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Constants.NEED_SEND_SMS, true);
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInFront = true;
        if (isInFront) {
            // after a call, offer once to send the SMS
            boolean needSendSms = prefs.getBoolean(Constants.NEED_SEND_SMS, false);
            // Defaults to true, so the first call made offers the SMS.
            boolean needShowAlert = prefs.getBoolean(Constants.NEED_SHOW_ALERT_SEND_SMS, true);
            if (needSendSms && needShowAlert) {
                showDialog(getString(R.string.sms_alert), new IDialogListener() {
                    @Override
                    public void ok(Dialog dialog) {
                        try {
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                            sendIntent.setType("vnd.android-dir/mms-sms");
                            // Uses the server-provided text when there is one, otherwise the
                            // bundled string.
                            sendIntent.putExtra("sms_body", smsMessage != null && smsMessage.length() > 0 ? smsMessage : VCActivity.this.getString(R.string.sms_message));
                            startActivity(sendIntent);
                        } catch (Exception err) {
                            showDialog(getString(R.string.call_error), new IDialogListener() {
                                @Override
                                public void ok(Dialog dialog) {
                                }

                                @Override
                                public void cancel(Dialog dialog) {

                                }
                            }, false);
                        }
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                    }
                });
                // Both flags are cleared as soon as the dialog is shown, before the user answers,
                // so pressing No or leaving the screen does not bring the offer back.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(Constants.NEED_SEND_SMS, false);
                editor.putBoolean(Constants.NEED_SHOW_ALERT_SEND_SMS, false);
                editor.commit();
            }
        }

        AnalyticsLogger.SendScreenView(this);
        SocialHelper.onResume(VCActivity.this);
    }

    /**
     * Two-button form: Yes and No.
     */
    protected Dialog showDialog(String message, IDialogListener listener) {
        return showDialog(message, listener, true);
    }

    /**
     * canExit false gives a single OK button, and cancel is then never called.
     */
    protected Dialog showDialog(String message, final IDialogListener listener, boolean canExit) {
        return showDialog(message, listener, canExit, null);
    }

    /**
     * Replaces any dialog already held in mDialog and returns the new one, or null without showing
     * anything when the activity is finishing. The dialog cannot be closed with Back, so it closes
     * only through its buttons, a later showDialog call or onDestroy.
     */
    protected Dialog showDialog(String message, final IDialogListener listener, boolean canExit, final String editTextValue){
        Dialog res = null;
        if (!isFinishing()) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = new Dialog(this);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.dialog, null);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setCancelable(false);

            TextView alertText = (TextView) layout.findViewById(R.id.alert_text);
            alertText.setText(message);

            // Ok button handler
            Button button = (Button) layout.findViewById(R.id.alert_button);
            button.setText(canExit ? R.string.yes : R.string.ok);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling the listener, so the listener can open another
                    // dialog through showDialog.
                    mDialog.dismiss();
                    listener.ok(mDialog);
                }
            });

            //Cancel button handler
            Button button_cancel = (Button) layout.findViewById(R.id.alert_button_cancel);

            if (canExit) {
                button_cancel.setVisibility(View.VISIBLE);
                button_cancel.setText(R.string.no);
                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        listener.cancel(mDialog);
                    }
                });
            } else {
                button_cancel.setVisibility(View.GONE);
            }

            EditText editText = (EditText) layout.findViewById(R.id.edit_text);

            // The text field appears only when a value is passed; an empty string still shows it.
            if (editTextValue != null){
                editText.setVisibility(View.VISIBLE);
                editText.setText(editTextValue);
            }else{
                editText.setVisibility(View.GONE);
            }

            mDialog.setContentView(layout);
            mDialog.show();
            res = mDialog;
        }

        return res;
    }

    /**
     * Opens the network picker and calls listener.ok only after a login and friend load succeed;
     * listener.cancel comes only from the Cancel button. Returns null when the activity is
     * finishing.
     */
    protected Dialog showSocialDialog(final IDialogListener listener){
        Dialog res = null;
        if (!isFinishing()) {

            // An earlier mSocialDialog is not dismissed here; the field just points to the new
            // one.
            mSocialDialog = new Dialog(this);
            mSocialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.social_dialog, null);
            mSocialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mSocialDialog.setCancelable(false);
            final View progressBar = layout.findViewById(R.id.progressBar);
            final View socialButtons = layout.findViewById(R.id.social_buttons);

            // The dialog opens with the network buttons showing and the progress bar hidden.
            progressBar.setVisibility(View.GONE);
            socialButtons.setVisibility(View.VISIBLE);

            // Cancel button handler
            Button button_cancel = (Button) layout.findViewById(R.id.alert_button_cancel);
            button_cancel.setVisibility(View.VISIBLE);

            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSocialDialog.dismiss();
                    listener.cancel(mSocialDialog);
                }
            });

            final View vk = layout.findViewById(R.id.vk);
            vk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The buttons are swapped for the progress bar while login runs, so the user
                    // cannot start a second request.
                    progressBar.setVisibility(View.VISIBLE);
                    socialButtons.setVisibility(View.GONE);
                    processVkClick(new IRequestListener(){

                        @Override
                        public void success() {
                            progressBar.setVisibility(View.GONE);
                            socialButtons.setVisibility(View.VISIBLE);
                            mSocialDialog.dismiss();
                            listener.ok(mSocialDialog);
                        }

                        // On failure the buttons come back and the dialog stays open for a retry
                        // or Cancel. The error message itself comes from processVkClick, shown
                        // through mDialog on top of this dialog.
                        @Override
                        public void error() {
                            progressBar.setVisibility(View.GONE);
                            socialButtons.setVisibility(View.VISIBLE);
                        }
                    });

                }
            });

            final View odnoklassniki = layout.findViewById(R.id.odnoklassniki);
            odnoklassniki.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the VK button, with the ODNOKLASSNIKI login.
                    progressBar.setVisibility(View.VISIBLE);
                    socialButtons.setVisibility(View.GONE);
                    processOdnoklassnikiClick(new IRequestListener(){
                        @Override
                        public void success() {
                            progressBar.setVisibility(View.GONE);
                            socialButtons.setVisibility(View.VISIBLE);
                            mSocialDialog.dismiss();
                            listener.ok(mSocialDialog);
                        }

                        @Override
                        public void error() {
                            progressBar.setVisibility(View.GONE);
                            socialButtons.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });

            mSocialDialog.setContentView(layout);
            mSocialDialog.show();
            res = mSocialDialog;
        }

        return res;
    }

    /**
     * Runs two steps: authorization, then loading and saving friends. The network is saved as
     * active and current, and its error flag cleared, only when both succeed. A failure at either
     * step shows a one-button message, calls listener.error and leaves the stored social state
     * unchanged.
     */
    public void processOdnoklassnikiClick(final IRequestListener listener){
        OdnoklassnikiHelper.authorize(new IRequestListener() {
            @Override
            public void success() {
                OdnoklassnikiHelper.getAndSaveFriends(new IRequestListener(){
                    @Override
                    public void success() {
                        SocialHelper.saveActive(true, VCActivity.this);
                        SocialHelper.saveCurrentSocial(SocialType.ODNOKLASSNIKI, VCActivity.this);
                        SocialHelper.saveAuthorisationError(false, VCActivity.this);
                        listener.success();
                    }

                    @Override
                    public void error() {
                        showDialog(getString(R.string.social_error_loading_friends), new IDialogListener() {
                            @Override
                            public void ok(Dialog dialog) {
                            }

                            @Override
                            public void cancel(Dialog dialog) {

                            }
                        }, false);
                        listener.error();
                    }
                }, true, VCActivity.this);
            }

            @Override
            public void error() {
                showDialog(getString(R.string.social_error_authorization), new IDialogListener() {
                    @Override
                    public void ok(Dialog dialog) {
                    }

                    @Override
                    public void cancel(Dialog dialog) {

                    }
                }, false);
                listener.error();
            }
        }, VCActivity.this);
    }

    /**
     * Same two-step flow and saved state as processOdnoklassnikiClick, except that the callback
     * chain is handed to VkHelper.Initialize and the login is started separately by Authorize.
     */
    public void processVkClick(final IRequestListener listener){
        VkHelper.Initialize(this, new IRequestListener() {
            @Override
            public void success() {
                VkHelper.getAndSaveFriends(new IRequestListener() {
                    @Override
                    public void success() {
                        SocialHelper.saveActive(true, VCActivity.this);
                        SocialHelper.saveCurrentSocial(SocialType.VK, VCActivity.this);
                        SocialHelper.saveAuthorisationError(false, VCActivity.this);

                        listener.success();
                    }

                    @Override
                    public void error() {
                        showDialog(getString(R.string.social_error_loading_friends), new IDialogListener() {
                            @Override
                            public void ok(Dialog dialog) {
                            }

                            @Override
                            public void cancel(Dialog dialog) {

                            }
                        }, false);

                        listener.error();
                    }
                }, true, VCActivity.this);
            }

            @Override
            public void error() {
                showDialog(getString(R.string.social_error_authorization), new IDialogListener() {
                    @Override
                    public void ok(Dialog dialog) {
                    }

                    @Override
                    public void cancel(Dialog dialog) {

                    }
                }, false);
                listener.error();
            }
        });
        // Called after Initialize has received the callbacks that lead into loading friends.
        VkHelper.Authorize();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInFront = false;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Analytics is set up from the ids stored in string resources.
        AnalyticsHelper.init(getString(R.string.flurry_id), getString(R.string.bugsense), getString(R.string.google_analytics_id), this);

        SocialHelper.initialize(this);
        // initialize runs before onCreate; the later SocialHelper calls in onResume,
        // onActivityResult and onDestroy follow this setup.
        SocialHelper.onCreate(this);

        Helper.setActivity(this);

        BugSenseInit.init(getApplicationContext(), getString(R.string.bugsense));
        // Set last in onCreate, but still before the onResume and makeCall code that reads it.
        prefs = getSharedPreferences(Constants.SHARED_PREFS_TAG, Context.MODE_PRIVATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed here so they do not outlive the activity's window.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mSocialDialog != null) {
            mSocialDialog.dismiss();
        }
        SocialHelper.onDestroy(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the crash-reporting session that onStart opened.
        BugSenseHandler.closeSession(this);
        AnalyticsLogger.onStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login results from the social networks arrive here and are forwarded to SocialHelper.
        SocialHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the closeSession and onStop calls in onStop.
        BugSenseHandler.startSession(this);
        AnalyticsLogger.onStart(this);
    }

    /**
     * Returns true only when Play services report SUCCESS. For an error the user can resolve, it
     * also shows the system fix-up dialog, but it still returns false.
     */
    protected boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }
}
