/*
 * Drives the whole activity through Robolectric lifecycle calls and key events, with the helpers
 * of GameTest. The tests check that a solved level survives a restart, and that back steps from
 * the puzzle to the level select, then to the menu, then out. They also check that held keys and
 * keys sent during a slide are ignored. The last test covers lifecycle effects: pause and resume
 * start and stop the music and the shake, stop saves progress, and destroy ends the drawing thread
 * and recycles a bitmap.
 */
package com.brarezo.myfirsttangramslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class ActivityTest extends GameTest {
	/** A solved level is saved and restored by the next start. */
	@Test
	public void solvedLevelsAreRestoredAtTheNextStart() throws Exception {
		toPuzzle0();
		// Pieces 0 to 5 are all six pieces of puzzle 0, so this loop solves it.
		for (int piece = 0; piece < 6; piece++)
			place(piece);
		// The activity is fully torn down so that toLevels launches a new one, which can only show
		// the level as solved through what was saved.
		controller.pause().stop().destroy();
		toLevels();
		assertColor(LEVEL1, 265, 235);
		assertColor(EMPTY_CASE, 300, 370);
	}

	/** Back goes from the puzzle to the level select, the menu, then out; every key clicks. */
	@Test
	public void backKeyWalksBackToTheMenuThenFinishes() throws Exception {
		toPuzzle0();
		// The taps made while reaching the puzzle already clicked, so the count is taken from
		// here.
		int clicks = clicks();
		// True means the activity consumed the key rather than finishing.
		assertTrue(backKey(0));
		play(600);
		assertTrue(screen() instanceof LevelSelectScreen);
		assertTrue(backKey(0));
		play(600);
		assertTrue(screen() instanceof MenuScreen);
		// A key other than back must not close the activity from the menu.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertFalse(activity.isFinishing());
		backKey(0);
		assertTrue(activity.isFinishing());
		// Four keys were pressed: back, back, A and back, and each one clicks once.
		assertEquals(clicks + 4, clicks());
	}

	@Test
	public void heldKeysAndKeysDuringASlideAreIgnored() throws Exception {
		toLevels();
		// A repeat count of 1 marks a held key, which must not leave the level select.
		backKey(1);
		play(600);
		assertTrue(screen() instanceof LevelSelectScreen);
		assertTrue(backKey(0));
		int clicks = clicks();
		// This press arrives while the slide to the menu is still running, so it is refused and
		// makes no click.
		assertFalse(backKey(0));
		assertEquals(clicks, clicks());
		play(600);
		assertTrue(screen() instanceof MenuScreen);
		// The refused press must not have been saved up to close the activity after the slide.
		assertFalse(activity.isFinishing());
	}

	/** The lifecycle, and the level select's shake: pause, resume, stop and destroy. */
	@Test
	public void lifecycleDrivesMusicShakeSavingAndRelease() throws Exception {
		// The music resource is given a 2000 ms duration and no preparing delay, so the shadow
		// player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
				"android.resource://com.brarezo.myfirsttangramslite/" + R.raw.tangram), new MediaInfo(2000, 0));
		prefs().edit().putBoolean("puzzleCompleted0", true).commit();
		// This must be set before launch, which adds the sensor only when the flag is true.
		accelerometer = true;
		toLevels();
		MediaPlayer music = ReflectionHelpers.getField(activity, "mAmbiantSnd");
		assertTrue(music.isPlaying());
		controller.pause();
		assertFalse(music.isPlaying());
		// While paused, the shake listener is unregistered, so this shake leaves the solved case
		// unchanged.
		shake();
		play(100);
		assertColor(LEVEL1, 265, 235);
		controller.resume();
		assertTrue(music.isPlaying());
		// Once resumed, a shake on the level select clears the solved level, and the case turns
		// back to EMPTY_CASE.
		shake();
		play(100);
		assertColor(EMPTY_CASE, 265, 235);
		// The thread is read before destroy so that the test can check afterwards that it ended.
		Thread thread = ReflectionHelpers.getField(switcher, "mThread");
		controller.pause().stop();
		// The default is true, so false here proves that stop wrote the cleared state.
		assertFalse(prefs().getBoolean("puzzleCompleted0", true));
		controller.destroy();
		assertFalse(thread.isAlive());
		assertTrue(((Bitmap) ReflectionHelpers.getField(switcher, "mTransitionAfter")).isRecycled());
	}
}
