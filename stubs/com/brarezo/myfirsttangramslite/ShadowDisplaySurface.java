/*
 * Stand-in for the host's display surface (not part of the game). On a device the system hands a
 * SurfaceView a surface to draw on; Robolectric has none and its own holder returns no canvas. This
 * Robolectric shadow of SurfaceView, registered in robolectric.properties, calls surfaceCreated once
 * the view is laid out and surfaceDestroyed when it is detached, paces lockCanvas like a 60 Hz
 * display, draws each frame into a bitmap of the view's size and lets a caller read the last frame.
 */
package com.brarezo.myfirsttangramslite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {
	private static final long FRAME_NANOS = 16_000_000L;
	private static final long FRAME_TIMEOUT_MS = 10_000;

	@RealObject
	private SurfaceView mView;
	private final Display mHolder = new Display();
	private boolean mListening;
	private boolean mCreated;

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return mHolder;
	}

	@Override
	@Implementation
	protected void onAttachedToWindow() {
		if (mListening)
			return;
		mListening = true;
		mView.addOnLayoutChangeListener((v, left, top, right, bottom, ol, ot, or, ob) -> {
			if (!mCreated && right > left && bottom > top) {
				mCreated = true;
				for (SurfaceHolder.Callback callback : mHolder.getCallbacks()) {
					callback.surfaceCreated(mHolder);
					callback.surfaceChanged(mHolder, PixelFormat.RGBA_8888, right - left, bottom - top);
				}
			}
		});
		mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {
			}

			public void onViewDetachedFromWindow(View v) {
				if (mCreated) {
					mCreated = false;
					for (SurfaceHolder.Callback callback : mHolder.getCallbacks())
						callback.surfaceDestroyed(mHolder);
				}
			}
		});
	}

	/** Waits for a frame that is begun after this call and returns a copy of it. */
	public Bitmap nextFrame() {
		return mHolder.nextFrame();
	}

	private class Display extends FakeSurfaceHolder {
		private Bitmap mBack;
		private Bitmap mFront;
		private long mNextLock;
		private int mLocked;
		private int mDrawing;
		private int mPosted;

		/**
		 * The dirty rectangle is ignored and a canvas is always returned, even with no surface;
		 * SurfaceView's own holder returns null when its surface is not valid.
		 */
		@Override
		public Canvas lockCanvas(Rect dirty) {
			long wait = mNextLock - System.nanoTime();
			if (wait > 0) {
				try {
					Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			mNextLock = System.nanoTime() + FRAME_NANOS;
			synchronized (this) {
				if (mBack == null || mBack.getWidth() != mView.getWidth() || mBack.getHeight() != mView.getHeight())
					mBack = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
				mDrawing = ++mLocked;
			}
			return new Canvas(mBack);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			Bitmap posted = mBack;
			mBack = mFront;
			mFront = posted;
			mPosted = mDrawing;
			notifyAll();
		}

		synchronized Bitmap nextFrame() {
			int wanted = mLocked + 1;
			long deadline = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
			while (mPosted < wanted) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0)
					throw new IllegalStateException("No frame drawn");
				try {
					wait(left);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
			return mFront.copy(Bitmap.Config.ARGB_8888, false);
		}
	}
}
