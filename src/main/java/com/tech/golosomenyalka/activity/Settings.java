/*
 * Hosts the settings screen, where the user turns social-network friend loading on or off, picks
 * which network supplies friends, and toggles the background service's quick-answer and
 * notification options. Social state is stored by SocialHelper and redrawn by updateSocialUI after
 * every click and every network callback. Service state is read through static
 * VoicechangerBackgroundService methods. A one-shot Timer posts HANDLE_TIMER to the main-thread
 * handler, which refreshes the service checkboxes and re-arms the timer, so they are polled about
 * once a second until onDestroy stops it.
 */
package com.tech.golosomenyalka.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.tech.golosomenyalka.R;
import com.gallanex.social.common.IRequestListener;
import com.gallanex.social.common.SocialHelper;
import com.gallanex.social.common.SocialType;
import com.peldabex.VoicechangerBackgroundService;

import java.util.Timer;
import java.util.TimerTask;

public class Settings extends VCActivity {
    CheckBox turnOnSocials;
    CheckBox turnOnQuickAnswerCheckbox;
    CheckBox turnOnNotificationCheckbox;
    ImageView backButton;
    ImageView vkButton;
    ImageView odnoklassnikiButton;
    ImageView facebookButton;
    View errorAuthorisation;
    /**
     * Message code sent from the timer thread; the handler acts on no other value.
     */
    public final static int HANDLE_TIMER = 0;
    /**
     * Counted in seconds; runTimer multiplies it by 1000, giving a delay of 1000 ms.
     */
    private final static int TIMER_PERIOD = 1;
    /**
     * The currently pending timer, kept so the next tick or onDestroy can cancel it before
     * replacing it.
     */
    private Timer timer;

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs where
     * views may be touched; the Timer thread only sends messages here.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_TIMER: {
                    updateView();

                    // Re-arming after each refresh is what turns the one-shot timer into polling;
                    // without it the checkboxes would update only once.
                    runTimer();
                    break;
                }
            }
        }
    };


    /**
     * Reads three service flags on each tick. Quick answer and notification are greyed out unless
     * the service reports it is activated, but they still show their stored on/off state.
     */
    private void updateView() {
        boolean isQuickAnswerOn = VoicechangerBackgroundService.isQuickAnswerTurnedOn(Settings.this);
        boolean isNotificationRunning = VoicechangerBackgroundService.isNotificationTurnedOn(Settings.this);
        boolean isActivated = VoicechangerBackgroundService.isActivated(Settings.this);

        turnOnQuickAnswerCheckbox.setEnabled(isActivated);
        turnOnQuickAnswerCheckbox.setChecked(isQuickAnswerOn);

        turnOnNotificationCheckbox.setEnabled(isActivated);
        turnOnNotificationCheckbox.setChecked(isNotificationRunning);
    }

    /**
     * Makes the switch and network buttons match SocialHelper's stored state. Because it
     * overwrites the checkbox, it also undoes the automatic toggle a CheckBox makes on click
     * whenever the stored state did not change.
     */
    private void updateSocialUI(){
        boolean isActive = SocialHelper.isActive(this);
        SocialType socialType = SocialHelper.getCurrentSocial(this);
        turnOnSocials.setChecked(isActive);
        vkButton.setActivated(socialType == SocialType.VK);
        odnoklassnikiButton.setActivated(socialType == SocialType.ODNOKLASSNIKI);
        // The error marker needs all three conditions: for example, an active switch with
        // SocialType.NONE hides it even when the stored error flag is set.
        errorAuthorisation.setVisibility(isActive && socialType != SocialType.NONE && SocialHelper.isAuthorisationError(this) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup would return null.
        setContentView(R.layout.settings);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vkButton = (ImageView) findViewById(R.id.vk);
        odnoklassnikiButton = (ImageView) findViewById(R.id.odnoklassniki);

        turnOnSocials = (CheckBox) findViewById(R.id.checkbox_turn_on_socials);

        errorAuthorisation = findViewById(R.id.error_authorisation);
        // Needs turnOnSocials, both network buttons and errorAuthorisation assigned first, since
        // it dereferences all of them.
        updateSocialUI();

        vkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialType currentSocial = SocialHelper.getCurrentSocial(Settings.this);
                // Tapping the network already in use, or choosing one when none is set, logs in
                // straight away; switching from another network first asks for confirmation.
                if (currentSocial == SocialType.VK || currentSocial == SocialType.NONE) {
                    processVkClick(new IRequestListener(){
                        @Override
                        public void success() {
                            updateSocialUI();
                        }

                        // Refreshes on failure too: processVkClick has already shown the error
                        // message, and this puts the views back to whatever state is still stored.
                        @Override
                        public void error() {
                            updateSocialUI();
                        }
                    });
                } else {
                    // Cancel leaves the current network and its saved state untouched.
                    showDialog(getString(R.string.social_change_social), new IDialogListener() {
                        @Override
                        public void ok(Dialog dialog) {
                            processVkClick(new IRequestListener(){
                                @Override
                                public void success() {
                                    updateSocialUI();
                                }

                                @Override
                                public void error() {
                                    updateSocialUI();
                                }
                            });
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                        }
                    });
                }
            }
        });

        odnoklassnikiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SocialType currentSocial = SocialHelper.getCurrentSocial(Settings.this);
                // Same choice as for the VK button, here with ODNOKLASSNIKI as the network tapped.
                if (currentSocial == SocialType.ODNOKLASSNIKI || currentSocial == SocialType.NONE) {
                    processOdnoklassnikiClick(new IRequestListener(){
                        @Override
                        public void success() {
                            updateSocialUI();
                        }

                        @Override
                        public void error() {
                            updateSocialUI();
                        }
                    });
                }else{
                    showDialog(getString(R.string.social_change_social), new IDialogListener() {
                        @Override
                        public void ok(Dialog dialog) {
                            processOdnoklassnikiClick(new IRequestListener(){
                                @Override
                                public void success() {
                                    updateSocialUI();
                                }

                                @Override
                                public void error() {
                                    updateSocialUI();
                                }
                            });
                        }

                        @Override
                        public void cancel(Dialog dialog) {
                        }
                    });
                }


            }
        });

        turnOnSocials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decides from the stored state, not from the checkbox, whose checked value has
                // already flipped by the time onClick runs.
                boolean isActive = SocialHelper.isActive(Settings.this);
                SocialType socialType = SocialHelper.getCurrentSocial(Settings.this);

                if (isActive){
                    SocialHelper.saveActive(false, Settings.this);
                    updateSocialUI();
                } else {
                    // With no network chosen, switching on first needs a login through the social
                    // dialog. Both outcomes refresh the view, so a cancelled dialog leaves the
                    // switch unchecked.
                    if(socialType == SocialType.NONE){
                        showSocialDialog(new IDialogListener() {
                            @Override
                            public void ok(Dialog dialog) {
                                updateSocialUI();
                            }

                            @Override
                            public void cancel(Dialog dialog) {
                                updateSocialUI();
                            }
                        });
                    } else {
                        // A network is already known, so the switch is turned back on without
                        // logging in again.
                        SocialHelper.saveActive(true, Settings.this);
                        updateSocialUI();
                    }
                }

            }
        });

        // The service is started before its state is read below.
        Intent svc = new Intent(this, VoicechangerBackgroundService.class);
        startService(svc);

        turnOnQuickAnswerCheckbox = (CheckBox) findViewById(R.id.checkbox_turn_on_quick_answer);
        turnOnNotificationCheckbox = (CheckBox) findViewById(R.id.checkbox_turn_on_notification);
        // Has to follow both findViewById calls above, because updateView dereferences these
        // checkboxes.
        updateView();

        turnOnQuickAnswerCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles from the service's own stored state. Whatever the checkbox now shows,
                // the next poll, within about a second, resets it to what the service reports.
                boolean isOn = VoicechangerBackgroundService.isQuickAnswerTurnedOn(Settings.this);
                if (isOn) {
                    VoicechangerBackgroundService.turnQuickAnswerOff(Settings.this);
                } else {
                    VoicechangerBackgroundService.turnQuickAnswerOn(Settings.this);
                }
            }
        });

        turnOnNotificationCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle pattern as quick answer, applied to the notification option.
                boolean isOn = VoicechangerBackgroundService.isNotificationTurnedOn(Settings.this);
                if (isOn) {
                    VoicechangerBackgroundService.turnNotificationOff(Settings.this);
                } else {
                    VoicechangerBackgroundService.turnNotificationOn(Settings.this);
                }
            }
        });

        // The first tick comes after one second. It must be started after the checkboxes are
        // assigned, because each tick calls updateView.
        runTimer();
    }

    /**
     * Stops the polling, so a closed screen is neither refreshed nor kept alive by the timer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is set by runTimer at the end of onCreate.
        timer.cancel();
        // Drops a tick the timer thread may already have queued; otherwise handleMessage could
        // still run after destroy and start a fresh timer.
        handler.removeMessages(HANDLE_TIMER);
    }

    private void runTimer(){
        if (timer != null) {
            // Cancelling the old timer keeps a single tick pending; each new Timer runs on its own
            // background thread.
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // obtainMessage takes a pooled Message carrying HANDLE_TIMER, and sendMessage
                // passes it to the main thread.
                handler.sendMessage(handler.obtainMessage(HANDLE_TIMER));
            }
        };
        // period is in seconds
        timer.schedule(task, TIMER_PERIOD * 1000L);
    }
}
