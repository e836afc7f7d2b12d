/*
 * Draws the main menu. initScale bakes the inherited background, lite badge, menu title,
 * more-games button and credit line into one canvas-sized bitmap, and loads the two game tiles.
 * doDraw copies that bitmap and draws the tiles on top in design units, applying m_anim's
 * transformation while it is set and still running. A finger-down on a tile reports its index to
 * the MenuListener, and one on the more-games area reports -1. initScale must run before drawing
 * or touching, because it creates every bitmap and coordinate used later.
 */
package com.brarezo.myfirsttangramslite;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

public class MenuScreen implements Screen {

	private final ScreenSwitcher mParent;
	private final Paint mPaint;
	/**
	 * Reused on every frame to receive the animation's current matrix, so drawing allocates no new
	 * Transformation.
	 */
	private final Transformation m_animTrans = new Transformation();
	private Point[] mGameCoords;
	private Bitmap[] mGames;

	private Animation m_anim;	
	private float m_scale;
	private MenuListener mListener;
	private Point mMoreCoords;
	private Bitmap mMore;
	private Bitmap mStaticBackground;
	private Canvas mStaticBackgroundCanvas;

	public MenuScreen(ScreenSwitcher parent) {
		mParent = parent;
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}

	public void setListener(MenuListener listener) {
		this.mListener = listener;
	}

	@Override
	// Create a bitmap containing the full background
	public void initScale(Bitmap background, int width, int height) {
		mStaticBackground = Bitmap.createBitmap(mParent.getActualWidth(), mParent.getActualHeight(), Bitmap.Config.RGB_565);
		mStaticBackgroundCanvas = new Canvas(mStaticBackground);
		
		int cvWidth = mParent.getActualWidth();
		int cvHeight = mParent.getActualHeight();
		Resources res = mParent.getResources();
		// Fit-and-centre scale with margins in design units; the background is drawn unscaled
		// before the scale is applied.
		m_scale = Math.min((float) cvWidth / width, (float) cvHeight / height);
		int deltaX = Math.round((cvWidth / m_scale - width) / 2f);
		int deltaY = Math.round((cvHeight / m_scale - height) / 2f);
		
		mStaticBackgroundCanvas.drawBitmap(background, 0, 0, mPaint);
		int sc = mStaticBackgroundCanvas.save(); 
		mStaticBackgroundCanvas.scale(m_scale, m_scale);
		
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.lite);
		mStaticBackgroundCanvas.drawBitmap(bitmap, Math.round(cvWidth / m_scale) - bitmap.getWidth(), 0, mPaint);
		bitmap.recycle();
		bitmap = BitmapFactory.decodeResource(res, R.drawable.menu);
		mStaticBackgroundCanvas.drawBitmap(bitmap, deltaX, deltaY, mPaint);
		bitmap.recycle();
		mMore = BitmapFactory.decodeResource(res, R.drawable.moregames);
		// Centred on the design width, with its bottom at the design height plus twice the
		// vertical margin, which is about the bottom of the visible area in design units.
		mMoreCoords = new Point((width - mMore.getWidth()) / 2 + deltaX,
				height - mMore.getHeight() + deltaY * 2);
		mStaticBackgroundCanvas.drawBitmap(mMore, mMoreCoords.x, mMoreCoords.y, mPaint);
		mMore.recycle();
		
		Bitmap copyright = BitmapFactory.decodeResource(res, R.drawable.ar_entertainment);
		mStaticBackgroundCanvas.drawBitmap(copyright, (width - copyright.getWidth()) / 2 + deltaX,
				mMoreCoords.y - copyright.getHeight(), mPaint);
		copyright.recycle();
		
		mGames = new Bitmap[] {BitmapFactory.decodeResource(res, R.drawable.game1),
				BitmapFactory.decodeResource(res, R.drawable.game2)};
		mGameCoords = new Point[mGames.length];
		// Game 1's top-left corner is at the design centre and game 0 sits directly to its left,
		// so the pair meets at the centre. With width 800, deltaX 27 and a 200-wide game 0, the x
		// positions are 427 and 227.
		mGameCoords[1] = new Point(width / 2 + deltaX, height / 2 + deltaY);
		mGameCoords[0] = new Point(mGameCoords[1].x - mGames[0].getWidth(), mGameCoords[1].y);
		
		mStaticBackgroundCanvas.restoreToCount(sc);
	}
	
	public void reset() {
	}

	@Override
	public void doDraw(Canvas canvas) {
		canvas.drawBitmap(mStaticBackground, 0 , 0, mPaint);
		int sc = canvas.save(); 
		
		canvas.scale(m_scale, m_scale);
		// The animation matrix is concatenated after the scale, so it works in design units.
		if (m_anim != null && !m_anim.hasEnded()) {
			m_anim.getTransformation(AnimationUtils.currentAnimationTimeMillis(), m_animTrans);
			canvas.concat(m_animTrans.getMatrix());
		}

		for (int i = 0; i < mGames.length; i++) {
			canvas.drawBitmap(mGames[i], mGameCoords[i].x, mGameCoords[i].y, mPaint);
		}
		canvas.restoreToCount(sc);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction(); 
		boolean result = false;
		int x = Math.round(event.getX() / m_scale);
		int y = Math.round(event.getY() / m_scale);

		if (eventaction == MotionEvent.ACTION_DOWN) {
			//Check if any game is selected
			for (int i = 0; i < mGames.length; i++) {
				int pieceX = mGameCoords[i].x;
				int pieceY = mGameCoords[i].y;
				// Strict bounds are used, and the first tile hit returns at once, which skips the
				// more-games check.
				if (x > pieceX && y > pieceY 
						&& x < (mGames[i].getWidth() + pieceX)
						&& y < (mGames[i].getHeight() + pieceY)) {
					if (mListener != null) mListener.onGameSelected(i);
					return true;
				}
			}
			//Check if more games is selected
			if (x > mMoreCoords.x && y > mMoreCoords.y 
					&& x < (mMore.getWidth() + mMoreCoords.x)
					&& y < (mMore.getHeight() + mMoreCoords.y)) {
				result = true;
				// -1 stands for the more-games button rather than a game index.
				if (mListener != null) mListener.onGameSelected(-1);
			}
		}

		return result;
	}

	public interface MenuListener {
		void onGameSelected(int id);
	}

	@Override
	public void release() {
		// Only the baked background is recycled here.
		mStaticBackground.recycle();
	}
}
