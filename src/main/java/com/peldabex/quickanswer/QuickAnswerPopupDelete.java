/*
 * A process-wide singleton that owns one overlay window, which initPopup adds to the
 * WindowManager. initPopup must run before any show or hide call, because those use the views it
 * creates. The shade and the X are animated independently. Hide turns a view GONE only after its
 * animation ends and passes each animation step to the caller's listener.
 */
package com.peldabex.quickanswer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.peldabex.R;

/**
 * Full-screen overlay under the popups: a shade and an X at the bottom centre, the area where a
 * dragged popup is deleted. The window never takes touches; its views are GONE until shown.
 */
public class QuickAnswerPopupDelete {
	/**
	 * Kept for the life of the process together with the first context passed in; later contexts
	 * are ignored.
	 */
	private static QuickAnswerPopupDelete instance = null;
	private Context context;
	private WindowManager windowManager;
	private RelativeLayout popupDelete = null;
	private View back;
	private View x;

	private QuickAnswerPopupDelete(Context context) {
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static QuickAnswerPopupDelete getInstance(Context context) {
		if (instance == null)
			instance = new QuickAnswerPopupDelete(context);
		return instance;
	}

	/**
	 * Repeated calls do nothing, so the window is added only once.
	 */
	public void initPopup() {
		if (popupDelete == null) {
			popupDelete = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.popup_delete, null, false);
			back = popupDelete.findViewById(R.id.delete_back);
			x = popupDelete.findViewById(R.id.delete_x);
			back.setVisibility(View.GONE);
			x.setVisibility(View.GONE);
			// TYPE_KEYGUARD_DIALOG with FLAG_SHOW_WHEN_LOCKED lets the overlay appear over the
			// lock screen. FLAG_NOT_TOUCHABLE lets touches pass through to the popups and the
			// screen below.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
					PixelFormat.TRANSLUCENT);
			// Top-left gravity puts the window's origin at the screen corner.
			params.gravity = Gravity.TOP | Gravity.LEFT;
			windowManager.addView(popupDelete, params);
		}
	}

	public void showBack(AnimationListener listener) {
		show(back, listener);
	}

	public void hideBack(AnimationListener listener) {
		hide(back, listener, R.anim.popup_hide);
	}

	public void showX(AnimationListener listener) {
		show(x, listener);
	}

	/**
	 * The caller chooses the hide animation, unlike hideBack, which always uses popup_hide.
	 */
	public void hideX(AnimationListener listener, int anim) {
		hide(x, listener, anim);
	}

	/**
	 * The X swallows the dropped popup.
	 */
	public void attentionHideX(AnimationListener listener) {
		hide(x, listener, R.anim.popup_attention_hide);
	}

	private void show(View view, AnimationListener listener) {
		// a hide still running would make the view GONE when it ends
		view.clearAnimation();
		view.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.popup_show);
		if (listener != null)
			anim.setAnimationListener(listener);
		view.startAnimation(anim);
	}

	/**
	 * The view goes GONE when the animation ends; the caller's listener hears of each step.
	 */
	private void hide(final View view, final AnimationListener listener, int animId) {
		// Hiding a view that is not visible does nothing, and the listener is not called.
		if (view.getVisibility() != View.VISIBLE)
			return;
		Animation anim = AnimationUtils.loadAnimation(context, animId);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (listener != null)
					listener.onAnimationStart(animation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				if (listener != null)
					listener.onAnimationRepeat(animation);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE is set before the caller hears of the end, so its listener already sees the
				// final state.
				view.setVisibility(View.GONE);
				if (listener != null)
					listener.onAnimationEnd(animation);
			}
		});
		view.startAnimation(anim);
	}
}
