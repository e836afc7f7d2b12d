/*
 * SurfaceView that shows one screen at a time and slides between screens. A thread started in
 * surfaceCreated runs initScale once, then loops drawing either the current screen or, during a
 * transition, two snapshot bitmaps offset by the elapsed time. switchScreen fills those snapshots
 * under the thread's lock and starts a 600 ms slide, and the thread commits the new index when the
 * slide ends. mScreens must be assigned before that thread starts.
 */
package com.brarezo.myfirsttangramslite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.AnimationUtils;

public class ScreenSwitcher extends SurfaceView implements SurfaceHolder.Callback {
    
	public static final long TRANSITION_ANIM_DURATION = 600;
	public static final int SLIDE_RIGHT = 0;
	public static final int SLIDE_LEFT = 1;
	public Screen[] mScreens;
	private int mCurrentScreen;
	/**
	 * -1 means no transition is pending; otherwise it holds the target index until the slide
	 * finishes.
	 */
	private int mTransitionToScreen = -1;
	private boolean mIsAnimating;
	private long mTransitionTime;
	private int mTransitionType;
	private int mWidth;
	private int mHeight;
	/**
	 * Makes initScale run only once, even though each new surface starts a thread that calls it.
	 */
	private boolean mHasBeenInitialized;
	protected final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private final SurfaceHolder mHolder;
	private SurfaceThread mThread;
	private Canvas mTransitionBeforeCanvas;
	private Bitmap mTransitionBefore;
	private Bitmap mTransitionAfter;
	private Canvas mTransitionAfterCanvas;
	private MediaPlayer mIntroSnd;
	
	public ScreenSwitcher(Context context) throws Exception {
		this(context, null);
	}
	
	public ScreenSwitcher(Context context, AttributeSet attrs) throws Exception {
		this(context, attrs, 0);
	}
	
	public ScreenSwitcher(Context context, AttributeSet attrs, int defStyle)
			throws Exception {
		super(context, attrs, 0);
		mHolder = getHolder();
		
		mHolder.addCallback(this);
	}
	
	public int getActualWidth() {
		return mWidth;
	}
	
	public int getActualHeight() {
		return mHeight;
	}
	
	private void initScale() {
		if (!mHasBeenInitialized) {
			
			// Landscape is assumed: a 480x800 view gives mWidth 800 and mHeight 480.
			mWidth = Math.max(getWidth(), getHeight());
			mHeight = Math.min(getWidth(), getHeight());

			Bitmap origbackground = BitmapFactory.decodeResource(getResources(), R.drawable.background);
			// The background resource is stretched to the full view size in an RGB_565 copy, which
			// every screen receives.
			Bitmap background = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
			new Canvas(background).drawBitmap(origbackground, null, new Rect(0, 0, mWidth, mHeight), mPaint);

			for (int i = 0; i < mScreens.length; i++) {
				// Screens receive the unscaled background size, the design size, not mWidth and mHeight.
				mScreens[i].initScale(background, origbackground.getWidth(), origbackground.getHeight());
			}
			origbackground.recycle();

			try {
				if (mIntroSnd != null) {
					mIntroSnd.stop();
					mIntroSnd.release();
				}
					
				mIntroSnd = MediaPlayer.create(getContext(), R.raw.intro);
				if (mIntroSnd != null) {
					mIntroSnd.start();
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}

			// Two full-size snapshot bitmaps, allocated once and reused for every transition.
			mTransitionBefore = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
			mTransitionBeforeCanvas = new Canvas(mTransitionBefore);
			mTransitionAfter = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
			mTransitionAfterCanvas = new Canvas(mTransitionAfter);
			
			mHasBeenInitialized = true;
		}
	}
	
	public Screen getCurrentScreen() {
		return mScreens[mCurrentScreen];
	}
	
	public void switchScreen(int screenId) {
		switchScreen(screenId, SLIDE_RIGHT);
	}
	
	public void stopIntroMusic() {
		if (mIntroSnd != null) {
			mIntroSnd.stop();
			mIntroSnd.release();
			mIntroSnd = null;
		}		
	}
	
	/**
	 * Call only after the surface thread has started and initialized, since this locks mThread and
	 * draws into the snapshot canvases. Holding the lock keeps the thread from drawing a screen
	 * while it is being snapshotted.
	 */
	public void switchScreen(int screenId, int transition) {
		mTransitionToScreen = screenId;
		mTransitionType = transition;

		synchronized (mThread) {
			mScreens[mCurrentScreen].doDraw(mTransitionBeforeCanvas);
			mScreens[mTransitionToScreen].doDraw(mTransitionAfterCanvas);
			// Wakes the drawing thread if it is in its short wait for this transition.
			mThread.notify();
		}
		
		// The clock starts after both snapshots are ready, so the slide begins from that moment.
		mTransitionTime = AnimationUtils.currentAnimationTimeMillis();
		mIsAnimating = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mHasBeenInitialized)
			return false;
		// Touches are handled under the thread lock, like switchScreen, so the drawing thread
		// cannot draw a screen while its touch handling changes it.
		synchronized (mThread) {
			// During a slide, touches return false and never reach a screen.
			return !mIsAnimating ? mScreens[mCurrentScreen].onTouchEvent(event) : false;
		}
	}

	public boolean isAnimating() {
		return mIsAnimating;
	}
	
	/**
	 * surfaceDestroyed runs first to stop the drawing thread, so no frame is drawn while screens
	 * and bitmaps are freed.
	 */
	public void release() {
		surfaceDestroyed(null);
		for (int i = 0; i < mScreens.length; ++i)
			mScreens[i].release();
		try {
		mIntroSnd.release();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		mTransitionAfter.recycle();
		mTransitionBefore.recycle();
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(getClass().getName(), "surface changed");
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mThread = new SurfaceThread();
		mThread.setRunning(true);
		mThread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		mThread.setRunning(false);
		// join is retried after interrupts until the thread has left its loop.
		while (retry) {
			try {
				mThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}
	
	private class SurfaceThread extends Thread {
		
		private boolean mRun = false;

		public void setRunning(boolean run) {
			mRun = run;
		}
		
		@Override
		public void run() {
			Canvas c = null;

			initScale();
			
			while (mRun) {
				try {
					c = mHolder.lockCanvas(null);
					// lockCanvas returns null when the surface is not ready; that frame is
					// skipped.
					if (c != null)
						doDraw(c);
				} finally {
					if (c != null)
						mHolder.unlockCanvasAndPost(c);
				}
			}
		}
		
		private void doDraw(Canvas canvas) {
			if (mIsAnimating) {
				long now = AnimationUtils.currentAnimationTimeMillis();
				// Example: SLIDE_LEFT at 300 ms gives progress0 -0.5 and progress1 0.5, so the old
				// screen sits half off to the left and the new one half in from the right.
				// SLIDE_RIGHT at 150 ms gives 0.25 and -0.75.
				float elapsed = now - mTransitionTime;
				if (elapsed < TRANSITION_ANIM_DURATION) {
					float progress0, progress1;
					switch (mTransitionType) {
					case SLIDE_RIGHT:
						progress0 = elapsed / TRANSITION_ANIM_DURATION;
						progress1 = progress0 - 1.0f;
						break;
					case SLIDE_LEFT:
						progress0 = -elapsed / TRANSITION_ANIM_DURATION;
						progress1 = progress0 + 1.0f;
						break;
					default:
						progress0 = progress1 = 0.0f;
						break;
					}
					canvas.drawBitmap(mTransitionBefore, mTransitionBefore.getWidth() * progress0, 0, null);
					canvas.drawBitmap(mTransitionAfter, mTransitionAfter.getWidth() * progress1, 0, null);
				} else {
					// At 600 ms or later the target becomes current, and the after snapshot is
					// drawn once more at offset 0.
					mIsAnimating = false;
					mCurrentScreen = mTransitionToScreen;
					mTransitionToScreen = -1;
					canvas.drawBitmap(mTransitionAfter, 0, 0, null);
				}
				
			} else {
				synchronized (mThread) {
					// A target is set but the slide has not started yet, as happens midway through
					// switchScreen. wait(5) releases the lock for up to 5 ms or until notify.
					if (mTransitionToScreen != -1) {
						try {
							wait(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
						mScreens[mCurrentScreen].doDraw(canvas);
				}
			}
		}

	
	}
}
