/*
 * Exercises the level select: the cases and their colours, the more-games tile, the way back to
 * the menu, and scrolling. Scrolling is tested through the arrow taps, a slow drag and a fast
 * fling. The scroll is read from the screen's private mScrollX, and the opened puzzle from the
 * TangramScreen in slot 3. MAX_SCROLL works out to 800 - 654 = 146.
 */
package com.brarezo.myfirsttangramslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class LevelSelectTest extends GameTest {
	/** Two 400 unit columns of cases in the window between the 100 unit arrows. */
	static final int MAX_SCROLL = 2 * 400 - (854 - 2 * 100);

	int scroll() {
		return ReflectionHelpers.getField(screen(), "mScrollX");
	}

	TangramScreen puzzle() {
		// Slot 3 holds the puzzle screen. getPuzzleId stays -1 until a case is opened.
		return (TangramScreen) switcher.mScreens[3];
	}

	/** Cases, more games, a tap on a case, and back from the level select to the menu. */
	@Test
	public void casesOpenTheirPuzzleAndBackGoesToTheMenu() throws Exception {
		prefs().edit().putBoolean("puzzleCompleted0", true).commit();
		toLevels();
		assertColor(LEVEL1, 265, 235);
		assertColor(EMPTY_CASE, 300, 370);
		tap(DX + 400, 460);
		assertEquals("http://localhost/moregames.html", shadowOf(activity).getNextStartedActivity().getDataString());
		// This tap opens puzzle 3.
		tap(600, 370);
		play(600);
		assertTrue(screen() instanceof TangramScreen);
		assertEquals(3, puzzle().getPuzzleId());
		backKey(0);
		play(600);
		// From the level select, this tap at the top centre goes back to the menu.
		tap(DX + 400, 25);
		play(600);
		assertTrue(screen() instanceof MenuScreen);
	}

	@Test
	public void arrowsScrollClampedAtBothEnds() throws Exception {
		toLevels();
		// Two taps on the right arrow, then two on the left. The second tap on each side checks
		// that the scroll stays clamped at the end.
		for (int x : new int[] {804, 804, 50, 50}) {
			tap(x, 320);
			play(300);
			assertEquals(x > 400 ? MAX_SCROLL : 0, scroll());
		}
	}

	@Test
	public void aDragScrollsWithoutOpeningACase() throws Exception {
		toLevels();
		touch(MotionEvent.ACTION_DOWN, 600, 270);
		play(100);
		touch(MotionEvent.ACTION_MOVE, 580, 270);
		play(100);
		touch(MotionEvent.ACTION_MOVE, 520, 270);
		play(100);
		touch(MotionEvent.ACTION_UP, 520, 270);
		play(600);
		// The finger moved 600 - 520 = 80 pixels left, and the scroll follows it exactly.
		assertEquals(80, scroll());
		// A drag must not open the case it started on.
		assertEquals(-1, puzzle().getPuzzleId());
		// Unscrolled, this tap would land on case 0.
		tap(460, 270);
		play(600);
		// With the 80 scroll, the same screen point now falls on case 2.
		assertEquals(2, puzzle().getPuzzleId());
	}

	@Test
	public void aFastDragFlings() throws Exception {
		toLevels();
		touch(MotionEvent.ACTION_DOWN, 700, 270);
		// The three moves of 20 px each come 10 ms apart, which makes the drag fast.
		for (int x = 680; x >= 640; x -= 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			touch(MotionEvent.ACTION_MOVE, x, 270);
		}
		touch(MotionEvent.ACTION_UP, 640, 270);
		// At release, the scroll equals the finger's travel, 700 - 640 = 60.
		assertEquals(60, scroll());
		play(1000);
		// The fling then carries the scroll on until it stops at the clamp.
		assertEquals(MAX_SCROLL, scroll());
	}
}
