/*
 * Plays a timed intro over an inherited background. For the first 800 ms the title and lite images
 * fade in. For the next 800 ms the start image fades in while sliding up from the bottom of the
 * visible area, and after that its alpha pulses up and down. initScale must run before doDraw or
 * onTouchEvent, because it loads the bitmaps, computes the scale and offsets they use, and starts
 * the animation clock. Taps are hit-tested on the start image only after the first 1600 ms, and a
 * hit is passed to the registered listener.
 */
package com.brarezo.myfirsttangramslite;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

public class IntroScreen implements Screen {

	/**
	 * Length in milliseconds of each phase: the fade-in takes one duration, the slide takes one
	 * more, and a full pulse of the start image takes two.
	 */
	private static final long INTRO_ANIM_DURATION = 800;
	
	private final ScreenSwitcher mParent;
	
	private Paint mTranspaint;
	
	private Bitmap mInheritedBackground;
	private float m_scale;
	private long m_initAnimTime;
	private ButtonClickedListener mListener;
	
	private Point mTitleCoords;
	private Bitmap mTitle;
	private Point mLiteCoords;
	private Bitmap mLite;
	private Point mStartCoords;
	private Bitmap mStart;
	
	public IntroScreen(ScreenSwitcher parent) throws Exception {
		mParent = parent;
		mTranspaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}

	@Override
	public void initScale(Bitmap background, int width, int height) {
		mInheritedBackground = background;
		
		int cvWidth = mParent.getActualWidth();
		int cvHeight = mParent.getActualHeight();
		// Uniform scale that fits the design size inside the canvas, while the delta offsets
		// centre it in design units. For a 1280x720 canvas and an 800x480 design, the scale is
		// min(1.6, 1.5) = 1.5, deltaX is round((853.3 - 800) / 2) = 27 and deltaY is 0.
		m_scale = Math.min((float) cvWidth / width, (float) cvHeight / height);
		int deltaX = Math.round((cvWidth / m_scale - width) / 2f);
		int deltaY = Math.round((cvHeight / m_scale - height) / 2f);
		
		Resources res = mParent.getResources();
		mTitle = BitmapFactory.decodeResource(res, R.drawable.intro);
		mTitleCoords = new Point(deltaX, deltaY);
		
		mLite = BitmapFactory.decodeResource(res, R.drawable.lite);
		// Right-aligned at the top, with its right edge at the canvas width converted to design
		// units.
		mLiteCoords = new Point(Math.round(cvWidth / m_scale) - mLite.getWidth(), 0);
		
		mStart = BitmapFactory.decodeResource(res, R.drawable.start);
		// The start image is centred horizontally on the title and vertically at four fifths of
		// the title's height.
		mStartCoords= new Point(mTitle.getWidth() / 2 + deltaX - mStart.getWidth() / 2, 
				mTitle.getHeight() * 4 / 5 + deltaY - mStart.getHeight() / 2);
		
		// Because the clock restarts here, every initScale call replays the intro from the
		// beginning.
		m_initAnimTime = AnimationUtils.currentAnimationTimeMillis();
		
	}

	@Override
	public void doDraw(Canvas canvas) {
		canvas.drawBitmap(mInheritedBackground, 0, 0, null);

		// The elapsed time since initScale picks the phase below, and all later drawing is in
		// design units under the scale.
		long animTime = AnimationUtils.currentAnimationTimeMillis() - m_initAnimTime;
		int sc = canvas.save(); 
		canvas.scale(m_scale, m_scale);

		if (animTime < INTRO_ANIM_DURATION) {
			// Alpha grows linearly from 0 to 255; at 400 ms it is 400 / 800 * 255 = 127.
			mTranspaint.setAlpha((int)(animTime / (float)INTRO_ANIM_DURATION * 255));
			canvas.drawBitmap(mLite, mLiteCoords.x, mLiteCoords.y, mTranspaint);
			canvas.drawBitmap(mTitle, mTitleCoords.x, mTitleCoords.y, mTranspaint);
		} else {
			if (animTime < 2 * INTRO_ANIM_DURATION) {
				canvas.drawBitmap(mLite, mLiteCoords.x, mLiteCoords.y, mParent.mPaint);
				canvas.drawBitmap(mTitle, mTitleCoords.x, mTitleCoords.y, mParent.mPaint);
				
				animTime -= INTRO_ANIM_DURATION;
				mTranspaint.setAlpha((int)(animTime / (float)INTRO_ANIM_DURATION * 255));
				// The vertical offset shrinks from the gap between the start image's resting top
				// and the bottom of the visible area down to zero, so the image slides up into
				// place as it fades in.
				int y = (int) ((1 - animTime / (float) INTRO_ANIM_DURATION)
						* (mParent.getActualHeight() / m_scale - mStartCoords.y));
				canvas.drawBitmap(mStart, mStartCoords.x, mStartCoords.y + y, mTranspaint);
			} else {
				canvas.drawBitmap(mLite, mLiteCoords.x, mLiteCoords.y, mParent.mPaint);
				canvas.drawBitmap(mTitle, mTitleCoords.x, mTitleCoords.y, mParent.mPaint);
				// Pulse phase with a period of 1600 ms: the first half fades in and the second
				// half fades out. At 2000 ms elapsed, (2000 - 800) % 1600 = 1200, which falls 400
				// ms into the fade-out half and gives alpha 127. At exactly 1600 ms the value is
				// 800, which gives full alpha and matches the end of the slide.
				animTime = (animTime - INTRO_ANIM_DURATION) % (2 * INTRO_ANIM_DURATION);
				if (animTime > INTRO_ANIM_DURATION) {
					animTime -= INTRO_ANIM_DURATION;
					mTranspaint.setAlpha((int)((1 - animTime / (float)INTRO_ANIM_DURATION) * 255));
				} else {
					mTranspaint.setAlpha((int)(animTime / (float)INTRO_ANIM_DURATION * 255));
				}
				canvas.drawBitmap(mStart, mStartCoords.x, mStartCoords.y, mTranspaint);
			}
		}
		canvas.restoreToCount(sc);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction(); 
		boolean result = false;
		int x = Math.round(event.getX() / m_scale);
		int y = Math.round(event.getY() / m_scale);

		if (eventaction == MotionEvent.ACTION_DOWN
				&& AnimationUtils.currentAnimationTimeMillis() - m_initAnimTime > 2 * INTRO_ANIM_DURATION) {
			// The comparisons are strict, so the image's border pixels are outside the hit area.
			if (x > mStartCoords.x && y > mStartCoords.y 
					&& x < (mStart.getWidth() + mStartCoords.x)
					&& y < (mStart.getHeight() + mStartCoords.y)) {
				result = true;
				if (mListener != null) mListener.onButtonClicked();
			}
		}
		
		return result;
	}

	public void setListener(ButtonClickedListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * Only the three bitmaps loaded in initScale are recycled; the inherited background is not
	 * recycled here.
	 */
	@Override
	public void release() {
		mTitle.recycle();
		mLite.recycle();
		mStart.recycle();
	}

	public interface ButtonClickedListener {
		void onButtonClicked();
	}
}
