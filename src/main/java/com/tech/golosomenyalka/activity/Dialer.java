/*
 * Dialer screen with two pager pages, contacts at position 0 and a keypad at position 1, under a
 * header that shows the preset passed in the intent. The fragments report a chosen contact or
 * typed digits through listeners, which update contactPhone or phone. The call button is enabled
 * only when the current tab's number is non-empty. Pressing call goes through a one-time cost
 * dialog and a blocked check before makeCall, which takes its number from the current tab.
 * onCreate must run onNewIntent after setContentView, and must assign every view before the first
 * selectTab, because that method touches the pager, the panels, the buttons and callButton.
 */
package com.tech.golosomenyalka.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.tech.golosomenyalka.Constants;
import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.activity.contacts.ContactInfo;
import com.tech.golosomenyalka.activity.contacts.IContactFragmentListener;
import com.tech.golosomenyalka.activity.keyboard.IKeyboardFragmentListener;
import com.tech.golosomenyalka.adapter.PresetsAdapter;
import com.tech.golosomenyalka.utils.ParamsHelper;
import com.tech.golosomenyalka.utils.UpdateHelper;
import com.tech.golosomenyalka.utils.VoicechangerApplication;

import java.text.DecimalFormat;

public class Dialer extends VCActivity {

    public static final String INTENT_EXTRA_PRESET = VoicechangerApplication.PACKAGE + ".preset";
    public static final String INTENT_EXTRA_PRESET_CODE = VoicechangerApplication.PACKAGE + ".preset_code";
    public static final String INTENT_EXTRA_SOUND = VoicechangerApplication.PACKAGE + ".sound";
    public static final String INTENT_EXTRA_PHONE = VoicechangerApplication.PACKAGE + ".phone";

    /**
     * Number typed on the keypad. It is seeded from the intent's phone extra and replaced on each
     * phoneChanged.
     */
    private String phone = "";

    private String contactName = "";
    /**
     * Phone of the contact picked on the contacts page, or "" once the selection is cleared.
     */
    private String contactPhone = "";

    private int preset;
    private String code;

    private int imageResourceId;

    private ImageView callButton;

    private String presetName;

    /**
     * 0 means the contacts tab and any other value means the keypad. updateUI and makeCall read it
     * to choose between contactPhone and phone.
     */
    private int curTab = 0;

    DialerPagerAdapter mAppSectionsPagerAdapter;
    ViewPager mViewPager;

    View topSlidePanel1;
    View topSlidePanel2;

    ImageView keyboardButton;
    ImageView contactsButton;
    ImageView backButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialer);
        // Runs before the adapter exists because it only reads extras and fills header views,
        // which setContentView has already inflated.
        onNewIntent(getIntent());
        // Create the adapter that will return a fragment for each of the two
        // sections of the dialer.
        mAppSectionsPagerAdapter = new DialerPagerAdapter(getSupportFragmentManager(), this);

        // Set up the ViewPager, attaching the adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);


        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps curTab, the header highlight and the call button in step when the user
                // swipes between pages.
                selectTab(position);
            }
        });

        findViewById(R.id.topPanel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap outside the contacts page calls hideKeyboard on the contacts fragment.
                mAppSectionsPagerAdapter.getContactsSectionFragment().hideKeyboard();
            }
        });
        mViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAppSectionsPagerAdapter.getContactsSectionFragment().hideKeyboard();
            }
        });

        topSlidePanel1 = findViewById(R.id.top_slide_panel_1);
        topSlidePanel2 = findViewById(R.id.top_slide_panel_2);

        keyboardButton = (ImageView) findViewById(R.id.keyboardButton);
        contactsButton = (ImageView) findViewById(R.id.contactsButton);
        backButton = (ImageView) findViewById(R.id.back);

        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });

        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialer.this.finish();
            }
        });

        // Returning true consumes every touch on the three bottom areas, so they do not pass
        // through to the views under them.
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        View bottomLeft = findViewById(R.id.bottom_left);
        View bottomRight = findViewById(R.id.bottom_right);
        View bottomCenter = findViewById(R.id.bottom_center);

        bottomLeft.setOnTouchListener(listener);
        bottomRight.setOnTouchListener(listener);
        bottomCenter.setOnTouchListener(listener);


        callButton = (ImageView) findViewById(R.id.callButton);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call();
            }
        });

        // Starts disabled. selectTab(0) then calls updateUI, which keeps it disabled while no
        // contact is chosen.
        callButton.setEnabled(false);
        selectTab(0);

        // The adapter keeps one instance per position, so this listener is attached to the same
        // fragment object the pager shows.
        mAppSectionsPagerAdapter.getContactsSectionFragment().addListener(new IContactFragmentListener() {
            @Override
            public void contactSelected(ContactInfo contactInfo) {
                // A null contact clears both fields, and updateUI then disables calling on the
                // contacts tab.
                if(contactInfo == null){
                    contactPhone = "";
                    contactName = "";
                }else{
                    contactName = contactInfo.getName();
                    contactPhone = contactInfo.getPhone();
                }

                updateUI();
            }
        });

        mAppSectionsPagerAdapter.getKeyboardSectionFragment().addListener(new IKeyboardFragmentListener() {
            @Override
            public void phoneChanged(String newPhone) {
                phone = newPhone;
                updateUI();
            }
        });


    }

    /**
     * Enables the call button from the number that belongs to the current tab. TextUtils.isEmpty
     * treats null like "". For example, with curTab 1 and phone "", the button is disabled even if
     * a contact is selected.
     */
    private void updateUI(){
        if(curTab == 0){
            if(TextUtils.isEmpty(contactPhone)){
                callButton.setEnabled(false);
            }else{
                callButton.setEnabled(true);
            }
        }else{
            if(TextUtils.isEmpty(phone)){
                callButton.setEnabled(false);
            }else{
                callButton.setEnabled(true);
            }
        }
    }


    private void selectTab(int index){
        // Must be set before updateUI runs at the end of this method.
        curTab = index;
        // When this call came from onPageSelected the pager is already on index, so the guard
        // avoids setting the same page again.
        if(mViewPager.getCurrentItem() != index){
            mViewPager.setCurrentItem(index, true);
        }
        switch (index){
            case 0:
                topSlidePanel1.setBackgroundResource(R.drawable.header_panel);
                topSlidePanel2.setBackgroundResource(R.drawable.header_panel_selected);
                contactsButton.setEnabled(false);
                keyboardButton.setEnabled(true);
                break;
            // Any index other than 0 is handled as the keypad tab. Leaving the contacts page also
            // hides that fragment's keyboard.
            default:
                mAppSectionsPagerAdapter.getContactsSectionFragment().hideKeyboard();
                topSlidePanel1.setBackgroundResource(R.drawable.header_panel_selected);
                topSlidePanel2.setBackgroundResource(R.drawable.header_panel);
                contactsButton.setEnabled(true);
                keyboardButton.setEnabled(false);
                break;
        }
        updateUI();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResume, which re-reads getIntent(), uses the newest
        // extras.
        setIntent(intent);
        PresetsAdapter presetsAdapter = new PresetsAdapter(this);
        // A missing preset extra falls back to 0. The header image and label both come from
        // PresetsAdapter for that index.
        preset = intent.getIntExtra(INTENT_EXTRA_PRESET, 0);
        // Stays null when the intent has no preset code extra. It is passed on to the call as
        // given.
        code = intent.getStringExtra(INTENT_EXTRA_PRESET_CODE);
        imageResourceId = presetsAdapter.getPresetHeaderImage(preset);
        presetName = presetsAdapter.getPresetLabel(preset);

        // Overwrites any number typed so far with the intent's phone extra.
        phone = (String) intent.getExtras().get(INTENT_EXTRA_PHONE);

        ImageView presetView = ((ImageView) findViewById(R.id.selectedPresetImage));

        presetView.setImageResource(imageResourceId);
        presetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preset image closes the dialer, just like the back button.
                Dialer.this.finish();
            }
        });

        TextView headerText = (TextView) findViewById(R.id.header_text);
        headerText.setText(presetName);
    }

    @Override
    protected void onResume() {
        // Re-applies getIntent() on every resume, so phone returns to the latest intent's extra;
        // the keypad fragment then reports its digits again as it resumes.
        onNewIntent(getIntent());
        super.onResume();
    }

    private void call() {
        // prefs is assigned here, before createFirstCallDialog reads it for the website
        // placeholder and for saving the acceptance.
        prefs = getSharedPreferences(Constants.SHARED_PREFS_TAG, MODE_PRIVATE);
        boolean firstCallAccepted = prefs.getBoolean(Constants.FIRST_CALL_KEY, false);
        // The first-call dialog comes before the blocked check. Only a user who has already
        // accepted it reaches the update dialog or makeCall.
        if (!firstCallAccepted) {
            createFirstCallDialog();
        } else {
            boolean isBlocked = prefs.getBoolean(Constants.APP_BLOCKED_KEY, false);
            if (isBlocked) {
                UpdateHelper.getInstance(this).createUpdateDialog(this);
            } else {
                makeCall();
            }
        }

    }

    private void makeCall() {
        // The contacts tab dials contactPhone with source "contactList", and the keypad dials
        // phone with source "dial". Both use CallFromType.USUAL and the preset code taken from the
        // intent.
        makeCall(curTab == 0 ? contactPhone : phone, code, curTab == 0 ? "contactList" : "dial",
                CallFromType.USUAL);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The session uses the Flurry id from resources and enables verbose logging. onStop ends
        // the same session.
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_id));
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private void createFirstCallDialog() {
        // The stored cost is in hundredths. A value of 250 becomes 2.5f, which DecimalFormat
        // "0.00" prints as "2.50" for {#price#}.
        Long callCost = ParamsHelper.getCallCost(this);
        String phoneNumber = ParamsHelper.getPhoneNumberForShow(this);
        phoneNumber = phoneNumber == null ? "" : phoneNumber;
        String currency = ParamsHelper.getCurrency(this);
        currency = currency == null ? "" : currency;
        float fCallCost = callCost / 100.0f;
        DecimalFormat df = new DecimalFormat("0.00");
        String costString = df.format(fCallCost);
        String alertTemplate = "";
        // A SIM country of "ua", in any case, picks a separate template. equalsIgnoreCase returns
        // false for a null country, so that case uses the default template.
        if ("ua".equalsIgnoreCase(((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimCountryIso())) {
            alertTemplate = getString(R.string.first_call_alert_ua);
        } else {
            alertTemplate = getString(R.string.first_call_alert);
        }
        String text = alertTemplate
                .replace("{#phone#}", phoneNumber)
                .replace("{#currency#}", currency)
                .replace("{#site#}", prefs.getString(Constants.WEBSITE, getString(R.string.site)))
                .replace("{#price#}", costString);
        showDialog(text, new IDialogListener() {
            @Override
            public void ok(Dialog dialog) {
                SharedPreferences.Editor editor = prefs.edit();
                // The acceptance is saved before makeCall runs, so later calls skip this dialog.
                editor.putBoolean(Constants.FIRST_CALL_KEY, true);
                editor.commit();
                makeCall();
            }

            @Override
            public void cancel(Dialog dialog) {
            }
        }, true);
    }

    /**
     * Builds the same placeholders as the first-call dialog from a different template. Unlike that
     * dialog, confirming here records nothing and goes straight to makeCall.
     */
    private void createMtsAntyAoc(String number) {
        Long callCost = ParamsHelper.getCallCost(this);
        String phoneNumber = ParamsHelper.getPhoneNumberForShow(this);
        phoneNumber = phoneNumber == null ? "" : phoneNumber;
        String currency = ParamsHelper.getCurrency(this);
        currency = currency == null ? "" : currency;
        float fCallCost = callCost / 100.0f;
        DecimalFormat df = new DecimalFormat("0.00");
        String costString = df.format(fCallCost);

        String text = getString(R.string.mts_anty_aoc_text).replace("{#phone#}", phoneNumber).replace("{#currency#}", currency)
                .replace("{#site#}", prefs.getString(Constants.WEBSITE, getString(R.string.site)))
                .replace("{#price#}", costString);
        showDialog(text, new IDialogListener() {
            @Override
            public void ok(Dialog dialog) {
                makeCall();

            }

            @Override
            public void cancel(Dialog dialog) {
            }
        }, true);
    }

}
