/*
 * Shows a single overlay window, added to the WindowManager as a system alert, holding one
 * contact's message thread with buttons to reply by SMS, call back, send the joke broadcast,
 * install a downloaded APK or open its link. getInstance creates the shared object, and initPopup
 * must run once before the other public methods because it inflates the layout, adds the window
 * hidden and wires all listeners. showPopup binds a QuickAnswerPopup, whose notify-info list and
 * contact supply all data. updateAnswerData and addMessage turn that list into views through
 * addNotifyInfo. After views are added, runScrollTimer posts SCROLL to handler, which logs the
 * thread counts, moves focus off the answer field once per opening and scrolls to the bottom.
 */
package com.peldabex.quickanswer;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gallanex.common.libs.analytics.utils.AnalyticsLogger;
import com.peldabex.InstallApkHelper;
import com.peldabex.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class QuickAnswerPopupAnswer {
    /**
     * The only message code handler acts on; runScrollTimer is what sends it.
     */
    public static final int SCROLL = 0;

    private static int SCROLL_TIMER_TIME = 210;
    /**
     * Shared instance; it keeps the Context from the first getInstance call for its whole life.
     */
    private static QuickAnswerPopupAnswer instance = null;
    private Context context;

    private LayoutInflater inflater;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private RelativeLayout popupAnswer = null;
    private RelativeLayout popupAnswerInner;
    private TextView popupUserName;
    private TextView popupEditText;
    private LinearLayout popupAnswerTextPlace;
    private ScrollView popupAnswerScrollView;
    private View popupAnswerArrow;
    private LinearLayout buttonsLinearLayout;
    private LinearLayout buttonsDownloadedApkLinearLayout;
    private LinearLayout answerLinearLayout;
    private LinearLayout dummyLinearLayout;
    /**
     * Set by showPopup only when it animates the popup in, and cleared by hideKeyboard, so focus
     * is moved off the answer field on the first scroll after opening and not on later ones.
     */
    volatile boolean answerPopupWasOpened = false;
    /**
     * Source of the contact and notify-info list; showPopup sets it, and every listener and
     * addNotifyInfo read it, so showPopup must come before any click or addMessage.
     */
    private QuickAnswerPopup quickAnswerPopup;
    View btnAnswerSms;
    View btnRecall;
    View btnJoke;
    View btnInstall;
    Button btnMoreInfo;

    private QuickAnswerPopupAnswer(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private void hideKeyboard() {
        if (answerPopupWasOpened) {
            answerPopupWasOpened = false;
            dummyLinearLayout.requestFocus();
        }
    }

    /**
     * Creates the instance on first use; the context passed on later calls is not used.
     */
    public static QuickAnswerPopupAnswer getInstance(Context context) {
        if (instance == null)
            instance = new QuickAnswerPopupAnswer(context);
        return instance;
    }

    /**
     * The null check makes this run once; later calls do nothing, and afterwards the same window
     * is only switched between VISIBLE and GONE.
     */
    public void initPopup() {
        if (this.popupAnswer == null) {
            this.inflater = LayoutInflater.from(this.context);
            this.popupAnswer = (RelativeLayout) this.inflater.inflate(R.layout.popup_answer, null, false);
            this.params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    getFlags(),
                    PixelFormat.TRANSLUCENT);
            this.params.x = 0;
            this.params.y = 0;
            // ADJUST_RESIZE resizes the window when the soft keyboard appears.
            this.params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            this.params.gravity = Gravity.TOP | Gravity.LEFT;
            windowManager.addView(this.popupAnswer, this.params);
            // Because getFlags includes FLAG_WATCH_OUTSIDE_TOUCH, a touch outside the window
            // arrives as ACTION_OUTSIDE and is passed to the bound popup; returning false leaves
            // the event unconsumed.
            this.popupAnswer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_OUTSIDE:
                            quickAnswerPopup.performOpenedClick();
                            break;
                    }
                    return false;
                }
            });
            this.popupAnswerInner = (RelativeLayout) this.popupAnswer.findViewById(R.id.popup_answer);
            // Top padding is the default contact image height plus the popup padding, leaving room
            // above the thread.
            this.popupAnswerInner.setPadding(this.popupAnswerInner.getPaddingLeft(), QuickAnswerPopupFactory.getContactDefaultImage(context).getHeight() + QuickAnswerPopup.getPadding(this.context), this.popupAnswerInner.getPaddingRight(), this.popupAnswerInner.getPaddingBottom());
            this.popupAnswerTextPlace = (LinearLayout) this.popupAnswer.findViewById(R.id.popup_answer_text_place);
            buttonsLinearLayout = (LinearLayout) this.popupAnswer.findViewById(R.id.buttons_layout);
            buttonsDownloadedApkLinearLayout = (LinearLayout) this.popupAnswer.findViewById(R.id.buttons_downloaded_apk);
            answerLinearLayout = (LinearLayout) this.popupAnswer.findViewById(R.id.answer_layout);
            this.popupAnswerScrollView = (ScrollView) this.popupAnswer.findViewById(R.id.popup_answer_scroll_view);
            this.popupAnswerArrow = this.popupAnswer.findViewById(R.id.popup_answer_arrow);
            this.popupUserName = (TextView) this.popupAnswer.findViewById(R.id.popup_answer_name);
            this.popupEditText = (EditText) this.popupAnswer.findViewById(R.id.answer_text);
            dummyLinearLayout = (LinearLayout) this.popupAnswer.findViewById(R.id.dummy_linear_layout);
            btnAnswerSms = this.popupAnswer.findViewById(R.id.btn_answer_sms);
            // Starts disabled; the text watcher below enables it once the field holds text.
            btnAnswerSms.setEnabled(false);
            btnRecall = this.popupAnswer.findViewById(R.id.btn_recall);
            // Logs "tango_answer" with type "call" and the thread counts, dials the contact with
            // ACTION_CALL, then deletes the popup; an exception at any step ends the handler
            // quietly and skips the steps after it.
            btnRecall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Map<String, String> info = new HashMap<String, String>();
                        info.put("type", "call");
                        info.putAll(getNotifyInfoListMap());

                        AnalyticsLogger.logEventAndPush("tango_answer", info, context);

                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + quickAnswerPopup.getContactInfo().getPhone()));
                        // NEW_TASK is needed for startActivity when the stored context is not an
                        // Activity.
                        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        callIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                        context.startActivity(callIntent);
                        quickAnswerPopup.deletePopup();
                    } catch (Exception e) {

                    }
                }
            });
            btnJoke = this.popupAnswer.findViewById(R.id.btn_joke);
            // Logs the open event, broadcasts JOKE_BROADCAST with the contact's phone and the
            // quick-answer click flag, then deletes the popup; exceptions are caught and ignored.
            btnJoke.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AnalyticsLogger.logEventAndPush("tango_vc_open", context);
                        Intent intent = new Intent(QuickAnswerPopup.JOKE_BROADCAST);
                        intent.putExtra(QuickAnswerPopup.INTENT_EXTRA_PHONE, quickAnswerPopup.getContactInfo().getPhone());
                        intent.putExtra(QuickAnswerPopup.INTENT_EXTRA_QUICK_ANSWER_CLICK, true);
                        context.sendBroadcast(intent);
                        quickAnswerPopup.deletePopup();
                    } catch (Exception e) {

                    }
                }
            });
            btnInstall = this.popupAnswer.findViewById(R.id.btn_install);
            btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Uses the first list entry's downloadApk; if the list is empty or that
                        // entry has no downloadApk, the exception is caught and the popup stays
                        // open.
                        InstallApkHelper.installApk(quickAnswerPopup.getNotifyInfoList().get(0).downloadApk.getDownloadedFilePath(), context);
                        quickAnswerPopup.performOpenedClick();
                    } catch (Exception e) {

                    }
                }
            });
            btnMoreInfo = (Button) this.popupAnswer.findViewById(R.id.more_info_button);
            btnMoreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the first entry's more-button link with ACTION_VIEW, then closes
                        // like an outside touch.
                        Intent getLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(quickAnswerPopup.getNotifyInfoList().get(0).downloadApk.getMoreButtonLink()));
                        getLinkIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                        getLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(getLinkIntent);
                        quickAnswerPopup.performOpenedClick();
                    } catch (Exception e) {

                    }
                }
            });
            this.popupEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    String body = s.toString();
                    // Enables sending only for non-empty text: typing "hi" (length 2) enables it,
                    // and clearing to "" disables it again.
                    btnAnswerSms.setEnabled(body.length() > 0);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
            popupEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back key is treated like an outside touch; returning false lets normal
                        // key handling go on.
                        quickAnswerPopup.performOpenedClick();
                    }
                    return false;
                }
            });
            btnAnswerSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Counts are logged before the new message is added, so they describe the
                    // thread as it was before this reply.
                    Map<String, String> info = new HashMap<String, String>();
                    info.put("type", "sms");
                    info.putAll(getNotifyInfoListMap());

                    AnalyticsLogger.logEventAndPush("tango_answer", info, context);

                    // Outgoing entry stamped with the current epoch milliseconds; its phone is
                    // left empty and its body is the typed text.
                    NotifyInfo answerNotifyInfo = new NotifyInfo();
                    answerNotifyInfo.time = (new Date()).getTime();
                    answerNotifyInfo.phone = "";
                    answerNotifyInfo.body = String.valueOf(popupEditText.getText());
                    answerNotifyInfo.type = NotifyInfoType.SMS_OUTGOING;
                    SmsMonitor.sendSms(context, quickAnswerPopup.getContactInfo().getPhone(), answerNotifyInfo.body);
                    // Clearing the field fires the text watcher, which disables the send button
                    // again.
                    popupEditText.setText("");
                    // Must be added to the list before addNotifyInfo, which looks up the entry's
                    // index there; otherwise indexOf gives -1, the previous index is -2, and a
                    // timestamp row would always be shown.
                    quickAnswerPopup.getNotifyInfoList().add(answerNotifyInfo);
                    addNotifyInfo(answerNotifyInfo);
                    popupAnswerTextPlace.invalidate();

                    runScrollTimer();
                    quickAnswerPopup.playAttentionAnimation();
                }
            });
            this.popupEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            // The window exists from here on but stays hidden until showPopup.
            this.popupAnswer.setVisibility(View.GONE);
        }
    }

    /**
     * Animates in only when the factory reports no popup opened, and only then arms the one-time
     * focus move; the thread is rebuilt every time.
     */
    public void showPopup(QuickAnswerPopup quickAnswerPopup) {
        this.quickAnswerPopup = quickAnswerPopup;
        this.popupAnswer.setVisibility(View.VISIBLE);
        if (!QuickAnswerPopupFactory.isOpened()) {
            answerPopupWasOpened = true;
            Animation popupShowAnswerAnimation = AnimationUtils.loadAnimation(context, R.anim.popup_show_answer);
            this.popupAnswerInner.startAnimation(popupShowAnswerAnimation);
        }
        updateAnswerData();
    }

    /**
     * Counts entries by type for analytics. Example: [SMS_INCOMING, SMS_INCOMING, SMS_OUTGOING]
     * gives sms_incoming "2", sms_outgoing "1", call_incoming "0", app_installed "0", total "3".
     * total counts every entry, including any type the switch does not name.
     */
    private Map<String, String> getNotifyInfoListMap() {
        Map<String, String> info = new HashMap<String, String>();
        int smsIncomingCount = 0, smsOutgoingCount = 0, callIncomingCount = 0, appInstalledCount = 0;
        int count = 0;
        for (NotifyInfo notifyInfo : this.quickAnswerPopup.getNotifyInfoList()) {
            switch (notifyInfo.type) {
                case SMS_INCOMING:
                    smsIncomingCount++;
                    break;
                case SMS_OUTGOING:
                    smsOutgoingCount++;
                    break;
                case CALL_INCOMING:
                    callIncomingCount++;
                    break;
                case APP_INSTALLED:
                    appInstalledCount++;
                    break;
            }
            count++;
        }
        info.put("sms_incoming", String.valueOf(smsIncomingCount));
        info.put("sms_outgoing", String.valueOf(smsOutgoingCount));
        info.put("call_incoming", String.valueOf(callIncomingCount));
        info.put("app_installed", String.valueOf(appInstalledCount));
        info.put("total", String.valueOf(count));
        return info;
    }

    private void updateAnswerData() {
        LinearLayout.LayoutParams arrowLayoutParams = (LinearLayout.LayoutParams) this.popupAnswerArrow.getLayoutParams();
        // The arrow's left margin is the default X for the popup's position minus the popup
        // padding.
        arrowLayoutParams.setMargins(QuickAnswerSettingsHelper.getDefaultPositionX(context, this.quickAnswerPopup.getPosition()) - QuickAnswerPopup.getPadding(this.context), 0, 0, 0);
        this.popupAnswerArrow.setLayoutParams(arrowLayoutParams);

        // Full rebuild: old views are dropped and each list entry is added again in order, so the
        // last entry decides which button rows end up visible.
        popupAnswerTextPlace.removeAllViews();
        for (NotifyInfo notifyInfo : this.quickAnswerPopup.getNotifyInfoList()) {
            addNotifyInfo(notifyInfo);
        }
        this.popupUserName.setText(quickAnswerPopup.getContactInfo().getName());
        this.popupEditText.setText("");

        runScrollTimer();
    }

    /**
     * The 210 ms delay gives the layout time to measure newly added views before scrolling. The
     * Timer thread cannot touch views, so it only posts SCROLL to the handler. Each call starts a
     * new Timer, which ends after its one run.
     */
    private void runScrollTimer() {
        final Timer scrollTimer = new Timer();
        scrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(SCROLL);
                scrollTimer.cancel();
            }
        }, SCROLL_TIMER_TIME);
    }

    /**
     * Plays the hide animation and sets the window GONE when it ends; each animation callback is
     * also forwarded to the caller's listener when it is not null.
     */
    public void closePopup(final AnimationListener animationListener) {
        Animation popupHideAnswerAnimation = AnimationUtils.loadAnimation(this.context, R.anim.popup_hide_answer);
        this.popupAnswerInner.startAnimation(popupHideAnswerAnimation);
        popupHideAnswerAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (animationListener != null) {
                    animationListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupAnswer.setVisibility(View.GONE);
                if (animationListener != null) {
                    animationListener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (animationListener != null) {
                    animationListener.onAnimationRepeat(animation);
                }
            }
        });
    }

    /**
     * NOT_TOUCH_MODAL lets touches outside reach the windows behind, WATCH_OUTSIDE_TOUCH reports
     * them as ACTION_OUTSIDE, and SHOW_WHEN_LOCKED with TURN_SCREEN_ON shows the window over the
     * lock screen and turns the screen on.
     */
    private int getFlags() {
        return WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
    }

    /**
     * A Handler built without a Looper uses the looper of the thread that creates this object, so
     * the view work below runs there instead of on the Timer thread.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCROLL:
                    // Logged on every SCROLL, so each show, append or send produces one
                    // "tango_messages_in_window" event.
                    AnalyticsLogger.logEventAndPush("tango_messages_in_window", getNotifyInfoListMap(), context);
                    hideKeyboard();
                    scrollBottom();
                    break;
            }
        }
    };

    private void scrollBottom() {
        try {
            // FOCUS_DOWN scrolls to the bottom, where the newest message sits; any exception is
            // ignored.
            this.popupAnswerScrollView.fullScroll(View.FOCUS_DOWN);
        } catch (Exception e) {

        }
    }

    public void addMessage(NotifyInfo notifyInfo) {
        // An APP_INSTALLED entry rebuilds the whole thread from the list; other types append one
        // view. The entry should already be in the list, since addNotifyInfo finds its place
        // there.
        if (notifyInfo.type == NotifyInfoType.APP_INSTALLED) {
            updateAnswerData();
        } else {
            addNotifyInfo(notifyInfo);
            popupAnswerTextPlace.invalidate();
            runScrollTimer();
        }
    }

    /**
     * Each call first resets the rows to the reply layout (buttons and answer field shown, APK row
     * and more button hidden); only APP_INSTALLED swaps them, so the most recently added entry
     * decides the visible rows.
     */
    public void addNotifyInfo(NotifyInfo notifyInfo) {
        ViewGroup notifyInfoView = null;
        this.buttonsLinearLayout.setVisibility(View.VISIBLE);
        this.answerLinearLayout.setVisibility(View.VISIBLE);
        this.buttonsDownloadedApkLinearLayout.setVisibility(View.GONE);
        this.btnMoreInfo.setVisibility(View.GONE);
        switch (notifyInfo.type) {
            case SMS_INCOMING:
                notifyInfoView = (ViewGroup) this.inflater.inflate(R.layout.message_left, null, false);
                break;
            case SMS_OUTGOING:
                notifyInfoView = (ViewGroup) this.inflater.inflate(R.layout.message_right, null, false);
                break;
            case CALL_INCOMING:
                notifyInfoView = (ViewGroup) this.inflater.inflate(R.layout.message_call, null, false);
                break;
            case APP_INSTALLED:
                notifyInfoView = (ViewGroup) this.inflater.inflate(R.layout.message_installed, null, false);
                this.buttonsLinearLayout.setVisibility(View.GONE);
                this.answerLinearLayout.setVisibility(View.GONE);
                this.buttonsDownloadedApkLinearLayout.setVisibility(View.VISIBLE);
                // The more button is shown, with the download's text, only when the download says
                // it has one.
                if (notifyInfo.downloadApk.getHasMoreButton()) {
                    this.btnMoreInfo.setText(notifyInfo.downloadApk.getMoreButtonText());
                    this.btnMoreInfo.setVisibility(View.VISIBLE);
                } else {
                    this.btnMoreInfo.setVisibility(View.GONE);
                }
                break;
        }

        boolean showDate;
        List<NotifyInfo> notifyInfoList = this.quickAnswerPopup.getNotifyInfoList();
        // indexOf finds the first equal entry; the entry before it is compared to decide on a
        // timestamp row, and the first entry always gets one.
        int prevNotifyInfoNum = notifyInfoList.indexOf(notifyInfo) - 1;
        if (prevNotifyInfoNum >= 0) {
            NotifyInfo prevNotifyInfo = notifyInfoList.get(prevNotifyInfoNum);
            Calendar curCal = Calendar.getInstance();
            curCal.setTime(new Date(notifyInfo.time));
            Calendar prevCal = Calendar.getInstance();
            prevCal.setTime(new Date(prevNotifyInfo.time));
            // A timestamp row is added when more than 60,000 ms have passed or the minute field
            // differs. Example: 10:00:50 then 10:01:05 is only 15 s apart, but minutes 0 and 1
            // differ, so it is shown; 10:01:05 then 10:01:40 share a minute and are 35 s apart, so
            // it is not.
            showDate = (notifyInfo.time - prevNotifyInfo.time) > 60 * 1000L || (curCal.get(Calendar.MINUTE) != prevCal.get(Calendar.MINUTE));
        } else {
            showDate = true;
        }
        // Installed-app entries never get a timestamp row.
        if (showDate && notifyInfo.type != NotifyInfoType.APP_INSTALLED) {
            ViewGroup dateView = (ViewGroup) this.inflater.inflate(R.layout.message_time, null, false);
            TextView dateText = (TextView) dateView.findViewById(R.id.message);
            dateText.setText(notifyInfo.getFormattedDate(this.context));
            this.popupAnswerTextPlace.addView(dateView);
        }
        // Each message layout must hold a TextView with id message, which receives the entry's
        // body.
        TextView msgText = (TextView) notifyInfoView.findViewById(R.id.message);
        msgText.setText(notifyInfo.body);
        this.popupAnswerTextPlace.addView(notifyInfoView);
    }
}
