package com.brarezo.myfirsttangramslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends GameTest {
	/** The README's start: the launcher starts the game, which plays its intro. */
	@Test
	public void launcherShowsTheIntro() throws Exception {
		launch();
		play(1600);
		// Saves the last frame so the screen can be looked at after the run; the folder target
		// must exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(screen() instanceof IntroScreen);
		assertColor(0x5B2C83, DX + 140, 50);
		assertColor(0xD32F2F, 854 - 95, 5);
		assertColor(0x2E7D32, DX + 305, 354);
		// This device has no accelerometer: the game runs on without shake.
		assertTrue(sensors().getListeners().isEmpty());
		// Scaling read no size from a bitmap that was already recycled.
		assertTrue(ShadowLog.getLogsForTag("Bitmap").isEmpty());
	}

	/** The start button clicks and opens the menu. */
	@Test
	public void startButtonSlidesToTheMenu() throws Exception {
		toMenu();
		assertEquals(1, clicks());
		assertTrue(screen() instanceof MenuScreen);
	}

	@Test
	public void touchesBeforeTheIntroEndsOrBesideTheButtonDoNothing() throws Exception {
		launch();
		play(1500);
		// At 1500 ms the intro still ignores the button. The next taps, beside the button, are
		// ignored as well.
		tap(DX + 400, 384);
		play(120);
		tap(DX + 200, 384);
		tap(DX + 400, 300);
		play(600);
		assertEquals(0, clicks());
		assertTrue(screen() instanceof IntroScreen);
	}
}
