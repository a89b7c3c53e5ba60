/*
 * Shows a grid of voice presets, plays a short preview of the tapped preset, and hands the chosen
 * preset on to a call. onCreate starts the helper services, stops at a blocking dialog when no SIM
 * country is found, and otherwise refreshes the stored service number in the background, then
 * shows either the first-start agreement or an update check. A number to call can arrive through
 * an ACTION_CALL intent, a contact URI or extras; onNewIntent, which onResume also calls, stores
 * it in phoneFromIntent. With a pending number the call button calls it directly with the selected
 * preset; without one it opens Dialer. The fields selected, mp and the grid's adapter are shared
 * by the selection, playback and call paths.
 */
package com.tech.golosomenyalka.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.tech.golosomenyalka.Constants;
import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.adapter.PresetsAdapter;
import com.tech.golosomenyalka.data.RemoteService;
import com.tech.golosomenyalka.model.NumberInfo;
import com.tech.golosomenyalka.utils.AppManager;
import com.tech.golosomenyalka.utils.Helper;
import com.tech.golosomenyalka.utils.ParamsHelper;
import com.tech.golosomenyalka.utils.PhoneNumberHelper;
import com.tech.golosomenyalka.utils.PrefsSettingsHelper;
import com.tech.golosomenyalka.utils.UpdateHelper;
import com.tech.golosomenyalka.utils.VoicechangerApplication;
import com.gallanex.common.libs.analytics.utils.AnalyticsLogger;
import com.gallanex.gcm.notifications.GcmHelper;
import com.gallanex.localnotifications.services.NotificationService;
import com.gallanex.social.common.IRequestListener;
import com.gallanex.social.common.SocialHelper;
import com.gallanex.social.common.SocialNotificationService;
import com.gallanex.social.common.SocialType;
import com.peldabex.VoicechangerBackgroundService;
import com.peldabex.VoicechangerSdkHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs on the main thread, apart from the two background tasks; their onPostExecute callbacks come
 * back to the main thread.
 */
public class Presets extends VCActivity {

    /**
     * Request code passed to startActivityForResult when Dialer is opened. onActivityResult does
     * nothing with it beyond the superclass call.
     */
    private static final int INTENT_RESULT = 0;
    /**
     * Extra keys that onNewIntent reads. The phone extra supplies the pending number, and the
     * three boolean extras choose callFromType.
     */
    public static final String INTENT_EXTRA_PHONE = "com.tech.golosomenyalka.phone";
    public static final String INTENT_EXTRA_CONTACT_CALL_CLICK = "com.tech.golosomenyalka.contact.call.click";
    public static final String INTENT_EXTRA_BANNER_CLICK = "com.tech.golosomenyalka.banner.click";
    public static final String INTENT_EXTRA_QUICK_ANSWER_CLICK = "com.tech.golosomenyalka.quick_answer.click";
    
    private GridView presetsGridView;
    /**
     * Grid position of the chosen preset. It stays null until the first selectCharacter call, and
     * while it is null the call button is disabled and its click does nothing.
     */
    private Integer selected = null;
    /**
     * Written only by showBorder, together with currentItem, and checked by hideBorder.
     */
    private RelativeLayout selectedLayout = null;
    private int currentItem = -1;
    /**
     * Preview player owned by this activity. startPlaying creates it and stopPlaying releases it
     * and sets it back to null, so a non-null value means a preview may still be loaded.
     */
    private MediaPlayer mp;
    private Typeface font;
    private SharedPreferences prefs;
    private AudioManager audio;
    /**
     * Pending number to call. When it is set, the call button calls it directly and skips Dialer.
     * openDialerActivity clears it after passing it on.
     */
    private String phoneFromIntent;
    /** called from intent */
    String callType = "";
    /**
     * Set by onNewIntent together with callType and passed unchanged to makeCall. Once an intent
     * sets a source, it is not reset to USUAL.
     */
    CallFromType callFromType = CallFromType.USUAL;
    

    /**
     * Setup order matters: services and listeners come first, and the SIM check decides whether
     * the number refresh, intent handling and first selection happen at all.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presets);
       
        // The helper receives the stored display number, which may be older than the one the
        // background task below saves.
        VoicechangerSdkHelper.init(ParamsHelper.getPhoneNumberForShow(this), Presets.this);
        Intent service = new Intent(this, VoicechangerBackgroundService.class);
        startService(service);
        
        SocialNotificationService.init(ParamsHelper.getBranch(this), this);
        SocialNotificationService.startService(this);
        
        NotificationService.init(ParamsHelper.getBranch(this), this);
        NotificationService.startService(this);
        
        // Registers for push messages with the data server URL, the branch and the language string
        // from resources.
        GcmHelper.registerInGcm(this, getString(R.string.url_data_server), ParamsHelper.getBranch(this), getString(R.string.lang));

        // Kept for onKeyDown, which routes the volume keys to the media stream.
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The background task reads the same file.
        prefs = this.getSharedPreferences(Constants.SHARED_PREFS_TAG, Context.MODE_PRIVATE);

        findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(Presets.this, Help.class);
                Presets.this.startActivity(intent);
            }
        });

        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent = new Intent(Presets.this, Settings.class);
                Presets.this.startActivity(intent);
            }
        });

        ImageView callButton = (ImageView) findViewById(R.id.callButton);
        // Enabled by selectCharacter on the first selection, which happens below as soon as a SIM
        // country is found.
        callButton.setEnabled(false);
        callButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Before any selection there is no preset code to pass, so the click is ignored.
                if (selected != null) {
                    PresetsAdapter presetsAdapter = (PresetsAdapter) presetsGridView.getAdapter();
                    // A number taken from an intent bypasses Dialer and the social prompt and is
                    // called at once.
                    if(phoneFromIntent != null) {
                        makeCall(phoneFromIntent, presetsAdapter.getPresetCode(selected), callType, callFromType);
                    } else {
                        // The social prompt appears at most once. The shown flag is saved before
                        // the dialog opens, so it counts as shown whether the user accepts or
                        // dismisses it.
                        if (SocialHelper.getCurrentSocial(Presets.this) == SocialType.NONE && !PrefsSettingsHelper.getSocialDialogShown(Presets.this)) {
                            PrefsSettingsHelper.saveSocialDialogShown(true, Presets.this);
                            showDialog(getString(R.string.social_do_you_want), new IDialogListener() {
                                
                                @Override
                                public void ok(Dialog dialog) {
                                    // Accepting leads to the social sign-in dialog. Completing it
                                    // opens Dialer; cancelling it shows an informational message,
                                    // and Dialer opens only if that message is confirmed.
                                    showSocialDialog(new IDialogListener() {
                                        
                                        @Override
                                        public void ok(Dialog dialog) {
                                            openDialerActivity();
                                        }
                                        
                                        @Override
                                        public void cancel(Dialog dialog) {
                                            showDialog(getString(R.string.social_you_can), new IDialogListener() {

                                                @Override
                                                public void ok(Dialog dialog) {
                                                    openDialerActivity();
                                                }
                                                
                                                @Override
                                                public void cancel(Dialog dialog) {
                                                    
                                                }
                                            }, false);
                                        }
                                    });
                                }
                                
                                @Override
                                public void cancel(Dialog dialog) {
                                    // Declining the prompt leads to the same informational
                                    // message. Its OK opens Dialer, and its cancel leaves the user
                                    // on this screen.
                                    showDialog(getString(R.string.social_you_can), new IDialogListener() {

                                        @Override
                                        public void ok(Dialog dialog) {
                                            openDialerActivity();
                                        }
                                        
                                        @Override
                                        public void cancel(Dialog dialog) {
                                            
                                        }
                                    }, false);
                                }
                            }, true);
                        } else {
                            // Opens Dialer directly when a social account is linked or the prompt
                            // has already been shown.
                            openDialerActivity();
                        }
                    }
                    
                }
            }
        });

        presetsGridView = (GridView) findViewById(R.id.presets_grid);

        // The grid shows its own item appearance for the selected and playing states, so the
        // default selector is made transparent.
        PresetsAdapter presetsAdapter = new PresetsAdapter(this);
        presetsGridView.setAdapter(presetsAdapter);
        presetsGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        presetsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tap both selects the preset and asks for its preview.
                selectCharacter(position, true);
            }
        });

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryISO = manager.getSimCountryIso();

        // An empty or missing SIM country makes the whole else-branch skip. No number refresh,
        // intent parsing or preselection happens, so the call button stays disabled, and OK on the
        // dialog exits the application.
        if (countryISO == null || countryISO.equalsIgnoreCase("")) {
            showDialog(getString(R.string.no_sim), new IDialogListener() {

                @Override
                public void ok(Dialog dialog) {
                    VoicechangerApplication.exitApplication();
                }
                
                @Override
                public void cancel(Dialog dialog) {
                    
                }
            }, false);
        } else {
            AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    Context c = Presets.this;
                    
                    SharedPreferences prefs = c.getSharedPreferences(Constants.SHARED_PREFS_TAG, Context.MODE_PRIVATE);
                    
                    // The server lookup is skipped when offline or when the blocked flag is set.
                    // The stored number is then left as it is.
                    if (AppManager.checkInternetConnection(c) && !prefs.getBoolean(Constants.APP_BLOCKED_KEY, false)) {
                        // Runs the server request on the background thread.
                        NumberInfo ni = RemoteService.getInstance().getNumberInfo();
    
                        // Nothing is saved unless a number comes back. The cost is then saved only
                        // when it is present, while the currency is saved even when it is null.
                        if (ni != null && ni.getNumber() != null) {
                            String newPhone = ni.getNumber();
                            System.out.println("newPhone = " + newPhone);
                            ParamsHelper.savePhoneNumber(c, newPhone);
                            Long newCost = ni.getPricePerMinute();
                            System.out.println("newCost = " + newCost);
                            if (newCost != null) {
                                ParamsHelper.saveCallCost(c, newCost);
                            }
                            String newCurrency = ni.getCurrency();
                            System.out.println("newCurrency = " + newCurrency);
                            ParamsHelper.saveCurrency(c, newCurrency);
                        }
                    }
                    return null;
                }
                
                @Override
                protected void onPostExecute(Void result) {
                    // Runs on the main thread after the refresh, so the first-start dialog reads
                    // the freshly saved number.
                    if (!prefs.getBoolean(Constants.FIRST_START_KEY, false)) {
                        // A non-null bundle means the activity was recreated, for example after
                        // rotation. In that case the agreement dialog is not shown a second time
                        // while FIRST_START_KEY is still unset.
                        if (savedInstanceState == null) {
                            createFirstStartDialog();
                        }
                    } else {
                        // The update check runs only after the agreement has been accepted on an
                        // earlier start.
                        checkForUpdate();
                    }
                    
                };
                
            };
            t.execute();

            // Handles the intent the activity was launched with when it is a call action, either
            // ACTION_CALL or an action ending in CALL_PRIVILEGED.
            Intent i = getIntent();
            if (i != null && i.getAction() != null
                    && (i.getAction().equals(Intent.ACTION_CALL) || i.getAction().endsWith("CALL_PRIVILEGED"))) {
                // Drops the first four characters of the decoded data string, which is the scheme
                // in a tel: URI. For example, "tel:123" becomes "123", and "tel:tel:123" loses the
                // second prefix as well.
                phoneFromIntent = Uri.decode(i.getDataString()).substring(4);
                if (phoneFromIntent.startsWith("tel:")) {
                    phoneFromIntent = phoneFromIntent.substring(4);
                }
            }

            // Preselects position 1 without sound. Because selected was null, this also enables
            // the call button.
            selectCharacter(1, false);

            // Shows the re-authorisation prompt only once per error. The first-time flag is
            // cleared before the dialog appears.
            if (SocialHelper.isActive(this) && SocialHelper.isAuthorisationError(this) && SocialHelper.isAuthorisationErrorFirstTime(this)) {
                SocialHelper.saveAuthorisationErrorFirstTime(false, this);
                // show dialog
                showDialog(getString(R.string.social_error_authorization_dialog), new IDialogListener() {
                    
                    @Override
                    public void ok(Dialog dialog) {
                        // OK starts a new sign-in for the current social type, with listeners that
                        // ignore the outcome. Any other type falls through the switch and does
                        // nothing.
                        switch (SocialHelper.getCurrentSocial(Presets.this)) {
                        case ODNOKLASSNIKI:
                            processOdnoklassnikiClick(new IRequestListener() {

                                @Override
                                public void success() {
                                }

                                @Override
                                public void error() {
                                }
                            });
                            break;
                        case VK:
                            processVkClick(new IRequestListener() {

                                @Override
                                public void success() {
                                }

                                @Override
                                public void error() {
                                }
                            });
                            break;
                        }
                    }
                    
                    @Override
                    public void cancel(Dialog dialog) {
                        // Cancel only shows an informational message, and both of its buttons do
                        // nothing.
                        showDialog(getString(R.string.social_you_can), new IDialogListener() {

                            @Override
                            public void ok(Dialog dialog) {
                            }
                            
                            @Override
                            public void cancel(Dialog dialog) {
                                
                            }
                        }, false);
                    }
                });
            }
            
        } 
    }
    
    /**
     * Sends Dialer the preset position, its preview sound, its preset code and the pending number,
     * which may be null. It assumes selected is non-null, which the call button checks before
     * calling it.
     */
    private void openDialerActivity() {
        Intent intent = new Intent(Presets.this, Dialer.class);
        PresetsAdapter presetsAdapter = (PresetsAdapter) presetsGridView.getAdapter();
        intent.putExtra(Dialer.INTENT_EXTRA_PRESET, selected);
        intent.putExtra(Dialer.INTENT_EXTRA_SOUND, presetsAdapter.getPresetSound(selected));
        intent.putExtra(Dialer.INTENT_EXTRA_PRESET_CODE, presetsAdapter.getPresetCode(selected));
        intent.putExtra(Dialer.INTENT_EXTRA_PHONE, phoneFromIntent);
        // Clears the pending number so it is used for only one Dialer launch. onResume can set it
        // again from the same intent's extras.
        phoneFromIntent = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("presetCode", presetsAdapter.getPresetCode(selected));
        AnalyticsLogger.logEvent("log: preset selected", params, this);
        startActivityForResult(intent, INTENT_RESULT);
    }

    /**
     * Moves the selection to position. The first call enables the call button; later calls first
     * hand the previous position to the adapter through hideBorder. The adapter is then updated
     * and redrawn.
     */
    private void selectCharacter(int position, boolean playSound) {
        ImageView callButton = (ImageView) findViewById(R.id.callButton);
        if (selected == null) {
            callButton.setEnabled(true);
        } else {
            hideBorder();
        }
        selected = position;
        showBorder();

        PresetsAdapter presetsAdapter = (PresetsAdapter) presetsGridView.getAdapter();
        presetsAdapter.setSelected(selected);
        // Starts a preview only when asked and when the adapter reports the new position as
        // selected. For example, tapping position 3 plays it, while the startup preselection
        // passes false and stays silent.
        if(playSound && presetsAdapter.getSelected() == selected) {
            startPlaying();
        }
        // Redraws the grid so the new selected and playing states appear. The analytics event
        // below is logged even when no preview plays.
        presetsAdapter.notifyDataSetChanged();
        Map<String, String> params = new HashMap<String, String>();
        params.put("presetCode", presetsAdapter.getPresetCode(selected));
        AnalyticsLogger.logEvent("log: preset played", params, this);
    }

    /**
     * After this runs, onCreate receives a non-null bundle on recreation, which is what keeps the
     * first-start dialog from repeating.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("first_message", true);
    }

    /**
     * Because onResume also calls this with the current intent, the same intent is read on every
     * resume.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new adapter replaces the grid's adapter on each call. The selected field is kept, but
        // this new adapter is not given it here.
        PresetsAdapter presetsAdapter = new PresetsAdapter(this);
        presetsGridView.setAdapter(presetsAdapter);

        Bundle intentData = intent.getExtras();
        Uri uri = intent.getData();
        // A data URI takes precedence over extras. The number must pass PhoneNumberHelper
        // validation. The ERROR_FORMAT result leaves the pending number unchanged.
        if (uri != null) {
            // A contact URI is turned into a number. A lookup that finds nothing, or a number that
            // fails validation, leaves phoneFromIntent, callType and callFromType as they were.
            String phone = getContactNumberFromUri(uri);
            if (phone != null) {
                String checked = PhoneNumberHelper.validateNumber(this, phone, false);
                if(!PhoneNumberHelper.ERROR_FORMAT.equals(checked)) {
                    callType = "contactsList";
                    phoneFromIntent = phone;
                    callFromType = CallFromType.CONTACTS;
                }
            }
        } else if (intentData != null) {
            FlurryAgent.logEvent("contacts_vc_open");
            callType = "callFromContactsList";
            phoneFromIntent = intentData.getString(INTENT_EXTRA_PHONE);
            // Missing booleans read as false. The checks run in order, so the last true flag wins;
            // with both the banner and quick-answer flags set, the source becomes QUICK_ANSWER.
            Boolean contactClick = intentData.getBoolean(INTENT_EXTRA_CONTACT_CALL_CLICK);
            if(contactClick) {
                callFromType = CallFromType.CONTACTS;
            }
            Boolean bannerClick = intentData.getBoolean(INTENT_EXTRA_BANNER_CLICK);
            if(bannerClick) {
                callFromType = CallFromType.BANNER_CLICK;
            }
            Boolean quickAnswerClick = intentData.getBoolean(INTENT_EXTRA_QUICK_ANSWER_CLICK);
            if(quickAnswerClick) {
                callFromType = CallFromType.QUICK_ANSWER;
            }
        }

    }

    /**
     * Resolves a contact URI to a phone number in two queries: first the display name at the URI,
     * then every data row with that same name. It returns null when either query finds nothing.
     */
    private String getContactNumberFromUri(Uri uri) {

        String number = null;
        String name = null;
        Cursor cursor = null;
        // Asks only for the display name, which becomes the key for the second query.
        cursor = getContentResolver().query(uri, new String[] { Contacts.DISPLAY_NAME }, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int nameColumnIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
            name = cursor.getString(nameColumnIndex);
            String[] projection = new String[] { Contacts.DISPLAY_NAME, Phone.NUMBER, ContactsContract.Data.MIMETYPE };

            // look up all data rows of the contact with this display name
            cursor.close();
            // The match is by display name, so rows from other contacts that share the name are
            // included too.
            cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    projection, Phone.DISPLAY_NAME + " = ?", new String[] { name },
                    null);
            if (cursor.moveToFirst()) {
                int mimeTypeColumnIndex = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
                int phoneNumberColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
                // Scans every row and keeps the number from the last row whose MIME type is a
                // phone number. For example, with two phone rows, the second row's number is
                // returned.
                do {
                    String type = cursor.getString(mimeTypeColumnIndex);
                    if (Phone.CONTENT_ITEM_TYPE.equalsIgnoreCase(type)) {
                        number = cursor.getString(phoneNumberColumnIndex);
                    }
                } while (cursor.moveToNext());
            }

        }
        // Closes whichever cursor is still open: the second query's cursor, or the first one if it
        // had no rows.
        if (cursor != null) {
            cursor.close();
        }
        return number;
    }

    /**
     * Playback stops on every pause, so a preview never continues while another screen is in
     * front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopPlaying();
        SocialHelper.onPauseMainActivity(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        stopPlaying();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopPlaying();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The latest intent is processed again on every resume, not only on onNewIntent.
        onNewIntent(getIntent());
        checkPlayServices();
        SocialHelper.onResumeMainActivity(this);
    }

    /**
     * The volume keys always adjust the media stream and show the system volume UI. Returning true
     * consumes the event; every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;
        case KeyEvent.KEYCODE_VOLUME_UP:
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Plays the selected preset's preview as a toggle. Tapping the preset that is already playing
     * stops it, and tapping another one stops the current preview and starts the new one.
     */
    private void startPlaying() {
        try {
            PresetsAdapter adapter = (PresetsAdapter) presetsGridView.getAdapter();
            // The playing preset's position is read from the adapter before stopPlaying resets it
            // to -1.
            if (mp != null && mp.isPlaying()) {
                boolean sameSound = selected == adapter.getCurrentPlaying();
                stopPlaying();

                if (sameSound) {
                    return;
                }
            }

            // Each grid item is a raw sound resource id, looked up by the selected position.
            int resourceId = (Integer) presetsGridView.getAdapter().getItem(selected);

            mp = MediaPlayer.create(this, resourceId);
            mp.start();
            // When the preview finishes, it is released and the adapter's playing mark is cleared.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlaying();
                }
            });

            adapter.setCurrentPlaying(selected);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            if (mp != null) {
                mp.release();
            }
            mp = null;
            Log.e("System.out", "Play preview error", e);
        }
    }

    /**
     * Safe to call repeatedly: it stops the player only if it is playing, releases it if it
     * exists, and always clears the adapter's playing mark to -1.
     */
    private void stopPlaying() {
        if (mp != null && mp.isPlaying()) {
            mp.stop();
        }
        if (mp != null) {
            mp.release();
        }
        mp = null;
        PresetsAdapter adapter = (PresetsAdapter) presetsGridView.getAdapter();
        adapter.setCurrentPlaying(-1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs the update check off the main thread. A true result blocks the application and shows
     * the update dialog on this activity.
     */
    private void checkForUpdate() {
        final UpdateHelper updateHelper = UpdateHelper.getInstance(this);
        AsyncTask<Void, Void, Boolean> updateTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return updateHelper.checkForUpdate();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    updateHelper.blockApplication();
                    updateHelper.createUpdateDialog(Presets.this);
                }
            }

        };
        updateTask.execute((Void) null);

    }

    /*************************************/
    /*  Selected item animation methods  */
    /*************************************/

    private void showBorder() {
        // The grid's findViewById returns the first view with this id in its hierarchy. That view
        // is stored together with the current selection.
        RelativeLayout presetRelativeLayout = (RelativeLayout) presetsGridView.findViewById(R.id.presetView);
        selectedLayout = presetRelativeLayout;
        currentItem = selected;
    }

    /**
     * Called by selectCharacter before selected changes, so the adapter receives the previous
     * position. Nothing happens until showBorder has recorded a layout.
     */
    private void hideBorder() {
        if (selectedLayout != null) {
            PresetsAdapter adapter = (PresetsAdapter) presetsGridView.getAdapter();
            adapter.setSelected(selected);
        }
    }

    /**************************/
    /*  first start message */
    /**************************/

    private void createFirstStartDialog() {
        // A null stored number ends the first start with a message. The message depends on whether
        // a connection exists, and OK closes this activity.
        String phoneNumber = ParamsHelper.getPhoneNumberForShow(this);
        String message = null;
        if (phoneNumber == null) {
            if (AppManager.checkInternetConnection(this)) {
                showDialog(getString(R.string.no_service_country), new IDialogListener() {
                    
                    @Override
                    public void ok(Dialog dialog) {
                        finish();
                    }
                    
                    @Override
                    public void cancel(Dialog dialog) {
                        
                    }
                }, false);
            } else {
                showDialog(getString(R.string.no_internet), new IDialogListener() {

                    @Override
                    public void ok(Dialog dialog) {
                        finish();
                    }
                    
                    @Override
                    public void cancel(Dialog dialog) {
                        
                    }
                }, false);
            }
        } else {
            // Inserts the stored number in place of the placeholder in the agreement text. For
            // example, a stored "123" replaces every "{#phone#}".
            message = getString(R.string.agreement).replace("{#phone#}", phoneNumber);
            
            showDialog(message, new IDialogListener() {

                @Override
                public void ok(Dialog dialog) {
                    // Accepting saves the first-start flag with a synchronous commit, so later
                    // starts skip the agreement and go straight to the update check.
                    SharedPreferences.Editor e = prefs.edit();
                    e.putBoolean(Constants.FIRST_START_KEY, true);
                    e.commit();

                    checkForUpdate();
                }
                
                @Override
                public void cancel(Dialog dialog) {
                    // Declining the agreement exits the application, and the flag stays unset, so
                    // the agreement appears again on the next start.
                    VoicechangerApplication.exitApplication();
                }
            }, true);
        }
    }
}
