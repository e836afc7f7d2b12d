/*
 * Base class of the game tests, which play as a user would. launch opens the activity through the
 * package's launcher intent and reads the start and place coordinates of puzzle 0. play then
 * advances the main looper in 20 ms steps and keeps the last frame drawn through
 * ShadowDisplaySurface. Input goes in as screen-pixel touches, back keys and accelerometer events.
 * Clicks are counted from the shadow SoundPool, and assertColor compares pixels of the frame with
 * a tolerance. The navigation helpers chain: toPuzzle0 calls toLevels, which calls toMenu, which
 * calls launch; each taps and then waits out a slide.
 */
package com.brarezo.myfirsttangramslite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the game as a user would: launched from the launcher on the stand-in display surface,
 * touched in screen pixels. The 800x480 design is centred on the 854x480 screen at scale 1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	/**
	 * (854 - 800) / 2 = 27, the screen x of design x 0.
	 */
	static final int DX = 27;
	static final int FREE = 0xFF9800, LOCKED = 0x43A047, HOLDER = 0x546E7A, EMPTY_CASE = 0x9E9E9E, LEVEL1 = 0xC62828;

	ActivityController<MyFirstTangrams> controller;
	MyFirstTangrams activity;
	ScreenSwitcher switcher;
	Bitmap frame;
	/**
	 * A subclass sets this before launch to give the device an accelerometer. Without it, the
	 * device has none.
	 */
	boolean accelerometer;
	/**
	 * These hold x,y pairs in design units: piece n is at indices 2n and 2n+1.
	 */
	int[] starts, places;

	@After
	public void finish() {
		// The isDestroyed check skips activities that a test already destroyed itself.
		if (controller != null && !activity.isDestroyed())
			controller.pause().stop().destroy();
	}

	@SuppressWarnings("unchecked")
	void launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brarezo.myfirsttangramslite");
		Class<MyFirstTangrams> launcher = (Class<MyFirstTangrams>) Class.forName(intent.getComponent().getClassName());
		// Only create runs first, so the sensor can be added before resume looks up the
		// accelerometer.
		controller = Robolectric.buildActivity(launcher, intent).create();
		activity = controller.get();
		if (accelerometer)
			sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// visible() lays the window out, and that layout is what makes the display surface call
		// surfaceCreated.
		controller.start().postCreate(null).resume().visible();
		switcher = activity.findViewById(R.id.switcher);
		// Playbacks are cleared here, so clicks() counts from 0 after launch.
		sounds().clearPlayed();
		starts = activity.getResources().getIntArray(R.array.pieceUncompleted0);
		places = activity.getResources().getIntArray(R.array.pieceCompleted0);
		// Drawing one frame with no time passed makes frame non-null for the first assertColor.
		play(0);
	}

	/** Advances the clock in 20 ms steps, drawing one frame a step. */
	void play(long ms) {
		ShadowDisplaySurface surface = Shadow.extract(switcher);
		// For ms = 600, t runs 0, 20, …, 600: that is 30 clock steps of 20 ms and 31 frames. The
		// first frame is drawn without advancing the clock.
		for (long t = 0; t <= ms; t += 20) {
			if (t > 0)
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// This blocks until a frame begun after the call is posted, so the frame reflects the
			// state after the idle. It throws if no frame comes within 10 s.
			frame = surface.nextFrame();
		}
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		switcher.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Drags a piece of puzzle 0 by its top left corner, given in design units. */
	void drag(int fromX, int fromY, int toX, int toY) {
		// The +5 puts the touch just inside the piece's top-left corner, and DX shifts it to the
		// screen. For example, design (100, 50) is touched at (132, 55).
		touch(MotionEvent.ACTION_DOWN, DX + fromX + 5, fromY + 5);
		touch(MotionEvent.ACTION_MOVE, DX + toX + 5, toY + 5);
		touch(MotionEvent.ACTION_UP, DX + toX + 5, toY + 5);
	}

	void place(int piece) {
		drag(starts[2 * piece], starts[2 * piece + 1], places[2 * piece], places[2 * piece + 1]);
	}

	boolean backKey(int repeat) {
		// A repeat count above 0 marks the event as a held key.
		KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, repeat);
		boolean handled = activity.dispatchKeyEvent(down);
		// The up event is always sent, whatever the down returned, so the next press is a fresh
		// one.
		activity.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
		return handled;
	}

	void shake() {
		Sensor sensor = ((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 30 is above the 2 × 9.8 ≈ 19.6 threshold of ShakeHandler, and 9.8 falls back below it.
		// The pair therefore triggers exactly one shake, and only while a listener is registered.
		for (float g : new float[] {30, 9.8f})
			sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {g, 0, 0}).build());
	}

	ShadowSensorManager sensors() {
		return shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
	}

	ShadowSoundPool sounds() {
		// The pool is a private static field of SoundManager, so it is read by reflection.
		return shadowOf((SoundPool) ReflectionHelpers.getStaticField(SoundManager.class, "m_pool"));
	}

	int clicks() {
		return sounds().getResourcePlaybacks(R.raw.button).size();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyFirstTangrams", Context.MODE_PRIVATE);
	}

	Screen screen() {
		return switcher.getCurrentScreen();
	}

	void assertColor(int rgb, int x, int y) {
		int c = frame.getPixel(x, y);
		// off is the largest difference over the three channels.
		int off = Math.max(Math.abs(Color.red(c) - Color.red(rgb)),
				Math.max(Math.abs(Color.green(c) - Color.green(rgb)), Math.abs(Color.blue(c) - Color.blue(rgb))));
		// off / 12 is 0 only when each channel is within 11 of the expected value. A difference of
		// 11 passes and 12 fails. The message shows the actual pixel.
		assertEquals("pixel " + x + "," + y + " is #" + Integer.toHexString(c), 0, off / 12);
	}

	/** Asserts the colour inside piece 1..5 of puzzle 0 (the roof, 0, is a triangle), at a start or place. */
	void assertPiece(int rgb, int[] at, int piece) {
		// The +40, +20 offset moves from the top-left corner into the body of the piece.
		assertColor(rgb, DX + at[2 * piece] + 40, at[2 * piece + 1] + 20);
	}

	void toMenu() throws Exception {
		launch();
		// The intro must end before the start button answers; StartTest shows that taps at 1500 ms
		// do nothing.
		play(1620);
		tap(DX + 400, 384);
		play(600);
	}

	void toLevels() throws Exception {
		toMenu();
		tap(DX + 480, 310);
		play(600);
	}

	void toPuzzle0() throws Exception {
		toLevels();
		// These are screen pixels: the case of puzzle 0 on the unscrolled level select.
		tap(300, 270);
		play(2600);
	}
}
