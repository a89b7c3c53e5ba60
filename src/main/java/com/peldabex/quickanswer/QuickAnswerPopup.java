/*
 * Shows a floating bubble window above other apps and the lock screen for incoming notifications;
 * the bubble can be tapped, dragged, dropped on a delete target, or flown between a saved and a
 * default position. showPopup inflates and adds the window on its first call, and later calls only
 * animate the bubble and update the call and SMS badges. The state field controls touch handling.
 * A Timer posts FLY messages to handler, which moves the window one step per tick, and flightEnd
 * then either opens the answer panel or settles as MINIMIZED. Listeners receive deleted, opened
 * and closed events, and positions are saved per slot index from getPosition.
 */
package com.peldabex.quickanswer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.gallanex.common.libs.analytics.utils.AnalyticsLogger;
import com.peldabex.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class QuickAnswerPopup {

	private WindowManager windowManager;
	/**
	 * Non-null only while a flight runs; stopFlyTimer cancels it and clears it.
	 */
	Timer flyTimer;
	/**
	 * Flight state shared by flyTo and handler: the current float position, the integer
	 * destination, the per-tick step, and the direction flags used to detect when a step reaches
	 * or passes the destination.
	 */
	private float curFlyX;
	private float curFlyY;
	private int destinationFlyX;
	private int destinationFlyY;
	private float dX;
	private float dY;
	boolean moveRight;
	boolean moveBottom;
	WindowManager.LayoutParams params;

	public static final int FLY = 0;

	private RelativeLayout popupView;

	public static final String JOKE_BROADCAST = "com.peldabex.JOKE";
	public static final String INTENT_EXTRA_PHONE = "com.peldabex.extra.phone";

	/**
	 * Static cache filled by the first getPadding call, so the resources of the first Context
	 * passed in decide the value for every instance.
	 */
	private static Integer padding = null;
	private ImageView popupImage;
	private ContactInfo contactInfo;

	private FrameLayout popupViewInner;
	public static final String INTENT_EXTRA_QUICK_ANSWER_CLICK = "com.peldabex.extra.quick_answer.click";
	public static final String INTENT_EXTRA_BANNER_CLICK = "com.peldabex.extra.banner.click";

	/**
	 * A HashSet, so adding the same listener twice keeps one entry, and the notification order is
	 * unspecified.
	 */
	private Set<IQuickAnswerPopupListener> listeners = new HashSet<IQuickAnswerPopupListener>();
	private Context context;
	LayoutInflater inflater;
	/**
	 * Counts notifications of each type since the panel was last opened; a count above 1 switches
	 * the badge to its double icon, and openPopupAnswer resets both to zero.
	 */
	int smsCount = 0;
	int callCount = 0;

	private ViewGroup smsNotify;
	private ViewGroup callNotify;
	ImageView popupSmsIcon;
	ImageView popupCallIcon;
	
	/**
	 * Every notification passed to showPopup; an APP_INSTALLED notification clears it first.
	 * getLastNotifyInfo relies on it being non-empty, which holds once showPopup has run.
	 */
	private List<NotifyInfo> notifyInfoList = new ArrayList<NotifyInfo>(); 
	
	public List<NotifyInfo> getNotifyInfoList() {
		return notifyInfoList;
	}

	/**
	 * 300 ms over 30 frames gives a 10 ms tick, so a flight takes about 30 ticks.
	 */
	private static int ANIMATION_FLY_TIME = 300;

	private static int ANIMATION_FRAMES = 30;

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs this object;
	 * the view updates below need that to be the UI thread, because the Timer only posts messages
	 * from its own thread.
	 */
	public final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLY:
				// Example: a flight from x=100 to x=400 steps by dX=10 per tick and reaches 400
				// after 30 ticks; any float drift past the target is snapped back below.
				curFlyX += dX;
				curFlyY += dY;
				boolean flewX = false;
				boolean flewY = false;
				// When an axis does not move, for example x stays at 200, moveRight is false and
				// dX is 0, so 200 <= 200 marks that axis as arrived on the first tick.
				if ((((int) curFlyX <= destinationFlyX) && !moveRight)
						|| (((int) curFlyX >= destinationFlyX) && moveRight)) {
					curFlyX = destinationFlyX;
					flewX = true;
				}
				if ((((int) curFlyY <= destinationFlyY) && !moveBottom)
						|| (((int) curFlyY >= destinationFlyY) && moveBottom)) {
					curFlyY = destinationFlyY;
					flewY = true;
				}

				params.x = (int) curFlyX;
				params.y = (int) curFlyY;

				windowManager.updateViewLayout(popupView, params);
				// The flight ends only when both axes have arrived; the timer is stopped before
				// flightEnd so that an open triggered by flightEnd runs with no further ticks.
				if (flewX && flewY) {
					windowManager.updateViewLayout(popupView, params);
					stopFlyTimer();
					flightEnd();
				}
				break;
			}
		}
	};

	/**
	 * Every popup starts MINIMIZED, so its first touch is handled as a minimized bubble.
	 */
	private QuickAnswerPopupStates state = QuickAnswerPopupStates.MINIMIZED;

	public QuickAnswerPopup(Context context) {
		this.context = context;

		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	public static int getPadding(Context context) {
		if (padding == null) {
			padding = (int) context.getResources().getDimension(
					R.dimen.padding);
		}
		return padding;
	}

	/**
	 * Shows the answer panel for this popup and marks it OPENED. Call counts reset, and any
	 * visible badge fades out and becomes GONE only when its hide animation ends. Requires
	 * showPopup to have built the view first, since smsNotify and callNotify are set there.
	 */
	public void openPopupAnswer() {
		QuickAnswerPopupAnswer.getInstance(context).showPopup(this);
		state = QuickAnswerPopupStates.OPENED;
		smsCount = 0;
		callCount = 0;
		if(smsNotify.getVisibility() == View.VISIBLE){
			Animation animHide = AnimationUtils
					.loadAnimation(context, R.anim.popup_attention_hide);
			animHide.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					smsNotify.setVisibility(View.GONE);					
				}
			});
			smsNotify.startAnimation(animHide);			
		}
		if(callNotify.getVisibility() == View.VISIBLE){
			Animation animHide = AnimationUtils
					.loadAnimation(context, R.anim.popup_attention_hide);
			animHide.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					callNotify.setVisibility(View.GONE);					
				}
			});
			callNotify.startAnimation(animHide);			
		}
	}
	
	/**
	 * Runs when a flight arrives or when flyTo finds nothing to move; any state other than the two
	 * flying states is left as it is.
	 */
	private void flightEnd() {
		switch (state) {
		case FLYING_TO_OPEN:
			openPopupAnswer();
			break;
		case FLYING_TO_MINIMIZE:
			state = QuickAnswerPopupStates.MINIMIZED;
			break;
		}
	}

	public QuickAnswerPopupStates getState() {
		return state;
	}

	public void setState(QuickAnswerPopupStates state) {
		this.state = state;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * The slot index from the factory, used as the key for saved positions and for default
	 * positions.
	 */
	public int getPosition() {
		return QuickAnswerPopupFactory.getQuickAnswerPopupPosition(this);
	}

	public void addListener(IQuickAnswerPopupListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IQuickAnswerPopupListener listener) {
		listeners.remove(listener);
	}

	private void notifyDeleted() {
		for (IQuickAnswerPopupListener listener : listeners)
			listener.deleted(this);
	}

	private void notifyOpened() {
		for (IQuickAnswerPopupListener listener : listeners)
			listener.opened(this);
	}

	private void notifyClosed() {
		for (IQuickAnswerPopupListener listener : listeners)
			listener.closed(this);
	}

	public ContactInfo getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(ContactInfo contactInfo) {
		this.contactInfo = contactInfo;
	}

	/**
	 * Turns the screen on, shows above the lock screen, reports touches outside the window, lets
	 * those touches reach the windows behind it, and never takes key focus.
	 */
	private int getFlags() {
		return WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	}
	
	/**
	 * The first notification of a type reveals its badge with the show animation; later ones
	 * replay the attention animation, and the second one switches to the double icon.
	 */
	private void updatePopupView(NotifyInfo notifyInfo) {
		switch (notifyInfo.type) {
		case CALL_INCOMING:
			callCount++;
			if(callNotify.getVisibility() != View.VISIBLE){
				callNotify.setVisibility(View.VISIBLE);
				Animation animShow = AnimationUtils
						.loadAnimation(context, R.anim.popup_show);
				callNotify.startAnimation(animShow);		
				
			}else{
				Animation animAttention = AnimationUtils
						.loadAnimation(context, R.anim.popup_attention);
				callNotify.startAnimation(animAttention);
			}
			popupCallIcon.setImageResource(callCount > 1 ? R.drawable.icon_2call : R.drawable.icon_call);
			break;
		case SMS_INCOMING:
			smsCount++;
			if(smsNotify.getVisibility() != View.VISIBLE){
				smsNotify.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils
						.loadAnimation(context, R.anim.popup_show);
				smsNotify.startAnimation(anim);
			}else{
				Animation animAttention = AnimationUtils
						.loadAnimation(context, R.anim.popup_attention);
				smsNotify.startAnimation(animAttention);
			}
			popupSmsIcon.setImageResource(smsCount > 1 ? R.drawable.icon_2sms : R.drawable.icon_sms);
			break;
		}		
	}

	/**
	 * Synchronized because notifications may arrive from several callers; contactInfo must be set
	 * before the first call, since building the view reads its photo.
	 */
	public synchronized void showPopup(final NotifyInfo notifyInfo) {
		if (notifyInfo.type == NotifyInfoType.APP_INSTALLED) {
			notifyInfoList.clear();
		}
		notifyInfoList.add(notifyInfo);
		
		// While the panel is open, the notification goes only to the panel, and the badges are not
		// updated.
		if (state == QuickAnswerPopupStates.OPENED) {
			QuickAnswerPopupAnswer.getInstance(context).addMessage(notifyInfo);
			return;
		}

		// The view already exists, so only the attention animation plays, and not when the latest
		// notification is an app install.
		if (isShown()) {
			if(getLastNotifyInfo().type != NotifyInfoType.APP_INSTALLED){
				Animation anim = AnimationUtils
						.loadAnimation(context, R.anim.popup_attention);
				popupViewInner.startAnimation(anim);
			}
		} else {
			inflater = LayoutInflater.from(context);

			// The delete and answer popups are prepared before this window is added, because the
			// touch handler and openPopupAnswer use them.
			QuickAnswerPopupDelete.getInstance(context).initPopup();
			QuickAnswerPopupAnswer.getInstance(context).initPopup();

			popupView = (RelativeLayout) inflater.inflate(
					R.layout.popup, null, false);
			popupViewInner = (FrameLayout) popupView
					.findViewById(R.id.popup_inner);
			smsNotify = (ViewGroup) popupView.findViewById(R.id.alert_sms_layout);
			callNotify = (ViewGroup) popupView.findViewById(R.id.alert_call_layout);
			popupCallIcon = (ImageView) popupView
					.findViewById(R.id.popup_call_icon);
			popupSmsIcon = (ImageView) popupView
					.findViewById(R.id.popup_sms_icon);
			// Both badges start hidden; updatePopupView at the end of this method reveals the one
			// matching the notification.
			smsNotify.setVisibility(View.GONE);
			callNotify.setVisibility(View.GONE);
			
			popupImage = (ImageView) popupViewInner
					.findViewById(R.id.popup_image);
			popupImage.setImageBitmap(contactInfo.getPhoto());
			// Top-left gravity makes params.x and params.y pixel offsets from the top-left corner
			// of the screen, which the drag, flight and drop checks all rely on.
			params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG, getFlags(),
					PixelFormat.TRANSLUCENT);
			// If another popup already has the panel open, the new bubble starts at its default
			// slot position; otherwise it starts at its last saved position.
			if(QuickAnswerPopupFactory.isOpened()){
				params.x = QuickAnswerSettingsHelper.getDefaultPositionX(context, getPosition());
				params.y = QuickAnswerSettingsHelper.getDefaultPositionY(context, getPosition());
			}else{
				params.x = QuickAnswerSettingsHelper
						.loadLastX(context, getPosition());
				params.y = QuickAnswerSettingsHelper
						.loadLastY(context, getPosition());
			}
			params.gravity = Gravity.TOP | Gravity.LEFT;
			windowManager.addView(popupView, params);

			popupViewInner.setOnTouchListener(new OnTouchListener() {

				// A press shorter than 155 ms counts as a click, whatever the movement; 15 px is
				// the drag distance needed to close an open panel.
				private static final int CLICK_TIME = 155;
				private static final int MOVE_TO_UNLOCK = 15;

				long downTime;
				// These shadow the outer flight fields and hold the offset between the window
				// origin and the finger.
				float dX;
				float dY;
				float touchStartX;
				float touchStartY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Returning false during a flight drops the whole gesture, so a bubble in
						// flight cannot be dragged or clicked.
						if (state != QuickAnswerPopupStates.OPENED
								&& state != QuickAnswerPopupStates.MINIMIZED)
							return false;

						// Example: with params.x=50 and rawX=80, dX=-30, so a finger at 200 places
						// the window at x=170.
						dX = params.x - event.getRawX();
						dY = params.y - event.getRawY();

						touchStartX = event.getRawX();
						touchStartY = event.getRawY();
						Animation anim = AnimationUtils.loadAnimation(context, R.anim.popup_attention);
						popupViewInner.startAnimation(anim);
						Date time = new Date();

						downTime = time.getTime();
						switch (state) {
						case MINIMIZED:
							QuickAnswerPopupDelete.getInstance(context)
									.showBack(null);

							break;
						}
						if(getLastNotifyInfo().type != NotifyInfoType.APP_INSTALLED){
							QuickAnswerPopupDelete.getInstance(context).showX(null);
						}

						return true;
					// ACTION_UP falls through, so a cancelled gesture is handled like a release.
					case MotionEvent.ACTION_UP:
						
					case MotionEvent.ACTION_CANCEL:
						Date timeUp = new Date();
						long upTime = timeUp.getTime();
						if ((upTime - downTime) < CLICK_TIME) {
							switch (state) {
							case MINIMIZED:
								// With no panel open, the bubble first flies to its default
								// position and opens on arrival; otherwise it opens in place.
								// Either way, listeners hear opened at once, before any flight
								// ends.
								if (!QuickAnswerPopupFactory.isOpened()){
									performMinimizedClick();
								}else{
									openPopupAnswer();
								}
								notifyOpened();
								QuickAnswerPopupDelete.getInstance(context).hideX(null, R.anim.popup_hide);							
								break;
							case OPENED:
								performOpenedClick();
								break;
							}
						} else {
							// A longer press is treated as a drag: a minimized bubble checks
							// whether it was dropped on the delete target, and an opened one only
							// hides the X.
							switch (state) {
							case MINIMIZED:
								performMinimizedUp();
								break;
							case OPENED:
								QuickAnswerPopupDelete.getInstance(context).hideX(null, R.anim.popup_hide);
								break;
							}
						}

						return true;
					case MotionEvent.ACTION_MOVE:
						float x = event.getRawX();
						float y = event.getRawY();
						// While a panel is open, movement within 15 px on both axes is ignored.
						// Going beyond it closes the panel, marks this popup MINIMIZED and starts
						// the factory's flight for it before the drag continues.
						if (QuickAnswerPopupFactory.isOpened()) {
							if ((Math.abs(touchStartX - x) > MOVE_TO_UNLOCK)
									|| (Math.abs(touchStartY - y) > MOVE_TO_UNLOCK)) {
								notifyClosed();
								state = QuickAnswerPopupStates.MINIMIZED;

								QuickAnswerPopupAnswer.getInstance(context)
										.closePopup(null);
								QuickAnswerPopupFactory.flyToCurrentPosition(QuickAnswerPopup.this);

							} else {
								// the popup stays in place until it is dragged past the unlock distance
								return true;
							}
						}

						params.x = (int) (dX + x);
						params.y = (int) (dY + y);

						windowManager.updateViewLayout(popupView, params);

						return true;
					}
					return true;
				}
			});
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.popup_show);
			popupViewInner.startAnimation(anim);
			// For an app install, the image loads asynchronously and replaces the contact photo
			// with a rounded bitmap at the factory's image size; if loading fails, the contact
			// photo stays.
			if(notifyInfo.type == NotifyInfoType.APP_INSTALLED){
				ImageLoader.getInstance().loadImage(context, notifyInfo.downloadApk.getImagePath(), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted() {
						
					}
					
					@Override
					public void onLoadingFailed(FailReason failReason) {		
									
					}
					
					@Override
					public void onLoadingComplete(Bitmap loadedImage) {
						popupImage.setImageBitmap(VoicechangerLibMaskedImage.getRoundedBitmap(loadedImage, context, QuickAnswerPopupFactory.getImageSize(context), QuickAnswerPopupFactory.getImageSize(context)));	
						
					}
					
					@Override
					public void onLoadingCancelled() {

						
					}
				});

								
			}
		}
		// Runs for both a new window and an existing one, but not while OPENED, because that
		// branch returned earlier.
		updatePopupView(notifyInfo);		
	}

	public void flyToDefaultPosition() {
		int flyToX = QuickAnswerSettingsHelper.getDefaultPositionX(context, getPosition());
		int flyToY = QuickAnswerSettingsHelper.getDefaultPositionY(context, getPosition());
		flyTo(flyToX, flyToY);
	}
	
	/**
	 * Throws IndexOutOfBoundsException if the list is empty.
	 */
	private NotifyInfo getLastNotifyInfo(){
		return notifyInfoList.get(notifyInfoList.size() -1);
	}

	public void flyToCurrentPosition() {		
		int flyToX = QuickAnswerSettingsHelper.loadLastX(context, getPosition());
		int flyToY = QuickAnswerSettingsHelper.loadLastY(context, getPosition());
		flyTo(flyToX, flyToY);
	}

	/**
	 * Sets FLYING_TO_OPEN before the factory starts its flight, so that flightEnd opens the panel
	 * when this popup's flight arrives.
	 */
	private void performMinimizedClick() {
		AnalyticsLogger.logEventAndPush("tango_open", context);
		state = QuickAnswerPopupStates.FLYING_TO_OPEN;
		QuickAnswerPopupFactory.flyToDefaultPosition();
	}

	public void performOpenedClick() {
		if (state != QuickAnswerPopupStates.OPENED)
			return;

		notifyClosed();

		minimizeIfNecessary();

		hideDeletePopup(context, R.anim.popup_hide);
	}

	/**
	 * The first branch sets FLYING_TO_MINIMIZE, so the second branch cannot also fire in the same
	 * call. An open panel is closed first, and the bubble flies back only when that close
	 * animation ends; a flight that is still opening is reversed at once.
	 */
	public void minimizeIfNecessary() {
		if (state == QuickAnswerPopupStates.OPENED) {
			state = QuickAnswerPopupStates.FLYING_TO_MINIMIZE;
			QuickAnswerPopupAnswer.getInstance(context).closePopup(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					QuickAnswerPopupFactory.flyToCurrentPosition();
				}
			});
		}
		if (state == QuickAnswerPopupStates.FLYING_TO_OPEN) {
			state = QuickAnswerPopupStates.FLYING_TO_MINIMIZE;
			QuickAnswerPopupFactory.flyToCurrentPosition();
		}
	}

	/**
	 * The delete target is derived from the bubble's measured height. Example: width 1080, height
	 * 1920 and size 100 give x between 390 and 590, exclusive, and y above 1720. A bubble dropped
	 * at (450, 1800) is therefore deleted, since the check uses its top-left corner.
	 */
	private void performMinimizedUp() {
		state = QuickAnswerPopupStates.MINIMIZED;

		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		
		int imageSize = popupView.getMeasuredHeight();
		int squareSize = popupView.getMeasuredHeight();

		int rightBorderStart = metrics.widthPixels / 2 + squareSize / 2;
		int leftBorderStart = metrics.widthPixels / 2 - squareSize / 2
				- squareSize;
		int bottomBorderStart = metrics.heightPixels - imageSize - squareSize;

		// dropped over the delete area at the bottom center of the screen
		if ((getLastNotifyInfo().type != NotifyInfoType.APP_INSTALLED) && (params.x < rightBorderStart && params.x > leftBorderStart && params.y > bottomBorderStart)) {
			// The X plays its hide animation and the bubble content is hidden when it ends, while
			// deletePopup independently removes the window.
			QuickAnswerPopupDelete.getInstance(context).attentionHideX(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					popupViewInner.setVisibility(View.GONE);
				}
			});
			deletePopup();
			
		} else {
			// A drop anywhere else becomes this slot's saved position, which flyToCurrentPosition
			// and future popups in the slot return to.
			QuickAnswerSettingsHelper.saveLastX(params.x, getPosition(),
					context);
			QuickAnswerSettingsHelper.saveLastY(params.y, getPosition(),
					context);
			hideDeletePopup(context, R.anim.popup_hide);
		}
	}

	/**
	 * Hides the delete target's background with an empty listener, and hides its X with the given
	 * animation.
	 */
	private void hideDeletePopup(Context context, int xAnimationId) {
		QuickAnswerPopupDelete.getInstance(context).hideBack(
				new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
		QuickAnswerPopupDelete.getInstance(context).hideX(null, xAnimationId);
	}

	/**
	 * popupView is never reset to null in this class, so this stays true after the window has been
	 * removed.
	 */
	private boolean isShown() {
		return popupView != null;
	}

	/**
	 * Any exception from removeView, for example when the view is no longer attached, is
	 * swallowed.
	 */
	private void closePopup() {
		try {
			if (isShown())
				windowManager.removeView(popupView);
		} catch (Exception e) {

		}
	}

	/**
	 * Listeners are told first, then the bubble animates out; an open panel is closed as well,
	 * using the state as it was before deletion.
	 */
	public void deletePopup() {
		notifyDeleted();
		deletePopupWithAnimation();

		if (state == QuickAnswerPopupStates.OPENED)
			QuickAnswerPopupAnswer.getInstance(
					QuickAnswerPopup.this.context)
					.closePopup(null);
	}

	/**
	 * The window is removed only when the hide animation ends, so the bubble stays on screen until
	 * that animation finishes.
	 */
	public void deletePopupWithAnimation() {
		hideDeletePopup(context, R.anim.popup_attention_hide);
		Animation anim = AnimationUtils
				.loadAnimation(context, R.anim.popup_hide);

		popupViewInner.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				popupViewInner.setVisibility(View.GONE);
				closePopup();
			}
		});
	}

	/**
	 * Starts from the window's current position; if it is already at the target, flightEnd runs at
	 * once and no timer starts. Example: (0,0) to (300,150) moves by 10 and 5 pixels per tick.
	 */
	private void flyTo(int x, int y) {
		curFlyX = params.x;
		curFlyY = params.y;
		if (((int) curFlyX == x) && ((int) curFlyY == y)) {
			flightEnd();
			return;
		}

		destinationFlyX = x;
		destinationFlyY = y;

		moveRight = destinationFlyX > curFlyX;
		moveBottom = destinationFlyY > curFlyY;

		dX = ((float) destinationFlyX - curFlyX) / ANIMATION_FRAMES;
		dY = ((float) destinationFlyY - curFlyY) / ANIMATION_FRAMES;

		runFlyTimer();
	}

	/**
	 * Cancelling any running timer first keeps one flight at a time. Ticks start after 10 ms and
	 * repeat every 10 ms, and each tick only posts a message, because the Timer thread must not
	 * touch views.
	 */
	private void runFlyTimer() {
		stopFlyTimer();
		flyTimer = new Timer();
		flyTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(FLY);
			}
		}, ANIMATION_FLY_TIME / ANIMATION_FRAMES, ANIMATION_FLY_TIME
				/ ANIMATION_FRAMES);
	}

	private void stopFlyTimer() {
		if (flyTimer != null) {
			flyTimer.cancel();
			flyTimer = null;
		}
	}

	/**
	 * Replays the attention animation on the bubble; this needs the view that showPopup builds.
	 */
	public void playAttentionAnimation() {
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.popup_attention);
		popupViewInner.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});		
	}
}
