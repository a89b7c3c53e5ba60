/*
 * Tests the preset grid and preview playback on Presets. setUp marks the social prompt as already
 * shown and makes Robolectric's MediaPlayer accept any source. It also records every player
 * created, so the test can see which sound a tap plays. The test picks today's set of image, sound
 * and code arrays by the app's own date rule. It then checks that position 1 is preselected and
 * silent, that a tap plays a preview and a second tap releases it, and that each volume key moves
 * the music stream one step.
 */
package com.tech.golosomenyalka.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.tech.golosomenyalka.AppTestSupport;
import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.adapter.PresetsAdapter;
import com.tech.golosomenyalka.utils.PrefsSettingsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The preset grid of the day, position 1 preselected, a tap plays and a second tap stops the preview; volume keys. */
@RunWith(RobolectricTestRunner.class)
public class PresetsChooseVoiceTest {

	private BackendServer backend;
	/**
	 * Filled in creation order by the create listener, so players.get(0) is the first preview
	 * started.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() throws Exception {
		backend = new BackendServer();
		AppTestSupport.setSimCountry("ru");
		// The social prompt before the dialer belongs to DialerTest.
		PrefsSettingsHelper.saveSocialDialogShown(true, RuntimeEnvironment.getApplication());
		// Every source reports a 60000 ms duration and no preparation delay, so a preview can
		// start playing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void presetOneIsPreselectedAndATapPlaysThenStopsItsPreview() {
		Presets presets = Robolectric.buildActivity(Presets.class).setup().get();
		Resources res = presets.getResources();
		// The set is whichever the date rule picks today (PresetsAdapterTest covers the rule).
		boolean newYear = PresetsAdapter.isNewYear(presets);
		String[] images = res.getStringArray(newYear ? R.array.new_year_presets_image : R.array.presets_image);
		String[] pressed = res.getStringArray(newYear ? R.array.new_year_presets_image_press : R.array.presets_image_press);
		String[] sounds = res.getStringArray(newYear ? R.array.new_year_presets_sound : R.array.presets_sound);
		String[] codes = res.getStringArray(newYear ? R.array.new_year_presets_code : R.array.presets_code);
		GridView grid = (GridView) presets.findViewById(R.id.presets_grid);
		// Measuring and laying out at 480x800 makes the grid create its child views, one for each
		// preset as the assert expects.
		layOut(grid);
		assertEquals(images.length, grid.getChildCount());
		assertEquals(images[0], imageName(grid, 0));

		// Preselected without sound: the call button is on and hands position 1 to the dialer.
		assertTrue(players.isEmpty());
		View call = presets.findViewById(R.id.callButton);
		assertTrue(call.isEnabled());
		call.performClick();
		Intent dialer = shadowOf(presets).getNextStartedActivity();
		// The Dialer intent carries position 1 and that position's code.
		assertEquals(1, dialer.getIntExtra(Dialer.INTENT_EXTRA_PRESET, -1));
		assertEquals(codes[1], dialer.getStringExtra(Dialer.INTENT_EXTRA_PRESET_CODE));

		// Tapping 0 shows its pressed image and returns position 1 to its normal image. It creates
		// one player, whose source is the raw resource named by sounds[0], and the preview is
		// playing.
		tap(grid, 0);
		assertEquals(pressed[0], imageName(grid, 0));
		assertEquals(images[1], imageName(grid, 1));
		assertEquals(1, players.size());
		MediaPlayer player = players.get(0);
		assertEquals(res.getIdentifier(sounds[0], "raw", presets.getPackageName()), shadowOf(player).getSourceResId());
		assertTrue(player.isPlaying());

		// A second tap on the same item leaves the player released (state END) and creates no new
		// one.
		tap(grid, 0);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(1, players.size());

		AudioManager audio = (AudioManager) presets.getSystemService(Context.AUDIO_SERVICE);
		// From volume 5, one up key gives 6 and two down keys give 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		presets.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		presets.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		presets.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	private static void tap(GridView grid, int position) {
		// The click passes the child view, its position and its id. Idling runs the posted work,
		// and the new layout rebinds the children so their images can be read.
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
		layOut(grid);
	}

	private static void layOut(GridView grid) {
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
	}

	private static String imageName(GridView grid, int position) {
		ImageView image = (ImageView) grid.getChildAt(position).findViewById(R.id.presetImage);
		// The drawable's source resource id becomes its entry name, which is compared with the
		// names in the image arrays.
		return grid.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
